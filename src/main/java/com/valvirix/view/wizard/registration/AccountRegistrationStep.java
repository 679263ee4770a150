/*
 * Runs a wizard step that registers bank accounts. The user either enters an account number and
 * account PIN directly, or enters a card number and card PIN to get the account PIN first. The
 * view built in a() wires everything: a checkbox switches between the card and account forms, and
 * the card field is dash-formatted while typing. The send button validates the active form and
 * sends a request through PaymentRequestBuilder. Results arrive as broadcasts to a receiver
 * registered in a() and unregistered in n(), and the resultPending flag ties the send button,
 * waiting layout and resetForm together.
 */
package com.valvirix.view.wizard.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.adapter.AccountAdapter;
import com.com.isc.core.AppState;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import org.priratra.wizardroid.e;

public class AccountRegistrationStep extends e {
	private ListView accountList;
	private AccountAdapter accountAdapter;
	private EditText cardNumberInput, accountNumberInput, cardPinInput, accountPinInput;
	private LinearLayout cardCheckBoxLayout, cardLayout, accountLayout, accountListLayout, pinResultLayout;
	private Button sendButton, cancelButton;
	private CheckBox userCardCheckBox;
	/**
	 * Last card-number text the watcher accepted; it is restored when a change makes any
	 * dash-separated group longer than four characters.
	 */
	String lastCardText;
	/**
	 * Set to 1 by the delete-key listener so the next text change only records the text without
	 * appending a dash, then cleared back to 0.
	 */
	int skipCardFormatting;
	/**
	 * True while a request is out and the waiting layout is shown; the send button then returns to
	 * the form instead of sending again.
	 */
	private boolean resultPending;
	private RelativeLayout waitingLayout;
	private TextView titleText, pinResultText;
	private ScrollView contentScroll;
	private BroadcastReceiver resultReceiver;
	/**
	 * Context of the inflated view, used for dialogs, requests and receiver registration and
	 * unregistration; it is set before any listener below can run.
	 */
	Context context;
	
	@Override
	public View a(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_startup_wizard_step4,
				container, false);
		
