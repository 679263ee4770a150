/*
 * Second step of a special payment. It shows the organization, service, description and amount
 * received as intent extras, then asks for the PIN. Paying needs a PIN of at least five characters
 * and sends cardNo, serviceId and paymentId with it, but not the displayed amount. Both paying and
 * cancelling delete the pending special-payment record and close the database, and onDestroy
 * closes it as well. All of onCreate runs inside a try block, so any exception there is printed
 * and the screen stays as far as it was built.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valvirix.ayandeh.R;

public class CardSpecialPaymentStep2Activity extends BaseActivity {

    // UI Components
    private RelativeLayout rootLayout;
    /**
     * Holds rootLayout and, while help is shown, the help overlay on top of it.
     */
    private FrameLayout rootFrame;
    private LinearLayout helpView;
    private EditText pinInput;
    private TextView organizationText;
    private TextView serviceText;
    private TextView descriptionText;
    private TextView amountText;
    private Button payButton;
    /**
     * Set while the overlay is attached; onKeyDown reads it to decide what the back key does.
     */
    private boolean helpShown = false;
    private AppDatabase database;

    // Service parameters
    private String cardNumber;
    private String serviceId;
    private String paymentId;
    private String amount;
    private String organizationName;
    private String serviceName;
    private String description;

    /**
     * Configures the action bar with navigation and message inbox.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] m = {R.drawable.message2};
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, m, rootLayout);
        actionBar.setIntents(new Intent[] {
                new Intent(CardSpecialPaymentStep2Activity.this, Inbox_Activity.class)
        });
        actionBar.setHeaderText(getString(R.string.special_payment));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    /**
     * Sets up help button and help overlay for second step of special payment.
     */
    private void setupHelpButton() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_bill_payment_step2, rootFrame, false);
                // As in the other screens, the -1 of MATCH_PARENT fills addView's index parameter,
                // so the overlay is appended last and drawn on top.
                rootFrame.addView(helpView, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                helpView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        rootFrame.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Retrieve service parameters from intent
            Bundle extras = getIntent().getExtras();
            // If the intent carries no extras, getExtras returns null, and the exception is caught
            // at the end of onCreate.
            cardNumber = extras.getString("cardNo");
            serviceId = extras.getString("serviceId");
            paymentId = extras.getString("paymentId");
            amount = extras.getString("amount");
            // Two spaces and the currency string are added for display only; the request below
            // does not include the amount.
            amount += "  " + getString(R.string.currency);
            organizationName = extras.getString("organizationName");
            serviceName = extras.getString("serviceName");
            description = extras.getString("description");

            rootFrame = new FrameLayout(this);
            rootLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_card_special_payment_step2,
                    rootFrame, false);
            rootFrame.addView(rootLayout, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            setContentView(rootFrame);

            setupActionBar();
            setupHelpButton();

            // Used only to clear pending data. It is closed on pay, on cancel and when the screen is destroyed.
            database = new AppDatabase(getApplicationContext());
            pinInput = (EditText) findViewById(R.id.secondPass);
            organizationText = (TextView) findViewById(R.id.organizationNameView);
            serviceText = (TextView) findViewById(R.id.serviceNameView);
            descriptionText = (TextView) findViewById(R.id.descriptionView);
            amountText = (TextView) findViewById(R.id.amount);

            organizationText.setText(organizationName);
            serviceText.setText(serviceName);
            descriptionText.setText(description);
            amountText.setText(amount);

            payButton = (Button) findViewById(R.id.paybtn);
            payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validate input fields
                    if (pinInput.getText().length() == 0) {
                        MessageDialog md = new MessageDialog(
                                CardSpecialPaymentStep2Activity.this,
                                getString(R.string.error),
                                getString(R.string.fill_all_fields));
                        md.prepare();
                        md.show();
                    } else if (pinInput.getText().length() < 5) {
                        MessageDialog md = new MessageDialog(
                                CardSpecialPaymentStep2Activity.this,
                                getString(R.string.error),
                                getString(R.string.fill_pin2));
                        md.prepare();
                        md.show();
                    } else {
                        // Prepare payment request
                        String secondPassword = pinInput.getText().toString();
                        PaymentRequestBuilder prb = new PaymentRequestBuilder(CardSpecialPaymentStep2Activity.this);
                        // The request fields in order are: type tag, the card number from the
                        // previous step, serviceId, paymentId and PIN.
                        String[] params = {"sp2", cardNumber, serviceId, paymentId, secondPassword};
                        prb.setSilent(true);
                        prb.buildRequest(params, CardSpecialPaymentStep2Activity.this, true);

                        // The pending record is cleared right after the request is handed to
                        // PaymentRequestBuilder, and the database is closed.
                        database.deleteCardSpecialPayment();
                        database.close();
                    }
                }
            });

            Button cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears the same pending record as paying, then closes the screen.
                    database.deleteCardSpecialPayment();
                    database.close();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate failed before the database was created.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While help is shown, the back key removes the overlay and returns false instead of
        // leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootFrame.removeView(helpView);
            helpShown = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
