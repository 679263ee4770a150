/*
 * Implements the password-recovery screen, where the user gives a card number, a PIN and, in four
 * bank flavors, an account number, and then sends them as a silent payment request. onCreate
 * builds a FrameLayout root so that a help overlay can be stacked above the form, wires the action
 * bar and help icon, fills the account autocomplete from stored bank accounts and formats the card
 * number with dashes as it is typed. A payee chooser dialog can fill the card field from saved
 * card payees. The submit button runs validateInput first and calls PaymentRequestBuilder only if
 * every check passes.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.com.isc.entity.Account;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Recover_Password_Activity extends BaseActivity {

    private ActionBar actionBar;
    /**
     * The card number as shown, with dashes added by the text watcher in onCreate; validation and
     * the request strip those dashes again.
     */
    private EditText cardNumberField;
    private EditText pinField;
    /**
     * Visible and checked only in the four flavors tested through AppConfig; in other flavors it
     * is hidden and left out of the request.
     */
    private AutoCompleteTextView accountNumberField;
    /**
     * Set when the payee chooser is built and read later by each payee row's click listener, so a
     * tap dismisses the dialog created on that same button press.
     */
    private AlertDialog payeeDialog;
    /**
     * Root of the content view; the main form is its first child, and the help overlay is added
     * after it so that it draws on top.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpLayout;
    private AppDatabase store = null;
    private boolean helpShown = false;

    /**
     * Checks the inputs in a fixed order and stops at the first failure, showing an error
     * MessageDialog and returning false; true means the card, the PIN and, where it applies, the
     * account number all passed.
     */
    private boolean validateInput() {
        // The fill-all-fields error shows only when both the card and PIN fields are empty; the
        // later length checks catch a single empty field.
        if (cardNumberField.getText().length() == 0 && pinField.getText().length() == 0) {
            MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error),
                    getString(R.string.fill_all_fields));
            messageDialog.prepare();
            messageDialog.show();
            return false;
        } else {
            String cardNumberText = cardNumberField.getText().toString();
            // Dashes from the formatter are removed, so "1234-5678-9012-3456-" counts as 16
            // characters here.
            cardNumberText = cardNumberText.replace("-", "");
            // Lengths of 16 or more pass this check, which also ensures the six-character
            // substring below cannot run out of bounds.
            if (cardNumberText.length() < 16) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error),
                        getString(R.string.card_number_must_be_16_chars));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }

            // The first six characters of the dash-free number must be accepted by
            // AppConfig.matchesCardPrefix, or the card is rejected as not belonging to this bank.
            boolean validPrefix = AppConfig.matchesCardPrefix(cardNumberText.substring(0, 6));

            if (!validPrefix) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error),
                        getString(R.string.card_does_not_belong_to_this_bank));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }

            if (pinField.getText().length() < 5) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error),
                        getString(R.string.fill_pin2));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
            // These same four flavor checks decide, in onCreate, whether the account field is
            // shown and whether it goes into the request, so all three places must change
            // together.
            if (AppConfig.isPrimaryBankFlavor() || AppConfig.isSecondaryBankFlavor() || AppConfig.isTertiaryBankFlavor()
                    || AppConfig.isQuaternaryBankFlavor()) {
                if (accountNumberField.getText().length() < 13) {
                    MessageDialog messageDialog = new MessageDialog(this,
                            getString(R.string.error),
                            getString(R.string.account_number_must_be_13_chars));
                    messageDialog.prepare();
                    messageDialog.show();
                    return false;
                }
                if (!AccountNumbers.isValidAccountNumber(accountNumberField.getText().toString(),
                        true)) {
                    MessageDialog messageDialog = new MessageDialog(this,
                            getString(R.string.error), getString(R.string.invalidAccountNumber));
                    messageDialog.prepare();
                    messageDialog.show();
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Sets up the custom action bar in the layout with a back control, the recovery title and no
     * options menu.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.view);
        actionBar.setContext(this);
        actionBar.setBackState(true);
        actionBar.setHeaderText(getString(R.string.recover_password));
        actionBar.setOptionState(false);
        actionBar.setContext(this);
        actionBar.setActivity(this);
    }

    /**
     * Each tap on the help icon inflates a new overlay, appends it to rootLayout above the form
     * and removes it again when the overlay itself is tapped.
     */
    private void setupHelpButton() {
        ImageView helpIcon = (ImageView) this.findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.help_recover_password,
                        rootLayout, false);
                rootLayout.addView(helpLayout, -1);
                // Flavors without an account number field get the description without account info
                if (!AppConfig.isPrimaryBankFlavor() && !AppConfig.isSecondaryBankFlavor() && !AppConfig.isTertiaryBankFlavor()
                        && !AppConfig.isQuaternaryBankFlavor()) {
                    // The lookup goes through the activity after the overlay is attached. For
                    // flavors without an account field, the description is replaced with the text
                    // that omits account information.
                    TextView accountDesc = (TextView) findViewById(R.id.desc);
                    accountDesc.setText(R.string.recover_password_without_account_info);
                }
                helpLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        rootLayout.removeView(helpLayout);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use FrameLayout as root to support the help overlay
        rootLayout = new FrameLayout(this);
        RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_recover_password_full, rootLayout, false);
        rootLayout.addView(mainLayout, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpButton();

        Button selectPayeeBtn;
        Button btn = (Button) findViewById(R.id.button);
        cardNumberField = (EditText) findViewById(R.id.editTextCardNumber);
        pinField = (EditText) findViewById(R.id.secondpass);

        // Only the account numbers are copied into a plain array, because the ArrayAdapter shows
        // those strings as suggestions.
        ArrayList<Account> accounts = new AppDatabase(getApplicationContext()).getBankAccounts();
        String[] strings = new String[accounts.size()];
        int index = 0;
        for (Account account : accounts) {
            strings[index] = account.getAccountNumber();
            index++;
        }

        accountNumberField = (AutoCompleteTextView) findViewById(R.id.autocompleteitem);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, strings);
        accountNumberField.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        accountNumberField.setThreshold(1);

        if (!AppConfig.isPrimaryBankFlavor() && !AppConfig.isSecondaryBankFlavor() && !AppConfig.isTertiaryBankFlavor()
                && !AppConfig.isQuaternaryBankFlavor()) {
            accountNumberField.setVisibility(View.GONE);
            findViewById(R.id.tvAccountNumber).setVisibility(View.GONE);
        }

        cardNumberField.addTextChangedListener(new TextWatcher() {
            // Becomes true after a 16-digit number is formatted, and stops further reformatting
            // until a deletion resets it.
            private boolean cardFormatComplete = false;
            // Text from the previous call, compared with the current text to tell a deletion from
            // an insertion.
            private String previousCardText = "";

            // Inserts a dash after every group of four digits
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This early return also keeps the substring of the last character below from
                // failing on empty text.
                if (cardNumberField.getText().length() == 0) {
                    return;
                }
                String cardText = cardNumberField.getText().toString();
                boolean deletingDash = false;
                if (cardText.length() < previousCardText.length()) {
                    // A deletion below 16 characters, or a backspace, which inserts nothing, is
                    // treated as a dash deletion, so reformatting does not run and a removed
                    // trailing dash stays removed.
                    if (cardText.length() >= 16 && count > 0) {
                    } else {
                        deletingDash = true;
                    }
                    cardFormatComplete = false;
                }
                // This is updated before setText below, so the nested onTextChanged that setText
                // triggers sees the formatted text as an insertion and then stops at its trailing
                // dash.
                previousCardText = cardText;
                // Reformatting runs only when the last character is not a dash. With dashes
                // removed, the digit count must also be a multiple of four: typing the eighth
                // digit turns "1234-5678" into "12345678" and then "1234-5678-", while "1234-5"
                // has five digits and is left as it is.
                if (!cardText.substring(cardText.length() - 1).equals("-")) {
                    if (!cardFormatComplete && !deletingDash) {
                        cardText = cardText.replace("-", "");
                        StringBuffer sb = new StringBuffer();
                        int count_new = 0;
                        if (cardText.length() % 4 == 0) {
                            for (int i = 0; i < cardText.length(); i++) {
                                count_new++;
                                sb.append(cardText.substring(i, i + 1));
                                // A dash follows each fourth character only when
                                // PersianText.isAllDigits accepts that character, so a non-digit
                                // in that position gets no dash.
                                if (count_new % 4 == 0 && PersianText
                                        .isAllDigits(cardText.substring(i, i + 1))) {
                                    sb.append("-");
                                }
                            }
                            // At 16 digits the text becomes "1234-5678-9012-3456-", with a
                            // trailing dash, and the flag blocks further formatting until the next
                            // deletion.
                            if (count_new == 16)
                                cardFormatComplete = true;
                            else
                                cardFormatComplete = false;
                            cardNumberField.setText(sb.toString());
                            // setText moves the cursor, so it is put back at the end for continued
                            // typing.
                            cardNumberField.setSelection(cardNumberField.getText().length());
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

        selectPayeeBtn = (Button) findViewById(R.id.selectPayee);
        // The chooser is rebuilt on every press from the saved card payees; the header row and the
        // no-payee row have empty click handlers, so only payee rows do anything.
        selectPayeeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View selectPayeeBtn) {

                AlertDialog.Builder abuilder = new AlertDialog.Builder(Recover_Password_Activity.this);
                LayoutInflater inflater = LayoutInflater.from(Recover_Password_Activity.this);
                final ScrollView root = (ScrollView) inflater
                        .inflate(R.layout.component_chooser_dialog, null);
                abuilder.setView(root);

                final ArrayList<Payee> cmps = AppDatabase.getInstance(getApplicationContext())
                        .getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
                if (cmps.size() == 0) {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees,
                            null);
                    final TextView tv = (TextView) child.findViewById(R.id.text);
                    tv.setText(R.string.no_card_payee);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ((LinearLayout) root.getChildAt(0)).addView(child);
                } else {

                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees,
                            null);
                    final TextView tv = (TextView) child.findViewById(R.id.text);
                    tv.setText(R.string.choose_payee);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    ((LinearLayout) root.getChildAt(0)).addView(child);

                    for (int i = 0; i < cmps.size(); i++) {
                        child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        final TextView tv1 = (TextView) child.findViewById(R.id.text);

                        final String payeeNumber = cmps.get(i).getNumber();
                        tv1.setText(cmps.get(i).getNumber() + " " + cmps.get(i).getName());

                        tv1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting the card field fires its text watcher, so the chosen
                                // number is dash-formatted like typed input.
                                cardNumberField.setText(payeeNumber);
                                payeeDialog.dismiss();
                            }
                        });

                        ((LinearLayout) root.getChildAt(0)).addView(child);
                    }
                }

                // The dialog is created only after all rows are added, and payeeDialog is assigned
                // before any row can be tapped.
                payeeDialog = abuilder.create();
                payeeDialog.show();
            }

        });


        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateInput passes; its error dialogs are the only
                // feedback on failure.
                if (validateInput()) {
                    String secondPasswordString = pinField.getText().toString();
                    String cardNumberString = cardNumberField.getText().toString();

                    PaymentRequestBuilder prb = new PaymentRequestBuilder(
                            Recover_Password_Activity.this);
                    // Silent mode is set before buildRequest so that it applies to this request.
                    prb.setSilent(true);

                    if (AppConfig.isPrimaryBankFlavor() || AppConfig.isSecondaryBankFlavor() || AppConfig.isTertiaryBankFlavor()
                            || AppConfig.isQuaternaryBankFlavor()) {
                        // The array begins with the fixed "gap" token, followed by the dash-free
                        // card number, the PIN and, for these flavors only, the account number as
                        // entered.
                        String[] parts = new String[]{
                                "gap",
                                PersianText.removeMatches(cardNumberString, "-"),
                                secondPasswordString,
                                accountNumberField.getText().toString()
                        };
                        prb.buildRequest(parts, Recover_Password_Activity.this, true);
                    } else {
                        String[] parts = new String[]{
                                "gap",
                                PersianText.removeMatches(cardNumberString, "-"),
                                secondPasswordString
                        };
                        prb.buildRequest(parts, Recover_Password_Activity.this, true);
                    }
                }
            }
        });
    }
}
