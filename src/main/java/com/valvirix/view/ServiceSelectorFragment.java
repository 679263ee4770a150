/*
 * Lets the user choose between a card service and an account service with a radio group, and
 * reports each choice to a FragmentSwitchListener. The layout is inflated in a(LayoutInflater,
 * ViewGroup, Bundle) and the title view is looked up in a(View, Bundle). Only in e(Bundle) are the
 * settings database created and the radio group bound and checked, so settings exist before any
 * check change can fire. Choosing accounts when none are stored shows an error dialog and falls
 * back to the card service.
 */
package com.valvirix.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

@SuppressLint("ValidFragment")
public class ServiceSelectorFragment extends android.a.a.a.d
{

	/**
	 * Starts true to match the card button that initialize checks by default.
	 */
	private boolean cardSelected = true;
	private RadioGroup serviceSelector;
	private View fragmentView;
	private AppDatabase settings = null;
	private String title = null;

	private TextView titleView;
	private FragmentSwitchListener listener;

	@SuppressLint("ValidFragment")
	public ServiceSelectorFragment(FragmentSwitchListener listener)
	{
		this.listener = listener;
	}

	private void initialize()
	{
		bindServiceSelector();

		selectCardService();
	}

	private void bindServiceSelector()
	{
		// The title is only stored by setTitle and applied here once, so a title set after
		// e(Bundle) has run is not shown.
		if (title != null) {
			titleView.setText(title);
		}
		serviceSelector = (RadioGroup) c().findViewById(R.id.service_selector);
		serviceSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

				// Each branch also requires the button to be checked, and a checkedId matching
				// neither button changes nothing.
				if (checkedId == R.id.card_service && radioButton.isChecked())
				{
					cardSelected = true;
					listener.onCardServiceSelected();
				} else if (checkedId == R.id.account_service && radioButton.isChecked())
				{
					if (settings.hasBankAccounts())
					{
						cardSelected = false;
						listener.onAccountServiceSelected();
					} else
					{
						MessageDialog dialog = new MessageDialog(c(), c().getString(R.string.error), c().getString(R.string.noaccount));
						dialog.prepare();
						dialog.show();

						// Re-checking the card button fires this listener again, and the card
						// branch then resets cardSelected and notifies onCardServiceSelected.
						serviceSelector.check(R.id.card_service);
					}
				}
			}
		});
	}

	/**
	 * The listener is notified explicitly because RadioGroup.check fires no change callback when
	 * the card button is already checked.
	 */
	private void selectCardService()
	{
		serviceSelector.check(R.id.card_service);
		cardSelected = true;
		listener.onCardServiceSelected();
	}

	public boolean isCardSelected()
	{
		return cardSelected;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		fragmentView = inflater.inflate(R.layout.service_selector_fragment, container, false);
		return fragmentView;
	}

	@Override
	public void a(View view, Bundle savedInstanceState)
	{
		super.a(view, savedInstanceState);
		titleView = (TextView) fragmentView.findViewById(R.id.serviceSelectorTxt);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void e(Bundle savedInstanceState)
	{
		super.e(savedInstanceState);
		// Settings must be created before initialize, because the account branch of the check
		// listener reads settings.hasBankAccounts().
		settings = new AppDatabase(c().getApplicationContext());

		initialize();
	}

}
