/*
 * Checks an account number and its password, then sends them as a "rep" request through
 * PaymentRequestBuilder. onCreate wraps the inflated form in a FrameLayout so a help overlay can
 * sit on top of it. The help icon adds that overlay, a tap on it or the back key removes it, and
 * helpShown tracks whether it is showing. The account field suggests the numbers returned by
 * AppDatabase.getBankAccounts, and the send button runs validateInputs before building the
 * request.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.com.isc.entity.Account;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class TransferAccount extends BaseActivity
{

	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private EditText passwordField;
	private AutoCompleteTextView accountField;
	private ActionBar actionBar;
	private boolean helpShown = false;


	/**
	 * The checks run in order and stop at the first failure, each showing its own error dialog:
	 * both fields empty, account shorter than 13 characters, password shorter than 4, then an
	 * account prefix other than 01, 02 or 03. Only the case where both are empty gets the fill-all
	 * message; a single empty field is caught by a length check. For example, "0412345678901"
	 * passes the length checks but fails the prefix check, while "0212345678901" with password
	 * "1234" passes.
	 */
	private boolean validateInputs()
	{
		if ( (accountField.getText().length() == 0 ) && (passwordField.getText().length() == 0))
		{
			MessageDialog dlg = new MessageDialog(
					TransferAccount.this,
					getString(R.string.error),
					getString(R.string.fill_all_fields));
			dlg.prepare();
			dlg.show();
			return false;
		}

		// Only a minimum is enforced, so account numbers longer than 13 characters go on to the
		// prefix check.
		if (accountField.getText().length() < 13)
		{
			MessageDialog dlg = new MessageDialog(
					TransferAccount.this,
					getString(R.string.error),
					getString(R.string.account_number_must_be_13_chars) );
			dlg.prepare();
			dlg.show();
			return false;
		}
		if (passwordField.getText().length() < 4)
		{
			MessageDialog dlg = new MessageDialog(
					TransferAccount.this,
					getString(R.string.error),
					getString(R.string.passlenghtfa) );
			dlg.prepare();
			dlg.show();
			return false;
		}

		String accNo =accountField.getText().toString();
		if ( !accNo.startsWith("01") && !accNo.startsWith("02") && !accNo.startsWith("03") )
		{
			MessageDialog dlg = new MessageDialog(
					TransferAccount.this, getString(R.string.error),
					getString(R.string.invalidAccountNumber) );
			dlg.prepare();
			dlg.show();
			return false;
		}

		return true;
	}

	private void setupActionBar()
	{
		actionBar = (ActionBar) findViewById(R.id.view);
		String title = getApplicationContext().getString(R.string.transferAccount);
		actionBar.setHeaderText(title);
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
		actionBar.setOptionState(false);
	}

	// ✅ نصب آیکن راهنما
	private void setupHelpIcon()
	{

		// Each tap inflates a new help_account_balance overlay, and helpView keeps the newest one,
		// which is the one the overlay's click and the back key remove.
		ImageView help = (ImageView) findViewById(R.id.help_icon);

		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_account_balance, rootLayout, false);

				// Index -1 appends the overlay as the FrameLayout's last child, so it draws over
				// the form.
				rootLayout.addView(helpView, -1);

				helpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		rootLayout = new FrameLayout(this);
		RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_transfer_account_to_sim, rootLayout, false);

		rootLayout.addView(mainLayout, -1);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpIcon();

		final Button btnSend = (Button) findViewById(R.id.btnSend);
		passwordField = (EditText) findViewById(R.id.editTextPassword);

		AppDatabase db = new AppDatabase(getApplicationContext());
		ArrayList<Account> accounts = db.getBankAccounts();

		// The array is sized from the list and filled in list order, giving the adapter one
		// suggestion per stored account.
		String[] accList = new String[accounts.size()];
		int i = 0;

		for (Account acc : accounts)
		{
			accList[i] = acc.getAccountNumber();
			i++;
		}

		accountField = (AutoCompleteTextView) findViewById(R.id.autocompleteitem);

		ArrayAdapter<String> adapter_search = new ArrayAdapter<String>
				(this,android.R.layout.simple_dropdown_item_1line,accList);


		accountField.setAdapter(adapter_search);

		// Suggestions appear after a single typed character.
		accountField.setThreshold(1);



		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputs()) {
					String password = passwordField.getText().toString();

					String accountnumber = accountField
							.getText().toString();
					PaymentRequestBuilder request = new PaymentRequestBuilder(
							TransferAccount.this);
					// The array holds the service code, then the account number, then the
					// password.
					request.buildRequest(new String[]{"rep", accountnumber, password},
							TransferAccount.this, true);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// While the overlay is showing, back only removes it; super is skipped, so the
			// activity stays open.
			if (helpShown)
			{
				rootLayout.removeView(helpView);
				helpShown = false;
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
