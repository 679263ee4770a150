package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.NotificationHelper;

/**
 * Activity responsible for the final step of bill payment process.
 * This is where the user enters their password to complete the payment.
 */
public class BillPaymentSecondStepActivity extends BaseActivity {
	
	// UI Components
	/** Root layout for the activity */
	private FrameLayout rootLayout;
	
	/** Content layout containing the main UI */
	private RelativeLayout contentLayout;
	
	/** Layout containing help information */
	private LinearLayout helpLayout;
	
	/** Text field for password input */
	private EditText passwordEditText;
	
	// Data members
	/** Amount to be paid */
	private String amount;
	
	/** Bill identifier */
	private String billId;
	
	/** Unique identifier for the payment */
	private String paymentId;
	
	/** Card number used for payment */
	private String cardNo;
	
	/** Account number used for payment */
	private String accountNo;
	
	/** Type of bill being paid */
	private String billType;
	
	/** Name of the company associated with the bill */
	private String companyName;

	/**
	 * Tracks the help overlay so onBackPressed can close it before leaving the activity.
	 */
	private boolean helpShown = false;

	private AppDatabase dbHelper = null;
	
	//to indicate that user service choice is card or not
	private Boolean isCardService = false ;
	

	
	/**
	 * Retrieves and processes data passed from the previous activity
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		Bundle intentData = intent.getExtras();
		
		// The flag defaults to false, which means account. Only one of cardNo and accountNo is
		// filled; the other stays null.
		isCardService = intentData.getBoolean("IS_CARD_SERVICE", false);
		
		if (isCardService)
			cardNo = intentData.getString("cardNo");
		
		else
			accountNo = intentData.getString("accNo");
		
		amount = intentData.getString("amount");
		// amount becomes display text with two spaces and the currency label appended, e.g.
		// "150000" becomes "150000  " plus the label. A missing extra shows as "null" followed by
		// the label.
		amount += "  " + getString(R.string.currency);
		billId = intentData.getString("billId");
		paymentId = intentData.getString("paymentId");
		billType = intentData.getString("billType");
		companyName = MessageCatalog.getBillTypeName(billType);
		intent.getStringExtra("message") ;
	}
	
	/**
	 * Initializes the UI with the retrieved data
	 */
	private void populateViews() {
		// Set up password input field
		setupPasswordField();
		
		TextView companyNameTextView = (TextView) findViewById(R.id.companyName);
		TextView amountTextView = (TextView) findViewById(R.id.amount) ;
		companyNameTextView.setText(companyName);
		amountTextView.setText(amount);
		
		ImageView companyImageView = (ImageView) findViewById(R.id.companyImage);
		companyImageView.setImageDrawable(getBaseContext().getResources().getDrawable(NotificationHelper.getBillIcon(billType)));
		
		setupButtons();
	}
	
	/**
	 * Sets up the password input field with appropriate filters and labels
	 */
	private void setupPasswordField() {
		passwordEditText = (EditText) findViewById(R.id.secondPass);
		TextView secondPassLabel = (TextView) findViewById(R.id.secondPassLabel);
		
		int passwordLength = 0 ;
		// The input is capped at 12 characters for the card PIN and 4 for the account password.
		// The length filter drops extra input instead of rejecting it.
		if(isCardService) {
			secondPassLabel.setText(R.string.pin2);
			passwordLength = 12 ;
		}else {
			secondPassLabel.setText(R.string.accountPassword);
			passwordLength = 4 ;
		}
		InputFilter[] filters = new InputFilter[1];
	    filters[0] = new InputFilter.LengthFilter(passwordLength);
	    passwordEditText.setFilters(filters);
	}
	
	/**
	 * Sets up the pay and cancel buttons
	 */
	private void setupButtons() {
		Button payBtn = (Button) findViewById(R.id.paybtn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (passwordEditText.getText().length() == 0) {
					MessageDialog msgDlg = new MessageDialog(
							BillPaymentSecondStepActivity.this,
							getString(R.string.error),
							getString(R.string.fill_all_fields));
					msgDlg.prepare();
	            	msgDlg.show();
				}else if(isCardService && passwordEditText.getText().length() <5){
					MessageDialog msgDlg = new MessageDialog(
							BillPaymentSecondStepActivity.this,
							getString(R.string.error),
							getString(R.string.fill_pin2));
					msgDlg.prepare();
	            	msgDlg.show();
				} else {
					String secondPass = passwordEditText.getText().toString();
					
					PaymentRequestBuilder builder = new PaymentRequestBuilder(BillPaymentSecondStepActivity.this);
					// The same flag decides both the request type and whether cardNo or accountNo
					// is sent.
					String[] params = isCardService?new String[]{"pg2",
							cardNo, billId, paymentId, secondPass}:new String[]{"pg5",
									accountNo, billId, paymentId, secondPass};
	    			builder.setSilent(true);
					builder.buildRequest(params, BillPaymentSecondStepActivity.this, true);

					// The stored bill for the chosen service is deleted on pay as well as on
					// cancel. The helper is closed afterwards in both cases.
					if(isCardService)
						dbHelper.deleteCardBill();
					else
						dbHelper.deleteAccBill();

					dbHelper.close();
				}
			}
		});
		
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isCardService)
					dbHelper.deleteCardBill();
				else
					dbHelper.deleteAccBill();

				dbHelper.close();
				// Only cancel finishes the activity here; paying leaves it open.
				finish();
			}
		});
	}
	
	/**
	 * Sets up the action bar
	 */
	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		String[] rightMenuItemTtls = {getString(R.string.inbox)};
		int[] rightMenuItemIcons = {
				R.drawable.message2 ,
		};
		actionBar.setMenu(rightMenuItemTtls, rightMenuItemIcons, contentLayout);
		Intent[] intents = new Intent[1];
		intents[0] = new Intent(BillPaymentSecondStepActivity.this, Inbox_Activity.class);
		actionBar.setIntents(intents);
		actionBar.setHeaderText(getString(R.string.billPayment));
		actionBar.setContext(BillPaymentSecondStepActivity.this);
		actionBar.setActivity(BillPaymentSecondStepActivity.this);
		actionBar.setBackState(true);
	}
	
	/**
	 * Sets up the help button functionality
	 */
	private void setupHelpButton() {
		ImageView helpIcon = (ImageView) findViewById(R.id.help_icon) ;
		helpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpShown = true ;
				helpLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_bill_payment_step2, rootLayout, false);
				rootLayout.addView(helpLayout, ViewGroup.LayoutParams.MATCH_PARENT);

				helpLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						rootLayout.removeView(helpLayout);
						helpShown = false ;
					}
				});
			}
		});
	}
	
	/**
	 * Handles the back button press
	 */
	@Override
	public void onBackPressed() {
		if (helpShown) {
			rootLayout.removeView(helpLayout);
			helpShown = false ;
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call parent implementation
		super.onCreate(savedInstanceState);

		// The database helper is created before any listener that uses it is wired up.
		dbHelper = new AppDatabase(getApplicationContext());
	    
	    // Initialize root layout
	    rootLayout = new FrameLayout(this);
	    contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_bill_payment_second_step, rootLayout, false);

		rootLayout.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT);
		
		setContentView(rootLayout);
		
		setupActionBar() ;
		
		setupHelpButton() ;
		
		// Setup main components
		readIntentExtras();
		populateViews();
	}
}
