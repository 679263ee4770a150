/*
 * Second step of a PAYA transfer: it reads the transfer details and an optional token list from
 * the launching Intent, shows a server message, and asks for a password or token pin. tokenMap
 * links each token serial to its display text; the spinner shows the texts, and on send the
 * selected text is mapped back to its serial. Send validates the pin fields, builds a field array
 * for PaymentRequestBuilder and deletes the stored PAYA transfer through AppDatabase; cancel
 * deletes it and closes the screen.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Transfer_Paya_Step2 extends BaseActivity {

    private RelativeLayout contentLayout;

    private FrameLayout rootLayout;

    private EditText pinField;
    private EditText tokenPinField;
    private Spinner tokenSpinner;

    private LinearLayout helpView;

    private boolean helpShown = false;

    /**
     * accountKey and amount come from the extras Bundle; the other transfer fields come straight
     * from Intent string extras in onCreate.
     */
    private String accountKey;
    private String amount;

    private String paymentId;
    private String iban;
    private String customerName;
    private String tokenOrPin;
    private String destMobileNo;

    /**
     * Maps token serial to display text; it is filled only when tokenOrPin is "1" and a tokenList
     * extra is present.
     */
    private Map<String, String> tokenMap = new HashMap<String, String>();
    private boolean sending = false;
    private boolean finished = false;
    private String lastMessage = "";

    /**
     * Same exactly-one-field rules as the first step, except the token pin length is checked only
     * while its field is visible; with tokens disabled, a password of at least 4 characters is
     * required.
     */
    private boolean validatePinFields() {
        if (AppConfig.isTokenEnabled()) {
            if (tokenPinField.getText().length() == 0 && pinField.getText().length() == 0) {
                MessageDialog msg = new MessageDialog(Transfer_Paya_Step2.this, getString(R.string.error), getString(R.string.fillOneOfPinFields));
                msg.prepare();
                msg.show();

                return false;
            }

            if (tokenPinField.getText().length() != 0 && pinField.getText().length() != 0) {
                MessageDialog msg = new MessageDialog(Transfer_Paya_Step2.this, getString(R.string.error), getString(R.string.fillOnlyOneOfPinFields));
                msg.prepare();
                msg.show();

                return false;
            }

            if (pinField.getText().length() < 4 && pinField.getText().length() != 0) {
                MessageDialog msg = new MessageDialog(Transfer_Paya_Step2.this, getString(R.string.error), getString(R.string.passlenghtfa));
                msg.prepare();
                msg.show();

                return false;
            }

            if (tokenPinField.getVisibility() == View.VISIBLE && tokenPinField.getText().length() < 6 && tokenPinField.getText().length() != 0) {
                MessageDialog msg = new MessageDialog(Transfer_Paya_Step2.this, getString(R.string.error), getString(R.string.tokenPinLengthErr));
                msg.prepare();
                msg.show();

                return false;
            }

        } else if (pinField.getText().length() < 4) {
            MessageDialog msg = new MessageDialog(Transfer_Paya_Step2.this, getString(R.string.error), getString(R.string.passlenghtfa));
            msg.prepare();
            msg.show();

            return false;
        }

        return true;
    }

    private void setupActionBar() {
        ActionBar menubar = (ActionBar) findViewById(R.id.actionBar);
        int[] icn = {R.drawable.message2};
        String[] menu_titles = {getString(R.string.inbox)};
        menubar.setMenu(menu_titles, icn, contentLayout);
        Intent[] intents = {new Intent(this, Inbox_Activity.class)};

        menubar.setHeaderText(getString(R.string.transfer_paya));
        menubar.setIntents(intents);
        menubar.setContext(this);
        menubar.setActivity(this);
        menubar.setBackState(true);

    }

    private void setupHelpIcon() {
        ImageView help = (ImageView) findViewById(R.id.help_icon);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_transfer_paya_step2, rootLayout, false);
                rootLayout.addView(helpView, -1);

                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extras Bundle and the tokenOrPin extra must be present, because both are
        // dereferenced without a null check.
        Intent intent = getIntent();
        Bundle bundleIn = intent.getExtras();
        accountKey = bundleIn.getString("accountKey");
        amount = bundleIn.getString("amount");
        paymentId = intent.getStringExtra("paymentId");
        iban = intent.getStringExtra("iban");
        customerName = intent.getStringExtra("customerName");
        tokenOrPin = intent.getStringExtra("tokenOrPin");
        List<String> tokenList = new ArrayList<String>();
        if (tokenOrPin.equalsIgnoreCase("1")) {
            if (intent.getSerializableExtra("tokenList") != null) {
                tokenList = (List<String>) intent.getSerializableExtra("tokenList");
                // Duplicate serials overwrite each other, leaving one map entry for each serial.
                for (String serial : tokenList) {
                    tokenMap.put(serial, MessageCatalog.getMessage(serial));
                }
            }
        }
        String message = intent.getStringExtra("message");
        destMobileNo = intent.getStringExtra("destMobileNo");

        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_transfer_paya_step2, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();

        pinField = (EditText) findViewById(R.id.editText1);
        tokenPinField = (EditText) findViewById(R.id.editText2);
        tokenSpinner = (Spinner) findViewById(R.id.token_list);
        // The token input and spinner are hidden when tokens are disabled, or in harbor mode when
        // tokenOrPin is "0".
        if (!AppConfig.isTokenEnabled() || ("0".equals(tokenOrPin) && AppConfig.isHarbor())) {
            ((TextView) findViewById(R.id.textView5)).setVisibility(View.GONE);
            tokenPinField.setVisibility(View.GONE);
            tokenSpinner.setVisibility(View.GONE);
        }
        if (AppConfig.isTokenEnabled() && "1".equals(tokenOrPin)) {
            if (AppConfig.isHarbor()) {
                ((TextView) findViewById(R.id.pinTextView)).setVisibility(View.GONE);
                pinField.setVisibility(View.GONE);
            }
            // The spinner lists tokenMap.values() in HashMap iteration order, which need not match
            // the order of tokenList.
            ArrayList<String> tokens = new ArrayList<>(tokenMap.values());
            FontArrayAdapter adapter = new FontArrayAdapter(this, R.layout.spinner_item, tokens);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            tokenSpinner.setAdapter(adapter);
        }
        TextView msgView = (TextView) findViewById(R.id.message);
        msgView.setText(message);

        Button send = (Button) findViewById(R.id.btnSend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePinFields()) {
                    String description;

                    // An empty paymentId is sent as "-", matching the empty-description rule of
                    // the first step.
                    if (paymentId.length() == 0) {
                        description = "-";
                    } else {
                        description = paymentId.toString();
                    }

                    // The IBAN gets the same stripping, digit conversion and two-digit decoding as
                    // in the first step.
                    String ibanNo = PersianText.stripTrailingNote(iban);
                    if (PersianText.isAllArabicIndicDigits(ibanNo)) {
                        ibanNo = PersianText.arabicDigitsToAscii(ibanNo);
                    }

                    String fields[];

                    PaymentRequestBuilder trbuilder = new PaymentRequestBuilder(
                            Transfer_Paya_Step2.this);

                    String ibanNoWithTwoDigitsCHanged = PersianText.decodeTwoDigitCodes(ibanNo);

                    String Pin = pinField.getText().toString();
                    // falls back to the token pin when no password was entered
                    if (Pin.equals("")) {
                        Pin = tokenPinField.getText().toString();
                    }
                    // The reverse lookup matches case-insensitively and takes the first matching
                    // entry. When tokenMap is empty, the spinner is never read and the serial
                    // stays "".
                    String tokenSerial = "";
                    for (Iterator iterator = tokenMap.entrySet().iterator(); iterator.hasNext(); ) {

                        Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();

                        if (entry.getValue().equalsIgnoreCase(tokenSpinner.getSelectedItem().toString())) {

                            tokenSerial = entry.getKey();

                            break;
                        }
                    }

                    // A destination mobile number switches the first field to "tq5" and inserts
                    // the number before the token serial; otherwise the array has seven fields
                    // starting with "tn5".
                    if (null != destMobileNo) {
                        fields = new String[]{"tq5", accountKey, ibanNoWithTwoDigitsCHanged, amount, description, Pin, destMobileNo, tokenSerial};
                    } else {
                        fields = new String[]{"tn5", accountKey, ibanNoWithTwoDigitsCHanged, amount, description, Pin, tokenSerial};
                    }

                    trbuilder.setSilent(true);
                    trbuilder.buildRequest(fields, Transfer_Paya_Step2.this, true);

                    // The stored PAYA transfer is deleted right after the request is handed off,
                    // in the same click.
                    AppDatabase db = new AppDatabase(Transfer_Paya_Step2.this.getApplicationContext());
                    db.deletePayaTransfer();
                    db.close();
                }
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel deletes the stored PAYA transfer before finishing, as the send path does.
                AppDatabase db = new AppDatabase(Transfer_Paya_Step2.this.getApplicationContext());
                db.deletePayaTransfer();
                db.close();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the help overlay is shown removes only the overlay and is not passed to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