		userCardCheckBox = (CheckBox) view.findViewById(R.id.cbUserCard);
		accountLayout = (LinearLayout) view.findViewById(R.id.llByAccount);
		cardLayout = (LinearLayout) view.findViewById(R.id.llByCard);
		sendButton = (Button) view.findViewById(R.id.btnSend);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		accountNumberInput = (EditText) view.findViewById(R.id.editTextAccNo);
		cardNumberInput = (EditText) view.findViewById(R.id.editTextCardNumber);
		accountPinInput = (EditText) view.findViewById(R.id.etAccountPin);
		cardPinInput = (EditText) view.findViewById(R.id.secondpass);
		cardCheckBoxLayout = (LinearLayout) view.findViewById(R.id.llCheckBox);
		contentScroll = (ScrollView) view.findViewById(R.id.m_scroll);
		waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_for_response);
		accountListLayout = (LinearLayout) view.findViewById(R.id.llAccountList);
		titleText = (TextView) view.findViewById(R.id.tvRegisterAccountTitle);
		pinResultLayout = (LinearLayout) view.findViewById(R.id.llPinResult);
		pinResultText = (TextView) view.findViewById(R.id.tvAccountPinResult);
		
		resultPending = false;
		cancelButton.setText(R.string.button_finish);
		sendButton.setText(R.string.account_registration);
		context = view.getContext();
		
		//=== Initialize account list;
		accountAdapter = new AccountAdapter(c());
		accountList = (ListView) view.findViewById(R.id.accountList);
		accountList.setAdapter(accountAdapter);
		// The list only displays accounts: its rows take no focus and no clicks.
		accountList.setItemsCanFocus(false);
		accountList.setFocusable(false);
		accountList.setFocusableInTouchMode(false);
		accountList.setClickable(false);
		
		//=== Show the list of already registered accounts, if any;
		if(accountAdapter.getCount() > 0){
			titleText.setText(R.string.wizard_register_another_account_title);
			accountListLayout.setVisibility(View.VISIBLE);
		}
		//=== Add a card number text changed listener (formats the card input as groups of four digits separated by '-');
		cardNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//=== A group longer than four characters reverts the input
				boolean edit = true;
				// Checks the field's whole current text; for example, pasting '12345' gives a
				// five-character group, so the change is reverted to lastCardText.
				String content = cardNumberInput.getText().toString();
				for (String iter : content.split("-")) {
					if (iter.length() > 4) {
						edit = false;
					}
				}
				if (edit) {
					//=== Backspace makes the next change skip the formatting;
					cardNumberInput.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
								skipCardFormatting = 1;
							}
							return false;
						}
					});
					if (skipCardFormatting == 0) {
						// append '-' after each complete group of four digits, at most three times
						int l = cardNumberInput.getText().length() + 1;
						if (l % 5 == 0 && cardNumberInput.getText().toString().split("-").length <= 3) {
							cardNumberInput.setText(cardNumberInput.getText() + "-");
							cardNumberInput.setSelection(cardNumberInput.getText().length());
						}
						// remember the last accepted text
						lastCardText = cardNumberInput.getText().toString();
					} else {
						// After a delete, e.g. '1234-' to '1234', l would be 5 and the dash would
						// be added straight back; skipping one pass lets the user remove it.
						lastCardText = cardNumberInput.getText().toString();
						skipCardFormatting = 0;
					}
				} else {
					// restore the last accepted text
					cardNumberInput.setText(lastCardText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//=== Assign layout click listener (changes type of input if clicking on the layout instead of on the checkbox itself);
		cardCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changing the checkbox here fires its OnCheckedChangeListener below, so tapping
				// the row and tapping the box switch forms the same way.
				if (userCardCheckBox.isChecked() == true) {
					userCardCheckBox.setChecked(false);
				} else {
					userCardCheckBox.setChecked(true);
				}
			}
		});

		//=== Assign check listener for checkbox (changes type of input if changing the state of the checkbox);
		userCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) { // for entering card data
					accountLayout.setVisibility(View.GONE);
					sendButton.setText(R.string.button_get_account_pin);
					cardLayout.setVisibility(View.VISIBLE);
				} else { // for entering account data
					accountLayout.setVisibility(View.VISIBLE);
					sendButton.setText(R.string.account_registration);
					cardLayout.setVisibility(View.GONE);
				}
			}
		});
		
		//=== Defines finish button behavior
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				A();
			}
		});
		
		//=== Send button
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A first press validates and sends. A press while a result is pending only
				// returns to the form; the receiver stays registered and still reacts to a later
				// broadcast.
				if (resultPending == false) {
					//=== Validate input
					if (userCardCheckBox.isChecked()) {
						//=== Validate using card
						if (validateCardInput()) {
							String cardPass = cardPinInput.getText().toString();
							String cardNumber = cardNumberInput.getText().toString();
							PaymentRequestBuilder prb = new PaymentRequestBuilder(context);
							//=== Add input values and send;
							prb.setSilent(true);
							// These three builds also send the account number typed in the account
							// form, which validateCardInput checks for them; other builds send
							// only the dash-free card number and the card PIN.
							if (AppConfig.isFirstBankBuild() || AppConfig.isSecondBankBuild() || (AppConfig.isThirdBankBuild())) {
								prb.send(new String[] { "gap",
										PersianText.removeMatches(cardNumber, "-"),
										cardPass,
										accountNumberInput.getText().toString() },
										null, true, waitingLayout);
							} else {
								prb.send(new String[] { "gap",
										PersianText.removeMatches(cardNumber, "-"),
										cardPass },
										null, true, waitingLayout);
							}
							
							//=== Show waiting layout and prepare button;
							contentScroll.setVisibility(View.GONE);
							waitingLayout.setVisibility(View.VISIBLE);
							sendButton.setText(R.string.button_repeat_action_text);
							resultPending = true;
						}
					} else {
						//=== Validate using account;
						if (validateAccountInput()) {
							String accountNumber = accountNumberInput.getText().toString();
							String accountPin = accountPinInput.getText().toString();
							//=== Add input values and send;
							sendNewAccountRequest(accountNumber, accountPin);
							
							//=== Show waiting layout and prepare button;
							contentScroll.setVisibility(View.GONE);
							waitingLayout.setVisibility(View.VISIBLE);
							sendButton.setText(R.string.button_repeat_action_text);
							resultPending = true;
						}
					}
				} else {
					//=== Return to the input form;
					resetForm();
				}
			}
		});

		
		//=== Initiates and registers broadcast receiver;
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppState.ACTION_PASSWORD_RECOVERED);
		filter.addAction(AppState.ACTION_ACCOUNT_REGISTERED);
		resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Registration result: clear the account inputs, refresh the adapter and resize
				// the list so the new account shows, retitle the step, then return to the form.
				if (intent.getAction().equals(AppState.ACTION_ACCOUNT_REGISTERED)) {
					accountNumberInput.setText("");
					accountPinInput.setText("");
					accountAdapter.notifyDataSetChanged();
					fitListHeight(accountList);
					titleText.setText(R.string.wizard_register_another_account_title);
					accountListLayout.setVisibility(View.VISIBLE);
					resetForm();
				} else if (intent.getAction().equals(AppState.ACTION_PASSWORD_RECOVERED)) {
					String isError = intent.getStringExtra(AppState.EXTRA_MESSAGE);
					String pin = intent.getStringExtra(AppState.EXTRA_PASSWORD);
					// Success needs no EXTRA_MESSAGE and a PIN present. The PIN is shown and
					// copied into the account PIN field, and unchecking the box switches to the
					// account form. Hiding the checkbox row keeps the user in account mode.
					if ((isError == null) && (pin != null)) {
						pinResultText.setText(pin);
						accountPinInput.setText(pin);
						userCardCheckBox.setChecked(false);
						cardCheckBoxLayout.setVisibility(View.GONE);
						pinResultLayout.setVisibility(View.VISIBLE);
						resetForm();
					} else {
						// Any other outcome just returns to the form; this code shows no error for
						// it.
						resetForm();
					}
				}
			}
		};
		// From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(resultReceiver, filter);
		}
        
		return view;
	}
	
	/**
	 * Leaves the waiting state: shows the form, hides the waiting layout, restores the button
	 * label for the active mode and clears resultPending. It is called by a second send press and
	 * by every result broadcast handled above.
	 */
	private void resetForm(){
		contentScroll.setVisibility(View.VISIBLE);
		waitingLayout.setVisibility(View.GONE);
		if (userCardCheckBox.isChecked()) {
			sendButton.setText(R.string.button_get_account_pin);
		} else {
			sendButton.setText(R.string.account_registration);
		}
		resultPending = false;	
	}
	
	/**
	 * Validates user account input. If input is valid, returns true; otherwise, returns false.
	 *
	 * @return True if input is valid
	 */
	private boolean validateAccountInput() {
		// Checks run in order and stop at the first failure, each showing one error dialog. The
		// empty-form message appears only when both fields are empty; e.g. an empty number with a
		// PIN entered gets the 13-character message instead.
		boolean inputIsValid = false;

		if (accountNumberInput.getText().length() == 0 && accountPinInput.getText().length() == 0) {
			MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.fill_all_fields));
			m_mgdlg.prepare();
			m_mgdlg.show();
		} else if (accountNumberInput.getText().length() < 13) {
			MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.account_number_must_be_13_chars));
			m_mgdlg.prepare();
			m_mgdlg.show();
		} else if(accountPinInput.getText().length() < 4) {
			MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.passlenghtfa));
			m_mgdlg.prepare();
			m_mgdlg.show();
		} else {
			String accountNumber = accountNumberInput.getText().toString();
			// Example: '0412345678901' passes the length check but fails here, since it starts
			// with '04'.
			if (!accountNumber.startsWith("01") && !accountNumber.startsWith("02") && !accountNumber.startsWith("03")) {
				MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.invalidAccountNumber));
				m_mgdlg.prepare();
				m_mgdlg.show();
			} else if ("Harborbank".equals("Summitbank") && !accountNumber.startsWith("01") && !accountNumber.startsWith("02") && !accountNumber.startsWith("03") && !accountNumber.startsWith("08")) {
				MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.invalidAccountNumber));
				m_mgdlg.prepare();
				m_mgdlg.show();
			} else {
				inputIsValid = true;
			}
		}

		return inputIsValid;
	}
	
	/**
	 * Validates user card input. If input is valid, returns true; otherwise, returns false.
	 *
	 * @return True if input is valid
	 */
	private boolean validateCardInput() {
		boolean inputIsValid = false;

		// As in validateAccountInput, the checks stop at the first failure and show one dialog;
		// the empty-form message needs both card fields empty.
		if (cardNumberInput.getText().length() == 0 && cardPinInput.getText().length() == 0) {
			MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.fill_all_fields));
			m_mgdlg.prepare();
			m_mgdlg.show();
		} else {
			// Dashes added by the formatter are stripped, so '1234-5678-9012-3456' counts as 16
			// digits.
			String cardNumber = cardNumberInput.getText().toString().replace("-", "");
			if (cardNumber.length() < 16) {
				MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.card_number_must_be_16_chars));
				m_mgdlg.prepare();
				m_mgdlg.show();
			} else if (!AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
				MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.card_does_not_belong_to_this_bank));
				m_mgdlg.prepare();
				m_mgdlg.show();
			} else if(cardPinInput.getText().length() < 5) {
				MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.fill_pin2));
				m_mgdlg.prepare();
				m_mgdlg.show();
			} else {
				// These builds also send the account number with the card request, so it gets the
				// account checks too; a failure returns false at once.
				if (AppConfig.isFirstBankBuild() || AppConfig.isSecondBankBuild() || (AppConfig.isThirdBankBuild())) {
					if (accountNumberInput.getText().length() < 13) {
						MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.account_number_must_be_13_chars));
						m_mgdlg.prepare();
						m_mgdlg.show();
						return inputIsValid;
					} else if (!AccountNumbers.isValidAccountNumber(accountNumberInput.getText().toString(), true)) {
						MessageDialog m_mgdlg = new MessageDialog(context, a(R.string.error), a(R.string.invalidAccountNumber));
						m_mgdlg.prepare();
						m_mgdlg.show();
						return inputIsValid;
					}
				}
				inputIsValid = true;
			}
		}

		return inputIsValid;
	}
	
	/**
	 * Heightens the list to fit all the elements
	 */
	private void fitListHeight(ListView list) {
		
		// Measures every row at the list's current width and sums the heights. The previous row
		// view is passed back to getView each time, so the adapter may reuse it.
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			int totalHeight = 0, desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);          
			View view = null;
		    for (int i = 0; i < adapter.getCount(); i++) {
		        view = adapter.getView(i, view, list);
		        if (i == 0) {
		            view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		        }
		        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
		        totalHeight += view.getMeasuredHeight();
		    }
		    ViewGroup.LayoutParams params = list.getLayoutParams();
		    
			//=== Items, dividers and 72 extra pixels
		    params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1)) + 72; 
		    list.setLayoutParams(params);

		    list.requestLayout();
	    }
	}
	
	/**
	 * Sends account registration request to bank
	 *
	 * @param accountNumber The account number to register
	 * @param accountPin The pin of the account
	 */
	private void sendNewAccountRequest(String accountNumber, String accountPin){
		// The array holds the command, account number and PIN. Unlike the card request, setSilent
		// is not called on this builder.
		String newCommand = "new";
		new PaymentRequestBuilder(context).send(
				new String[] { newCommand, accountNumber, accountPin },
				null, true, waitingLayout);
	}
	
	@Override
	public void n() {
		super.n();
		// Balances the registration made in a(); unregistering a receiver that is not registered
		// throws IllegalArgumentException, so this must only run after a().
		context.unregisterReceiver(resultReceiver);
	}
	
	@Override
	public void i(){
		super.i();
		// Recomputes the list height from the adapter's current rows.
		fitListHeight(accountList);
	}
	
}
