/*
 * Screen that sends a cheque request tagged "caa" carrying a cheque number, a password, an account
 * code and an amount. The layout sits in a FrameLayout root so a help overlay can be stacked over
 * it and removed by tap or back. A TextWatcher on the amount field rewrites the text with commas
 * every three digits as the user types, using previousAmount and amountFormatted to tell deletions
 * from additions and to stop regrouping at 15 digits. On send, the spinner selection is resolved
 * to an account code, validateInput checks all three fields, and the commas are stripped from the
 * amount before the five parameters go to a silent PaymentRequestBuilder.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.AppUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Cheque_Registration extends BaseActivity {
    Spinner accountSpinner;
    EditText chequeNumberInput;
    EditText passwordInput;
    EditText priceInput;
    String[] accountCodes;

    private RelativeLayout contentView;
    private LinearLayout helpView;
    private FrameLayout rootLayout;
    private ActionBar actionBar;

    private boolean helpShown = false;
    /**
     * Set once the grouped amount reaches 15 digits; while true the watcher leaves the text alone,
     * and it is cleared again as soon as the text gets shorter.
     */
    private boolean amountFormatted = false;
    /**
     * Text seen on the previous non-empty change; comparing lengths against it is how the watcher
     * detects a deletion.
     */
    private String previousAmount = "";

    /**
     * Stops at the first failing check and shows its dialog, so one click reports one problem;
     * returns true only when the cheque number, a password of four or more characters and a
     * non-zero-leading amount are all present.
     */
    private boolean validateInput() {
        boolean result = false;
        // This combined message only appears when all three fields are empty; any other mix falls
        // through to the single-field checks.
        if (chequeNumberInput.getText().length() == 0
                && passwordInput.getText().length() == 0 && priceInput.getText().length() == 0) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.fill_all_fields));
            md.prepare();
            md.show();
        } else if (chequeNumberInput.getText().length() == 0) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.enterChequeNumber));
            md.prepare();
            md.show();
        } else if (passwordInput.getText().length() == 0) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.insertpassfa));
            md.prepare();
            md.show();
        } else if (passwordInput.getText().toString().length() < 4) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.passlenghtfa));
            md.prepare();
            md.show();
        } else if (priceInput.getText().length() == 0) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.enterPrice));
            md.prepare();
            md.show();
        } else if (priceInput.getText().toString().replace(",", "").startsWith("0")) {
            MessageDialog md = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.enteredAmountCantBeZero));
            md.prepare();
            md.show();
        } else {
            result = true;
        }
        return result;
    }

    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {R.drawable.message2};
        String[] titles = {getString(R.string.inbox)};
        actionBar.setMenu(titles, icons, contentView);
        Intent inbox = new Intent(this, Inbox_Activity.class);
        Intent[] intents = {inbox};
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.chequeRegistration));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ((ImageView) findViewById(R.id.help_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_cheque_registeration, rootLayout, false);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_registration, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();
        Button sendButton = (Button) findViewById(R.id.buttonSend);
        chequeNumberInput = (EditText) findViewById(R.id.edtChequeNumber);
        passwordInput = (EditText) findViewById(R.id.edtPassword);
        priceInput = (EditText) findViewById(R.id.edtPrice);

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only runs for non-empty text; emptying the field leaves previousAmount and
            // amountFormatted unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (priceInput.getText().length() != 0) {
                    String enteredPrice = priceInput.getText().toString();
                    if (enteredPrice.length() < previousAmount.length()) {
                        amountFormatted = false;
                    }
                    previousAmount = enteredPrice;
                    // Regrouping starts at four characters and is skipped when the fourth
                    // character from the end is already a comma, as in "1,234".
                    if (enteredPrice.length() > 3
                            && !enteredPrice.substring(enteredPrice.length() - 4).startsWith(",")
                            && !amountFormatted) {
                        String temp = enteredPrice.replace(",", "");
                        String enteredAmount = "";
                        // Walks the comma-free digits right to left; count1 is how many have been
                        // prepended so far and ends equal to the digit count.
                        int count1 = 0;
                        for (int i = temp.length(); i > 0; i--) {
                            count1++;
                            enteredAmount = temp.substring(i - 1, i)
                                    + enteredAmount;
                            // The comma goes in only when PersianText.isAllDigits accepts the character
                            // just prepended.
                            if (temp.length() != count1 && count1 % 3 == 0
                                    && PersianText.isAllDigits(temp.substring(i - 1, i))) {
                                enteredAmount = "," + enteredAmount;
                            }
                        }
                        // At 15 digits, stop regrouping until the text gets shorter again.
                        if (count1 == 15) {
                            amountFormatted = true;
                        } else {
                            amountFormatted = false;
                        }
                        // setText fires onTextChanged again; for "1,234" the last four characters
                        // start with a comma, so the nested call skips regrouping and the
                        // recursion ends.
                        priceInput.setText(enteredAmount.toString());
                        // Puts the cursor back at the end, since setText would otherwise leave it
                        // elsewhere.
                        priceInput.setSelection(priceInput.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // set accounts in spinner.
        accountSpinner = (Spinner) findViewById(R.id.spinnerAccountCode);

        ArrayList<Account> accounts = new AppDatabase(getApplicationContext())
                .getBankAccountsFiltered();

        accountCodes = new String[accounts.size()];
        int index = 0;
        for (Account account : accounts) {
            accountCodes[index] = account.getAccountNumber();
            index++;
        }

        FontArrayAdapter accountCodeArrayAdapter = new FontArrayAdapter(this,
                R.layout.spinner_item, accountCodes);
        accountCodeArrayAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown_item);

        accountSpinner.setAdapter(accountCodeArrayAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Object selectedItem = accountSpinner.getSelectedItem();
                if (selectedItem == null) {
                    return;
                }
                String selectedAccount = selectedItem.toString();
                String accountCode = AccountUtils.getAccountCode(
                        Cheque_Registration.this, selectedAccount);
                if (validateInput()) {
                    String chequeNumber = AppUtils.padLeft(chequeNumberInput
                            .getText().toString(), '0', 10);
                    // The amount is sent without commas, so "1,250,000" goes out as "1250000".
                    String chequeAmount = priceInput.getText().toString().replace(",", "");
                    PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(
                            Cheque_Registration.this);

                    // Five parameters in fixed order: tag "caa", padded cheque number, password,
                    // account code, plain amount.
                    String[] parameters = new String[5];
                    parameters[0] = "caa";
                    parameters[1] = chequeNumber;
                    parameters[2] = passwordInput.getText().toString();
                    parameters[3] = accountCode;
                    parameters[4] = chequeAmount;
                    paymentRequestBuilder.setSilent(true);
                    paymentRequestBuilder.buildRequest(parameters, Cheque_Registration.this, true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // With help open, back only removes the overlay and returns false without calling super,
        // keeping the activity open.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
