/*
 * Collects a source account, a destination account number and an amount, checks them, and sends
 * them as a request through PaymentRequestBuilder. onCreate builds the screen inside a FrameLayout
 * so a help overlay can be stacked on top, fills the source spinner with account numbers from
 * AppDatabase, and adds a text watcher that inserts a comma every three digits of the amount as it
 * is typed. A payee dialog can fill the destination field from saved account payees. The send
 * button runs validateInput, then strips the commas and passes the service code, source,
 * destination and amount on, while helpShown lets onKeyDown close the help overlay instead of the
 * screen.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Transfer_to_Others extends BaseActivity
{
	private	EditText accountEditText;
	private EditText amountEditText;
	/**
	 * Reassigned each time the payee dialog is built; the row listeners read it to close the
	 * dialog, and it is set before show() is called, so it exists by the time any row can be
	 * tapped.
	 */
	private AlertDialog payeeDialog;

	Spinner accountSpinner;
    private FrameLayout rootLayout;
	private RelativeLayout contentView;
	private LinearLayout helpView;
	/**
	 * True while the help overlay is attached to rootLayout; onKeyDown reads it to decide whether
	 * back closes the overlay or the screen.
	 */
	private boolean helpShown = false;
	
	/**
	 * Set by the amount watcher when a regrouping handled 15 characters; while it is true, growing
	 * input is left as typed, and any shrink of the text clears it again.
	 */
	private boolean amountFormatted = false;
	/**
	 * Last text seen by the watcher, compared by length only, to detect a deletion.
	 */
	private String previousAmount = "";
	
	/**
	 * Checks the fields in a fixed order, shows a MessageDialog for the first failure only and
	 * returns false; it returns true only when every check passes. Later checks rely on earlier
	 * ones, for example the null-selection check runs before the selected item is compared.
	 */
	private boolean validateInput()
	{
	    boolean isValid = false;
		String destinationAccount = accountEditText.getText().toString();

		// Fires only when both fields are empty; a blank destination with an amount falls through
		// to the next check, which rejects it because its length is not 13.
		if (destinationAccount.length() == 0
				&& amountEditText.getText().length() == 0)
		{
		    MessageDialog dialog = new MessageDialog(
	                this, getString(R.string.error),
	                getString(R.string.fill_all_fields));
		    dialog.prepare(); dialog.show();
		}
		else if(!PersianText.isAllDigits(destinationAccount) || destinationAccount.length() != 13)
        {
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.dest_account_number_must_be_13_chars));
            dialog.prepare();
            dialog.show();
        }
		else   if(!AccountNumbers.isValidAccountNumber(destinationAccount.toString(), true))
		{
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.invalidAccountNumber));
            dialog.prepare();
            dialog.show();
		}
	    else if (amountEditText.getText().length() < 1)
		{
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.insert_amount));
            dialog.prepare();
            dialog.show();
		}
	    else if(amountEditText.getText().toString().replace(",", "").startsWith("0"))
        {
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.enteredAmountCantBeZero));
            dialog.prepare();
            dialog.show();
        }
		else if (accountSpinner.getSelectedItem() == null)
		{
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.fill_all_fields));
            dialog.prepare();
            dialog.show();
		}
		else if (destinationAccount.toString().equals(accountSpinner.getSelectedItem().toString()))
		{
            MessageDialog dialog = new MessageDialog(this,
                    getString(R.string.error),
                    getString(R.string.desnumber_account));
            dialog.prepare();
            dialog.show();
		}
		else {
		    isValid = true;
		}
		
		return isValid;
	}

	/**
	 * Sets the header title and one menu entry that opens Inbox_Activity; the title is replaced
	 * when AppConfig.isHarbor() is true.
	 */
	private void setupActionBar() {
		ActionBar header = (ActionBar)findViewById(R.id.actionBar);

		int[] iconArray = new int[1];
		iconArray[0] = R.drawable.message2;

		header.setMenu(new String[] { this.getString(R.string.inbox) },
				iconArray, contentView);
		header.setIntents(new Intent[] { new Intent(this, Inbox_Activity.class) });
		header.setContext(this);
		header.setActivity(this);
		header.setBackState(true);
		header.setHeaderText(getString(R.string.transfer_to_others));
		
		if(AppConfig.isHarbor())
			header.setHeaderText(getString(R.string.transfer_to_others_saderat));
	}

	/**
	 * Each tap inflates a fresh help layout over the content, and tapping the overlay itself
	 * removes it; helpShown mirrors whether it is attached.
	 */
	private void setupHelpButton() {
		ImageView helpImage = (ImageView)findViewById(R.id.help_icon);
		helpImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout)getLayoutInflater().inflate(R.layout.help_transfer_to_others, rootLayout, false);
				rootLayout.addView(helpView, ViewGroup.LayoutParams.MATCH_PARENT);
				helpView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view)
					{
						rootLayout.removeView(helpView);
						helpShown = false;
					}
				});
			}
		});
	}
	
	/**
	 * Sent as the first request parameter by the send button.
	 */
	public String getServiceCode() {
		return "tn1";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content sits inside a FrameLayout so the help layout can later be added as a
		// full-size sibling above it.
		rootLayout = new FrameLayout(this);
		contentView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_transfer_to, rootLayout, false);
		rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpButton();
		
		AppDatabase dbManager = new AppDatabase(this.getApplicationContext());	
		ArrayList<Account> myList = dbManager.getBankAccounts();
		// Copies each account's number in database order; the spinner shows these strings, and
		// validateInput and the send button read them back through getSelectedItem.
		String[] accountAy= new String[myList.size()];
		int i=0;

		for (Account acc : myList)
		{
			accountAy[i]=acc.getAccountNumber();
			i++;	
		}
		
		accountSpinner = (Spinner)findViewById(R.id.spinner2);
		FontArrayAdapter adapter = new FontArrayAdapter(this, R.layout.spinner_item, accountAy);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);

		accountEditText = (EditText)findViewById(R.id.accEditText);
		amountEditText = (EditText)findViewById(R.id.editTextAmount);

		// Regroups the amount on every change; setText inside onTextChanged re-enters this
		// listener with the already formatted text.
		amountEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				
				if(amountEditText.getText().length()==0)
					return;

				String input = amountEditText.getText().toString();
				
				// A text shorter than last time means a deletion, which lets the next change be
				// regrouped again.
				if (input.length() < previousAmount.length())
					amountFormatted = false;
				
				previousAmount = input;

				// Regroup the amount with a comma every three digits
				if(input.length()>3)
				{
					// Skips regrouping when the fourth character from the end is already a comma,
					// which is what ends the re-entry after setText. Example: typing 12345 gives
					// the tail 2345, so it becomes 12,345; the re-entered call sees ,345 and
					// leaves it alone.
					if (!input.substring(input.length()-4).startsWith(",")) {
						if (!amountFormatted) {
							input = input.replace(",", "");
							
							String formatted = "";
							int length = input.length();
							int counter = 0;
							// Walks the comma-free text from the right, prepending one character
							// at a time and a comma after every third one, but not after the
							// leftmost character and only when the character just added is a
							// digit.
							while(true)
							{
								if (length > 0) {
									counter++;
									formatted = input.substring(length-1, length) + formatted;
									if (!(input.length() == counter)) {
										if (counter % 3 == 0 && PersianText.isAllDigits(input.substring(length-1, length)))
											formatted = "," + formatted;
									}
									length -= 1;
								}
								else
									break;
							}

							// counter ends equal to the comma-free length, so this compares that
							// length with 15.
							if (counter == 15)
									amountFormatted = true;
							else
								amountFormatted = false;

							// Puts the cursor after the last character of the replaced text so
							// typing continues at the end.
							amountEditText.setText(formatted.toString());
							amountEditText.setSelection(amountEditText.getText().length());
						}
					}

				}
			}
		});
		
		Button selectPayeeBtn = (Button) findViewById(R.id.selectPayee);
		selectPayeeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final AlertDialog.Builder payeeBuilder =  new AlertDialog.Builder(Transfer_to_Others.this);
				LayoutInflater inflater = LayoutInflater.from(Transfer_to_Others.this);
				ScrollView selectPayeeView = (ScrollView)inflater.inflate(R.layout.component_chooser_dialog, null);
				payeeBuilder.setView(selectPayeeView);
				
				// Fetches the saved payees of type ACCOUNT; rows are added to the first child of
				// the inflated ScrollView, cast to LinearLayout.
				ArrayList<Payee> accountPayees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.ACCOUNT, "payeeName", 0);

				// With no payees a single message row is shown; its click listener does nothing,
				// so tapping it leaves the dialog open.
				if(accountPayees.size() == 0) {
					View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView text = (TextView)child.findViewById(R.id.text);
					text.setText(R.string.no_acc_payee);
					text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					((LinearLayout)selectPayeeView.getChildAt(0)).addView(child);
				}
				else {
					View title = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView text = (TextView)title.findViewById(R.id.text);
					text.setText(R.string.choose_payee);
					text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {}
					});
					((LinearLayout)selectPayeeView.getChildAt(0)).addView(title);

					for (int i=0;i<accountPayees.size();i++) {
						View child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
						TextView text2 = (TextView)child.findViewById(R.id.text);
						// Captured as final so each row's listener copies its own payee number
						// into the destination field and then closes the dialog.
						final String number = accountPayees.get(i).getNumber();
						text2.setText(accountPayees.get(i).getNumber() + " " + accountPayees.get(i).getName());
						text2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								accountEditText.setText(number);
								payeeDialog.dismiss();
							}
						});
						((LinearLayout)selectPayeeView.getChildAt(0)).addView(child);
					}
				}
				payeeDialog = payeeBuilder.create();
				payeeDialog.show();
			}
		});
		
		Button transferBtn = (Button) findViewById(R.id.btnSend);
		transferBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
				    // The selected account number is passed through AccountUtils.getAccountCode
				    // and the result goes into the request.
				    String accountNumber = AccountUtils.getAccountCode(Transfer_to_Others.this, accountSpinner.getSelectedItem().toString());

				    PaymentRequestBuilder transferRequest =
							new PaymentRequestBuilder(Transfer_to_Others.this);
				    // The amount is sent without the commas the watcher inserted, so 12,345 is
				    // sent as 12345.
				    String amount = amountEditText.getText().toString().replace(",", "");
				    String destinationNumber =
                            PersianText.stripTrailingNote(accountEditText.getText().toString());

					// Parameter order: service code, converted source account, destination after
					// PersianText.stripTrailingNote, amount, then a fixed 3.
					String[] params = {
							getServiceCode(), accountNumber,
							destinationNumber.toString(), amount,
							"3"};
					transferRequest.setSilent(true);

					transferRequest.buildRequest(params, Transfer_to_Others.this, true);
				}
			}
		});

		if(this.getServiceCode().equalsIgnoreCase("pl1")){
			findViewById(R.id.signVerificationTipLayoutId).setVisibility(View.VISIBLE);
			findViewById(R.id.signVerificationTipDot).setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while help is shown only removes the overlay and returns false instead of passing
		// the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
