/*
 * Shows the saved account payees in a list and lets the user add one through a form that the add
 * button first reveals and then submits. onCreate wraps the inflated layout in a FrameLayout so a
 * help overlay can be stacked on top. helpShown tracks that overlay for both its own tap handler
 * and the back key. A valid entry is saved through AppDatabase, the form is cleared and collapsed,
 * and the adapter is notified, as it also is on every resume.
 */
package com.valvirix.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.PayeeAccountAdapter;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class PayeeAccounts extends BaseActivity2 {

	private ActionBar actionBar;

	private AppDatabase settings = null;
	private PayeeAccountAdapter adapter;
	private Spinner spinner = null;
	/**
	 * True while the help overlay is attached to rootLayout; onKeyDown reads it to decide whether
	 * back closes the overlay or goes to the default handling.
	 */
	private boolean helpShown = false;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private LinearLayout contentView;
	/**
	 * Mode of the add button: true means the next tap only reveals the hidden form, false means
	 * the next tap validates and saves.
	 */
	private boolean addFormCollapsed = true;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.remove_payee_accounts));
		actionBar.setContext(PayeeAccounts.this);
		actionBar.setActivity(PayeeAccounts.this);
		actionBar.setBackState(true);
	}

	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				PayeeAccounts.this.helpShown = true;
				// inflate the help overlay, add it to the root layout, provide
				// appropriate text, and show it
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_remove_payee, rootLayout, false);
				// Added after the content view, so it draws over it. It is attached before
				// findViewById so that its desc view is in the activity's view hierarchy.
				rootLayout.addView(helpView, LayoutParams.MATCH_PARENT);
				TextView desc = (TextView) findViewById(R.id.desc);
				desc.setText(R.string.acc_payee_desc);
				helpView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap anywhere on the overlay removes it and clears the flag, the same
						// as the back key does.
						rootLayout.removeView(helpView);
						PayeeAccounts.this.helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is inflated with rootLayout as parent only for layout parameters and is then
		// added explicitly, so a later overlay becomes its sibling on top.
		rootLayout = new FrameLayout(this);
		contentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_payee_accounts, rootLayout, false);
		rootLayout.addView(contentView, LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		setupActionBar();
		setupHelpIcon();

		adapter = new PayeeAccountAdapter(PayeeAccounts.this);
		setListAdapter(adapter);

		Button add = (Button) findViewById(R.id.add);
		// The hidden form container: it is shown on the first tap and hidden again after a
		// successful save.
		final LinearLayout l = (LinearLayout) (findViewById(R.id.linearhidden));

		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (addFormCollapsed) {
					l.setVisibility(View.VISIBLE);
					addFormCollapsed = false;
				} else {
					EditText accNumberEditText = (EditText) findViewById(R.id.editText_AccNumber);
					LetterDigitSpaceEditText accNameEditText = (LetterDigitSpaceEditText) findViewById(R.id.accNameEditText);
					// Checks stop at the first failure: empty fields, then fewer than 13
					// characters, then AccountNumbers.isValidAccountNumber with true as its flag.
					// A 12-digit number gets the 13-character message without reaching the
					// validity check.
					if (accNumberEditText.getText().length() == 0
							|| accNameEditText.getText().length() == 0) {
						MessageDialog dlg = new MessageDialog(
								PayeeAccounts.this, getString(R.string.error),
								getString(R.string.fill_all_fields));
						dlg.prepare();
						dlg.show();

					} else if (accNumberEditText.getText().toString().length() < 13) {
						MessageDialog dlg = new MessageDialog(
								PayeeAccounts.this, getString(R.string.error),
								getString(R.string.account_number_must_be_13_chars));
						dlg.prepare();
						dlg.show();
					} else if (!AccountNumbers.isValidAccountNumber(
							accNumberEditText.getText().toString(), true)) {

						MessageDialog dlg = new MessageDialog(
								PayeeAccounts.this, getString(R.string.error),
								getString(R.string.invalidAccountNumber));
						dlg.prepare();
						dlg.show();
					} else {

						// The payee holds the raw account number, the ACCOUNT type name and the
						// entered label, with 1 as the last argument.
						Payee payee = new Payee(accNumberEditText.getText()
								.toString(), Payee.PayeeType.ACCOUNT
								.toString(), accNameEditText.getText()
								.toString(), 1);
						Context context = getApplicationContext();
						AppDatabase.getInstance(context).savePayee(payee);

						InputMethodManager imm = (InputMethodManager) PayeeAccounts.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The soft keyboard is hidden for both fields' windows before the form is
						// cleared and collapsed.
						imm.hideSoftInputFromWindow(
								accNumberEditText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								accNameEditText.getWindowToken(), 0);
						accNumberEditText.setText("");
						accNameEditText.setText("");
						l.setVisibility(View.GONE);
						addFormCollapsed = true;
						// The adapter is notified so the list redraws after the save.
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While help is shown, back only removes the overlay. super is not called, so the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying on every resume redraws the list when the user comes back from another screen.
		adapter.notifyDataSetChanged();
	}
}
