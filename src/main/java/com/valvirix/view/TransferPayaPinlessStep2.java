/*
 * Second step of a PAYA transfer. It shows the message from the previous step, and on confirm
 * turns the passed IBAN into a destination account number and sends the request through
 * PaymentRequestBuilder with silent mode set. The service code depends on whether a destination
 * mobile number arrived: "tq5" with one, "ps2" without. Confirm and cancel both delete the saved
 * PAYA transfer from AppDatabase, and cancel also closes the screen. A help overlay sits over the
 * content in a FrameLayout root and is removed by a tap on it or by the back key.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

public class TransferPayaPinlessStep2 extends BaseActivity {

    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout helpView;
    private boolean helpShown = false;

    /**
     * These values are copied from the Intent extras in onCreate and read later by the confirm
     * handler.
     */
    private String amount;
    private String paymentId;
    private String iban;
    private String customerName;
    private String tokenOrPin;
    private String accountKey;
    private String destMobileNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // accountKey and amount are read through the extras Bundle and the rest through
        // getStringExtra; both read the same extras.
        accountKey = extras.getString("accountKey");
        amount = extras.getString("amount");
        paymentId = intent.getStringExtra("paymentId");
        iban = intent.getStringExtra("iban");
        customerName = intent.getStringExtra("customerName");
        tokenOrPin = intent.getStringExtra("tokenOrPin");
        String message = intent.getStringExtra("message");
        destMobileNo = intent.getStringExtra("destMobileNo");

        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_transfer_paya_pinless_step2, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();

        TextView messageLabel = (TextView) findViewById(R.id.message);
        messageLabel.setText(message);

        Button confirmButton = (Button) findViewById(R.id.btnSend);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = TransferPayaPinlessStep2.this.paymentId;
                // An empty payment id is sent as "-", so the description entry is never an empty
                // string.
                if (description.length() == 0) {
                    description = "-";
                } else {
                    description = description.toString();
                }

                // The IBAN's trailing note is cut off, Arabic-Indic digits are turned into ASCII, and
                // the two-digit codes are decoded into the destination that goes into the request.
                String destinationIban = iban;
                destinationIban = PersianText.stripTrailingNote(destinationIban);

                if (PersianText.isAllArabicIndicDigits(destinationIban)) {
                    destinationIban = PersianText.arabicDigitsToAscii(destinationIban);
                }

                String destinationAccountNo = PersianText.decodeTwoDigitCodes(destinationIban);

                // With a mobile number the array has seven entries, with an empty string between
                // the description and the number; without one it has five. For example, amount
                // "50000" and no mobile number give {"ps2", accountKey, account, "50000",
                // description}.
                String[] requestParams;
                if (destMobileNo != null) {
                    requestParams = new String[]{"tq5", accountKey, destinationAccountNo, amount, description, "", destMobileNo};
                } else {
                    requestParams = new String[]{"ps2", accountKey, destinationAccountNo, amount, description};
                }

                PaymentRequestBuilder request = new PaymentRequestBuilder(TransferPayaPinlessStep2.this);
                request.setSilent(true);
                request.buildRequest(requestParams, TransferPayaPinlessStep2.this, true);

                // The saved PAYA transfer is deleted as soon as buildRequest returns, and the
                // database is closed again.
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.deletePayaTransfer();
                db.close();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the same saved transfer before finishing, so both buttons remove
                // it.
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.deletePayaTransfer();
                db.close();
                finish();
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);

        int[] icons = new int[1];
        icons[0] = R.drawable.message2;

        String[] menuItems = new String[1];
        menuItems[0] = getString(R.string.inbox);

        // The menu is attached to contentLayout, so this must run after onCreate has inflated it.
        actionBar.setMenu(menuItems, icons, contentLayout);

        Intent[] intents = new Intent[1];
        intents[0] = new Intent(this, Inbox_Activity.class);
        actionBar.setHeaderText(getString(R.string.transfer_paya));
        actionBar.setIntents(intents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    // ✅ نصب آیکن راهنما
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                // Each tap inflates a new overlay, and helpView refers to the newest one.
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_transfer_paya_step2, rootLayout, false);
                rootLayout.addView(helpView, -1);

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning without calling super removes only the overlay and keeps the activity
            // open.
            if (helpShown) {
                rootLayout.removeView(helpView);
                helpShown = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
