/*
 * Shows one unpaid bill passed in by the list screen and sends a payment request for it, either by
 * card or by account. onCreate reads the bill from the intent, fills in the company name, amount
 * and icon, and places a ServiceSelectorFragment that reports the user's choice to
 * ServiceSelectionCallback. The callback creates either a CardInfoFragment or an
 * AccountInfoFragment in the info container, and the pay button reads whichever one matches
 * paymentFragment.isCardSelected(). Once a request has been built, the bill is deleted from
 * AppDatabase, so the list screen no longer shows it.
 */
package com.valvirix.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.model.SmsMessage2;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.NotificationHelper;

public class UnpaidBillPaymentDetailActivity extends BaseActivity {
    private ServiceSelectorFragment paymentFragment;
    /**
     * Set only by onAccountServiceSelected; the pay button's account path reads it.
     */
    private AccountInfoFragment otherInfoFragment;
    private CardInfoFragment cardInfoFragment;
    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private boolean helpShown = false;

    private SmsMessage2 bill;
    private AppDatabase billService;
    private ActionBar actionBar;
	/**
	 * The amount followed by two spaces and the currency string.
	 */
	private String amountText;
    private String billId;
    private String billNumber;
    private String companyCode;
    private String companyName;
    /**
     * Passed to the selector fragment so its choice can bring in the matching info fragment.
     */
    private ServiceSelectionCallback callbackHolder = new ServiceSelectionCallback();
    private android.a.a.a.g fragmentManager = e();

    /**
     * Reads the bill from the UNPAID_BILL_DATA extra; it must run before bindViews, which shows
     * the strings set here. The bill type code serves both as the key for MessageCatalog's name
     * and for the icon.
     */
    private void loadBillData() {
        Bundle extras = getIntent().getExtras();
        bill = (SmsMessage2)extras.getSerializable("UNPAID_BILL_DATA");

        amountText = bill.getAmount() + "  " + getString(R.string.currency);
        billId = bill.getBillId();
        billNumber = bill.getPaymentId();
        companyCode = bill.getBillType();
        companyName = MessageCatalog.getBillTypeName(companyCode);
    }

    private void bindViews() {
        TextView companyNameView = (TextView)findViewById(R.id.companyName);
        TextView amountView = (TextView)findViewById(R.id.amount);
        companyNameView.setText(companyName);
        amountView.setText(amountText);

        ImageView companyLogo = (ImageView)findViewById(R.id.companyImage);
        // The icon resource is chosen by NotificationHelper from the bill type code.
        Drawable companyImage = getBaseContext().getResources().getDrawable(NotificationHelper.getBillIcon(companyCode));
        companyLogo.setImageDrawable(companyImage);

        setupPayButton();
        showPaymentFragment();
    }

    /**
     * Builds a new selector with callbackHolder and passes it, with
     * service_selector_fragment_container, to calls on fragmentManager.
     */
    private void showPaymentFragment() {
        paymentFragment = new ServiceSelectorFragment(callbackHolder);

        android.a.a.a.l paymentFragmentTransaction = fragmentManager.a();
        paymentFragmentTransaction.b(R.id.service_selector_fragment_container, paymentFragment);
        paymentFragmentTransaction.a();
    }

