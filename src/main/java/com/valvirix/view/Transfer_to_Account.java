/*
 * Builds a screen for moving money from one of the user's own bank accounts to a destination
 * account number. onCreate reads the stored accounts once and feeds the same number list to the
 * source spinner and to the destination field's suggestions. It also attaches a comma-grouping
 * watcher to the amount field and configures the settlement-id field from AppConfig and the
 * connection type. Pressing send runs validateForm first, and only a form that passes becomes a
 * parameter array for PaymentRequestBuilder. A help overlay can be stacked over the content inside
 * rootLayout and is removed by tapping it or by the back key.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Transfer_to_Account extends BaseActivity {
    private LinearLayout helpView;
    private RelativeLayout contentView;
    private FrameLayout rootLayout;
    /**
     * True while helpView is attached to rootLayout; onKeyDown reads it to decide whether back
     * closes the overlay or gets the default handling.
     */
    private boolean helpShown = false;
    private EditText passwordEditText;
    private AutoCompleteTextView accountNumberEditText;
    private EditText editTextAmount;
    AppDatabase dataManager;
    Spinner spinner;
    /**
     * Read once in onCreate from NetworkUtils.getConnectionType. When it equals 2 and biometric
     * support is enabled, the settlement id accepts free text and is transcoded before sending.
     */
    private int inputMode;
    private EditText settleIdentityEditText;
    private TextView settleIdentityLabel;
    /**
     * Set by the amount watcher once the comma-free amount reaches exactly 15 characters; after
     * that, further growth is left ungrouped until any shortening of the text clears it.
     */
    private boolean isInputFormatted = false;
    /**
     * Despite its name, holds the last amount text the amount watcher saw; comparing against it
     * tells the watcher whether the text just got shorter.
     */
    private String oldAccountNumber = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new AppDatabase(getApplicationContext());
        // The content is placed inside a plain FrameLayout so the help overlay can later be added
        // as a sibling above it; index -1 appends, so views added later draw on top.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_transfer_to_account, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);
        inputMode = NetworkUtils.getConnectionType(this);

        // Only account numbers are kept, and the same array backs both the spinner and the
        // destination suggestions. An empty account list leaves the spinner without a selection,
        // which validateForm rejects.
        ArrayList<Account> accountArray = (new AppDatabase(getApplicationContext())).getBankAccounts();
        String[] items = new String[accountArray.size()];
        int i = 0;
        for (Account item : accountArray) {
            items[i] = item.getAccountNumber();
            i++;
        }

        spinner = (Spinner) findViewById(R.id.spinner2);
        FontArrayAdapter dataAdapter = new FontArrayAdapter(this, R.layout.spinner_item, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        setupActionBar();
        setupHelpIcon();

        passwordEditText = (EditText) findViewById(R.id.editText1);
        editTextAmount = (EditText) findViewById(R.id.editText);

        // Regroups the amount with a comma every three digits from the right on each edit, e.g.
        // typing the fourth digit of 1234 turns the field into 1,234.
        editTextAmount.addTextChangedListener(new TextWatcher() {
            private String temp;

            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (editTextAmount.getText().length() != 0) {

                    temp = editTextAmount.getText().toString();

                    // A shorter text means a deletion, so grouping is re-enabled even after the
                    // 15-character cap was reached.
                    if (temp.length() < oldAccountNumber.length()) {
                        isInputFormatted = false;
                    }

                    oldAccountNumber = temp;

                    if (temp.length() > 3) {
                        // Regrouping is skipped when the fourth character from the end is a comma.
                        // This ends the re-entry caused by setText below: for 1,234 the last four
                        // characters are ,234, so the second pass leaves the text alone.
                        if (!(temp.substring(temp.length() - 4).startsWith(","))) {
                            if (!isInputFormatted) {
                                temp = temp.replace(",", "");
                                int i;
                                int j = 0;
                                String acctNumber = "";
                                // Walks the comma-free text from its last character, prepending
                                // each one, and puts a comma before every third one except the
                                // first character of the text. For 1234567 this gives 7, 67, ,567,
                                // 4,567, 34,567, ,234,567, then 1,234,567.
                                for (i = temp.length(); i > 0; i--) {
                                    j++;
                                    acctNumber = temp.substring(i - 1, i) + acctNumber;

                                    // The digit test applies to the character just prepended, so a
                                    // non-digit at a group boundary gets no comma in front of it.
                                    if (temp.length() != j)
                                        if (j % 3 == 0)
                                            if (PersianText.isAllDigits(temp.substring(i - 1, i)))
                                                acctNumber = "," + acctNumber;
                                }

                                // j ends equal to the comma-free length, so the cap is hit only at
                                // exactly 15 characters; a further digit is then appended without
                                // regrouping.
                                if (j == 15)
                                    isInputFormatted = true;
                                else
                                    isInputFormatted = false;

                                editTextAmount.setText(acctNumber.toString());
                                // The cursor is put after the last character so typing continues
                                // at the end of the regrouped text.
                                editTextAmount.setSelection(editTextAmount.getText().length());

                            }
                        }
                    }
                }
            }
        });

        settleIdentityEditText = (EditText) findViewById(R.id.settleIdentity);
        settleIdentityLabel = (TextView) findViewById(R.id.settleIdentityLabel);
        // Three setups are tried in order. With biometric support on and inputMode 2, the field
        // takes plain text through the DIGIT_EN_FA_LETTER_SYMBOLE format and gets a different
        // label. Otherwise a numeric configuration limits it to digits. Failing both, the
        // watcher's default format is used.
        if (AppConfig.biometricEnabled && inputMode == 2) {
            settleIdentityEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            settleIdentityEditText.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT_EN_FA_LETTER_SYMBOLE, settleIdentityEditText));

            settleIdentityLabel.setText(getString(R.string.settleIdentity_description));
        } else if (AppConfig.isNumericSettleId()) {
            settleIdentityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            settleIdentityEditText.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, settleIdentityEditText));
        } else {
            settleIdentityEditText.addTextChangedListener(new InputFormatWatcher(settleIdentityEditText));
        }


        accountNumberEditText = (AutoCompleteTextView) findViewById(R.id.autocompleteitem);

        // GONE lets the layout close the gap; the hidden field stays empty, so the request carries
        // the dash placeholder.
        if (AppConfig.isSettleIdHidden()) {
            settleIdentityLabel.setVisibility(View.GONE);
            settleIdentityEditText.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, items);
        accountNumberEditText.setAdapter(adapter);
        // Suggestions from the user's own account numbers appear after the first typed character.
        accountNumberEditText.setThreshold(1);

        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // validateForm must pass first because it guarantees a spinner selection,
                    // which the source-account lookup below dereferences.
                    if (validateForm()) {
                        // An empty settlement id is sent as a single dash rather than as an empty
                        // parameter.
                        String settleIdentifier = settleIdentityEditText.getText().length() == 0
                                ? "-" : settleIdentityEditText.getText().toString();

                        try {
                            // In this mode the trimmed UTF-8 bytes go through
                            // PersianText.transcodeBytes. If that throws, the exception is
                            // swallowed and the untrimmed text, or the dash, is sent as is.
                            if (inputMode == 2 && AppConfig.biometricEnabled) {
                                byte[] identifierBytes = settleIdentifier.trim().getBytes("utf8");
                                settleIdentifier = PersianText.transcodeBytes(identifierBytes);
                            }
                        } catch (Exception ignored) {
                        }

                        // The spinner shows account numbers, and AccountUtils.getAccountCode maps
                        // the chosen one to the value sent as the source.
                        String fromAccount = AccountUtils.getAccountCode(Transfer_to_Account.this, spinner.getSelectedItem().toString());
                        String password = passwordEditText.getText().toString();
                        PaymentRequestBuilder builder = new PaymentRequestBuilder(Transfer_to_Account.this);
                        String cleanAmount = editTextAmount.getText().toString().replace(",", "");

                        // Order as passed to buildRequest: the tn0 tag, password, source code,
                        // destination as typed, amount without commas, then the settlement id; an
                        // amount shown as 1,250,000 goes out as 1250000.
                        String[] params = new String[]{
                                "tn0",
                                password,
                                fromAccount,
                                accountNumberEditText.getText().toString(),
                                cleanAmount,
                                settleIdentifier
                        };

                        builder.setSilent(true);
                        builder.buildRequest(params, Transfer_to_Account.this, true);
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    MessageDialog errorDialog = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.invalidSettleId));
                    errorDialog.prepare();
                    errorDialog.show();
                }


            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is up, back only closes the overlay and super is skipped, so the
        // screen stays open for that press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure shows a dialog and returns false.
     * The all-empty test needs all four fields blank, so a partly filled form reaches the specific
     * checks. For example, a valid password and destination with a blank amount end at
     * insert_amount.
     */
    private boolean validateForm() {
        boolean isValid = true;

        if (this.passwordEditText.getText().length() == 0
                && this.settleIdentityEditText.getText().length() == 0
                && this.editTextAmount.getText().length() == 0
                && this.accountNumberEditText.getText().length() == 0) {
            MessageDialog errorNoEntry = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.fill_all_fields));
            errorNoEntry.prepare();
            errorNoEntry.show();
            isValid = false;
        } else if (this.passwordEditText.getText().length() < 4) {
            MessageDialog errorShortPass = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.passlenghtfa));
            errorShortPass.prepare();
            errorShortPass.show();
            isValid = false;
        } else if (this.accountNumberEditText.getText().length() < 13) {
            MessageDialog errorShortAccount = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.dest_account_number_must_be_13_chars));
            errorShortAccount.prepare();
            errorShortAccount.show();
            isValid = false;
        } else if (!AccountNumbers.isValidAccountNumber(this.accountNumberEditText.getText().toString(), true)) {
            MessageDialog errorInvalidAccount = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.invalidAccountNumber));
            errorInvalidAccount.prepare();
            errorInvalidAccount.show();
            isValid = false;
        } else {
            String cleanAmount = this.editTextAmount.getText().toString().replace(",", "");

            if (cleanAmount.length() < 1) {
                MessageDialog errorEmptyAmount = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.insert_amount));
                errorEmptyAmount.prepare();
                errorEmptyAmount.show();
                isValid = false;
            } else if (cleanAmount.startsWith("0")) {
                MessageDialog errorZeroAmount = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero));
                errorZeroAmount.prepare();
                errorZeroAmount.show();
                isValid = false;
            } else if (spinner.getSelectedItem() == null) {
                MessageDialog errorNoSource = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.fill_all_fields));
                errorNoSource.prepare();
                errorNoSource.show();
                isValid = false;
            } else if (this.accountNumberEditText.getText().toString().equals(spinner.getSelectedItem().toString())) {
                MessageDialog errorSameAccount = new MessageDialog(Transfer_to_Account.this, getString(R.string.error), getString(R.string.desnumber_account));
                errorSameAccount.prepare();
                errorSameAccount.show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Adds one menu entry, the inbox. menuIntents is sized from menuLabels and filled by index, so
     * labels, icons and intents must stay aligned if entries are added.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] menuIcons = new int[]{R.drawable.message2};
        String[] menuLabels = new String[]{getString(R.string.inbox)};
        actionBar.setMenu(menuLabels, menuIcons, contentView);

        Intent[] menuIntents = new Intent[menuLabels.length];
        menuIntents[0] = new Intent(this, Inbox_Activity.class);
        actionBar.setIntents(menuIntents);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.transfer_to_account));
    }

    /**
     * Each tap inflates a fresh help layout and appends it to rootLayout over the content. Tapping
     * the overlay, or pressing back, removes it and clears helpShown.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_transfer_to_account, rootLayout, false);
                rootLayout.addView(helpView, -1);

                // findViewById searches the activity's tree, which now includes the overlay;
                // INVISIBLE hides the view while keeping its space.
                if (!AppConfig.isNumericSettleId()) {
                    findViewById(R.id.settlementId).setVisibility(View.INVISIBLE);
                }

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
}
