/*
 * Collects an account number, a four-character password and, for the third option only, an amount,
 * then submits them as a service request. Each radio button listener records a transaction type
 * code in transactionType and shows or hides the amount row, keeping priceHidden in step with that
 * row's visibility. The send button runs validateInputs, which reads priceHidden and
 * optionSelected, and then builds a string array for PaymentRequestBuilder. A help overlay is
 * stacked on a FrameLayout root above the inflated content, and helpShown lets the back key close
 * the overlay before it leaves the screen.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.valvirix.ayandeh.R;

public class AddOneWayService extends BaseActivity {
	private ActionBar actionBar;
	private String transactionType;
	private String accountNumber;
	private String password;
	private EditText accountNumberInput;
	private EditText passwordInput;
	private EditText priceInput;
	private boolean helpShown = false;
	private LinearLayout helpView;
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	/**
	 * True while the amount row is hidden. It starts true, so the amount is neither checked nor
	 * sent until the third option is chosen.
	 */
	private boolean priceHidden = true;
	private boolean optionSelected = false;

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows one error dialog and
	 * returns false. The both-empty test comes before the length tests, so an empty account number
	 * with a filled password still fails, with the 13-character message.
	 */
	private boolean validateInputs() {
		if (!optionSelected) {
			MessageDialog error = new MessageDialog(AddOneWayService.this,
					getString(R.string.error),
					getString(R.string.choose_one_option));
			error.prepare();
			error.show();
			return false;
		} else if (accountNumberInput.getText().length() == 0
				&& passwordInput.getText().length() == 0) {
			MessageDialog error = new MessageDialog(AddOneWayService.this,
					getString(R.string.error),
					getString(R.string.fill_all_fields));
			error.prepare();
			error.show();
			return false;
		} else if (accountNumberInput.getText().length() != 13) {
			MessageDialog error = new MessageDialog(AddOneWayService.this,
					getString(R.string.error),
					getString(R.string.account_number_must_be_13_chars));
			error.prepare();
			error.show();
			return false;
		} else if (passwordInput.getText().length() != 4) {
			MessageDialog error = new MessageDialog(AddOneWayService.this,
					getString(R.string.error),
					getString(R.string.passlenghtfa));
			error.prepare();
			error.show();
			return false;
		} else if (!priceHidden
				&& (priceInput.getText().length() == 0 || priceInput.getText()
						.toString().equals("0"))) {
			MessageDialog error = new MessageDialog(AddOneWayService.this,
					getString(R.string.error),
					getString(R.string.insert_amount));
			error.prepare();
			error.show();
			return false;
		} else {
			return true;
		}
	}

	private void setupActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setOptionState(false);
		actionBar.setHeaderText(getString(R.string.add_service));
		actionBar.setBackState(true);
		actionBar.setContext(AddOneWayService.this);
		actionBar.setActivity(AddOneWayService.this);

	}

	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true;
				helpView = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_one_way_services, rootLayout, false);
				// index -1 appends the overlay on top of the content
				rootLayout.addView(helpView, -1);
				// Tapping anywhere on the overlay removes it and clears helpShown, the same as the
				// back key does.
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
	public void onBackPressed() {
		// While the help overlay is open, back only removes it, and the activity stays until a
		// second press.
		if (helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is wrapped in a FrameLayout so the help overlay can later be added above it
		// as a sibling.
		rootLayout = new FrameLayout(this);
		contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_add_one_way_service, rootLayout, false);
		rootLayout.addView(contentLayout, -1);
		setContentView(rootLayout);

		setupActionBar();

		setupHelpButton();

		accountNumberInput = (EditText) findViewById(R.id.accountNumber);
		passwordInput = (EditText) findViewById(R.id.password);
		priceInput = (EditText) findViewById(R.id.price);
		RadioButton option1 = (RadioButton) findViewById(R.id.option1);
		RadioButton option2 = (RadioButton) findViewById(R.id.option2);
		RadioButton option3 = (RadioButton) findViewById(R.id.option3);
		if ("NorthBank".equals("SouthBank")) {
			option3.setVisibility(View.GONE);
			option2.setVisibility(View.GONE);
		}
		final LinearLayout priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
		option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionSelected = true;
				transactionType = "trn";
				// This guard makes repeated taps on the first two options harmless: the row and
				// the keyboard action change only when switching away from the third option.
				if (!priceHidden) {
					priceLayout.setVisibility(View.GONE);
					// Without the amount field the password is the last input, so its keyboard
					// action becomes Done. The third option sets it back to Next.
					passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
					priceHidden = true;
				}
			}
		});
		option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionSelected = true;
				transactionType = "spl";
				if (!priceHidden) {
					priceLayout.setVisibility(View.GONE);
					passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
					priceHidden = true;
				}
			}
		});
		option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionSelected = true;
				transactionType = "max";
				if (priceHidden) {
					priceLayout.setVisibility(View.VISIBLE);
					passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					priceHidden = false;
				}
			}

		});

		Button btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (validateInputs()) {
					// priceHidden decides the request shape. The first two options send four
					// elements ("srv", type, account, password), and the third sends five, with
					// the amount text appended.
					if (priceHidden) {
						accountNumber = accountNumberInput.getText().toString();
						password = passwordInput.getText().toString();
						PaymentRequestBuilder builder = new PaymentRequestBuilder(
								getApplicationContext());
						builder.buildRequest(new String[] { "srv",
								transactionType, accountNumber, password },
								AddOneWayService.this, true);
					} else {
						accountNumber = accountNumberInput.getText().toString();
						password = passwordInput.getText().toString();
						String priceText = priceInput.getText().toString();
						PaymentRequestBuilder builder = new PaymentRequestBuilder(
								getApplicationContext());
						builder.buildRequest(new String[] { "srv",
								transactionType, accountNumber, password,
								priceText }, AddOneWayService.this, true);
					}
				}
			}

		});
	}
}
