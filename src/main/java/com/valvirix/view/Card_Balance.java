/*
 * Handles a card balance inquiry: the user types or picks a 16-digit card number and a PIN2, and a
 * valid pair is sent through PaymentRequestBuilder as a "blc" request. onCreate builds a
 * FrameLayout root so a help overlay can sit above the content. It then wires a card-field watcher
 * that inserts a dash after every fourth digit, a payee chooser dialog that fills that field, a
 * PIN2 field that keeps the cursor at the end, and the query button's validation. The watcher
 * keeps cardComplete and previousCardText between calls to tell typing from deletion, and
 * helpShown links the help icon with onKeyDown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

/**
 * Activity for card balance inquiry.
 * <p/>
 * Allows the user to enter a card number and PIN2 to request
 * the current card balance.
 */
public class Card_Balance extends BaseActivity {

	// === Help overlay ===
	private LinearLayout helpView;
	private boolean helpShown = false;

	// === Root and content layouts ===
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;

	// === ActionBar ===
	private ActionBar actionBar;

	// === Card input field with progressive formatting ===
	private EditText cardEdit;
	/**
	 * Kept as a field so that each payee row's click listener can dismiss the dialog after filling
	 * the card number.
	 */
	private AlertDialog chooserDialog;

	// === State tracking for incremental card formatting ===
	private boolean cardComplete = false;
	/**
	 * cardComplete turns true once formatting reaches 16 digits, and it blocks further
	 * reformatting. previousCardText holds the last text seen, so a shorter length can be read as
	 * a deletion.
	 */
	private String previousCardText = "";

