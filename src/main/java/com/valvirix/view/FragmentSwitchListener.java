package com.valvirix.view;

/**
 * Told by ServiceSelectorFragment which kind of service (card or account) the user picked.
 */
public interface FragmentSwitchListener {
	void onCardServiceSelected();

	void onAccountServiceSelected();
}
