/*
 * Collects a PAYA transfer: a source account chosen from the stored bank accounts, a destination
 * IBAN typed in or picked from saved payees, an amount, a description and, depending on AppConfig,
 * a password or a token pin. Two TextWatchers regroup the amount with commas and the IBAN with
 * dashes as the user types, and they share the formatting and previousText fields. On send,
 * validate runs the same AppConfig branches that onCreate used to hide or show the pin fields. The
 * inputs are then normalized and packed into a String array whose first element is a service code,
 * and that array is handed to PaymentRequestBuilder.buildRequest.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.data.AccountUtils;
import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Transfer_Paya extends BaseActivity {

    /**
     * The inflated form layout, added as the first child of rootLayout; it is also passed to the
     * action bar's setMenu.
     */
    private RelativeLayout contentLayout;

    /**
     * The FrameLayout set as the content view, so that the help overlay can be stacked above
     * contentLayout in the same container.
     */
    private FrameLayout rootLayout;

    /**
     * Holds the account number strings built in onCreate; its selected text is read both by
     * validate and by the send handler.
     */
    Spinner accountSpinner;
    private EditText ibanField;
    private EditText amountField;
    private EditText descriptionField;
    private EditText passwordField;
    private EditText tokenPinField;

    private LinearLayout helpView;

    /**
     * True while the help overlay is attached; onKeyDown checks it so that back removes the
     * overlay first.
     */
    private boolean helpShown = false;
    private boolean busy = false;
    /**
     * When true, both watchers skip regrouping until the text gets shorter; it is set once 15
     * amount digits or 24 IBAN digits have been grouped.
     */
    private boolean formatting = false;
    /**
     * The last text seen by whichever of the two watchers ran last; a shorter new text is treated
     * as a deletion.
     */
    private String previousText = "";

    /**
     * The payee chooser dialog, kept in a field so that a payee row's click listener can dismiss
     * it.
     */
    private AlertDialog dialog;

    /**
     * Used as the first request field only when AppConfig.isPendingEnabled() is true.
     */
    public String getTokenServiceCode() {
        return "tn6";
    }

    /**
     * Used as the first request field in every mode where a pin is sent.
     */
    public String getPinServiceCode() {
        return "tn5";
    }

    /**
     * Shows one MessageDialog for the first rule that fails and returns false, or returns true
     * when all rules pass; the send handler calls it only after confirming that the spinner has a
     * selection.
     */
    private boolean validate() {

        // The same stripping and digit conversion is repeated in the send handler, so the IBAN
        // checked here is the one that gets sent.
        String shebaTxt = PersianText.stripTrailingNote(ibanField.getText().toString());
        if (PersianText.isAllArabicIndicDigits(shebaTxt)) {
            shebaTxt = PersianText.arabicDigitsToAscii(shebaTxt);
        }

        String digit = amountField.getText().toString();

        // This fires only when all three fields are empty; a single empty field falls through to
        // the more specific checks below.
        if (shebaTxt.length() == 0 && amountField.getText().length() == 0 && descriptionField.getText().length() == 0) {
            MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.fill_all_fields));
            msg.prepare();
            msg.show();

            return false;
        }
        // Commas from the amount watcher are removed, so "1,234" is checked as "1234" and the
        // leading-zero test below sees the first digit.
        digit = digit.replace(",", "");


        // The pin rules follow the visibility chosen in onCreate: pending mode has no pin; token
        // plus harbor needs a token pin of at least 6; token without harbor needs exactly one of
        // the two fields (password at least 4, token pin at least 6); token disabled needs a
        // password of at least 4.
        if (!AppConfig.isPendingEnabled()) {
            if (AppConfig.isTokenEnabled()) {
                if (AppConfig.isHarbor()) {
                    if (tokenPinField.getText().length() < 6) {
                        MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.tokenPinLengthErr));
                        msg.prepare();
                        msg.show();

                        return false;
                    }
                } else {
                    // The two checks together require exactly one of the two pin fields; the
                    // length rules below then apply only to the field that was filled.
                    if (tokenPinField.getText().length() == 0 && passwordField.getText().length() == 0) {
                        MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.fillOneOfPinFields));
                        msg.prepare();
                        msg.show();

                        return false;
                    }

                    if (tokenPinField.getText().length() != 0 && passwordField.getText().length() != 0) {
                        MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.fillOnlyOneOfPinFields));
                        msg.prepare();
                        msg.show();

                        return false;
                    }

                    if (passwordField.getText().length() < 4 && passwordField.getText().length() != 0) {
                        MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.passlenghtfa));
                        msg.prepare();
                        msg.show();

                        return false;
                    }

                    if (tokenPinField.getText().length() < 6 && tokenPinField.getText().length() != 0) {
                        MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.tokenPinLengthErr));
                        msg.prepare();
                        msg.show();

                        return false;
                    }
                }
            } else if (passwordField.getText().length() < 4) {
                MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.passlenghtfa));
                msg.prepare();
                msg.show();

                return false;
            }
        }

        // An empty or too-short IBAN, or one that PersianText.isAllDigits rejects, lands in the
        // final else with the 24-character message.
        if (PersianText.isAllDigits(shebaTxt) && shebaTxt.length() >= 24) {
            if (!AccountNumbers.isValidSheba(shebaTxt.toString())) {
                MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.iban_id_format_is_invalid));
                msg.prepare();
                msg.show();

                return false;
            } else if (digit.length() >= 1 && !digit.startsWith("0")) {
                // The transfer is refused when AccountNumbers.matchesSuffix reports a match
                // between the IBAN and the selected source account number.
                if (AccountNumbers.matchesSuffix(shebaTxt.toString(), accountSpinner.getSelectedItem().toString())) {
                    MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.desnumber_account));
                    msg.prepare();
                    msg.show();

                    return false;
                }
            } else {
                MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.insert_amount));
                msg.prepare();
                msg.show();

                return false;
            }
        } else {
            MessageDialog msg = new MessageDialog(Transfer_Paya.this, getString(R.string.error), getString(R.string.sheba_number_must_be_24_chars));
            msg.prepare();
            msg.show();

            return false;
        }

        return true;

    }

    /**
     * Sets up a single inbox menu entry, the PAYA title and back navigation on the shared
     * ActionBar view.
     */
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

    /**
     * Each tap inflates the help layout into rootLayout; tapping the overlay, or pressing back
     * through onKeyDown, removes it.
     */
    private void setupHelpIcon() {
        ImageView help = (ImageView) findViewById(R.id.help_icon);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_transfer_paya, rootLayout, false);
                // Index -1 appends the overlay as the last child, so the FrameLayout draws it
                // above contentLayout.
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

        rootLayout = new FrameLayout(this);
        contentLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_transfer_paya, rootLayout, false);
        rootLayout.addView(contentLayout, -1);
        setContentView(rootLayout);

        AppDatabase db = new AppDatabase(getApplicationContext());
        ArrayList<Account> bankAccounts = db
                .getBankAccounts();
        // The spinner shows account numbers in the order getBankAccounts returns them. The
        // selected text is later mapped back with AccountUtils.getAccountCode.
        String[] sp1Items = new String[bankAccounts.size()];

        int i = 0;

        // The array position of each account number matches the order of the list.
        for (Account acc : bankAccounts) {
            sp1Items[i] = acc.getAccountNumber();
            i++;
        }
        accountSpinner = (Spinner) findViewById(R.id.spinner2);
        FontArrayAdapter adapter = new FontArrayAdapter(
                this, R.layout.spinner_item, sp1Items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);


        setupActionBar();
        setupHelpIcon();

        passwordField = (EditText) findViewById(R.id.editText1);
        tokenPinField = (EditText) findViewById(R.id.editText2);
        amountField = (EditText) findViewById(R.id.editText);
        // Example: typing "1234" is regrouped to "1,234". The setText below fires this watcher
        // again with "1,234"; that pass is skipped because the fourth character from the end is a
        // comma, and this stops the recursion.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // groups the amount's digits in thousands with commas
                if (amountField.getText().length() != 0) {
                    String text = amountField.getText().toString();

                    // A shorter text means the user deleted something, so regrouping is allowed
                    // again after the 15-digit lock.
                    if (text.length() < previousText.length()) {
                        formatting = false;
                    }

                    previousText = text;

                    // Regrouping runs only when the last four characters do not start with a
                    // comma; text that was just grouped ends in ",ddd" and is left alone.
                    if (text.length() > 3 && !text.substring(text.length() - 4).startsWith(",") && !formatting) {
                        String strAmount = text.replace(",", "");
                        int i = strAmount.length();

                        int counter = 0;
                        String tempstr = "";

                        // Walks the digits from right to left. For "12345" the pieces grow as "5",
                        // "45", then ",345" once the third digit has been added, and end as
                        // "12,345".
                        while (i > 0) {
                            counter++;
                            tempstr = strAmount.substring(i - 1, i) + tempstr;

                            // A comma is inserted only when more digits remain to the left and the
                            // current character is a digit, so no leading comma appears.
                            if (strAmount.length() != counter && counter % 3 == 0 && PersianText.isAllDigits(strAmount.substring(i - 1, i))) {
                                tempstr = "," + tempstr;
                            }

                            i--;
                        }

                        // After 15 digits the lock is set, and further typing is not regrouped
                        // until a deletion.
                        if (counter == 15) {
                            formatting = true;
                        } else {
                            formatting = false;
                        }

                        // Moving the cursor to the end keeps typing at the end after the text is
                        // replaced.
                        amountField.setText(tempstr.toString());
                        amountField.setSelection(amountField.getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        descriptionField = (EditText) findViewById(R.id.editText3);
        // A numeric settle id switches the keyboard type and limits the field to digits; otherwise
        // InputFormatWatcher allows digits and letters.
        if (AppConfig.isNumericSettleId()) {
            descriptionField.setRawInputType(2);
            descriptionField.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, descriptionField));
        } else {
            descriptionField.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT_LETTER, descriptionField));
        }

        ibanField = (EditText) findViewById(R.id.ibanEditText);

        // Example: typing "1234" becomes "1234-"; that setText fires this watcher again, and the
        // pass is skipped because the text ends with a dash.
        ibanField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // groups the IBAN's digits in fours with dashes
                if (ibanField.getText().length() != 0) {
                    String text = ibanField.getText().toString();
                    boolean deleteOne = false;

                    // Deleting at 24 characters or fewer sets deleteOne, which suppresses
                    // regrouping for this change; a bare 24-digit string without dashes is
                    // excluded from this.
                    if (text.length() < previousText.length()) {//i.e., we're backspacing, rather than typing
                        if (text.length() <= 24 && !(text.length() == 24 && !text.contains("-"))) {
                            deleteOne = true;
                        }

                        formatting = false;
                    }

                    previousText = text;

                    // Skips text that ends with a dash, and also skips while locked or right after
                    // a deletion.
                    if (!(text.substring(text.length() - 1)).equals("-") && !formatting && !deleteOne) {
                        String ibanNo = text.replace("-", "");
                        StringBuffer formatted = new StringBuffer();
                        // Regroups when the digit count is a multiple of 4, or is 4k+1 (above 4)
                        // with no dash before the last character. For example, pasting "12345"
                        // becomes "1234-5", but typing "5" after "1234-" is left as it is.
                        if (ibanNo.length() % 4 == 0 || (ibanNo.length() % 4 == 1 && ibanNo.length() > 4 && ibanField.getText().toString().charAt(ibanField.getText().length() - 2) != '-')) {
                            int counter = 0;

                            for (int i = 0; i < ibanNo.length(); i++) {
                                counter++;
                                formatted.append(ibanNo.substring(i, i + 1));
                                // A dash follows every fourth digit, including the last one, so 24
                                // digits become six groups that each end with a dash.
                                if (counter % 4 == 0 && PersianText.isAllDigits(ibanNo.substring(i, i + 1))) {
                                    formatted.append("-");
                                }
                            }

                            // After 24 digits further regrouping is locked until the text shrinks.
                            if (counter == 24) {
                                formatting = true;
                            } else {
                                formatting = false;
                            }

                            ibanField.setText(formatted.toString());
                            ibanField.setSelection(ibanField.getText().length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // These hidden fields match the validate branches: pending mode hides both pin inputs, no
        // token hides the token pin, and token plus harbor hides the password.
        if (AppConfig.isPendingEnabled()) {
            tokenPinField.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView5)).setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.pinTextView)).setVisibility(View.GONE);
        } else if (!AppConfig.isTokenEnabled()) {
            tokenPinField.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView5)).setVisibility(View.GONE);
        } else if (AppConfig.isHarbor()) {
            passwordField.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.pinTextView)).setVisibility(View.GONE);
        }

        Button sel = (Button) findViewById(R.id.selectPayee);
        sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertBox = new AlertDialog.Builder(
                        Transfer_Paya.this);
                LayoutInflater inflater = LayoutInflater
                        .from(Transfer_Paya.this);
                final ScrollView select = (ScrollView) inflater.inflate(
                        R.layout.component_chooser_dialog, null);
                alertBox.setView(select);
                // Only SHEBA-type payees are listed, and the query is passed "payeeName" and 0.
                final ArrayList<Payee> payees = AppDatabase.getInstance(
                        getApplicationContext()).getPayeesByType(
                        Payee.PayeeType.SHEBA, "payeeName", 0);

                // With no payees, a single header row with a no-op click explains that there is
                // nothing to choose.
                if (payees.size() == 0) {
                    View child = inflater.inflate(
                            R.layout.component_chooser_dialog_child_payees,
                            null);
                    TextView txtFileName = (TextView) child
                            .findViewById(R.id.text);
                    txtFileName.setText(R.string.no_iban_payee);
                    txtFileName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ((LinearLayout) select.getChildAt(0)).addView(child);
                } else {
                    View child = inflater.inflate(
                            R.layout.component_chooser_dialog_child_payees,
                            null);
                    TextView txtFileName = (TextView) child
                            .findViewById(R.id.text);
                    // The header row is added before the payee rows, so it appears first in the
                    // list.
                    txtFileName.setText(R.string.choose_payee);
                    txtFileName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ((LinearLayout) select.getChildAt(0)).addView(child);

                    for (int i = 0; i < payees.size(); i++) {
                        View root = inflater.inflate(
                                R.layout.component_chooser_dialog_child, null);
                        TextView txt = (TextView) root
                                .findViewById(R.id.text);
                        // The number is captured as a final local, so each row's listener fills in
                        // its own payee's number.
                        final String shebaNumber = payees.get(i).getNumber();
                        txt.setText(payees.get(i).getNumber() + " " + payees.get(i).getName());
                        txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // a number already grouped with '-' is used as it is
                                String ibanNo;
                                // A stored number that already contains dashes is used as it is;
                                // otherwise PersianText.groupByFour groups it.
                                if (shebaNumber.contains("-")){
                                    ibanNo = shebaNumber;
                                }else {
                                    ibanNo = PersianText.groupByFour(shebaNumber);
                                }
                                // Setting the text also fires the IBAN TextWatcher.
                                ibanField.setText(ibanNo);
                                dialog.dismiss();
                            }
                        });
                        ((LinearLayout) select.getChildAt(0))
                                .addView(root);
                    }
                }
                // The dialog is assigned before show, so the field is set by the time any row can
                // be tapped.
                dialog = alertBox.create();
                dialog.show();

            }

        });

        Button send_paya = (Button) findViewById(R.id.btnSend);
        send_paya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check comes first, so validate's getSelectedItem().toString() is
                // reached only when an account is selected.
                if (accountSpinner.getSelectedItem() != null && validate()) {
                    String description;
                    // An empty description is sent as "-".
                    if (descriptionField.getText().length() == 0) {
                        description = "-";
                    } else {
                        description = descriptionField.getText().toString();
                    }
                    String ibanNo = PersianText.stripTrailingNote(
                            ibanField.getText().toString());
                    if (PersianText.isAllArabicIndicDigits(ibanNo)) {
                        ibanNo = PersianText.arabicDigitsToAscii(ibanNo);
                    }
                    // The displayed account number is converted back with
                    // AccountUtils.getAccountCode before it is sent.
                    String accNo =
                            AccountUtils.getAccountCode(Transfer_Paya.this, accountSpinner
                                    .getSelectedItem().toString());

                    PaymentRequestBuilder trbuilder = new PaymentRequestBuilder(
                            Transfer_Paya.this);

                    // PersianText.decodeTwoDigitCodes is applied to the normalized IBAN, and its
                    // result is the value placed in the request.
                    String ibanNoWithTwoDigitsCHanged = PersianText.decodeTwoDigitCodes(ibanNo);

                    String fields[];

                    String amount = (amountField.getText().toString());
                    amount = amount.replace(",", "");

                    // Pending mode sends five fields with no pin. Token plus harbor sends the
                    // token pin as the sixth field. Otherwise the sixth field is the password if
                    // one was entered, or else the token pin; validate has already ensured that
                    // exactly one of them is filled.
                    if (AppConfig.isPendingEnabled()) {
                        fields = new String[]{getTokenServiceCode(), accNo, ibanNoWithTwoDigitsCHanged, amount, description};
                    } else if (AppConfig.isTokenEnabled() && AppConfig.isHarbor()) {
                        fields = new String[]{getPinServiceCode(), accNo, ibanNoWithTwoDigitsCHanged, amount, description, tokenPinField.getText().toString()};
                    } else {
                        if (passwordField.getText().length() != 0) {
                            String pinNo = passwordField.getText().toString();

                            fields = new String[]{getPinServiceCode(), accNo, ibanNoWithTwoDigitsCHanged, amount, description, pinNo};
                        } else {
                            String tokenNo = tokenPinField.getText()
                                    .toString();

                            fields = new String[]{getPinServiceCode(), accNo, ibanNoWithTwoDigitsCHanged, amount, description, tokenNo};
                        }
                    }

                    // The builder is set to silent before buildRequest receives the field array
                    // and this activity.
                    trbuilder.setSilent(true);
                    trbuilder.buildRequest(fields, Transfer_Paya.this, true);

                }
            }
        });

        // show the signature verification tip
        if ((getTokenServiceCode().equalsIgnoreCase("ps1")) || (getPinServiceCode().equalsIgnoreCase("ps2"))) {
            ((LinearLayout) findViewById(R.id.signVerificationTipLayoutId)).setVisibility(View.VISIBLE);
            findViewById(R.id.signVerificationTipDot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the help overlay is shown, back removes the overlay and is not passed to super, so the
     * screen stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