    private void setupPayButton() {
        Button payButton = (Button)findViewById(R.id.paybtn);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The card path needs cardInfoFragment to have been created by onCardServiceSelected.
                if(paymentFragment.isCardSelected()) {
                    if (cardInfoFragment.getCardNumber().length() == 0) {
                        MessageDialog dialog = new MessageDialog(UnpaidBillPaymentDetailActivity.this, getString(R.string.error), getString(R.string.fill_all_fields));
                        dialog.prepare();
                        dialog.show();
                        return;
                    } else {
                        // Dashes are removed first, so 1234-5678-9012-3456 passes as 16 digits.
                        String cardNumber = cardInfoFragment.getCardNumber().replace("-", "");

                        if (!PersianText.isAllDigits(cardNumber) || cardNumber.length() != 16) {
                            MessageDialog dialog = new MessageDialog(UnpaidBillPaymentDetailActivity.this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
                            dialog.prepare();
                            dialog.show();
                            return;
                        } else if (cardInfoFragment.getPin2().length() < 5) {
                            MessageDialog dialog2 = new MessageDialog(UnpaidBillPaymentDetailActivity.this, getString(R.string.error), getString(R.string.fill_pin2));
                            dialog2.prepare();
                            dialog2.show();
                            return;
                        } else {
                            String pin = cardInfoFragment.getPin2();
                            // Card requests use code pg2 with the card number, bill id, payment id
                            // and PIN.
                            String[] params = {"pg2", cardNumber, billId, billNumber, pin};

                            PaymentRequestBuilder payRequest = new PaymentRequestBuilder(UnpaidBillPaymentDetailActivity.this);
                            payRequest.setSilent(true);

                            payRequest.buildRequest(params, UnpaidBillPaymentDetailActivity.this, true);
                        }
                    }
                } else {
                    // Read before the PIN check; this path needs otherInfoFragment to have been
                    // created by onAccountServiceSelected.
                    String account = otherInfoFragment.getSelectedAccount();

                    if (otherInfoFragment.getPin().length() == 0) {
                        MessageDialog dialog = new MessageDialog(UnpaidBillPaymentDetailActivity.this, getString(R.string.error), getString(R.string.fill_all_fields));
                        dialog.prepare();
                        dialog.show();
                        return;
                    } else {
                        String pin = otherInfoFragment.getPin();
                        // Account requests use code pg5, with the selected account in place of the
                        // card number.
                        String[] params = {"pg5", account, billId, billNumber, pin};

                        PaymentRequestBuilder payRequest = new PaymentRequestBuilder(UnpaidBillPaymentDetailActivity.this);
                        payRequest.setSilent(true);

                        payRequest.buildRequest(params, UnpaidBillPaymentDetailActivity.this, true);
                    }
                }

                // The bill is removed from the unpaid list once its payment request is sent
                billService.deleteUnpaidBill(bill);
                // Closes the AppDatabase opened in onCreate right after the bill is deleted.
                billService.close();
            }
        });

        Button backButton = (Button)findViewById(R.id.btn_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the screen without sending a request or deleting the bill.
                finish();
            }
        });
    }

    private void setupActionBar() {
        actionBar = (ActionBar)findViewById(R.id.actionBar);
        actionBar.setBackState(true);
        actionBar.setActivity(this);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.billPayment));
    }

    private void setupHelpButton() {
        ImageView helpImage = (ImageView)findViewById(R.id.help_icon);
        helpImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout)getLayoutInflater().inflate(R.layout.help_unpaid_bill_payment_detail, rootLayout, false);
                rootLayout.addView(helpView, ViewGroup.LayoutParams.MATCH_PARENT);
                helpView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
	public void onBackPressed() {
		// Back first closes the help overlay if it is shown; only a second back leaves the screen.
		if (helpShown) {
			rootLayout.removeView(helpView);
			helpShown = false;
		} else
			super.onBackPressed();
	}

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Opened before the views are set up so the pay button can delete the bill.
        billService = new AppDatabase(this);
        rootLayout = new FrameLayout(this);
        RelativeLayout contentView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_unpaid_bill_payment_detail, rootLayout, false);
        rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpButton();
        loadBillData();
        bindViews();
    }

    /**
     * Each call builds a new info fragment and hands it, with service_info_fragment_container, to
     * calls on fragmentManager. It also replaces the field the pay button reads, so the latest
     * choice is the one used.
     */
    private class ServiceSelectionCallback implements FragmentSwitchListener {
        @Override
        public void onCardServiceSelected() {
            cardInfoFragment = new CardInfoFragment(true);

            android.a.a.a.l cardInfoFragmentTransaction = fragmentManager.a();
            cardInfoFragmentTransaction.b(R.id.service_info_fragment_container, cardInfoFragment);
            cardInfoFragmentTransaction.a();
        }

        @Override
        public void onAccountServiceSelected() {
            otherInfoFragment = new AccountInfoFragment(true);

            android.a.a.a.l accInfoFragmentTransaction = fragmentManager.a();
            accInfoFragmentTransaction.b(R.id.service_info_fragment_container, otherInfoFragment);
            accInfoFragmentTransaction.a();
        }
    }
}
