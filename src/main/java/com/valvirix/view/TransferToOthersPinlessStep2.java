/*
 * Shows the bank's prepared message for a pinless transfer to another account and waits for the
 * user. Confirm sends a silent pl2 request built from the account key, destination account and
 * amount the intent carried, then deletes the stored transfer-to-others step; Cancel deletes it
 * and finishes. A help overlay can be laid over the content inside the root FrameLayout, and
 * helpShown lets Back remove it before anything else.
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
import com.valvirix.ayandeh.R;

/**
 * Confirmation step of a transfer to another account of this bank without a PIN (the "pl1" answer).
 * It shows the prepared message; confirm sends "pl2", and both confirm and cancel clear the saved
 * pending transfer.
 */
public class TransferToOthersPinlessStep2 extends BaseActivity {

    /**
     * The root holds the screen content and, while open, the help overlay on top of it.
     */
    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    /**
     * Replaced on each help tap; helpShown tells whether it is attached right now.
     */
    private LinearLayout helpView;
    private boolean helpShown = false;

    /**
     * Read from the intent in onCreate and used later by the confirm click and the action bar
     * header.
     */
    private String destinationAccountNo;
    private String amount;
    private String accountKey;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        destinationAccountNo = intent.getStringExtra("destinationAccountNo");
        amount = intent.getStringExtra("amount");
        accountKey = intent.getStringExtra("accountKey");
        title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        rootLayout = new FrameLayout(this);
        // The Paya pinless confirmation layout is reused; it supplies the message, btnSend,
        // btn_cancel and help_icon views found below.
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_transfer_paya_pinless_step2, rootLayout, false);
        // Index -1 appends the content, the root's only child at this point.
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
                // Unlike the tn2 request of TransferToOthersConfirmation, this one carries no PIN:
                // the service code, then account key, destination account and amount.
                String[] requestParams = new String[]{"pl2", accountKey, destinationAccountNo, amount};

                PaymentRequestBuilder request = new PaymentRequestBuilder(TransferToOthersPinlessStep2.this);
                request.setSilent(true);
                request.buildRequest(requestParams, TransferToOthersPinlessStep2.this, true);

                // The stored transfer-to-others step, the one MessageDialog.discardStep removes
                // for pl1, is deleted after the request is built, so it can no longer be resumed;
                // the screen stays open.
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.deleteTransferOther();
                db.close();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the same stored step before finishing.
                AppDatabase db = new AppDatabase(getApplicationContext());
                db.deleteTransferOther();
                db.close();
                finish();
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);

        // The icon, label and intent arrays line up by index, so entry 0 opens Inbox_Activity.
        int[] icons = new int[1];
        icons[0] = R.drawable.message2;

        String[] menuItems = new String[1];
        menuItems[0] = getString(R.string.inbox);

        actionBar.setMenu(menuItems, icons, contentLayout);

        Intent[] intents = new Intent[1];
        intents[0] = new Intent(this, Inbox_Activity.class);
        actionBar.setHeaderText(title);
        actionBar.setIntents(intents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new overlay and adds it last, so it draws over the content.
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_transfer_to_others, rootLayout, false);
                rootLayout.addView(helpView, -1);

                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the overlay removes it and clears the flag.
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While help is shown, Back only closes it and returns false without calling super, so the
        // activity stays; otherwise the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (helpShown) {
                rootLayout.removeView(helpView);
                helpShown = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
