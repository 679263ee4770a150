package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.TextView;

import com.com.isc.data.AccountUtils;
import com.com.isc.util.AppDatabase;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.google.zxing.client.android.CaptureActivity;
import com.valvirix.ayandeh.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity responsible for the first step of bill payment flow.
 * This is the entry point for user to input bill information.
 */
public class BillPaymentFirstStepActivity extends BaseActivity {
	/** The fragment manager for managing fragments in this activity */
	private android.a.a.a.g fragmentManager = e();
	
	/** The service selector fragment for choosing the payment source (card/account) */
	private ServiceSelectorFragment serviceSelectorFragment;
	
	/** The callback listener for fragment switch events */
	private FragmentCallback listener = new FragmentCallback();
	
	// Bill information fields
	/** The normalized bill ID */
	private String billId = null;
	
	/** The normalized payment ID */
	private String paymentId = null;
	
	/** Whether the activity is in barcode scan mode */
	private Boolean isBarcodeMode = false;

	// UI components
	/** Root layout for the activity */
	private FrameLayout rootLayout;
	
	/** Content layout containing the main UI */
	private RelativeLayout contentLayout;
	
	/** Layout containing help information */
	private LinearLayout helpLayout;
	
	/** Card info fragment shown when paying by card */
	private CardInfoFragment serviceInfoFragment; 
	
	/** Account info fragment shown when paying by account */
	private AccountInfoFragment accountInfoFragment;
	
	/** Editable text field for bill ID */
	private EditText billEditText;
	
	/** Text view for displaying scanned bill ID */
	private TextView billIdTextView;
	
	/** Editable text field for payment ID */
	private EditText billPaymentEditText;
	
	/** Text view for displaying scanned payment ID */
	private TextView billPaymentTextView;
	
	/** Layout panel containing bill ID input elements */
	private LinearLayout billIdPanel;
	
	/** Button to initiate barcode scanning */
	private Button barcodeButton;
	
	/** Button to proceed to next step */
	private Button nextButton;
	
	/** Dialog for displaying payee selection options */
	private AlertDialog dialog;
	
	/** Whether the help layout is currently shown */
	private boolean helpShown = false;


	/**
	 * Callback implementation for fragment interactions.
	 * Handles switching between card and account info fragments.
	 */
	private class FragmentCallback implements FragmentSwitchListener {

		/**
		 * The next button reads serviceInfoFragment on the card path, so this callback must have
		 * run before a card payment is validated. Each call builds a fresh fragment, so earlier
		 * card input is not kept.
		 */
		@Override
		public void onCardServiceSelected() {
			// Show the card info fragment
			serviceInfoFragment =  new CardInfoFragment(false) ;
			android.a.a.a.l transaction = fragmentManager.a();
			transaction.b(R.id.service_info_fragment_container, serviceInfoFragment);

			transaction.a();
			
		}

		/**
		 * The next button reads accountInfoFragment on the account path, so this callback must
		 * have run before an account payment is sent.
		 */
		@Override
		public void onAccountServiceSelected() {
		    // Show the account info fragment
		    accountInfoFragment = new AccountInfoFragment(false) ;
			android.a.a.a.l transaction = fragmentManager.a();
			transaction.b(R.id.service_info_fragment_container, accountInfoFragment);
			transaction.a();
		}
	}

	/**
	 * Initializes all views and their components
	 */
	private void initViews() {
		// Setup service selector fragments
		setupServiceFragments() ;
		
	    // Initialize input fields and text views
	    billPaymentEditText = (EditText) findViewById(R.id.editTextBillPayment);
	    billPaymentTextView = (TextView) findViewById(R.id.editTextBillPaymentTxt);
	    billEditText = (EditText) findViewById(R.id.billEditText);
	    billIdTextView = (TextView) findViewById(R.id.billIdTxt);
		billIdPanel = (LinearLayout) findViewById(R.id.billIdPanel);

		// Set visibility based on barcode mode
		if(isBarcodeMode && AppConfig.isHarbor()){
			billPaymentEditText.setVisibility(View.GONE);
			billPaymentTextView.setVisibility(View.VISIBLE);

			billIdPanel.setVisibility(View.GONE);
			billIdTextView.setVisibility(View.VISIBLE);

		} else{
			billPaymentEditText.setVisibility(View.VISIBLE);
			billPaymentTextView.setVisibility(View.GONE);

			billIdPanel.setVisibility(View.VISIBLE);
			billIdTextView.setVisibility(View.GONE);
			setupPayeeButton();
		}
		
		// Setup navigation buttons
		setupNextButton();
		setupBarcodeButton();
	}
	
