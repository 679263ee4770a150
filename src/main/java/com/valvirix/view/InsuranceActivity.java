/*
 * Collects an insurance payment: an account from AccountInfoFragment, an insurance code from a
 * spinner filled from AppDatabase, an amount, an id and a PIN. From these it builds a silent "ipo"
 * request. onCreate wraps the content in a FrameLayout for the help overlay, then sets up the
 * action bar, help icon and form. The amount field adds thousands separators as the user types,
 * and validateInputs strips them again into amount, which the pay handler reads.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.data.AccountUtils;
import com.com.isc.model.Insurance;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InsuranceActivity extends BaseActivity {

	private AppDatabase helper;
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	private LinearLayout helpLayer;
	private boolean helpShown = false;
	private AccountInfoFragment accountInfoFragment;
	private Spinner codeSpinner;
	private ArrayAdapter<Insurance> codeAdapter;
	private EditText amountInput;
	private EditText pinInput;
	private Button payButton;
	private EditText idInput;
	/**
	 * Comma-free amount, set only by validateInputs and sent as the fourth request argument.
	 */
	private String amount;

	private android.a.a.a.g fragmentManager = e();

	private void initViews() {
		initAccountFragment();
		initCodeSpinner();
		initAmountField();
		idInput = (EditText) findViewById(R.id.insurance_id);
		pinInput = (EditText) findViewById(R.id.account_pin);
		initPayButton();

	}

	private void initAccountFragment() {
		accountInfoFragment = new AccountInfoFragment(false);
		android.a.a.a.l fragmentTransaction = fragmentManager.a();

		fragmentTransaction.b(R.id.insurance_account_info_fragment_container, accountInfoFragment);

		fragmentTransaction.a();

	}

	private void initCodeSpinner() {
		ArrayList<Insurance> codeList = new AppDatabase(this).getInsurances();
		codeSpinner = (Spinner) findViewById(R.id.insurance_code_list);
		codeAdapter = new ArrayAdapter<Insurance>(this, R.layout.spinner_item, codeList);
		codeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		codeSpinner.setAdapter(codeAdapter);
	}

	private void initAmountField() {
		amountInput = (EditText) findViewById(R.id.insurance_amount);
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			// The watcher removes itself before setText, which would otherwise re-enter
			// afterTextChanged, and adds itself back at the end. Text is stripped of commas,
			// parsed as a long and regrouped with US separators, so "1234567" becomes "1,234,567"
			// and "0012" becomes "12". Empty text, non-digits or a value beyond the long range
			// throw NumberFormatException, which is caught and leaves the text as typed.
			@Override
			public void afterTextChanged(Editable arg0) {
				amountInput.removeTextChangedListener(this);
				Long longval;
				try {
					String originalString = arg0.toString();
					if (originalString.contains(",")) {
						originalString = originalString.replaceAll(",", "");
					}

					longval = Long.parseLong(originalString);

					DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
					formatter.applyPattern("###,###");
					String formattedString = formatter.format(longval);

					amountInput.setText(formattedString);
					amountInput.setSelection(amountInput.getText().length());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				amountInput.addTextChangedListener(this);
			}
		});
	}

	private void initPayButton() {
		payButton = (Button) findViewById(R.id.insurance_pay_btn);
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Argument order is fixed: "ipo", PIN, account code, amount, insurance code, and
				// the id after PersianText.extendedDigitsToAscii.
				if (validateInputs()) {
					String account = AccountUtils.getAccountCode(InsuranceActivity.this,
							accountInfoFragment.getSelectedAccount());
					// validateInputs has already rejected an empty spinner, so an item exists at
					// the selected position.
					String code = codeAdapter.getItem(codeSpinner.getSelectedItemPosition()).getInsuranceCode();
					String id = PersianText.extendedDigitsToAscii(idInput.getText().toString());
					PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(InsuranceActivity.this);
					String[] arguments = new String[] { "ipo", pinInput.getText().toString(), account, amount, code, id };

					requestBuilder.setSilent(true);
					requestBuilder.buildRequest(arguments, InsuranceActivity.this, true);
				}
			}
		});
	}

	/**
	 * Checks run in order, and only the first failure is shown, as an error dialog: an empty
	 * insurance list, any empty field, an amount that is empty after removing commas or starts
	 * with "0", then a PIN under four characters. For example, "0" and "," are both rejected as
	 * amounts. amount is assigned once the field checks pass, and true is returned only if every
	 * check passes.
	 */
	private boolean validateInputs() {
		boolean valid = false;
		if (codeSpinner.getSelectedItem() == null) {
			MessageDialog errorMessage = new MessageDialog(this, getString(R.string.error),
					getString(R.string.empty_insurance_list_error_message));
			errorMessage.prepare();
			errorMessage.show();
		} else if (amountInput.getText().length() == 0 || idInput.getText().length() == 0
				|| pinInput.getText().length() == 0) {
			MessageDialog errorMessage = new MessageDialog(this, getString(R.string.error),
					getString(R.string.fill_all_fields));
			errorMessage.prepare();
			errorMessage.show();
		} else {
			amount = amountInput.getText().toString();
			amount = amount.replace(",", "");

			if ((amount.length() < 1) || amount.startsWith("0")) {
				MessageDialog errorMessage = new MessageDialog(this, getString(R.string.error),
						getString(R.string.insert_amount));
				errorMessage.prepare();
				errorMessage.show();
			} else {
				if (pinInput.getText().length() < 4) {
					MessageDialog errorMessage = new MessageDialog(this, getString(R.string.error),
							getString(R.string.passlenghtfa));
					errorMessage.prepare();
					errorMessage.show();
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * One inbox menu entry; the intent at index 0 pairs with the text and icon at index 0, and
	 * contentLayout must already exist for setMenu.
	 */
	private void initActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		int[] optionIds = new int[] { R.drawable.message2 };
		String[] iTexts = new String[] { getString(R.string.inbox) };

		actionBar.setMenu(iTexts, optionIds, contentLayout);
		Intent iInbox;
		Intent[] activities = new Intent[1];

		iInbox = new Intent(this, Inbox_Activity.class);
		activities[0] = iInbox;

		actionBar.setIntents(activities);
		actionBar.setHeaderText(getString(R.string.insurance_payment));
		actionBar.setContext(this);
		actionBar.setActivity(this);
		actionBar.setBackState(true);
	}

	/**
	 * Each tap inflates the insurance help layout over the content; tapping it or pressing back
	 * removes it and clears helpShown.
	 */
	private void initHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				helpShown = true;
				helpLayer = (LinearLayout) getLayoutInflater().inflate(R.layout.help_insurance_payment, rootLayout,
						false);
				rootLayout.addView(helpLayer, FrameLayout.LayoutParams.MATCH_PARENT);

				helpLayer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rootLayout.removeView(helpLayer);
						helpShown = false;
					}
				});
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (helpShown) {
			rootLayout.removeView(helpLayer);
			helpShown = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The content view is set before the init calls, since they look up their views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new FrameLayout(this);
		contentLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_insurance_payment, rootLayout,
				false);
		rootLayout.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
		helper = new AppDatabase(this);

		initActionBar();
		initHelpButton();

		initViews();
	}
}
