/*
 * Lists saved card payees and adds new ones through an add button that first reveals a form and
 * then submits it, plus a help overlay stacked on a FrameLayout root. A TextWatcher on the card
 * number field regroups the digits into blocks of four separated by dashes. It uses
 * previousCardNumber to tell deletions from insertions, and cardNumberComplete to stop regrouping
 * once 16 characters are grouped. The add handler validates the count with dashes removed and
 * saves the payee without dashes.
 */
package com.valvirix.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.com.isc.adapter.PayeeCardAdapter;
import com.com.isc.model.Payee;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class PayeeCards extends BaseActivity2 {

	private AppDatabase settings = null;
	private ActionBar actionBar;
	private PayeeCardAdapter adapter;
	private Spinner spinner = null;
	private boolean helpShown = false;
	private FrameLayout rootLayout;
	private LinearLayout helpView;
	private LinearLayout contentView;
	private boolean addFormCollapsed = true;
	/**
	 * A field because both the watcher and the add handler read and rewrite it.
	 */
	private EditText cardNumberInput;
	/**
	 * Field text as of the previous change; comparing lengths against it is how the watcher
	 * detects a deletion.
	 */
	private String previousCardNumber = "";
	/**
	 * Set when a regroup reaches 16 characters. While true, further input is left unformatted
	 * until a deletion clears it.
	 */
	private boolean cardNumberComplete = false;

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.remove_payee_cards));
		actionBar.setContext(PayeeCards.this);
		actionBar.setActivity(PayeeCards.this);
		actionBar.setBackState(true);
	}

	private void setupHelpIcon() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				PayeeCards.this.helpShown = true;
				// inflate the help overlay, add it to the root layout, provide
				// appropriate text, and show it
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_remove_payee, rootLayout, false);
				rootLayout.addView(helpView, LayoutParams.MATCH_PARENT);
				TextView desc = (TextView) findViewById(R.id.desc);
				desc.setText(R.string.card_payee_desc);
				helpView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpView);
						PayeeCards.this.helpShown = false;
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);
		contentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_payee_cards, rootLayout, false);
		rootLayout.addView(contentView, LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		setupActionBar();
		setupHelpIcon();

		adapter = new PayeeCardAdapter(PayeeCards.this);
		setListAdapter(adapter);

		cardNumberInput = (EditText) findViewById(R.id.editText_CardNumber);
		cardNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// groups the digits in fours separated by dashes
				if (  cardNumberInput.getText().length() != 0) {
					boolean deleting=false;
					String cardText=cardNumberInput.getText().toString();
					// On a deletion, the complete flag is cleared. If fewer than 16 characters
					// remain, or nothing was inserted (a backspace), deleting skips regrouping for this
					// one change, so a deleted dash is not re-added at once.
					if (cardText.length() < previousCardNumber.length()) {
						if (cardText.length() >= 16 && count > 0) {
							deleting = false;
						} else {
							deleting = true;
						}
						cardNumberComplete=false;
					} 
					// Updated before setText below, so the nested call compares against this text
					// and sees the added dash as growth, not a deletion.
					previousCardNumber=cardText;
					// Regrouping is skipped when the last character is a dash. That also covers
					// the nested call caused by setText below, which prevents endless re-entry. It
					// is skipped as well when the number is complete or deleting is set.
					if (!(cardText.substring(cardText.length() - 1).equals("-") ) && !cardNumberComplete && !deleting) {
						cardText= cardText.replace("-","");
						int j = 0;
						StringBuffer c = new StringBuffer();
						// Regrouping only happens when the dash-free length is a multiple of 4.
						// Typing a fourth digit after 123 gives 1234, which becomes 1234- and the
						// nested call stops at the trailing dash. A fifth digit leaves 1234-5
						// untouched.
						if ((cardText.length()) % 4 == 0) {
							for (int i = 0; i < cardText.length(); i++) {
								j++;

								c.append(cardText.substring(i, i + 1));
								// A dash follows each fourth character only when
								// PersianText.isAllDigits accepts that character.
								if (j % 4 == 0
										&&PersianText.isAllDigits(cardText
												.substring(i, i + 1))) {

									c.append("-");

								}
							}

							// With 16 characters the result is 1234-5678-9012-3456- with a
							// trailing dash, and the flag then blocks any further regrouping.
							if (j == 16) {
								cardNumberComplete = true;
							} else {
								cardNumberComplete = false;
							}
							cardNumberInput.setText(c.toString());
							// The cursor is moved to the end after setText so that typing
							// continues after the new dash.
							cardNumberInput.setSelection(cardNumberInput.getText().length());
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
				
			}
		});

		Button add = (Button) findViewById(R.id.add);
		final LinearLayout l = (LinearLayout) (findViewById(R.id.linearhidden));

		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (addFormCollapsed) {
					l.setVisibility(View.VISIBLE);
					addFormCollapsed = false;
				} else {

					LetterDigitSpaceEditText cardNameEditText = (LetterDigitSpaceEditText) findViewById(R.id.cardNameEditText);
					if (cardNumberInput.getText().length() == 0
							|| cardNameEditText.getText().length() == 0) {
						MessageDialog dlg = new MessageDialog(PayeeCards.this,
								getString(R.string.error),
								getString(R.string.fill_all_fields));
						dlg.prepare();
						dlg.show();

					} else if (cardNumberInput.getText().toString().replace("-","")
							.length() < 16) {
						MessageDialog dlg = new MessageDialog(PayeeCards.this,
								getString(R.string.error),
								getString(R.string.card_number_must_be_16_chars));
						dlg.prepare();
						dlg.show();
					} else {

						// Dashes are stripped, so the payee stores the bare digits, not the
						// grouped display text.
						Payee payee = new Payee(cardNumberInput.getText()
								.toString().replace("-", ""), Payee.PayeeType.CARD.toString(),
								cardNameEditText.getText().toString(), 1);
						Context context = getApplicationContext();
						AppDatabase.getInstance(context).savePayee(payee);

						InputMethodManager imm = (InputMethodManager) PayeeCards.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								cardNumberInput.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								cardNameEditText.getWindowToken(), 0);

						// Clearing the number fires the watcher with empty text, which it ignores.
						cardNumberInput.setText("");
						cardNameEditText.setText("");
						l.setVisibility(View.GONE);
						addFormCollapsed = true;
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
			// super is not called, so back while help is shown only removes the overlay.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying on every resume redraws the list after returning from another screen.
		adapter.notifyDataSetChanged();
	}
}