	/**
	 * Initializes and sets up the service selector fragments.
	 * Creates a new ServiceSelectorFragment and commits it to the container.
	 */
	private void setupServiceFragments() {
		// Initialize service selector
		serviceSelectorFragment = new ServiceSelectorFragment(listener) ;
		
		// Commit fragment to container
		android.a.a.a.l transaction = fragmentManager.a();
		transaction.b(R.id.service_selector_fragment_container, serviceSelectorFragment);
		transaction.a();
	}

	/**
	 * Sets up the payee selection functionality
	 */
	private void setupPayeeButton() {
		Button payeeBtn = (Button) findViewById(R.id.selectPayee2);
		
		// Hide the payee button and widen the bill id field based on app configuration
		if(!AppConfig.isHarbor()
			&& !AppConfig.isWillow()
			&& !AppConfig.isMaple()
			&& !AppConfig.isCedarBank()) {
			payeeBtn.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = billEditText.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			billEditText.setLayoutParams(params);
		}
		
		// Set up click listener for payee selection
		payeeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create and configure the payee selection dialog
				final AlertDialog.Builder alert = new AlertDialog.Builder(BillPaymentFirstStepActivity.this);
				LayoutInflater inflater = LayoutInflater.from(BillPaymentFirstStepActivity.this);
				final ScrollView chooserDialogRoot = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
				alert.setView(chooserDialogRoot);
				
				// Get list of available payees
				ArrayList<Payee> payees = AppDatabase.getInstance(BillPaymentFirstStepActivity.this.getApplicationContext()).getPayeesByType(Payee.PayeeType.GHABZ, "payeeName", 0);
				
				// Populate dialog with payee options
				if(payees.size() == 0){
					View convertView = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView txt = (TextView) convertView.findViewById(R.id.text);
					txt.setText(R.string.no_ghabz_payee);
					txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Do nothing when no payees are available
						}
					});

					((LinearLayout)chooserDialogRoot.getChildAt(0)).addView(convertView);
				} else {
					// Add header
					View convertView = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
					TextView txt = (TextView) convertView.findViewById(R.id.text);
					txt.setText(R.string.choose_payee);
					txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Do nothing for header
						}
					});

					((LinearLayout)chooserDialogRoot.getChildAt(0)).addView(convertView);

					// Add payee options
					for(int i = 0 ; i < payees.size() ; i++){
						convertView = inflater.inflate(R.layout.component_chooser_dialog_child, null);
						txt = (TextView) convertView.findViewById(R.id.text);
						// The number is captured per row, so each listener fills in its own
						// payee's number rather than the last one in the loop.
						final String payeeNumber = payees.get(i).getNumber();
						txt.setText(payees.get(i).getNumber()+" "+payees.get(i).getName());
						txt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								billEditText.setText(payeeNumber);
								// The dialog field is assigned just before show(), so it is set by
								// the time any row can be tapped.
								dialog.dismiss();
							}
						});

						((LinearLayout)chooserDialogRoot.getChildAt(0)).addView(convertView);
					}
				}

				// Show the dialog
				dialog = alert.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Sets up the next button functionality
	 */
	private void setupNextButton() {
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        // Get text from input fields
				String paymentIdText = "", billIdText = "" ;
				
				// Handle barcode mode
				if(isBarcodeMode && AppConfig.isHarbor()) {
					if (billPaymentTextView.getText().length() > 0)
						paymentIdText = billPaymentTextView.getText().toString();
			        if (billIdTextView.getText().length() > 0)
			        	billIdText = billIdTextView.getText().toString() ;
				}else{
					if (billPaymentEditText.getText().length() > 0)
						paymentIdText = billPaymentEditText.getText().toString();
					if (billEditText.getText().length() > 0)
						billIdText = billEditText.getText().toString() ;
				}
		        
		        // Normalize the entered ids
		        billId = PersianText.stripTrailingNote(billIdText);
		        paymentId = PersianText.stripTrailingNote(paymentIdText);
		        
		        // Validate inputs
				if (billIdText.length() == 0 &&
		        	paymentIdText.length() == 0) {
					MessageDialog msgDlg = new MessageDialog(
							BillPaymentFirstStepActivity.this,
							getString(R.string.error),
							getString(R.string.fill_all_fields));
					msgDlg.prepare();
	            	msgDlg.show();
		        }else if(!PersianText.isAllDigits(billId) || billId.length() < 6 || billId.length() > 18){
					MessageDialog msgDlg = new MessageDialog(
							BillPaymentFirstStepActivity.this,
							getString(R.string.error),
							getString(R.string.bill_id_must_be_between_6_and_18_digit));
					msgDlg.prepare();
	            	msgDlg.show();
		        }
				else if(!PersianText.isAllDigits(paymentId) || paymentId.length() < 6 || paymentId.length() > 18){
					MessageDialog msgDlg = new MessageDialog(
							BillPaymentFirstStepActivity.this,
							getString(R.string.error),
							getString(R.string.payment_id_must_be_between_6_and_18_digit));
					msgDlg.prepare();
	            	msgDlg.show();
		        }
		        else {
		        	// Process based on selected service type (card/account)
		            if (serviceSelectorFragment.isCardSelected()) {
		    			if (serviceInfoFragment.getCardNumber().length() == 0) {
		    				MessageDialog msgDlg = new MessageDialog(
		    									BillPaymentFirstStepActivity.this,
		    									getString(R.string.error),
		    									getString(R.string.fill_all_fields));
		    				msgDlg.prepare();
		                	msgDlg.show();
		    			} else {
		    				String cardStr = serviceInfoFragment.getCardNumber();
		    				// Dashes are removed, so "1234-5678-9012-3456" (19 chars) becomes 16
		    				// digits and passes the check below.
		    				cardStr = cardStr.replace("-", "");
		    				if (!PersianText.isAllDigits(cardStr)
		    						|| cardStr.length() != 16) {
		    					MessageDialog msgDlg = new MessageDialog(
		    							BillPaymentFirstStepActivity.this,
		    							getString(R.string.error),
		    							getString(R.string.card_number_must_be_16_chars));
		    					msgDlg.prepare();
		    	            	msgDlg.show();
		    				} else {
		    					int connectionType = NetworkUtils.getConnectionType(getBaseContext());
		    					// The bill payment request is not sent from this branch.
		    					// Confirming the dialog sends only the "int" request, with silent
		    					// mode off.
		    					if ((AppConfig.isHarbor() || AppConfig.isTHarbor()) && connectionType == 1 &&
		    							!AppConfig.matchesCardPrefix(cardStr.substring(0, 6))) {
			    							MessageDialog dialog = new MessageDialog(BillPaymentFirstStepActivity.this, getString(R.string.changeConnectionType), getString(R.string.forThisServiceConnectionShouldSetToGprs));

			    							dialog.setOnConfirmListener(new View.OnClickListener() {
			    								@Override
			    								public void onClick(View v) {
			    									PaymentRequestBuilder builder = new PaymentRequestBuilder(BillPaymentFirstStepActivity.this);
			    									String[] params = { "int" };
			    									builder.setSilent(false);
			    									builder.buildRequest(params, BillPaymentFirstStepActivity.this, true);
			    								}
			    							});

			    							dialog.show();
		    					} else {
		    						PaymentRequestBuilder builder = new PaymentRequestBuilder(BillPaymentFirstStepActivity.this);
		    						String[] params = new String[]{ "pg1",
		    								cardStr, billId, paymentId };
		    						builder.setSilent(true);
		    						builder.buildRequest(params, BillPaymentFirstStepActivity.this, true);
		    					}




		    				}
		    			}
		            }else {
		            	String accountStr = "";
		            	// Relies on onAccountServiceSelected having set accountInfoFragment.
		            	accountStr = AccountUtils.getAccountCode(BillPaymentFirstStepActivity.this, accountInfoFragment.getSelectedAccount());
		            	PaymentRequestBuilder builder = new PaymentRequestBuilder(BillPaymentFirstStepActivity.this);
						String[] params = new String[]{ "pg4",
								accountStr, billId, paymentId };
						builder.setSilent(true);
						builder.buildRequest(params, BillPaymentFirstStepActivity.this, true);
		            }
		        }
			}
		});
	}
	
	/**
	 * Sets up the barcode scanning functionality
	 */
	private void setupBarcodeButton() {
		barcodeButton = (Button) findViewById(R.id.barcodeBtn);
		barcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Update UI for barcode mode
				if(AppConfig.isHarbor()){
					// The inputs switch to read-only views before the scanner opens. A cancelled
					// scan restores them in onActivityResult through resetInputVisibility.
					isBarcodeMode = true;

					billPaymentEditText.setVisibility(View.GONE);
					billPaymentTextView.setVisibility(View.VISIBLE);

					billIdPanel.setVisibility(View.GONE);
					billIdTextView.setVisibility(View.VISIBLE);
				}

				// Start barcode scanning activity
				Intent intent = new Intent(BillPaymentFirstStepActivity.this, CaptureActivity.class);
				// Request code 11 must match the check in onActivityResult, or the scan result is
				// ignored.
				startActivityForResult(intent, 11);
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
		intents[0] = new Intent(BillPaymentFirstStepActivity.this, Inbox_Activity.class);
		actionBar.setIntents(intents);
		actionBar.setHeaderText(getString(R.string.billPayment));
		actionBar.setContext(BillPaymentFirstStepActivity.this);
		actionBar.setActivity(BillPaymentFirstStepActivity.this);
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
				// helpShown lets the back button close the overlay instead of leaving the
				// activity.
				helpShown = true ;
				helpLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.help_bill_payment, rootLayout, false);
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
	 * Resets input visibility to default state
	 */
	private void resetInputVisibility(){
		try {
			// Only the Harbor build switches to the read-only views, so only it needs them
			// switched back. Any exception here is swallowed.
			if(AppConfig.isHarbor()){
				isBarcodeMode = false;
							
				billPaymentEditText.setVisibility(View.VISIBLE);
				billPaymentTextView.setVisibility(View.GONE);
	
				billIdPanel.setVisibility(View.VISIBLE);
				billIdTextView.setVisibility(View.GONE);
			}
			
		} catch ( Exception e) {
		}		
	}
	
	/**
	 * Handles the barcode scanner result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 11) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String barcodeTxt = bundle.getString("BARCODE");
					String format = bundle.getString("BARCODE_FORMAT");

					try {
						String paymentIdText = "" ;
						String billIdText = "" ;

						// Converting the payment id to BigInteger eliminates preceding zeros
						if (format.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_128.toString()) && barcodeTxt.length() == 36){
							billIdText = PersianText.stripTrailingNote(barcodeTxt.substring(0, 18));
							paymentIdText = PersianText.stripTrailingNote(new BigInteger(barcodeTxt.substring(18)).toString());
						}else{
							billIdText = PersianText.stripTrailingNote(barcodeTxt.substring(0, 13));
							paymentIdText = PersianText.stripTrailingNote(new BigInteger(barcodeTxt.substring(13)).toString());
						}

						// The Harbor build fills the read-only views that the barcode button made visible.
						// Other configurations fill the editable fields, which stay editable.
						if (AppConfig.isHarbor()) {

							billIdTextView.setText(billIdText);
							billPaymentTextView.setText(paymentIdText);

						} else {

							billEditText.setText(billIdText);
							billPaymentEditText.setText(paymentIdText);
						}

					} catch (Exception e){
						resetInputVisibility();
						MessageDialog msgDlg = new MessageDialog(
								BillPaymentFirstStepActivity.this,
								getString(R.string.error),
								getString(R.string.fill_all_fields));
						msgDlg.prepare();
						msgDlg.show();
					}
				}else{
					// Any result other than RESULT_OK, such as a cancelled scan, puts the editable
					// inputs back.
					resetInputVisibility();
				}
			
			}
			
		} catch ( Exception e) {
			
		}
		
	}
	
	/**
	 * Handles the back button press
	 */
	@Override
	public void onBackPressed() {
		// An open help overlay is closed first; only a second back press leaves the activity.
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
	    
	    // Initialize root layout
	    rootLayout = new FrameLayout(this);
	    // The content sits inside a FrameLayout root so the help overlay can be added on top of
	    // it. contentLayout must exist before setupActionBar, which passes it to setMenu.
	    contentLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_bill_payment_first_step, rootLayout, false);

		rootLayout.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT);
		
		setContentView(rootLayout);
		
		setupActionBar() ;
		
		setupHelpButton() ;
		
		// Setup main components
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Apply the stored app language
		String locale = NetworkUtils.getLanguage(this);
		// Resources looked up after this call use the stored language. Text already set on views
		// is not reloaded.
		Locale l = new Locale(locale);
		Locale.setDefault(l);
		Configuration appConfig = new Configuration();

		appConfig.locale = l;
		getResources().updateConfiguration(appConfig, getResources().getDisplayMetrics());
	}
}
