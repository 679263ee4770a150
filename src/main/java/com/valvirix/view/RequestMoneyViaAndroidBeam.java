/*
 * Shows a money-request summary and offers the same request to a nearby device over Android Beam.
 * onCreate wraps the inflated main layout in a FrameLayout, sets up the action bar and help
 * button, then copies the type, number, amount, mobileNo and identityPayment extras into fields.
 * Those fields feed two places: populateViews, which renders them, and createNdefMessage, which
 * the NFC adapter calls once the activity is registered as its push callback. When the device has
 * no NFC adapter, only a toast is shown, the fields stay null and nothing is registered. A help
 * overlay shares the container with the main layout and is removed by a tap or by Back.
 */
package com.valvirix.view;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.com.isc.menu.AppConfig;
import com.com.isc.core.communication.ResponseHandler;
import com.com.isc.util.ActionBar;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;
import com.crypto.Signer;

/**
 * The activity acts as its own NDEF push callback; the Jelly Bean target covers
 * NdefRecord.createMime, which needs API 16.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class RequestMoneyViaAndroidBeam extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback {

    private NfcAdapter nfcAdapter;
    private FrameLayout container;
    /**
     * True while the help overlay is attached to container; onBackPressed reads it to remove the
     * overlay instead of leaving the screen.
     */
    private boolean helpShown = false;
    private LinearLayout helpLayout;
    private ActionBar actionBar;

    /**
     * Request values copied from the intent extras in onCreate. Each one stays null when the
     * extras are absent or the device has no NFC, and createNdefMessage then writes it as the
     * literal text null.
     */
    private String requestType;
    private String number;
    private String amount;
    private String mobileNo;
    private String identityPayment;

    /**
     * The parameters shadow the fields of the same names, so the grouping below changes only the
     * displayed copy while createNdefMessage still sends the raw number; mobileNo and
     * identityPayment are read from the fields directly.
     */
    private void populateViews(String requestType, String number, String amount) {
        TextView qrInputTypeTitle = (TextView) findViewById(R.id.qrInputTypeTitle);
        TextView qrInputTypeMsgNumber = (TextView) findViewById(R.id.qrInputTypeMsgNumber);
        TextView qrInputTypeMsgAmount = (TextView) findViewById(R.id.qrInputTypeMsgAmount);
        TextView identityPayMsg = (TextView) findViewById(R.id.identityPaymentMsg);
        TextView qrInputTypeMsgMobileNo = (TextView) findViewById(R.id.qrInputTypeMsgMobileNo);

        // The IR prefix is added before grouping, so it becomes part of the first group.
        if (requestType.equalsIgnoreCase("S")) {
            number = "IR" + number;
        }

        if (requestType.equalsIgnoreCase("C") || requestType.equalsIgnoreCase("S")) {
            number = PersianText.groupByFour(number);
            // Grouping can leave a trailing dash, which is dropped so the displayed number ends on
            // a digit.
            if (number.endsWith("-"))
                number = number.substring(0, number.length() - 1);
        }

        // The branch code passed to the amount formatter is 00 unless the type is A. For A it is
        // characters 10 and 11 of the ungrouped account number, so such a number needs at least 12
        // characters; a number whose characters at index 10–11 are 45 gives 45.
        String branchCodeForAmount = "00";
        if (requestType.equalsIgnoreCase("A")) {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("to.account.number"));
            branchCodeForAmount = number.substring(10, 12);
        } else if (requestType.equalsIgnoreCase("S")) {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("toShebaIdentity"));
        } else {
            qrInputTypeTitle.setText(qrInputTypeTitle.getText() + " " + MessageCatalog.getMessage("toCardNumber"));
        }

        qrInputTypeMsgNumber.setText(number);

        // A null or blank amount shows the without-amount text instead of a formatted sum.
        if (amount != null && amount.trim().length() > 0) {
            ResponseHandler responseHandler = new ResponseHandler(this, true);
            String amountFormated = responseHandler.formatAmountWithUnit(branchCodeForAmount, amount, AppConfig.isHarborBank(), "", true);
            qrInputTypeMsgAmount.setText(getString(R.string.with_amount) + " " + amountFormated);
        } else {
            qrInputTypeMsgAmount.setText(getString(R.string.without_amount));
        }

        // The mobile and identity rows become visible only when a value exists, and the value is
        // appended after the label already in the view.
        if (mobileNo != null && mobileNo.trim().length() > 0) {
            qrInputTypeMsgMobileNo.setText(qrInputTypeMsgMobileNo.getText() + " " + mobileNo);
            qrInputTypeMsgMobileNo.setVisibility(View.VISIBLE);
        }

        if (identityPayment != null && identityPayment.trim().length() > 0) {
            identityPayMsg.setText(identityPayMsg.getText() + " " + identityPayment);
            identityPayMsg.setVisibility(View.VISIBLE);
        }

    }

    private void initActionBar() {
        actionBar = (ActionBar) this.findViewById(R.id.actionBar);
        actionBar.setHeaderText(getApplicationContext().getString(R.string.requestMoneyViaAndroidBeam));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpButton() {
        ImageView transferHelpButton = (ImageView) findViewById(R.id.help_icon);
        transferHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    helpShown = true;
                    LayoutInflater li1 = getLayoutInflater();
                    helpLayout = (LinearLayout) li1.inflate(R.layout.help_nfc, container, false);
                    container.addView(helpLayout, ViewGroup.LayoutParams.MATCH_PARENT);
                    TextView desc = (TextView) findViewById(R.id.desc);
                    desc.setText(getString(R.string.requestMoneyViaAndroidBeamHelp));

                    helpLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            container.removeView(helpLayout);
                            helpShown = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The payload is the slash-separated type/number/amount/identityPayment followed by a
        // fixed bank segment, with mobileNo/ appended only when present. For example, type C with
        // number 1234 and no other extras gives C/1234/null/null/ plus the bank segment.
        String text = requestType + "/" + number + "/" + amount + "/" + identityPayment + "/Examplebank/";
        if (mobileNo != null && mobileNo.trim().length() > 0) {
            text += mobileNo + "/";
        }
        try {
            // The signed string replaces the plain one; if signing throws, the unsigned text is
            // sent.
            text = new Signer().sign(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends one MIME record. The receiver has to match this MIME type, and getBytes uses the
        // platform default charset.
        return new NdefMessage(new NdefRecord[]{NdefRecord.createMime("application/com.valvirix.view.acpnfctrm", text.getBytes())});
    }

    @Override
    public void onBackPressed() {
        if (helpShown) {
            container.removeView(helpLayout);
            helpShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the orientation, so sensor rotation does not recreate the activity and rebuild the
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // A FrameLayout root lets the help overlay stack over the main layout and be removed
        // again.
        container = new FrameLayout(this);
        LayoutInflater li2 = getLayoutInflater();
        LinearLayout mainLayout = (LinearLayout) li2.inflate(R.layout.request_money_nfc, container, false);
        container.addView(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(container);

        // Both setup methods look up views, so they must run after setContentView.
        initActionBar();
        setupHelpButton();

        // getDefaultAdapter returns null on devices without NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, getString(R.string.noNFCAvailable), Toast.LENGTH_SHORT).show();
        } else {

            Bundle bundle = getIntent().getExtras();
            requestType = bundle != null ? bundle.getString("type") : null;
            number = bundle != null ? bundle.getString("number") : null;
            amount = bundle != null ? bundle.getString("amount") : null;
            mobileNo = bundle != null ? bundle.getString("mobileNo") : null;
            identityPayment = bundle != null ? bundle.getString("identityPayment") : null;

            populateViews(requestType, number, amount);
            // After registration Beam calls createNdefMessage, which reads the fields loaded
            // above; that is why they are filled before this call.
            nfcAdapter.setNdefPushMessageCallback(this, this);
        }
    }
}
