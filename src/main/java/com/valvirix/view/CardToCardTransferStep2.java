/*
 * Collects PIN2 and, depending on AppConfig flags and whether the destination card matches a
 * configured prefix, also CVV2, expiry date and a settlement ID, then hands the transfer to
 * PaymentRequestBuilder. onCreate reads the transfer details from the launching intent and builds
 * a FrameLayout root so a help overlay can be stacked over the content. It then wires the action
 * bar, the help icon and the inputs, and attaches the send and cancel handlers. setupCardInputs
 * must run after cvv2Edit is found, because it may hide that field. The send handler validates in
 * a fixed order and stops at the first failure, and onKeyDown reads helpShown to close the
 * overlay.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.PersianText;
import com.valvirix.date.DateFormatter;
import com.valvirix.ayandeh.R;

/**
 * Second step of a card-to-card money transfer.
 * <p/>
 * Shows the message passed from the previous step and lets the user
 * enter PIN2, CVV2, expiry date and, where enabled, a settlement ID
 * to authorize the transfer.
 */
public class CardToCardTransferStep2 extends BaseActivity {

	// === Data received from the previous step ===
	private String amount;
	/**
	 * Filled from the intent extras in onCreate and copied into the request array on send.
	 * destCardNo needs at least six characters, because setupCardInputs takes its first six and
	 * substring throws on a shorter value.
	 */
	private String destCardNo;
	private String sourceToken;
	private String destMobileNo;
	private String identityPayment;

	// === CVV2 / expiry date inputs (shown conditionally) ===
	private LinearLayout cvvLayout;
	/** Whether destination card belongs to another bank. */
	private boolean isOtherBank;
	/**
	 * These hold the year and month halves of the expiry date. The send handler joins them year
	 * first, so year "05" and month "9" become "0509".
	 */
	widget.EditText yearEdit;
	widget.EditText monthEdit;

	// === Settlement ID input ===
	private TextView settlementIdLabel;
	private EditText settlementIdInput;

	// === Help overlay ===
	private LinearLayout helpView;
	/**
	 * True while the help overlay is attached to rootLayout, so that onKeyDown knows a back press
	 * should close the overlay rather than the screen.
	 */
	private boolean helpShown = false;

	// === Database ===
	private AppDatabase dbHelper = null;

	// === Root layout for help overlay ===
	private FrameLayout rootLayout;

	// === User input fields ===
	private EditText pin2Edit;
	private EditText cvv2Edit;
	private Button sendButton;
	private RelativeLayout contentLayout;

