/*
 * Runs a mobile top-up screen where the user enters a mobile number, a card number (typed or
 * picked from stored card payees), a second PIN and an amount, then confirms to send a payment
 * request. onCreate inflates the content into a FrameLayout root so a help overlay can be stacked
 * on top. It also wires text watchers that group amount digits with commas and card digits with
 * dashes, and hooks up the contact picker, payee chooser and pay button. Whether the amount comes
 * from a fixed spinner or a free text field is tracked in manualAmount. The mobile prefix sets it,
 * or the operator buttons do when AppConfig.pushEnabled is on. The pay handler validates every
 * field and shows a confirmation dialog, and only its confirm button builds the request.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.util.AppDatabase;
import com.com.isc.menu.AppConfig;
import com.com.isc.menu.MainMenu;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class TopUpChargeActivity extends BaseActivity {

	/**
	 * Free-text amount field, used when manualAmount is true; its watcher rewrites its text with
	 * thousands commas.
	 */
	EditText amountEdit = null;
	/**
	 * Spinner labels, each a comma-grouped number followed by the currency string, which the pay
	 * handler strips back to plain digits.
	 */
	private String[]		 amountItems;
	private ArrayAdapter<String> amountAdapter;
	private Spinner amountSpinner = null;

	private FrameLayout rootLayout;
	private LinearLayout helpView;
	/**
	 * True while the help overlay is attached to rootLayout; onKeyDown reads it so Back closes the
	 * overlay first.
	 */
	private boolean helpShowing = false;
	
	/**
	 * Kept in a field because each payee row's click handler is created before the dialog exists
	 * and must dismiss it later.
	 */
	private AlertDialog payeeDialog;
	/**
	 * Static, so the last picked number and owner name are shared by every instance of this
	 * activity in the process.
	 */
	private static String selectedMobile = "";
	private static String ownerName = "";
	private Button pickContactButton;
	
	/**
	 * Border image of the currently chosen operator; each operator click hides it before showing
	 * its own, so at most one border is visible.
	 */
	private ImageView selectedBorder = null;


	/**
	 * Once true, the amount watcher stops regrouping; it is set when the digit count reaches 15
	 * and cleared when the text gets shorter.
	 */
	private boolean		formattingAmount	= false;
	/**
	 * Set once 16 card digits have been grouped; it stops the card watcher until the text shrinks.
	 */
	private boolean		cardComplete		= false;
	/**
	 * Last seen texts of the amount and card fields, compared by length to detect deletions.
	 */
	private String		previousText		= "";
	private String		previousCardText	= "";
	/**
	 * Plain-digit amount computed in the pay handler and read again by the confirm listener when
	 * building request parameters.
	 */
	private String		amountValue;

	private LinearLayout rightelLayout;
	private LinearLayout irancellLayout;
	private LinearLayout mciLayout;

	EditText pinEdit;
	private EditText cardEdit;

	private RelativeLayout contentLayout;

	private String mobileNumber = "";

	/**
	 * True means the amount is read from amountEdit, false means from the spinner's selected item.
	 */
	private boolean manualAmount = true;

	/**
	 * Set only by the operator buttons and sent as the last request parameter when push is
	 * enabled; it stays null otherwise.
	 */
	private String operatorCode;

	private int[][] operatorPrefixes;

	/**
	 * Gives the action bar one menu entry that opens the inbox, the screen title and a back
	 * button.
	 */
	private void initActionBar() {
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionBar);

		int[] menuIconResIds = {R.drawable.message2};
		String[] menuNames = {getString(R.string.inbox)};
		actionBar.setMenu(menuNames, menuIconResIds, contentLayout);

		Intent[] actionsIntents = {new Intent(this, Inbox_Activity.class)};
		actionBar.setIntents(actionsIntents);

		actionBar.setHeaderText(getString(R.string.topupCharge));
		actionBar.setContext(this);
		actionBar.setBackState(true);
		actionBar.setActivity(this);
	}

	private void setupHelpButton() {
		ImageView helpButton = (ImageView) findViewById(R.id.help_icon);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpShowing = true;
				LayoutInflater inflater = getLayoutInflater();
				helpView = (LinearLayout) inflater
						.inflate(R.layout.help_topup_charge, rootLayout, false);
				// Index -1 appends the overlay as the last child of the FrameLayout, so it draws
				// above contentLayout.
				rootLayout.addView(helpView, -1);
				// A tap anywhere on the overlay removes it and clears helpShowing, the same
				// cleanup onKeyDown does for Back.
				helpView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						helpShowing = false;
					}
				});
			}
		});
	}
	
	/**
	 * Runs only when push is enabled. Each of the three buttons sets operatorCode, moves the
	 * visible border and picks the amount input: code "0" uses the spinner, codes "2" and "3" use
	 * free text.
	 */
	private void setupOperatorButtons() {
		LinearLayout	chooseOperatorLayout = (LinearLayout) rootLayout.findViewById(R.id.chooseOperatorLayout);
		chooseOperatorLayout.setVisibility(View.VISIBLE);
		TextView		chooseOperatorText = (TextView) rootLayout.findViewById(R.id.operatorText);
		chooseOperatorText.setVisibility(View.VISIBLE);

		operatorPrefixes = new MainMenu().getLimitTiers();
		
		rightelLayout = (LinearLayout) rootLayout.findViewById(R.id.imgRightel);
		irancellLayout = (LinearLayout) rootLayout.findViewById(R.id.imgIrancel);
		mciLayout = (LinearLayout) rootLayout.findViewById(R.id.imgMCI);
		
		rightelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operatorCode = "3";
				if(selectedBorder != null)	selectedBorder.setVisibility(ImageView.INVISIBLE);
				selectedBorder = (ImageView) rootLayout.findViewById(R.id.borderRightel);
				selectedBorder.setVisibility(ImageView.VISIBLE);
				amountSpinner.setVisibility(View.GONE);
				amountEdit.setVisibility(View.VISIBLE);
				manualAmount = true;
			}
		});
		
		mciLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operatorCode = "0";
				if(selectedBorder != null)	selectedBorder.setVisibility(ImageView.INVISIBLE);
				selectedBorder = (ImageView) rootLayout.findViewById(R.id.borderMCI);
				selectedBorder.setVisibility(ImageView.VISIBLE);
				amountSpinner.setVisibility(View.VISIBLE);
				amountEdit.setVisibility(View.GONE);
				manualAmount = false;
			}
		});
		
		irancellLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operatorCode = "2";
				if(selectedBorder != null)	selectedBorder.setVisibility(ImageView.INVISIBLE);
				selectedBorder = (ImageView) rootLayout.findViewById(R.id.borderIrancell);
				selectedBorder.setVisibility(ImageView.VISIBLE);
				amountSpinner.setVisibility(View.GONE);
				amountEdit.setVisibility(View.VISIBLE);
				manualAmount = true;
			}
		});
		
		// Selects code "2" as the default so operatorCode is set before any payment. It relies on
		// amountSpinner and amountEdit already being assigned, which is why onCreate calls this
		// method last.
		try {
			irancellLayout.performClick();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	// BEGIN contact picker
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Request code 1 matches the startActivityForResult call in the pick-contact button
		// handler.
		switch (reqCode) {
		case (1):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// The first query reads the picked contact's row for its id and display name; the
				// second lists every phone row with that contact id.
				Cursor cursor = getContentResolver().query(contactData, null,null,null,null);
				if (cursor.moveToFirst()) {
					try {
						String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						Cursor cursor1 = getContentResolver().query(Phone.CONTENT_URI,null,Phone.CONTACT_ID +"="+ id,null, null);
						// The array is sized from the row count, so index ends equal to the number
						// of phones read.
						String[] phones = new String[cursor1.getCount()];

						int index = 0;
						while (cursor1.moveToNext()) {
							phones[index++] = cursor1.getString(cursor1.getColumnIndex(Phone.NUMBER));
						}

						cursor1.close();
						ownerName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

						// Check how much contact phones are.
						// More than one phone, We need to show them to user and let him select any one
						// Else: just use this first one
						if (index>1) {
							// Final copy so the dialog's click listener can capture the array.
							final String[] phonesArray = phones;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(TopUpChargeActivity.this);
							LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View titleView = inflater.inflate(R.layout.custom_dialog_title, null);
							((TextView) titleView.findViewById(R.id.title)).setText(R.string.select_mobile_number_form_below);
							builder.setCustomTitle(titleView);

							
							builder.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_dialog_list_item, phonesArray), new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int item) {
							    	selectedMobile = phonesArray[item];
									
									// Keeps digits and plus, then turns a country-prefixed number
									// into a local one, e.g. "+98 912 123 4567" becomes
									// "+989121234567" and then "09121234567"; a number starting
									// "98" without the plus gets the same result from the second
									// check.
									selectedMobile = PersianText.filterDigitsAndPlus(selectedMobile);
									if (selectedMobile.startsWith("+98")) selectedMobile = "0" + selectedMobile.substring(3);
									if (selectedMobile.startsWith("98")) selectedMobile = "0" + selectedMobile.substring(2);
									((TextView) TopUpChargeActivity.this.findViewById(R.id.mobileEdittext)).setText(selectedMobile);
									((TextView) TopUpChargeActivity.this.findViewById(R.id.mobileOwnerTextView)).setVisibility(View.VISIBLE);
									((TextView) TopUpChargeActivity.this.findViewById(R.id.mobileOwnerTextView)).setText(ownerName);
							    }
							});
							
							// The result of create() is discarded; show() builds and displays its
							// own dialog.
							builder.create();
							builder.show();
						}
						else {
							// Single-phone case. With no phones the array is empty, phones[0]
							// throws, and the catch clears both fields.
							selectedMobile = phones[0];
							
							selectedMobile = PersianText.filterDigitsAndPlus(selectedMobile);
							if (selectedMobile.startsWith("+98")) selectedMobile = "0" + selectedMobile.substring(3);
							if (selectedMobile.startsWith("98")) selectedMobile = "0" + selectedMobile.substring(2);
							((TextView) findViewById(R.id.mobileEdittext)).setText(selectedMobile);
							((TextView) findViewById(R.id.mobileOwnerTextView)).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.mobileOwnerTextView)).setText(ownerName);
						}
					}
					catch (Exception e) {
						((TextView) findViewById(R.id.mobileEdittext)).setText("");
						((TextView) findViewById(R.id.mobileOwnerTextView)).setText("");
					}
				}
				// Closed whether or not the contact row was found.
				cursor.close();
			}
			break;
		}
	}
	
	// END contact picker

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The FrameLayout root lets the help overlay be added over the inflated content later.
			rootLayout = new FrameLayout(this);
			LayoutInflater inflater = getLayoutInflater();
			contentLayout = (RelativeLayout) inflater
					.inflate(R.layout.activity_topup_charge, rootLayout, false);

			rootLayout.addView(contentLayout, -1);
			setContentView(rootLayout);

			initActionBar();
			setupHelpButton();
			final EditText mobileEdit = (EditText) findViewById(R.id.mobileEdittext);
			amountEdit = (EditText) findViewById(R.id.amountEdittext);
			amountEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// An empty field is left alone, so clearing the amount never triggers
					// regrouping.
					if (amountEdit.getText().length() == 0)
						return;

					String amountEditText = amountEdit.getText().toString();

					// A shorter text means a deletion, which clears formattingAmount so regrouping
					// can resume after the 15-digit stop.
					if (amountEditText.length() < previousText.length()) {
						formattingAmount = false;
					}
					previousText = amountEditText;

					// Group the amount digits in threes with commas
					if (amountEditText.length() > 3	&& !amountEditText.substring(amountEditText.length() - 4).startsWith(",") && !formattingAmount) {
						String amountWithoutComma = amountEditText.replace(",","");
						StringBuffer newAmount = new StringBuffer();
						String[] amountArray = new String[amountWithoutComma.length()];
						int c = 0;
						// Fills amountArray with the digits in reverse order, last digit first.
						for (int i = amountWithoutComma.length(); i > 0; i--, c++) {
							amountArray[c] = amountWithoutComma.substring(i - 1, i);
						}
						// Prepends digits one by one and inserts a comma after every third digit,
						// except before the first. For "1234" this builds "4", "34", "234", ",234"
						// and then "1,234".
						for (int i = 0; i < amountArray.length; i++) {
							newAmount.insert(0, amountArray[i]);
							if ((i + 1) != amountWithoutComma.length() && (i + 1) % 3 == 0 && PersianText.isAllDigits(amountWithoutComma.substring(amountWithoutComma.length() - (i + 1) , amountWithoutComma.length() - i))) 
									newAmount.insert(0, ",");
						}

						if (amountWithoutComma.length() == 15)
							formattingAmount = true;
						else
							formattingAmount = false;
						// setText re-enters this watcher, but the new text ends in ",ddd", so the
						// inner call skips regrouping; the cursor is then moved to the end.
						amountEdit.setText(newAmount.toString());
						amountEdit.setSelection(amountEdit.getText().length());
					}
				}
			});
			TextView mobileText = (TextView) findViewById(R.id.mobileText);

			pickContactButton = (Button) findViewById(R.id.button);
			
			amountSpinner = (Spinner) findViewById(R.id.amount);
			amountItems = new String[] { "20,000 " + getString(R.string.currency), "50,000 " + getString(R.string.currency),
					"100,000 " + getString(R.string.currency), "200,000 " + getString(R.string.currency),
					"500,000 " + getString(R.string.currency), "1,000,000 " + getString(R.string.currency) };
			amountAdapter = new ArrayAdapter<String>(TopUpChargeActivity.this,
					R.layout.spinner_item, amountItems);
			amountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			amountSpinner.setAdapter(amountAdapter);

			// Without push, the mobile prefix alone decides the amount input: numbers starting 091
			// or 0990 get the spinner, and all others get the free-text field.
			if (!AppConfig.pushEnabled) {
				mobileEdit
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								// Any edit hides the owner label, so a name from the contact
								// picker never stays beside a number the user has changed.
								findViewById(R.id.mobileOwnerTextView).setVisibility(View.INVISIBLE);
								
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								
								if (mobileEdit.getText().length() > 2	&& (mobileEdit.getText().toString().startsWith("091") || mobileEdit.getText().toString().startsWith("0990"))) {
									amountSpinner.setVisibility(View.VISIBLE);
									amountEdit.setVisibility(View.GONE);
									manualAmount = false;
					
								} else if (mobileEdit.getText().length() > 3 && mobileEdit.getText().toString().startsWith("093") && !mobileEdit.getText().toString().startsWith("0931") && !mobileEdit.getText().toString().startsWith("0932")) {
					
									amountSpinner.setVisibility(View.GONE);
									amountEdit.setVisibility(View.VISIBLE);
									manualAmount = true;
								} else if (mobileEdit.getText().length() > 3 && mobileEdit.getText().toString().startsWith("0921")) {
					
									amountSpinner.setVisibility(View.GONE);
									amountEdit.setVisibility(View.VISIBLE);
									manualAmount = true;
								} else {
					
									amountSpinner.setVisibility(View.GONE);
									amountEdit.setVisibility(View.VISIBLE);
									manualAmount = true;
								}
							}
						});
			}
			else {
				// With push, the operator buttons pick the amount input, so this watcher only
				// hides the owner label.
				mobileEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						findViewById(R.id.mobileOwnerTextView).setVisibility(View.INVISIBLE);
					}
				});
			}
			// Hidden at start; only the contact picker makes it visible.
			findViewById(R.id.mobileOwnerTextView).setVisibility(View.INVISIBLE);
			pickContactButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					// Request code 1 routes the picked contact to onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
			pinEdit = (EditText) findViewById(R.id.secondPass);
			new MainMenu();
			cardEdit = (EditText) findViewById(R.id.cardEditText);
			cardEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (cardEdit.getText().length() == 0)
						return;

					String cardEditText = cardEdit.getText().toString();
					// Set when the text shrank, so a backspace does not immediately re-add the
					// dash the user just removed.
					boolean deletedLastDigit = false;

					// Replacing text with 16 or more characters while inserting something still
					// counts as a change that may be regrouped.
					if (cardEditText.length() < previousCardText.length()) {
						// Replacing with 16 or more characters still allows regrouping; shorter
						// text or a backspace, which inserts nothing, does not.
						if (cardEditText.length() >= 16 && count > 0)
							deletedLastDigit = false;
						else
							deletedLastDigit = true;
						cardComplete = false;
					}
					previousCardText = cardEditText;

					// Group the card number digits in fours with dashes
					if (!cardEditText.substring(cardEditText.length() - 1).equals("-") && !cardComplete
							&& !deletedLastDigit) {
						String cardDigits = cardEditText.replace("-",
								"");
							StringBuffer newCardText = new StringBuffer();
							// Rewrites only when the digit count is a multiple of four, adding a
							// dash after every fourth digit, e.g. typing the fourth digit of
							// "1234" gives "1234-".
							if (cardDigits.length() % 4 == 0) {
								String[] cardArray = new String[cardDigits
										.length()];
								int c = 0;
								for (int i = 0; i < cardArray.length; i++, c++) {
									cardArray[c] = cardDigits.substring(i, i + 1);

									if (((i + 1) % 4 == 0) && PersianText.isAllDigits(cardDigits.substring(i, i + 1))) {
										cardArray[c] += "-";
									}
								}
								for (int i = 0; i < cardArray.length; i++) {
									newCardText.append(cardArray[i]);
								}

								// At 16 digits the text ends with a trailing dash; the pay handler
								// strips all dashes before validating.
								if (cardDigits.length() == 16)
									cardComplete = true;
								else
									cardComplete = false;
								// The inner watcher call sees a trailing dash and skips, ending
								// the re-entry.
								cardEdit.setText(newCardText.toString());
								cardEdit.setSelection(cardEdit.getText().length());
							}
					}
				}
			});

			Button selectPayee = (Button) findViewById(R.id.selectPayee);
			selectPayee.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TopUpChargeActivity.this);
					LayoutInflater inflater = LayoutInflater
							.from(TopUpChargeActivity.this);
					ScrollView chooserView = (ScrollView) inflater.inflate(
							R.layout.component_chooser_dialog, null);
					builder.setView(chooserView);

					// Loads stored card payees to fill the chooser inside the dialog's first child
					// layout.
					ArrayList<Payee> payees = AppDatabase.getInstance(
							getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
					// With no payees the dialog shows a single message row, whose click listener
					// does nothing.
					if (payees.size() == 0) {
						View child = inflater.inflate(
								R.layout.component_chooser_dialog_child_payees,
								null);
						TextView v1 = (TextView) child
								.findViewById(R.id.text);
						v1.setText(R.string.no_card_payee);
						v1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
						((LinearLayout) chooserView.getChildAt(0)).addView(child);
					}
					else {
						View child = inflater.inflate(
								R.layout.component_chooser_dialog_child_payees,
								null);
						TextView v1 = (TextView) child
								.findViewById(R.id.text);
						v1.setText(R.string.choose_payee);
						v1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
						((LinearLayout) chooserView.getChildAt(0)).addView(child);
						for (int i = 0; i < payees.size(); i++) {
							View child1 = inflater.inflate(
									R.layout.component_chooser_dialog_child, null);
							TextView button = (TextView) child1
									.findViewById(R.id.text);
							// Captured as final so each row's listener fills the card field with
							// its own payee's number.
							final String selected = payees.get(i).getNumber();
							button.setText(payees.get(i).getNumber() + " " + payees.get(i).getName());
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// setText runs the card watcher, which may regroup the stored
									// number with dashes.
									cardEdit.setText(selected);
									payeeDialog.dismiss();
								}
							});
							((LinearLayout) chooserView.getChildAt(0))
									.addView(child1);
						}
					}

					payeeDialog = builder.create();
					payeeDialog.show();
				}
			});

			Button pay = (Button) findViewById(R.id.paybtn);
			pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mobile number must be exactly 11 characters, start with "09" and contain
					// only digits.
					if (mobileEdit.getText().length() == 11 && mobileEdit.getText().toString().substring(0, 2).equals("09") && PersianText.isAllDigits(mobileEdit.getText().toString())) {
						mobileNumber = mobileEdit.getText().toString();
						// Only both fields being empty gives the generic message; a single missing
						// field is caught by the specific checks below.
						if (cardEdit.getText().length() == 0
								&& pinEdit.getText().length() == 0) {

							final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.fill_all_fields));
							dialog.prepare();
							dialog.show();
						} else {
							String messageText = "";
							// Dashes are removed, so the 16-digit check counts digits only.
							final String card = cardEdit.getText().toString()
									.replace("-", "");
							if (!PersianText.isAllDigits(card) || !(card.length() == 16)) {
								final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
								dialog.prepare();
								dialog.show();
								return;
							}
							// The PIN must be at least five characters.
							if (pinEdit.getText().length() < 5) {
								final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.fill_pin2));
								dialog.prepare();
								dialog.show();
								return;
							}
							final String pin = pinEdit.getText().toString();
							// The spinner label "50,000 " plus the currency string becomes "50000"
							// after removing commas, spaces and the currency string.
							if (!manualAmount) {
								amountValue = (String) amountSpinner
										.getSelectedItem();
								amountValue = amountValue.replace(",", "");
								amountValue = amountValue.replace(" ", "");
								amountValue = amountValue.replace(getString(R.string.currency), "");
							} else {
								amountValue = amountEdit.getText().toString()
										.replace(",", "");
							}
							if (amountValue.length() < 1) {
								final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.insert_amount));
								dialog.prepare();
								dialog.show();
								return;
							}
							// Both bounds are inclusive: 10000 and 1000000 pass, 9999 fails.
							if (Long.parseLong(amountValue) < Long.parseLong("10000")
									|| Long.parseLong(amountValue) > Long.parseLong("1000000")) {
								final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.charge_amount_range));
								dialog.prepare();
								dialog.show();
								return;
							}
							// With operator code "2" and debug enabled, a warning variant of the
							// confirmation text is used.
							if ("2".equals(operatorCode) && AppConfig.isDebugEnabled()) messageText = MessageCatalog.format("confirm_charge_with_irancell_fee_changed_warning", mobileNumber, PersianText.groupThousands(amountValue));
							else	messageText = MessageCatalog.format("confirm_charge", mobileNumber, PersianText.groupThousands(amountValue));
							final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.topupCharge), messageText);

							// The request is built only after the user confirms; card, pin and
							// amountValue are read as they stood at validation.
							dialog.setOnConfirmListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();
									PaymentRequestBuilder br = new PaymentRequestBuilder(
											TopUpChargeActivity.this);
									String params[];
									// The operator code is appended as a sixth element only when
									// push is enabled; both arrays start with "tcc".
									if (AppConfig.pushEnabled)
										params = new String[]{"tcc", card, amountValue, pin, mobileNumber, operatorCode};
									else
										params = new String[]{"tcc", card, amountValue, pin, mobileNumber};
									br.setSilent(true);
									br.buildRequest(params, TopUpChargeActivity.this, true);

								}
							});
							dialog.show();
						}
					} else {
						final MessageDialog dialog = new MessageDialog(TopUpChargeActivity.this, getString(R.string.error), getString(R.string.incorrect_mobile_no_format));
						dialog.prepare();
						dialog.show();
					}

				}
			});
			// Called last, because its default click reads views assigned above.
			if (AppConfig.pushEnabled)	setupOperatorButtons();
		} catch (Exception ex) {
			// Any failure during setup is only printed, leaving the screen partly wired.
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while the help overlay is shown removes it and returns without calling super, so
		// the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShowing) {
			rootLayout.removeView(helpView);
			helpShowing = false;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