	/**
	 * Initializes the ActionBar with inbox icon and back navigation.
	 */
	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		int[] drawables = { R.drawable.message2 };
		String[] menuLabels = { getString(R.string.inbox) };
		actionBar.setMenu(menuLabels, drawables, contentLayout);
		Intent[] menuIntents = { new Intent(this, Inbox_Activity.class) };
		actionBar.setIntents(menuIntents);
		actionBar.setHeaderText(getString(R.string.cardBalance));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	/**
	 * Sets up the help icon to toggle an overlay help dialog.
	 */
	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true;
				// A new overlay is inflated on every tap and stacked over contentLayout, and
				// tapping it removes it.
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_card_balance, rootLayout, false);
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

		rootLayout = new FrameLayout(this);
		contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_card, rootLayout, false);
		rootLayout.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);

		setupActionBar();
		setupHelpIcon();

		Button queryButton = (Button) findViewById(R.id.buttonSend);

		// Card number field with dash-formatted, progressive input
		cardEdit = (EditText) findViewById(R.id.cardEditText);
		cardEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty text is skipped, so the last-character substring below never runs on an
				// empty string.
				if (cardEdit.getText().length() != 0) {
					boolean isDeleting = false;
					String currentText = cardEdit.getText().toString();

					// Detect deletion operation
					if (currentText.length() < previousCardText.length()) {
						// Shrinking text clears cardComplete so formatting can resume. While the
						// text is under 16 characters, or nothing was inserted, the change counts
						// as deletion and is not reformatted, letting the user erase a dash.
						if (currentText.length() < 16 || count == 0)
							isDeleting = true;
						else
							isDeleting = false;
						cardComplete = false;
					}
					previousCardText = currentText;

					// Skip formatting if the last character is a dash, the card is complete or text was deleted
					if (!currentText.substring(currentText.length() - 1)
							.equals("-") && cardComplete == false
							&& isDeleting == false) {

						// Strip dashes and re-format in groups of 4
						String cardNoDigits = currentText
								.replace("-", "");
						StringBuffer formattedCardNo = new StringBuffer();

						// Only a digit count that is a multiple of four is rebuilt: typing "1234"
						// becomes "1234-" with the cursor moved to the end, while "12345" is left
						// as typed. At sixteen digits a trailing dash is still added and
						// cardComplete turns true, which gives "1234-5678-9012-3456-".
						if (cardNoDigits.length() % 4 == 0) {
							for (int i = 0, charCount = 0; i < cardNoDigits
									.length(); i++) {
								charCount++;
								formattedCardNo.append(cardNoDigits
										.substring(i, i + 1));
								if (charCount % 4 == 0) {
									// A dash follows a group only when the group's fourth
									// character is a digit.
									if (PersianText.isAllDigits(cardNoDigits
											.substring(i, i + 1))) {
										formattedCardNo.append("-");
									}
								}
								if (charCount == 16) {
									cardComplete = true;
								} else {
									cardComplete = false;
								}
							}
							cardEdit.setText(formattedCardNo.toString());
							cardEdit.setSelection(cardEdit.getText().length());
						}
					}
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

		final Button selectPayeeButton = (Button) findViewById(R.id.selectPayee);
		selectPayeeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Card_Balance.this);

				LayoutInflater inflater = LayoutInflater.from(Card_Balance.this);
				ScrollView scrollViewScroll = (ScrollView) inflater.inflate(
						R.layout.component_chooser_dialog, null);

				builder.setView(scrollViewScroll);
				ArrayList<Payee> payeeList = new ArrayList<Payee>();
				// When neither CVV2 skipping nor always-required card details is configured, only
				// card payees are listed; otherwise every payee is listed.
				if (!AppConfig.skipsCvv2ForOwnCards() && !AppConfig.alwaysRequiresCardDetails()) {
					payeeList = AppDatabase.getInstance(getApplicationContext())
							.getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
				} else {
					payeeList = AppDatabase.getInstance(getApplicationContext()).getAllPayees();
				}
				// The first row is a header with no action: a no-payee notice when the list is
				// empty, or a prompt above the payee rows otherwise.
				if (payeeList.size() == 0) {
					final View child = inflater.inflate(
							R.layout.component_chooser_dialog_child_payees, null);
					TextView itemValue = (TextView) child.findViewById(R.id.text);
					itemValue.setText(R.string.no_card_payee);
					itemValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					((LinearLayout) scrollViewScroll.getChildAt(0))
							.addView(child);
				} else {
					final View child = inflater.inflate(
							R.layout.component_chooser_dialog_child_payees, null);
					TextView itemValue = (TextView) child.findViewById(R.id.text);
					itemValue.setText(R.string.choose_payee);
					itemValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					((LinearLayout) scrollViewScroll.getChildAt(0))
							.addView(child);
					for (int i = 0; i < payeeList.size(); i++) {
						final View item = inflater.inflate(
								R.layout.component_chooser_dialog_child, null);
						TextView itemTitle = (TextView) item.findViewById(R.id.text);

						// Each row captures its payee's number. Setting that number into cardEdit
						// runs the formatting watcher, so a plain 16-digit number is shown in dash
						// groups.
						final String code = payeeList.get(i).getNumber();
						itemTitle.setText(payeeList.get(i).getNumber() + " " + payeeList.get(i).getName());
						itemTitle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cardEdit.setText(code);
								chooserDialog.dismiss();
							}
						});
						((LinearLayout) scrollViewScroll.getChildAt(0)).addView(item);
					}
				}
				chooserDialog = builder.create();
				chooserDialog.show();
			}
		});

		// PIN2 field with cursor auto-positioned at end
		final EditText edit = (EditText) findViewById(R.id.editText_Password);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change moves the cursor to the end of the PIN2 text.
				edit.setSelection(edit.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Query (show) button — validates and sends balance inquiry
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only both fields being empty gives the fill-all-fields message. An empty card
				// number with a PIN2 falls through to the 16-digit check, and a valid card with an
				// empty PIN2 is caught by the PIN2 length check.
				if (cardEdit.getText().length() == 0
						&& edit.getText().length() == 0) {
					MessageDialog dialog = new MessageDialog(Card_Balance.this,
							getString(R.string.error),
							getString(R.string.fill_all_fields));
					dialog.prepare();
					dialog.show();
				} else {
					String cardNo = cardEdit.getText().toString();
					// Dashes are stripped before the check, so "1234-5678-9012-3456-" counts as 16
					// digits.
					cardNo = cardNo.replace("-", "");
					if (PersianText.isAllDigits(cardNo) && cardNo.length() == 16) {
						if (edit.getText().length() < 5) {
							MessageDialog dialog = new MessageDialog(
									Card_Balance.this,
									getString(R.string.error),
									getString(R.string.fill_pin2));
							dialog.prepare();
							dialog.show();
						} else {
							// Only cards whose first six digits match a configured prefix are
							// sent, and others get the not-this-bank message.
							if (!AppConfig.matchesCardPrefix(cardNo.substring(0,
									6))) {
								MessageDialog dialog = new MessageDialog(
										Card_Balance.this,
										getString(R.string.error),
										getString(R.string.card_does_not_belong_to_this_bank));
								dialog.prepare();
								dialog.show();
							} else {
								PaymentRequestBuilder request = new PaymentRequestBuilder(
										Card_Balance.this);
								// The request carries the "blc" code, the dash-free card number
								// and the PIN2, in that order.
								String[] data = new String[] { "blc",
										cardNo.toString(),
										edit.getText().toString() };
								request.setSilent(true);
								request.buildRequest(data, Card_Balance.this,
										true);
							}
						}
					} else {
						MessageDialog dialog = new MessageDialog(Card_Balance.this,
								getString(R.string.error),
								getString(R.string.card_number_must_be_16_chars));
						dialog.prepare();
						dialog.show();
					}
				}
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
