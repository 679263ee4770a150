/*
 * Collects a PIN or token password for a facility installment payment whose details arrive in the
 * starting intent, then sends the payment request. onCreate copies the extras into fields and,
 * when a token list is supplied, builds a map from token keys to display labels. It shows or hides
 * the PIN and token widgets according to configuration and the tokenOrPin flag. The send handler
 * validates the input, turns the selected spinner label back into its key and passes an ordered
 * array to PaymentRequestBuilder. Both send and cancel delete the stored facility-installment
 * record.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Facility_Installment_Step2 extends BaseActivity {

    private ActionBar actionBar;
    private FrameLayout rootLayout;
    /**
     * Content inflated into rootLayout. It is also handed to the action bar menu, and the help
     * overlay is stacked above it.
     */
    private RelativeLayout contentLayout;
    private LinearLayout helpLayout;

    ///////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The extras bundle, amount, iban and tokenOrPin are read without null checks, so the
        // caller must supply them. amount and iban are later used by length in the send handler.
        accountKey = b.getString("accountKey");
        amount = b.getString("amount");
        paymentId = intent.getStringExtra("paymentId");
        iban = intent.getStringExtra("iban");
        customerName = intent.getStringExtra("customerName");

        tokenOrPin = intent.getStringExtra("tokenOrPin");

        List<String> tokens = new ArrayList<String>();
        // Token labels are only loaded when tokenOrPin is "1" and a list was passed. Each key maps
        // to its MessageCatalog text, and a repeated key keeps a single entry.
        if (tokenOrPin.equalsIgnoreCase("1") && intent.getSerializableExtra("tokenList") != null) {
            tokens = (List<String>) intent.getSerializableExtra("tokenList");
            for (String s : tokens) {
                tokenMap.put(s, MessageCatalog.getMessage(s));
            }
        }

        final String message = intent.getStringExtra("message");

        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_facility_installment_step2, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        actionBar = (ActionBar) findViewById(R.id.actionBar);
        int resIds[] = {R.drawable.message2};
        String title[] = {getString(R.string.inbox)};
        actionBar.setMenu(title, resIds, contentLayout);
        Intent intents[] = {new Intent(this, Inbox_Activity.class)};
        actionBar.setIntents(intents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.facility_installment));
        setupHelpButton();

        final EditText pin = (EditText) findViewById(R.id.PIN);
        final EditText token = (EditText) findViewById(R.id.tokenEditText);
        tokenSpinner = (Spinner) findViewById(R.id.token_list);
        // By Java precedence this reads !tokensEnabled || (tokenOrPin is "0" && Harbor). The token
        // widgets are hidden when tokens are off, or on Harbor when tokenOrPin is "0".
        if (!AppConfig.isTokenEnabled() || tokenOrPin.equals("0") && AppConfig.isHarbor()) {
            TextView textBox = (TextView) findViewById(R.id.tokenTextView);
            textBox.setVisibility(View.GONE);
            token.setVisibility(View.GONE);
            tokenSpinner.setVisibility(View.GONE);

        }
        // On Harbor with tokens on and tokenOrPin "1", the PIN widgets are hidden. The spinner
        // lists the labels in the HashMap's iteration order, which is not sorted.
        if (AppConfig.isTokenEnabled() && tokenOrPin.equals("1") && AppConfig.isHarbor()) {
            TextView textBox = (TextView) findViewById(R.id.pinTextView);
            textBox.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);

            ArrayList<String> sortedValues = new ArrayList<String>(tokenMap.values());
            FontArrayAdapter adapter = new FontArrayAdapter(this, R.layout.spinner_item,
                    sortedValues);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            tokenSpinner.setAdapter(adapter);
        }

        ((TextView) findViewById(R.id.message)).setText(message);
        ((Button) findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amountSent = "";
                if (amount.length() != 0) {
                    amountSent = amount.toString().replace(",", "");
                }
                // The handler proceeds if any one of iban, amount or PIN is non-empty. Only when
                // all three are empty does it show the fill-all-fields error.
                if (iban.length() != 0 || amountSent.length() != 0 || pin.getText().length() != 0) {
                    // With tokens enabled, exactly one of token and PIN must be filled. A PIN
                    // needs at least four characters and a visible token at least six, so a
                    // five-character token alone is rejected.
                    if (AppConfig.isTokenEnabled()) {
                        if (token.getText().length() == 0
                                && pin.getText().length() == 0) {

                            MessageDialog alert = new MessageDialog(
                                    Facility_Installment_Step2.this,
                                    getString(R.string.error),
                                    getString(R.string.fillOneOfPinFields));
                            alert.prepare();
                            alert.show();
                            return;
                        }

                        if (token.getText().length() != 0 && pin.getText().length() != 0) {

                            MessageDialog alert = new MessageDialog(
                                    Facility_Installment_Step2.this,
                                    getString(R.string.error),
                                    getString(R.string.fillOnlyOneOfPinFields));
                            alert.prepare();
                            alert.show();
                            return;
                        }

                        if (pin.getText().length() < 4
                                && pin.getText().length() != 0) {
                            MessageDialog alert = new MessageDialog(
                                    Facility_Installment_Step2.this,
                                    getString(R.string.error),
                                    getString(R.string.passlenghtfa));
                            alert.prepare();
                            alert.show();
                            return;
                        }

                        if (token.getVisibility() == View.VISIBLE
                                && token.getText().length() < 6
                                && token.getText().length() != 0) {

                            MessageDialog alert = new MessageDialog(
                                    Facility_Installment_Step2.this,
                                    getString(R.string.error),
                                    getString(R.string.tokenPinLengthErr));
                            alert.prepare();
                            alert.show();
                            return;
                        }
                    } else {
                        // Without tokens only the PIN is checked, and it needs at least four
                        // characters.
                        if (pin.getText().length() < 4) {
                            MessageDialog alert = new MessageDialog(Facility_Installment_Step2.this, getString(R.string.error), getString(R.string.passlenghtfa));
                            alert.prepare();
                            alert.show();
                            return;
                        }
                    }

                    PaymentRequestBuilder builder = new PaymentRequestBuilder(
                            Facility_Installment_Step2.this);
                    String password = pin.getText().toString();
                    // The PIN is used when present; otherwise the token text is sent as the
                    // password.
                    if (password.equals(""))
                        password = token.getText().toString();

                    // Find the token key whose label is selected in the spinner
                    Set<Map.Entry<String, String>> c = tokenMap.entrySet();
                    String key = "";
                    // The first entry whose label matches the selection, ignoring case, wins. If
                    // nothing is selected or no label matches, key stays empty and an empty string
                    // is sent.
                    for (Map.Entry<String, String> e : c) {
                        String value = e.getValue();
                        if (tokenSpinner.getSelectedItem() != null && value.equalsIgnoreCase(tokenSpinner.getSelectedItem()
                                .toString())) {
                            key = e.getKey();
                            break;
                        }
                    }

                    // Parameter order: request code, account key, iban after stripTrailingNote and
                    // decodeTwoDigitCodes, comma-free amount, payment id, password, token key.
                    final String[] params = new String[]{"lon", accountKey,
                            PersianText.decodeTwoDigitCodes(PersianText.stripTrailingNote(iban)), amountSent, paymentId, password,
                            key};

                    // The facility-installment record is deleted right after buildRequest returns,
                    // and the activity stays open. Cancel deletes the record too and then
                    // finishes.
                    builder.setSilent(true);
                    builder.buildRequest(params,
                            Facility_Installment_Step2.this, true);
                    AppDatabase db = new AppDatabase(getApplicationContext());
                    db.deleteFacilityInstallment();
                    db.close();
                } else {
                    MessageDialog alert = new MessageDialog(
                            Facility_Installment_Step2.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    alert.prepare();
                    alert.show();
                    return;
                }
            }
        });
        ((Button) findViewById(R.id.btn_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase db = new AppDatabase(getApplicationContext());
                        db.deleteFacilityInstallment();
                        db.close();
                        finish();
                    }
                });
    }

    /**
     * While the help overlay is shown, back only removes it and is not passed to super.onKeyDown.
     * Otherwise the key is handled normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpLayout);
            helpShown = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Each tap on the help icon adds a freshly inflated overlay above the content. A tap on the
     * overlay removes it and clears helpShown.
     */
    private void setupHelpButton() {
        final ImageView helpButton = (ImageView) findViewById(R.id.help_icon);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpLayout = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_installment, rootLayout, false);
                rootLayout.addView(helpLayout, -1);
                helpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.removeView(helpLayout);
                        helpShown = false;
                    }
                });
            }
        });
    }

    //////////////////////////////////////////////////////////////////
    private String accountKey;
    private String amount;
    private String paymentId;
    private String iban;
    private String customerName;
    private String tokenOrPin;
    /**
     * True while a help overlay is attached; onKeyDown checks it before handling back.
     */
    private boolean helpShown = false;
    private Spinner tokenSpinner;
    private boolean tokenInputEnabled = false;
    private String unusedText = "";
    /**
     * Token key to display label, filled in onCreate. The send handler searches it by label to
     * recover the key for the request.
     */
    private Map<String, String> tokenMap = new HashMap<String, String>();
}