	/**
	 * Configures CVV2 and expiry date input fields with proper hints
	 * and validation. Also determines whether the card belongs
	 * to another bank based on the first 6 digits.
	 */
	private void setupCardInputs() {
		TextView cvv2Label = (TextView) findViewById(R.id.cvv2view);
		cvvLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		yearEdit = (widget.EditText) findViewById(R.id.edtDate1);
		monthEdit = (widget.EditText) findViewById(R.id.edtDate2);

		yearEdit.setHint(getString(R.string.two_digit_year));
		monthEdit.setHint(getString(R.string.month));

		// Auto-advance from year to month field
		yearEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Empty or non-numeric text makes parseInt throw, which is swallowed, so no
					// focus change happens. Focus moves only for a two-character year other than
					// zero, so "00" keeps the focus here.
					int year = Integer.parseInt(s.toString());
					if (yearEdit.getText().toString().length() == 2
							&& year != 0) {
						monthEdit.requestFocus();
					}
				} catch (NumberFormatException e) {
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Validate month field and auto-advance
		monthEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String monthText = monthEdit.getText().toString();
				try {
					int monthValue = Integer.parseInt(s.toString());
					// A valid two-digit month such as "07" moves focus back to yearEdit. "13" or
					// "00" keeps the focus so afterTextChanged can reject it, and a single digit
					// like "7" waits for more input.
					if (monthValue <= 12 && monthText.length() == 2
							&& !monthText.equals("00")) {
						yearEdit.requestFocus();
					}
				} catch (NumberFormatException e) {
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int monthValue = Integer.parseInt(s.toString());
					String monthText = monthEdit.getText().toString();
					// An out-of-range month such as "13" or "00" raises a non-cancelable dialog
					// whose OK clears the field. Clearing fires these watchers again with empty
					// text, and that parse failure is ignored.
					if (monthValue > 12 || monthText.equals("00")) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
								CardToCardTransferStep2.this);
						LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = dialogInflater.inflate(
								R.layout.custom_dialog, null);
						dialogBuilder.setView(dialogView);

						widget.TextView titleText = (widget.TextView) dialogView
								.findViewById(R.id.title);
						widget.TextView messageText = (widget.TextView) dialogView
								.findViewById(R.id.message);
						widget.Button okButton = (widget.Button) dialogView
								.findViewById(R.id.OKBtn);
						titleText.setText(getString(R.string.general_data_error));
						messageText.setText(getString(R.string.invalid_month));

						dialogBuilder.setCancelable(false);
						dialogBuilder.setPositiveButton(
								getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										monthEdit.setText("");
										dialog.dismiss();
									}
								});
						AlertDialog materialDialog = dialogBuilder.create();
						materialDialog.show();
					}
				} catch (NumberFormatException e) {
					return;
				}
			}
		});

		// Determine if card belongs to another bank by checking BIN prefixes
		isOtherBank = !AppConfig.matchesCardPrefix(destCardNo
				.substring(0, 6));

		// The card-detail block is shown when every card needs details, or when the card is from
		// another bank and any of the three other-bank flags is set. The send handler repeats this
		// exact condition to decide whether to read the expiry fields.
		if (AppConfig.alwaysRequiresCardDetails()
				|| ((AppConfig.skipsCvv2ForOwnCards() || AppConfig.requiresCardDetailsForOtherBanks() || AppConfig
						.requiresSettlementId()) && isOtherBank)) {
			cvvLayout.setVisibility(View.VISIBLE);
		}
		if (AppConfig.skipsCvv2ForOwnCards() && !isOtherBank) {
			// Only the CVV2 field and label are hidden here, and the expiry fields keep the
			// visibility decided above. cvv2Edit must already be assigned by onCreate when this
			// runs.
			cvv2Edit.setVisibility(View.GONE);
			cvv2Label.setVisibility(View.GONE);
		}
	}

	/**
	 * Initializes the ActionBar with inbox icon and back navigation.
	 */
	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		int[] drawables = { R.drawable.message2 };
		String[] menuLabels = { getString(R.string.inbox) };
		actionBar.setMenu(menuLabels, drawables, contentLayout);
		Intent[] menuIntents = { new Intent(this, Inbox_Activity.class) };
		actionBar.setIntents(menuIntents);
		actionBar.setHeaderText(getString(R.string.cardToCard));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	/**
	 * Sets up the help icon click listener to show an overlay help dialog.
	 */
	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true;
				// A fresh overlay is inflated on each tap and added above contentLayout in the
				// FrameLayout. Tapping the overlay removes it again.
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_bill_payment_step2, rootLayout, false);
				rootLayout.addView(helpView, FrameLayout.LayoutParams.MATCH_PARENT);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getExtras is used without a null check, so the activity must be started with these
		// extras present or this line throws.
		destCardNo = extras.getString("destCardNo");
		sourceToken = extras.getString("srcTokenNo");
		amount = extras.getString("amount");
		destMobileNo = extras.getString("destMobileNo");
		identityPayment = extras.getString("identityPayment");
		String message = intent.getStringExtra("message");

		// The content is wrapped in a FrameLayout built in code so that the help overlay can be
		// layered on top of it as a second child.
		rootLayout = new FrameLayout(this);
		contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_transfer_card_to_card_step2, rootLayout,
				false);
		rootLayout.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpIcon();

		dbHelper = new AppDatabase(getApplicationContext());

		// Initialize input fields
		pin2Edit = (EditText) findViewById(R.id.pin2);
		cvv2Edit = (EditText) findViewById(R.id.cvv2);

		// Runs after pin2Edit and cvv2Edit are looked up, because it may hide cvv2Edit.
		setupCardInputs();

		TextView tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(message);

		settlementIdLabel = (TextView) findViewById(R.id.settlementIdTxt);
		settlementIdInput = (EditText) findViewById(R.id.settlementId);
		// When a settlement ID is required, its field takes digits through InputFormatWatcher.
		// Otherwise the label and field are removed from the layout, and the send handler leaves
		// the value out of the request.
		if (AppConfig.requiresSettlementId()) {
			settlementIdLabel.setVisibility(View.VISIBLE);
			settlementIdInput.setVisibility(View.VISIBLE);
			settlementIdInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			settlementIdInput.addTextChangedListener(new InputFormatWatcher(
					InputFormatWatcher.FormatType.DIGIT, settlementIdInput));
		} else {
			settlementIdLabel.setVisibility(View.GONE);
			settlementIdInput.setVisibility(View.GONE);
		}

		// Send (confirm) button
		sendButton = (Button) findViewById(R.id.buttonSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Validate PIN2
				if (pin2Edit.getText().length() == 0) {
					MessageDialog dialog = new MessageDialog(
							CardToCardTransferStep2.this,
							getString(R.string.error),
							getString(R.string.fill_all_fields));
					dialog.prepare();
					dialog.show();
				} else if (pin2Edit.getText().length() < 5) {
					MessageDialog dialog = new MessageDialog(
							CardToCardTransferStep2.this,
							getString(R.string.error),
							getString(R.string.fill_pin2));
					dialog.prepare();
					dialog.show();
				} else {

					// Validate CVV2 if required
					if (AppConfig.alwaysRequiresCardDetails() || isOtherBank) {
						if (cvv2Edit.getText().length() == 0) {
							MessageDialog dialog = new MessageDialog(
									CardToCardTransferStep2.this,
									getString(R.string.error),
									getString(R.string.fill_all_fields));
							dialog.prepare();
							dialog.show();
							return;
						} else if (cvv2Edit.getText().length() < 4) {
							MessageDialog dialog = new MessageDialog(
									CardToCardTransferStep2.this,
									getString(R.string.error),
									getString(R.string.fill_cvv2));
							dialog.prepare();
							dialog.show();
							return;
						}
					}

					// Build expiry date (YYMM format)
					String expiryDate;
					if (AppConfig.alwaysRequiresCardDetails()
							|| ((AppConfig.skipsCvv2ForOwnCards()
									|| AppConfig.requiresCardDetailsForOtherBanks() || AppConfig
										.requiresSettlementId()) && isOtherBank)) {
						String year = yearEdit.getText().toString();
						String month = monthEdit.getText().toString();
						// A one-digit month is left-padded, so year "05" and month "9" make
						// "0509". A one-digit year still gives three characters, as in "5" + "09"
						// = "509", which the length check below rejects.
						if (month.length() == 1) {
							month = "0" + month;
						}
						expiryDate = year + month;
						if (expiryDate.length() < 4) {
							MessageDialog dialog = new MessageDialog(
									CardToCardTransferStep2.this,
									getString(R.string.error),
									getString(R.string.date_must_be_4_digit));
							dialog.prepare();
							dialog.show();
							return;
						}
						if (!PersianText.isValidYearMonth(expiryDate)) {
							MessageDialog dialog = new MessageDialog(
									CardToCardTransferStep2.this,
									getString(R.string.error),
									getString(R.string.invalid_expireDate_format));
							dialog.prepare();
							dialog.show();
							return;
						}
					} else {
						// When the expiry fields are hidden, the value comes from today's date:
						// slashes are removed and characters 2 to 5 kept. For a date formatted as
						// 1402/07/15 this gives "0207".
						String currentDate = DateFormatter.formatDate(System
								.currentTimeMillis());
						currentDate = currentDate.replaceAll("/", "");
						expiryDate = currentDate.substring(2, 6);
					}

					String pin2 = pin2Edit.getText().toString();
					String cvv2 = "";

					// For own-bank cards with CVV2 skipping enabled, the fixed string "1111" is
					// sent in place of the hidden field's text.
					if (AppConfig.skipsCvv2ForOwnCards() && isOtherBank == false) {
						cvv2 = "1111";
					} else {
						cvv2 = cvv2Edit.getText().toString();
					}

					PaymentRequestBuilder request = new PaymentRequestBuilder(
							CardToCardTransferStep2.this);
					// An empty settlement ID is sent as "-".
					String settlementId = settlementIdInput.getText().length() > 0 ? settlementIdInput
							.getText().toString() : "-";
					// A destination mobile number, when present, takes precedence and gives a
					// "cq4" array with the mobile number and identityPayment appended. Otherwise
					// "ct4" is used, and the settlement ID is added only when it is required.
					String[] data = null;
					if (destMobileNo != null)
						data = new String[] { "cq4", sourceToken, destCardNo,
								amount, pin2, cvv2, expiryDate, destMobileNo,
								identityPayment };
					else if (AppConfig.requiresSettlementId())
						data = new String[] { "ct4", sourceToken, destCardNo,
								amount, pin2, cvv2, expiryDate, settlementId };
					else
						data = new String[] { "ct4", sourceToken, destCardNo,
								amount, pin2, cvv2, expiryDate };

					request.setSilent(true);
					request.buildRequest(data, CardToCardTransferStep2.this,
							true);
				}
			}
		});

		// Cancel button — clears saved transfer and closes
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A separate AppDatabase is opened just for this delete, and it is closed before
				// the activity finishes.
				AppDatabase databaseHelper = new AppDatabase(
						getApplicationContext());
				databaseHelper.deleteTransferCardCard();
				databaseHelper.close();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after removing the overlay keeps the back press from reaching super, so
		// the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
