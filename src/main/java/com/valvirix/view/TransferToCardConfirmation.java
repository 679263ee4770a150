/*
 * Confirmation step of a card transfer. It reads the transfer details from the Intent, sets up the
 * settle-id field and the PIN inputs from AppConfig flags, and on confirm builds and sends the
 * request through PaymentRequestBuilder. The account PIN, the token PIN and a token spinner are
 * shown or hidden by the same AppConfig flags and showToken value that validateInputs checks. On
 * confirm the handler validates, normalizes the settle id, picks the PIN, calls
 * buildRequestParams, sends the request, and deletes the saved transfer that serviceCode selects.
 * serviceCode starts as the Intent value and is overwritten by buildRequestParams on each confirm.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferToCardConfirmation extends BaseActivity {

    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private boolean helpShown = false;

    /**
     * Both PIN fields are bound only when the Intent carries extras; the confirm handler prefers
     * the account PIN and falls back to the token PIN.
     */
    private EditText accountPinField;
    private EditText tokenPinField;
    private EditText settleIdField;
    private TextView settleIdentityLabel;

    protected String destinationAccountNo;
    protected String destinationCardNo;
    protected String amount;
    protected String accountKey;
    private String title;
    protected String destMobileNo;
    protected String identityPayment;
    protected String settleId;
    protected String pinValue;
    protected String serviceCode;
    protected String[] requestParams;
    /**
     * Connection type from NetworkUtils, read once in onCreate; the value 2 together with
     * AppConfig.biometricEnabled makes the settle-id field free text and turns on its transcoding
     * at confirm.
     */
    private int paymentMode;
    /**
     * Raw showToken extra; "1" loads the token list and, on a harbor setup, leaves only the token
     * controls visible.
     */
    protected String showToken;
    protected Spinner tokenSpinner;

    /**
     * Maps each token code from the Intent to its MessageCatalog display text; the spinner shows
     * the values, and buildRequestParams maps the selection back to its key.
     */
    protected Map<String, String> tokenMap = new HashMap<>();

    /**
     * Which rules apply depends on AppConfig.isTokenEnabled, AppConfig.isHarbor and showToken, and
     * the first failed rule shows its dialog and returns false. On harbor, a showToken of "1"
     * requires a token PIN of at least 6 characters; otherwise an account PIN of at least 4 is
     * required. With tokens enabled but not harbor, exactly one PIN must be filled, an account PIN
     * needing 4 characters and a token PIN 6. With tokens disabled, only the account PIN is
     * checked, with a minimum of 4.
     */
    private boolean validateInputs() {
        if (AppConfig.isTokenEnabled()) {
            if (AppConfig.isHarbor()) {
                if ("1".equals(showToken)) {
                    if (tokenPinField.getText().length() < 6) {
                        MessageDialog dialog = new MessageDialog(
                                TransferToCardConfirmation.this,
                                getString(R.string.error),
                                getString(R.string.tokenPinLengthErr));
                        dialog.prepare();
                        dialog.show();
                        return false;
                    }
                } else {
                    if (accountPinField.getText().length() < 4) {
                        MessageDialog dialog = new MessageDialog(
                                TransferToCardConfirmation.this,
                                getString(R.string.error),
                                getString(R.string.passlenghtfa));
                        dialog.prepare();
                        dialog.show();
                        return false;
                    }
                }
            } else {
                // Both fields are visible in this mode, so leaving both empty or filling both is
                // rejected before any length is checked. For example, account "12" with an empty
                // token passes these two checks and then fails the 4-character check.
                if (tokenPinField.getText().length() == 0 && accountPinField.getText().length() == 0) {
                    MessageDialog dialog = new MessageDialog(
                            TransferToCardConfirmation.this,
                            getString(R.string.error),
                            getString(R.string.fillOneOfPinFields));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }

                if (tokenPinField.getText().length() != 0 && accountPinField.getText().length() != 0) {
                    MessageDialog dialog = new MessageDialog(
                            TransferToCardConfirmation.this,
                            getString(R.string.error),
                            getString(R.string.fillOnlyOneOfPinFields));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }

                // The non-zero test applies each length check only to the field that was filled.
                if (accountPinField.getText().length() < 4 && accountPinField.getText().length() != 0) {
                    MessageDialog dialog = new MessageDialog(
                            TransferToCardConfirmation.this,
                            getString(R.string.error),
                            getString(R.string.passlenghtfa));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }

                if (tokenPinField.getText().length() < 6 && tokenPinField.getText().length() != 0) {
                    MessageDialog dialog = new MessageDialog(
                            TransferToCardConfirmation.this,
                            getString(R.string.error),
                            getString(R.string.tokenPinLengthErr));
                    dialog.prepare();
                    dialog.show();
                    return false;
                }
            }
        } else {
            if (accountPinField.getText().length() < 4) {
                MessageDialog dialog = new MessageDialog(
                        TransferToCardConfirmation.this,
                        getString(R.string.error),
                        getString(R.string.passlenghtfa));
                dialog.prepare();
                dialog.show();
                return false;
            }
        }

        return true;
    }

    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setHeaderText(title);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_fund_transfer_second_step, rootLayout, false);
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

    /**
     * Scans tokenMap for the code whose display text matches the spinner's current item, ignoring
     * case; with nothing selected or no match, the code is an empty string. It then sets
     * serviceCode and requestParams. With a destination mobile number the code is "cq2" and the
     * array has nine entries, the number placed before the token; otherwise the code is "ct2" with
     * eight entries. pinValue and settleId must already be set, which the confirm handler does
     * before calling this.
     */
    protected void buildRequestParams() {
        String selectedToken = "";

        for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (tokenSpinner.getSelectedItem() != null && value.equalsIgnoreCase(tokenSpinner.getSelectedItem().toString())) {
                selectedToken = key;
                break;
            }
        }

        if (destMobileNo != null) {
            serviceCode = "cq2";
            requestParams = new String[]{
                    serviceCode,
                    pinValue,
                    accountKey,
                    destinationAccountNo,
                    destinationCardNo,
                    amount,
                    settleId,
                    destMobileNo,
                    selectedToken
            };
        } else {
            serviceCode = "ct2";
            requestParams = new String[]{
                    serviceCode,
                    pinValue,
                    accountKey,
                    destinationAccountNo,
                    destinationCardNo,
                    amount,
                    settleId,
                    selectedToken
            };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.activity_fund_transfer_confirmation, rootLayout, false);

        rootLayout.addView(mainLayout, -1);
        setContentView(rootLayout);

        // This is read before the extras because the settle-id setup below depends on it.
        paymentMode = NetworkUtils.getConnectionType(TransferToCardConfirmation.this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // All form setup and both button listeners are inside this check, so without extras the
        // buttons get no handlers.
        if (extras != null) {
            destinationAccountNo = intent.getStringExtra("destinationAccountNo");
            showToken = intent.getStringExtra("showToken");

            List<String> tokenList = new ArrayList<String>();

            // Only a showToken of "1", in any case, fills tokenMap; any other value leaves it
            // empty.
            if (showToken.equalsIgnoreCase("1")) {
                if (intent.getSerializableExtra("tokenList") != null) {
                    tokenList = (List<String>) intent.getSerializableExtra("tokenList");

                    for (String token : tokenList) {
                        tokenMap.put(token, MessageCatalog.getMessage(token));
                    }
                }
            }

            destinationCardNo = intent.getStringExtra("destinationCardNo");
            amount = intent.getStringExtra("amount");
            accountKey = intent.getStringExtra("accountKey");
            title = intent.getStringExtra("title");
            destMobileNo = intent.getStringExtra("destMobileNo");
            identityPayment = intent.getStringExtra("identityPayment");
            String message = intent.getStringExtra("message");

            settleIdField = (EditText) findViewById(R.id.SettleId);
            settleIdentityLabel = (TextView) this.findViewById(R.id.toCardSettleIdentityLabel);

            boolean mobile = destMobileNo != null;

            // The free-text branch applies only to transfers without a mobile number; other cases
            // get numeric or default formatting, depending on AppConfig.isNumericSettleId.
            if (AppConfig.biometricEnabled && (paymentMode == 2) && !mobile) {
                settleIdField.setInputType(InputType.TYPE_CLASS_TEXT);
                settleIdField.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT_EN_FA_LETTER_SYMBOLE, settleIdField));
                settleIdentityLabel.setText(getString(R.string.settleIdentity_description));
            } else {
                if (AppConfig.isNumericSettleId()) {
                    settleIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    settleIdField.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, settleIdField));
                } else {
                    settleIdField.addTextChangedListener(new InputFormatWatcher(settleIdField));
                }
            }

            // A "-" is treated as no value, matching the "-" the confirm handler sends for an
            // empty field; any other value is shown after control characters are removed.
            if (identityPayment != null && !identityPayment.equals("-")) {
                identityPayment = PersianText.removeControlChars(identityPayment);
                settleIdField.setText(identityPayment);
            }

            accountPinField = (EditText) findViewById(R.id.account_password);
            tokenPinField = (EditText) findViewById(R.id.editText);
            tokenSpinner = (Spinner) findViewById(R.id.token_list);

            // The token controls are hidden when tokens are off, or on a harbor setup whose
            // showToken is "0".
            if (!AppConfig.isTokenEnabled() || ("0".equals(showToken) && AppConfig.isHarbor())) {
                TextView tokenPinLabel = (TextView) findViewById(R.id.textView);
                tokenPinLabel.setVisibility(View.GONE);
                tokenPinField.setVisibility(View.GONE);
                tokenSpinner.setVisibility(View.GONE);
            }

            // The spinner lists tokenMap's values in HashMap iteration order, not in the order of
            // the Intent's tokenList.
            if (AppConfig.isTokenEnabled() && "1".equals(showToken) && AppConfig.isHarbor()) {
                TextView accountPinLabel = (TextView) findViewById(R.id.textViewAccountPin);
                accountPinLabel.setVisibility(View.GONE);
                accountPinField.setVisibility(View.GONE);

                ArrayList<String> tokenDisplayList = new ArrayList<String>(tokenMap.values());
                FontArrayAdapter tokenAdapter = new FontArrayAdapter(
                        TransferToCardConfirmation.this,
                        R.layout.spinner_item,
                        tokenDisplayList);
                tokenAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                tokenSpinner.setAdapter(tokenAdapter);
            }

            TextView messageLabel = (TextView) findViewById(R.id.message);

            Button cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDatabase db = new AppDatabase(getApplicationContext());

                    // serviceCode is read at click time: it is the Intent value set at the end of
                    // onCreate, or cq2/ct2 if confirm has already run buildRequestParams. "tn2"
                    // deletes the saved other-account transfer and "ct2" the saved card transfer;
                    // any other code deletes nothing.
                    if (TransferToCardConfirmation.this.serviceCode.equals("tn2")) {
                        db.deleteTransferOther();
                    } else if (TransferToCardConfirmation.this.serviceCode.equals("ct2")) {
                        db.deleteTransferCard();
                    }

                    db.close();
                    finish();
                }
            });

            Button confirmButton = (Button) findViewById(R.id.btn_ok);
            messageLabel.setText(message);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateInputs()) {
                        settleId = "-";
                        if (settleIdField.getText().length() > 0) {
                            settleId = settleIdField.getText().toString();
                        }

                        try {
                            // With biometrics on and paymentMode 2, the trimmed settle id is UTF-8
                            // encoded through PersianText.transcodeBytes, including the "-"
                            // placeholder. If encoding throws, the plain value is kept.
                            if (paymentMode == 2 && AppConfig.biometricEnabled) {
                                settleId = PersianText.transcodeBytes(settleId.trim().getBytes("utf8"));
                            }
                        } catch (Exception e) {
                        }

                        // The account PIN wins when both PINs are filled; outside harbor mode
                        // validateInputs rejects that case.
                        pinValue = accountPinField.getText().toString();

                        if (pinValue.length() == 0) {
                            pinValue = tokenPinField.getText().toString();
                        }

                        // buildRequestParams reads pinValue and settleId, so both must be set
                        // before this call.
                        TransferToCardConfirmation.this.buildRequestParams();

                        PaymentRequestBuilder request = new PaymentRequestBuilder(TransferToCardConfirmation.this);
                        request.setSilent(true);
                        request.buildRequest(requestParams, TransferToCardConfirmation.this, true);

                        AppDatabase db = new AppDatabase(getApplicationContext());

                        // buildRequestParams has just set serviceCode to cq2 or ct2, so here the
                        // card transfer is deleted for ct2 and nothing is deleted for cq2.
                        if (TransferToCardConfirmation.this.serviceCode.equals("tn2")) {
                            db.deleteTransferOther();
                        } else if (TransferToCardConfirmation.this.serviceCode.equals("ct2")) {
                            db.deleteTransferCard();
                        }

                        db.close();
                    }
                }
            });
        }

        // setupActionBar uses title, which is read from the extras above, so it must run after
        // that block.
        setupActionBar();
        setupHelpIcon();

        // The listeners read serviceCode only when clicked, so setting it after they are attached
        // is in time for the first click.
        serviceCode = intent.getStringExtra("serviceCode");

        // Hiding the field does not clear it, so a prefilled identity payment is still sent on
        // confirm.
        if (AppConfig.isSettleIdHidden()) {
            settleIdentityLabel.setVisibility(View.GONE);
            settleIdField.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removes an open help overlay and skips super, so this back press does not close the
            // activity.
            if (helpShown) {
                rootLayout.removeView(helpView);
                helpShown = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
