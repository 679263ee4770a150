/*
 * Sends a silent request to block all services, for either a card or a saved bank account. When
 * the launching intent's withAccount extra is true, the account group is shown: a spinner of
 * account numbers from AppDatabase and a password of at least four characters. Otherwise the card
 * group asks for a 16-digit card number and a PIN of at least five characters. A text watcher
 * groups the card number into hyphenated blocks of four, and a chooser dialog can fill it from
 * saved card payees. Both paths pass a "dfs"-led parameter array to
 * PaymentRequestBuilder.buildRequest.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.entity.Account;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class BlockAllServicesActivity extends BaseActivity {

	private ActionBar actionBar;
	private FrameLayout rootLayout;
	private LinearLayout help;
	private LinearLayout contentView;
	private boolean isHelpOn = false;
	private LinearLayout cardLayout, accountLayout;
	private EditText cardNumberInput, pinInput, accountPassInput;
	private Button sendButton;
	private Spinner accountSpinner = null;
	private AppDatabase db = null;
	private AlertDialog chooserDialog;
	/**
	 * Read from the launching intent's "withAccount" extra; it stays false when no extras are
	 * passed, which selects the card form.
	 */
	boolean withAccount = false;

	/**
	 * Flag to indicate that the entered card number is complete
	 */
	private boolean cardNumberComplete = false;
	/**
	 * Card number text before the latest change
	 */
	private String previousCardText = "";

	private void getActionBarFromXML() {

		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.block_all_services));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	private void setupHelp() {

		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);

		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isHelpOn = true;
				help = (LinearLayout) getLayoutInflater().inflate(R.layout.help_block_all_services,
						rootLayout, false);
				rootLayout.addView(help, -1);

				TextView desc = (TextView) findViewById(R.id.desc);

				desc.setText(R.string.help_block_services);
				/**
				 * When the help layout is touched, remove it
				 */
				help.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(help);
						isHelpOn = false;
					}

				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);

		LayoutInflater inflater = getLayoutInflater();
		contentView = (LinearLayout) inflater.inflate(R.layout.activity_block_services, rootLayout, false);
		rootLayout.addView(contentView, -1);
		setContentView(rootLayout);
		getActionBarFromXML();

		setupHelp();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			withAccount = extras.getBoolean("withAccount");
		}

		db = new AppDatabase(getApplicationContext());
		// Spinner entries follow getBankAccounts order. The selected number is mapped to its
		// account code through AccountUtils.getAccountCode when sending.
		ArrayList<Account> bankaccounts = db.getBankAccounts();
		// Account numbers are copied in getBankAccounts order, so spinner positions match list
		// indexes. With no saved accounts the spinner is empty and getSelectedItem returns null,
		// which the send handler reports as an unfilled field.
		String[] accounts = new String[bankaccounts.size()];
		int i = 0;
		for (Account b : bankaccounts) {
			accounts[i] = b.getAccountNumber();
			++i;
		}

		accountSpinner = (Spinner) this.findViewById(R.id.spinnerAcountList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accounts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);

		cardLayout = (LinearLayout) findViewById(R.id.llCard);
		accountLayout = (LinearLayout) findViewById(R.id.llAccount);

		// Only one input group is shown at a time, and the send handler validates the same group
		// this flag selects.
		if (withAccount) {
			cardLayout.setVisibility(View.GONE);
			accountLayout.setVisibility(View.VISIBLE);
		} else {
			cardLayout.setVisibility(View.VISIBLE);
			accountLayout.setVisibility(View.GONE);
		}

		cardNumberInput = (EditText) findViewById(R.id.etCardNumber);
		pinInput = (EditText) findViewById(R.id.etPin);
		accountPassInput = (EditText) findViewById(R.id.etAccountPass);
		sendButton = (Button) findViewById(R.id.btSend);

		cardNumberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every setText below re-enters this watcher, so these checks also govern the
				// watcher's own edits. Tracing typed digits: "1234" becomes "1234-", and the
				// re-entry sees a trailing hyphen and stops; "1234-5678" becomes "1234-5678-"; at
				// sixteen digits the text is "1234-5678-9012-3456-" and cardNumberComplete blocks
				// further formatting.
				if (cardNumberInput.getText().length() != 0) {

					String expression = cardNumberInput.getText().toString();
					/**
					 * Indicates if a key has been deleted
					 */
					boolean isInDeleteAction = false;

					// Shorter text than last time means a deletion. Below 16 characters, or
					// when nothing was inserted (a backspace),
					// formatting is skipped so a deleted hyphen is not put straight back.
					if (expression.length() < previousCardText.length()) {
						/**
						 * Skip formatting while the number is not complete
						 */
						if (expression.length() < 16 || count == 0) {
							isInDeleteAction = true;
						}
						/**
						 * The card number is no longer complete
						 */
						cardNumberComplete = false;
					}
					// Saved before setText is called, so the re-entrant call compares the
					// formatted text with this unformatted one and sees growth, not a deletion.
					previousCardText = expression;

					// Text ending in a hyphen is left as is, whether the user typed it or the
					// watcher just added it; a complete number is left alone until a deletion
					// clears the flag.
					if (!expression.substring(expression.length() - 1).equals("-")
							&& !cardNumberComplete) {
						if (!isInDeleteAction) {

							// Hyphens are stripped and the digits regrouped from scratch, but only
							// when the remaining length is a multiple of four; for example
							// "1234-56" leaves "123456" with six characters and is not touched.
							String replacedText = expression.replace("-", "");
							StringBuffer updatedExpression = new StringBuffer();
							if (replacedText.length() % 4 == 0) {
								int uiIndex = 0;
								for (int i = 0; i < replacedText.length(); i++) {
									uiIndex++;
									updatedExpression.append(replacedText.substring(i, i + 1));
									if (uiIndex % 4 == 0) {

										// The hyphen is added only when PersianText.isAllDigits
										// accepts that fourth character.
										if (PersianText.isAllDigits(replacedText.substring(i, i + 1))) {
											updatedExpression.append("-");
										}
									}
								}

								// uiIndex counts every character kept, so sixteen marks a full
								// card number.
								if (uiIndex == 16) {
									cardNumberComplete = true;
								} else {
									cardNumberComplete = false;
								}
								cardNumberInput.setText(updatedExpression.toString());
								// Puts the cursor after the last character so typing continues at
								// the end of the reformatted text.
								cardNumberInput.setSelection(cardNumberInput.getText().length());
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Button btn = (Button) findViewById(R.id.selectPayee);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a chooser of saved card payees: a header row saying either that none
				// exist or to choose one, then one row per payee showing its number and name.
				final AlertDialog.Builder b = new AlertDialog.Builder(BlockAllServicesActivity.this);
				LayoutInflater inflater = LayoutInflater.from(BlockAllServicesActivity.this);
				ScrollView options = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);

				b.setView(options);

				ArrayList<Payee> payees = AppDatabase.getInstance(BlockAllServicesActivity.this.getApplicationContext())
						.getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);

				if (payees.size() == 0) {
					View view = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView text = (TextView) view.findViewById(R.id.text);
					text.setText(R.string.no_card_payee);
					text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					((LinearLayout) options.getChildAt(0)).addView(view);
				} else {
					View view = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView text = (TextView) view.findViewById(R.id.text);
					text.setText(R.string.choose_payee);
					text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					((LinearLayout) options.getChildAt(0)).addView(view);

					for (int o = 0; o < payees.size(); o++) {
						View currentRow = inflater.inflate(R.layout.component_chooser_dialog_child, null);
						TextView stockText = (TextView) currentRow.findViewById(R.id.text);
						// Captured as a final local so each row's listener fills in its own
						// payee's number.
						final String payeeNumber = payees.get(o).getNumber();

						stockText.setText(payees.get(o).getNumber() + " " + payees.get(o).getName());
						stockText.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Setting the text runs the card number watcher on the payee's
								// number just like a typed edit.
								cardNumberInput.setText(payeeNumber);
								chooserDialog.dismiss();
							}
						});
						((LinearLayout) options.getChildAt(0)).addView(currentRow);
					}

				}

				// chooserDialog is assigned before show, so it is already set when a row's
				// listener dismisses it.
				chooserDialog = b.create();
				chooserDialog.show();

			}
		});

		pinInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end of the PIN after each change.
				pinInput.setSelection(pinInput.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (withAccount) {
					// Account path: the password length is checked first, then that the spinner
					// has a selection.
					if (accountPassInput.getText().length() < 4) {
						MessageDialog md = new MessageDialog(BlockAllServicesActivity.this,
								getString(R.string.error), getString(R.string.passlenghtfa));
						md.prepare();
						md.show();
					} else if (accountSpinner.getSelectedItem() == null) {
						MessageDialog md = new MessageDialog(BlockAllServicesActivity.this,
								getString(R.string.error), getString(R.string.fill_all_fields));
						md.prepare();
						md.show();
					} else {

						String cardPass = (accountPassInput.getText().toString());
						// The spinner shows account numbers, and AccountUtils.getAccountCode
						// converts the selected one into the code sent as the third parameter.
						String cardNumber = AccountUtils.getAccountCode(BlockAllServicesActivity.this,
								accountSpinner.getSelectedItem().toString());

						PaymentRequestBuilder rb = new PaymentRequestBuilder(BlockAllServicesActivity.this);
						String[] params = { "dfs", cardPass, cardNumber };
						rb.setSilent(true);
						rb.buildRequest(params, BlockAllServicesActivity.this, true);
					}

				} else {
					// This error appears only when both fields are empty; if only one is empty,
					// the card number fails the sixteen-digit check or the PIN fails the length
					// check below.
					if (cardNumberInput.getText().length() == 0 && pinInput.getText().length() == 0) {
						MessageDialog md = new MessageDialog(BlockAllServicesActivity.this,
								getString(R.string.error), getString(R.string.fill_all_fields));
						md.prepare();
						md.show();
					} else {
						String cardNumber = cardNumberInput.getText().toString();
						// Hyphens added by the watcher are removed first, so
						// "1234-5678-9012-3456-" is checked as the sixteen digits
						// "1234567890123456".
						cardNumber = cardNumber.replace("-", "");
						if (PersianText.isAllDigits(cardNumber) && cardNumber.length() == 16) {
							if (pinInput.getText().length() < 5) {
								MessageDialog md = new MessageDialog(BlockAllServicesActivity.this,
										getString(R.string.error), getString(R.string.fill_pin2));
								md.prepare();
								md.show();
							} else {

								PaymentRequestBuilder rb = new PaymentRequestBuilder(
										BlockAllServicesActivity.this);
								String[] params = { "dfs", pinInput.getText().toString(),
										cardNumber };
								rb.setSilent(true);
								rb.buildRequest(params, BlockAllServicesActivity.this, true);
							}
						} else {
							MessageDialog md = new MessageDialog(BlockAllServicesActivity.this,
									getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
							md.prepare();
							md.show();
						}
					}
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the overlay shown, back removes it and the event is not passed on to the
		// superclass, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isHelpOn) {

			rootLayout.removeView(help);
			isHelpOn = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
