/*
 * Lets the user send an "mtn" payment request from one of their stored bank accounts, protected by
 * a PIN and carrying an entered amount. onCreate builds the screen inside a FrameLayout so a help
 * overlay can be stacked over the form later. It fills the account spinner from the local
 * database, and the send button checks the inputs before handing them to PaymentRequestBuilder.
 * The help flag set by the overlay is shared with onKeyDown, so Back closes the overlay first. The
 * broadcast receiver turns the reply's status code into a success popup or an error toast.
 */
package com.valvirix.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PopupDialog;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class MaxMoneyTransfer extends BaseActivity {

	private ActionBar actionBar;
	/**
	 * Parent of both the form and the help overlay; the overlay's later siblings draw on top of
	 * the form.
	 */
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	private ProgressDialog progressDialog;

	EditText priceInput;
	EditText pinCodeInput;

	String[] accounts;
	Spinner accountSpinner;
	/**
	 * Created anew on each tap of the help icon; it keeps the most recent overlay so that code can
	 * remove it.
	 */
	private LinearLayout helpView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootLayout = new FrameLayout(this);
		contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_max_money_transfer, rootLayout, false);
		// Building the content as a child, not the content view itself, is what lets setupHelpIcon
		// add an overlay above it.
		rootLayout.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpIcon();
		Button buttonSend = (Button) findViewById(R.id.buttonSend);

		pinCodeInput = (EditText) findViewById(R.id.edtPassword);
		priceInput = (EditText) findViewById(R.id.edtPrice);

		accountSpinner = (Spinner) findViewById(R.id.spinnerAccountCode);

		// Get user bank accounts data
		AppDatabase db = new AppDatabase(getApplicationContext());
		ArrayList<Account> accountList = db.getBankAccounts();
		// Holds account numbers in the order getBankAccounts returns them; the spinner shows
		// these, not the account codes.
		accounts = new String[accountList.size()];
		int i = 0;
		for (Account account : accountList) {
			accounts[i++] = account.getAccountNumber();
		}

		FontArrayAdapter aa = new FontArrayAdapter(this,
				R.layout.spinner_item, accounts);
		aa.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// Set The Adapter
		accountSpinner.setAdapter(aa);

		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Object selectedAccount = accountSpinner.getSelectedItem();
				// With no stored accounts the spinner has no selection, so the tap does nothing
				// and gives no message.
				if (selectedAccount == null) {
					return;
				}
				String account = selectedAccount.toString();
				// Maps the displayed account number to the code the request needs.
				account = AccountUtils.getAccountCode(MaxMoneyTransfer.this,
						account);

				if (validateInputs()) {
					PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(
							MaxMoneyTransfer.this);
					// The order of these values is the order buildRequest receives them: type
					// "mtn", PIN, account code, amount, then the constant "0".
					String[] inputs = { "mtn", pinCodeInput.getText()
							.toString(), account,
							priceInput.getText().toString(), "0" };

					paymentRequestBuilder.buildRequest(inputs,
							MaxMoneyTransfer.this, true);

				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one long toast.
	 */
	private boolean validateInputs() {

		if (pinCodeInput.getText().toString() == null
				|| pinCodeInput.getText().toString().length() < 1) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.enterPinCode), Toast.LENGTH_LONG).show();
			return false;
		}

		// A PIN of 1 to 3 characters passes the empty check but fails here; its length is the only
		// test.
		if (pinCodeInput.getText().toString().length() < 4) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.invalidPinCode),
					Toast.LENGTH_LONG).show();
			return false;
		}

		// Only the exact text "0" counts as a zero amount, so "00" or "0.0" pass.
		if (priceInput.getText().toString() == null
				|| priceInput.getText().toString().length() < 1 || priceInput.getText().toString().equals("0")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.enterPrice), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		// The icon and title arrays, like the intents below, are matched by index, so each must
		// have one entry per menu item.
		int[] actionBarIcons = { R.drawable.message2 };
		String[] actionBarIconsTitle = { getString(R.string.inbox) };

		actionBar.setMenu(actionBarIconsTitle, actionBarIcons, contentLayout);

		Intent i1 = new Intent(this, Inbox_Activity.class);

		Intent[] intentActions = { i1 };

		actionBar.setIntents(intentActions);

		actionBar.setHeaderText(getString(R.string.maxMoneyTransfer));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	/**
	 * True only while a help overlay is attached; onKeyDown reads it to decide whether Back closes
	 * the overlay or the screen.
	 */
	private boolean helpVisible = false;

	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpVisible = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_empty, rootLayout, false);
				rootLayout.addView(helpView, FrameLayout.LayoutParams.MATCH_PARENT);
				helpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpVisible = false;
					}
				});
			}
		});
	}

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {

		// Lets each receiver instance handle only its first broadcast; any later ones are ignored.
		private boolean responsePending = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (responsePending) {
				responsePending = false;

				progressDialog.dismiss();

				String rawMessage = intent.getStringExtra("message");
				String message = rawMessage.replaceAll(
						"^\"|\"$", "");

				String[] inputData = null;
				// The payload before the first "~" replaces the quote-stripped text computed
				// above, so the code below sees the raw first segment.
				inputData = rawMessage.split("~");
				if (inputData != null) {
					message = inputData[0];
				}

				try {
					// Index 3 holds the status: '0' means success; anything else is an error. A
					// message shorter than 4 characters throws here and lands in the catch.
					if (message.charAt(3) == '0') {

						PopupDialog popupDialog = new PopupDialog(
								MaxMoneyTransfer.this);
						popupDialog.showMessages(getApplicationContext()
								.getString(R.string.maxMoneyTransfer),
								new String[] { getApplicationContext()
										.getString(R.string.mtn_a) });
						popupDialog.show();
						
					} else {
						// The error key is the text after the first '1'; for "abc1E05" indexOf
						// gives 3, so the key is "E05".
						String errorMessage = MessageCatalog
								.getMessage(message.substring(
										message.indexOf("1") + 1,
										message.length()));
						
						Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && helpVisible) {
			rootLayout.removeView(helpView);
			helpVisible = false;
			// Returning false after closing the overlay keeps the activity open.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
