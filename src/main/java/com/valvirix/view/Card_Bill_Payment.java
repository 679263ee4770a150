/*
 * Collects a card number, bill id and payment id for a bill payment, checks them, and passes them
 * to PaymentRequestBuilder. The values can be typed, picked from saved payees, or filled from a
 * scanned barcode. onCreate builds a FrameLayout that holds the step layout, so a help overlay can
 * be stacked over it, and wires every widget. Only at its end does onCreate call setPageId; the
 * click handlers read pageId later, so it is set before any of them can run. The card field
 * regroups itself into dash-separated groups of four while typing. The next button checks the
 * fields in a fixed order, then builds either the payment request or an "int" request when the
 * connection type calls for it.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class Card_Bill_Payment extends BaseActivity {

    private EditText cardInput;
    private EditText billIdInput;
    private EditText paymentIdInput;
    private Button nextButton;
    private Button barcodeButton;

    /**
     * Request tag sent as the first element of the payment data; "sp1" also turns on the card
     * prefix check and the service id label. Null until setPageId runs at the end of onCreate.
     */
    protected String pageId;

    /**
     * Holds stepLayout and, while shown, the help overlay on top of it; helpShown tells onKeyDown
     * whether back should close the overlay instead.
     */
    protected FrameLayout rootLayout;
    protected LinearLayout helpView;
    protected RelativeLayout stepLayout;
    protected boolean helpShown = false;

    private String billId = null;
    private String paymentId = null;
    private String billType = null;
    private String pendingText = null;
    /**
     * Shared by both payee pickers: their row listeners dismiss through this field, which holds
     * the dialog created most recently, the one those rows belong to.
     */
    private AlertDialog payeeDialog;
    /**
     * Set once the text has been grouped as 16 digits, so later insertions are left alone until
     * the text shrinks again.
     */
    private boolean cardFormatted = false; // used against multiple format
    // trial
    private String previousCardText = "";

    /**
     * Subclasses can override this to set another tag; the "pg1" set here means the "sp1" branches
     * do not run.
     */
    protected void setPageId() {
        this.pageId = "pg1";
    }

    /**
     * Each tap inflates a fresh help view and lays it over the whole step inside rootLayout;
     * tapping the overlay removes it again.
     */
    protected void setupHelpButton() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_bill_payment, rootLayout, false);
                rootLayout.addView(helpView, LayoutParams.FILL_PARENT);
                helpView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    /**
     * The action bar gets one inbox menu entry whose title, icon and intent are matched by array
     * index.
     */
    protected void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {
                R.drawable.message2,
        };
        actionBar.setMenu(
                new String[]{getString(R.string.inbox)
                },
                icons,
                this.stepLayout
        );
        actionBar.setIntents(
                new Intent[]{
                        new Intent(this, Inbox_Activity.class),
                }
        );
        actionBar.setHeaderText(getString(R.string.billPayment));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request code 11 matches the one the barcode button passes to startActivityForResult;
        // cancelled scans are ignored.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Bundle extras = intent.getExtras();
            String contents = extras.getString("BARCODE");
            String format = extras.getString("BARCODE_FORMAT");
            String p1, p2;
            // A barcode too short for the substring, a non-digit tail that BigInteger rejects, or
            // a null format all throw and end in the error dialog, leaving both fields unchanged.
            try {
                // With the CODE_128 format and 36 characters, the
                // first 18 are the bill id and the last 18 are the payment id. For any other code,
                // the first 13 are the bill id.
                if (format.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_128.toString()) && contents.length() == 36 ) {
                    p1 = PersianText.extendedDigitsToAscii(contents.substring(0,18));
                    // The BigInteger round trip drops leading zeros from the payment id, e.g. a
                    // remainder of 000000000012345678 becomes 12345678.
                    p2 = PersianText.extendedDigitsToAscii(new BigInteger(contents.substring(18)).toString());
                } else {
                    // For example a 30 character code of another format gives a 13 digit bill id
                    // and a 17 character remainder as payment id before zero stripping.
                    p1 = PersianText.extendedDigitsToAscii(contents.substring(0,13));
                    p2 = PersianText.extendedDigitsToAscii(new BigInteger(contents.substring(13)).toString());
                }
                billIdInput.setText(p1);
                paymentIdInput.setText(p2);
            } catch (Exception ex){
                MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                        getString(R.string.error),
                        getString(R.string.fill_all_fields));
                msg.prepare();
                msg.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the JVM default locale is set here; onResume also pushes it into the resource
        // configuration.
        String lang_i = NetworkUtils.getLanguage(Card_Bill_Payment.this);
        Locale l1 = new Locale(lang_i);
        Locale.setDefault(l1);

        // A FrameLayout root lets the help overlay be added above the step layout without changing
        // that layout.
        this.rootLayout = new FrameLayout(this);
        this.stepLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_bill_payment_step1, rootLayout, false);
        this.rootLayout.addView(stepLayout, LayoutParams.FILL_PARENT);
        setContentView(this.rootLayout);

        // The action bar and help icon are looked up in the content view, so setContentView must
        // already have run.
        this.setupActionBar();
        this.setupHelpButton();

        barcodeButton = (Button) findViewById(R.id.barcodeBtn);
        cardInput = (EditText) findViewById(R.id.cardEditText);

        cardInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Returning on empty text also keeps the last-character lookup below from throwing
                // on an empty string.
                if (cardInput.getText().length() == 0)
                    return;
                String str = cardInput.getText().toString();
                boolean isDel = false;
                // When the text shrinks below 16 characters, or nothing was inserted (a
                // backspace), formatting is suppressed for this change so that a dash can be
                // deleted. Otherwise only cardFormatted is cleared, so the text can be regrouped.
                if (str.length() < previousCardText.length()) {
                    if (str.length() < 16 || count == 0) {
                        // E.g. a backspace on "1234-" leaves "1234"; without this flag the dash
                        // would be added straight back.
                        isDel = true;
                    }
                    cardFormatted = false;
                }
                // Updated before the setText below re-enters this method, so the nested call
                // compares against the text just seen.
                previousCardText = str;
                // When the last grouped character is a digit, the formatted text ends with a dash,
                // so the nested call made by setText skips formatting here.
                if (!str.substring(str.length() - 1).equals("-")
                        && !cardFormatted && !isDel) {
                    String card = str.replace("-", "");
                    int count_digit = 0;
                    StringBuffer temp = new StringBuffer();
                    // Regrouping happens only when the digit count is a multiple of four, e.g.
                    // typing the fourth digit turns "1234" into "1234-", and the sixteenth gives
                    // "1234-5678-9012-3456-" and sets cardFormatted.
                    if (card.length() % 4 == 0) {
                        for (int i = 0; i < card.length(); i++) {
                            count_digit++;
                            temp.append(card.substring(i, i + 1));
                            // A dash follows every fourth character only if that character is a
                            // digit.
                            if (count_digit % 4 == 0
                                    && PersianText.isAllDigits(card.substring(i, i + 1))) {
                                temp.append("-");
                            }
                        }
                        if (count_digit == 16) {
                            cardFormatted = true;
                        } else {
                            cardFormatted = false;
                        }
                        // setText fires this watcher again; the caret is then moved to the end so
                        // typing continues after the new dash.
                        cardInput.setText(temp.toString());
                        cardInput.setSelection(cardInput.getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button selectPayeeBtn = (Button) findViewById(R.id.selectPayee);

        selectPayeeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Card_Bill_Payment.this);

                LayoutInflater inflater = LayoutInflater.from(Card_Bill_Payment.this);
                final ScrollView child = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(child);

                // Saved payees of type CARD; an empty list shows a single notice row whose click
                // does nothing.
                ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
                if (payees.size() == 0) {
                    View payeeChild = inflater
                            .inflate(
                                    R.layout.component_chooser_dialog_child_payees,
                                    null);
                    TextView text = (TextView) payeeChild
                            .findViewById(R.id.text);
                    text.setText(R.string.no_card_payee);

                    text.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                        }
                    });
                    // The chooser layout is a ScrollView whose first child is the LinearLayout
                    // that rows are appended to.
                    LinearLayout ll = (LinearLayout) child.getChildAt(0);
                    ll.addView(payeeChild);
                }
                else {
                    View payeeChild = inflater.inflate(
                            R.layout.component_chooser_dialog_child_payees,
                            null);
                    TextView text = (TextView) payeeChild
                            .findViewById(R.id.text);
                    text.setText(R.string.choose_payee);
                    text.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                        }
                    });
                    LinearLayout ll0 = (LinearLayout) child.getChildAt(0);
                    ll0.addView(payeeChild);

                    for (int i = 0; i < payees.size(); i++) {
                        View payeeChild2 = inflater.inflate(
                                R.layout.component_chooser_dialog_child, null);
                        TextView text2 = (TextView) payeeChild2
                                .findViewById(R.id.text);
                        // payeeName holds the payee number, and only that number goes into the
                        // field even though the row shows number and name; the card watcher then
                        // formats it.
                        final String payeeName = payees.get(i).getNumber();
                        text2.setText(payees.get(i).getNumber() + " "
                                + payees.get(i).getName());
                        text2.setOnClickListener(new OnClickListener() {
                            public void onClick(View v2) {
                                cardInput.setText(payeeName);
                                payeeDialog.dismiss();
                            }
                        });
                        LinearLayout ll = (LinearLayout) child.getChildAt(0);
                        ll.addView(payeeChild2);

                    }
                }
                // The dialog is stored before it is shown, so the row listeners above can dismiss
                // it.
                payeeDialog = builder.create();
                payeeDialog.show();

            }

        });

        paymentIdInput = (EditText) findViewById(R.id.editTextBillPayment);

        billIdInput = (EditText) findViewById(R.id.billEditText);

        Button selectPayeeBtn2 = (Button) findViewById(R.id.selectPayee2);
        // When AppConfig.isHarbor() is false the bill payee button is hidden and the bill id field
        // widened to fill its row; the button's listener is still attached.
        if(!(AppConfig.isHarbor())) {
            selectPayeeBtn2.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = billIdInput.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            billIdInput.setLayoutParams(params);
        }
        selectPayeeBtn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Card_Bill_Payment.this);

                LayoutInflater inflater = LayoutInflater.from(Card_Bill_Payment.this);
                final ScrollView child = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                builder.setView(child);

                // Same picker as for cards, but listing GHABZ payees, and the chosen number goes
                // into the bill id field.
                ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.GHABZ, "payeeName", 0);
                if (payees.size() == 0) {
                    View payeeChild = inflater
                            .inflate(
                                    R.layout.component_chooser_dialog_child_payees,
                                    null);
                    TextView text = (TextView) payeeChild
                            .findViewById(R.id.text);
                    text.setText(R.string.no_ghabz_payee);
                    text.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                        }
                    });
                    LinearLayout ll = (LinearLayout) child.getChildAt(0);
                    ll.addView(payeeChild);
                }
                else {
                    View payeeChild = inflater.inflate(
                            R.layout.component_chooser_dialog_child_payees,
                            null);
                    TextView text = (TextView) payeeChild
                            .findViewById(R.id.text);
                    text.setText(R.string.choose_payee);
                    text.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                        }
                    });
                    LinearLayout ll0 = (LinearLayout) child.getChildAt(0);
                    ll0.addView(payeeChild);

                    for (int i = 0; i < payees.size(); i++) {
                        View payeeChild2 = inflater.inflate(
                                R.layout.component_chooser_dialog_child, null);
                        TextView text2 = (TextView) payeeChild2
                                .findViewById(R.id.text);
                        final String payeeName = payees.get(i).getNumber();
                        text2.setText(payees.get(i).getNumber() + " "
                                + payees.get(i).getName());
                        text2.setOnClickListener(new OnClickListener() {
                            public void onClick(View v2) {
                                billIdInput.setText(payeeName);
                                payeeDialog.dismiss();
                            }
                        });
                        LinearLayout ll = (LinearLayout) child.getChildAt(0);
                        ll.addView(payeeChild2);

                    }
                }
                payeeDialog = builder.create();
                payeeDialog.show();

            }

        });

        this.nextButton = (Button) findViewById(R.id.next);

        barcodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Card_Bill_Payment.this,
                        CaptureActivity.class);
                // The scan result returns through onActivityResult under request code 11.
                startActivityForResult(intent, 11);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The bill id loses its dashes and both ids are normalized to ASCII digits before
                // checking; the card number is read separately below.
                billId = billIdInput.getText().toString();
                billId = billId.replace("-", "");

                // normalize digits to ASCII
                billId = PersianText.extendedDigitsToAscii(billId);
                paymentId = PersianText.extendedDigitsToAscii(paymentIdInput
                        .getText().toString());

                // This check uses the raw field lengths and fires only when both ids are empty; a
                // single empty id falls through to the length checks.
                if (billIdInput.getText().length() == 0 && paymentIdInput.getText().length() == 0) {
                    MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    msg.prepare();
                    msg.show();
                    return;
                } else {
                    // Bill id must be 6 to 18 ASCII digits after normalization.
                    if (!PersianText.isAllDigits(billId) || billId.length() < 6 || billId.length() > 18) {
                        MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                getString(R.string.error),
                                getString(R.string.bill_id_must_be_between_6_and_18_digit));
                        msg.prepare();
                        msg.show();
                        return;
                    }

                    // Payment id length must be 6 to 18 characters.
                    if (paymentId.length() < 6 || paymentId.length() > 18) {
                        MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                getString(R.string.error),
                                getString(R.string.payment_id_must_be_between_6_and_18_digit));
                        msg.prepare();
                        msg.show();
                        return;
                    }
                    if (cardInput.getText().length() == 0) {
                        MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                getString(R.string.error),
                                getString(R.string.fill_all_fields));
                        msg.prepare();
                        msg.show();
                        return;
                    }
                    // Dashes from the watcher's grouping, the trailing one included, are removed
                    // before the 16 digit check; "1234-5678-9012-3456-" becomes 1234567890123456.
                    String cardNo = cardInput.getText().toString();
                    cardNo = cardNo.replace("-", "");

                    if (!PersianText.isAllDigits(cardNo) || cardNo.length() != 16) {
                        MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                getString(R.string.error),
                                getString(R.string.card_number_must_be_16_chars));
                        msg.prepare();
                        msg.show();
                        return;
                    }

                    // Only on the "sp1" page must the first six digits pass
                    // AppConfig.matchesCardPrefix.
                    if (pageId.equalsIgnoreCase("sp1")) {
                        if (!AppConfig.matchesCardPrefix(cardNo.substring(0, 6))) {
                            MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                    getString(R.string.error),
                                    getString(R.string.card_does_not_belong_to_this_bank));
                            msg.prepare();
                            msg.show();
                            return;
                        }
                    }

                    int type = NetworkUtils.getConnectionType(getBaseContext());
                    // On connection type 1 other banks' cards need a change of connection
                    if ((AppConfig.isHarbor() || AppConfig.isTHarbor()) && type == 1
                            && !AppConfig.matchesCardPrefix(cardNo.substring(0, 6))) {
                        // The dialog asks for a connection change; confirming sends a non-silent
                        // request whose only data is "int", and the card payment is not sent on
                        // this path.
                        MessageDialog msg = new MessageDialog(Card_Bill_Payment.this,
                                getString(R.string.changeConnectionType),
                                getString(R.string.forThisServiceConnectionShouldSetToGprs));
                        msg.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // GOTO INT
                                PaymentRequestBuilder builder_int = new PaymentRequestBuilder(Card_Bill_Payment.this);
                                String[] data = new String[]{"int"};
                                builder_int.setSilent(false);
                                builder_int.buildRequest(data, Card_Bill_Payment.this, true);
                            }
                        });
                        msg.show();
                        return;
                    } else {
                        // Otherwise the request carries pageId, the digits-only card number, bill
                        // id and payment id in that order, and is built silently.
                        PaymentRequestBuilder builder = new PaymentRequestBuilder(Card_Bill_Payment.this);
                        String[] data = new String[]{pageId, cardNo, billId, paymentId};
                        builder.setSilent(true);
                        builder.buildRequest(data, Card_Bill_Payment.this, true);
                    }
                }
            }
        });

        this.setPageId();
        // Runs after setPageId, so an "sp1" subclass relabels the bill id field as a service id.
        if (pageId.equalsIgnoreCase("sp1")) {
            TextView billIdLagel = (TextView) stepLayout.findViewById(R.id.billIdentityLabelId);
            billIdLagel.setText(this.getString(R.string.service_id));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open help overlay and is not passed on, so the activity stays;
        // otherwise the default key handling runs.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && this.helpShown) {
            this.rootLayout.removeView(this.helpView);
            this.helpShown = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved language is read again on every resume and applied both as the default locale
        // and to the resource configuration, so strings loaded afterwards use it.
        String lang_i = NetworkUtils.getLanguage(this);

        Locale l1 = new Locale(lang_i);
        Locale.setDefault(l1);

        String currentLanguage = l1.getLanguage();
        Configuration config = new Configuration();
        config.locale = l1;
        getResources()
                .updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
