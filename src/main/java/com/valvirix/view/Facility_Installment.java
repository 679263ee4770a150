/*
 * Collects an IBAN, an amount, an optional payment id and, depending on AppConfig, a PIN or token.
 * It checks them in order and sends a request through PaymentRequestBuilder carrying the selected
 * source account's code. Two TextWatchers reformat input as it is typed: commas in the amount,
 * dashes in the IBAN. Each watcher re-enters itself through setText and uses lastText and enable
 * to stop looping. The same three AppConfig flags decide which credential fields onCreate hides,
 * which credential checks the pay button runs, and whether a five- or six-field request is built.
 * A help overlay uses isVisible so the back key closes it first.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import java.util.Iterator;

public class Facility_Installment extends BaseActivity {

    /**
     * Root of the content view. mainLayout is added first, so a help overlay added later draws on
     * top of the form.
     */
    private FrameLayout rootLayout;
    /**
     * Holds only the most recently inflated help overlay; onKeyDown and the overlay's click
     * listener remove this instance.
     */
    private LinearLayout overLay;
    /**
     * Set just before the chooser is shown, so payee rows dismiss the dialog they belong to.
     */
    private AlertDialog alert;
    /**
     * True from a help icon tap until the overlay is removed by a tap or by the back key.
     */
    private boolean isVisible = false;
    private ActionBar actionBar;
    /**
     * Used in onCreate to read the bank accounts; the payee chooser goes through
     * AppDatabase.getInstance instead.
     */
    private AppDatabase appDatabase;
    /**
     * Written by the IBAN watcher and by the payee rows, and read by the pay button.
     */
    private EditText iban;
    private RelativeLayout mainLayout;
    /**
     * The amount watcher reads and writes enable and lastText. The IBAN watcher keeps its own
     * copies of both, so typing in one field does not change what the other compares against.
     */
    private boolean enable = false;
    private String lastText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        mainLayout = (RelativeLayout) inflater.inflate(
                R.layout.activity_facility_installment, rootLayout, false);
        // Index -1 appends, keeping mainLayout as the bottom child of the frame.
        rootLayout.addView(mainLayout, -1);
        setContentView(rootLayout);

        appDatabase = new AppDatabase(getApplicationContext());
        // Account numbers keep the database order, so spinner positions match the account list.
        // The selected text is used both for the suffix check and for the account code.
        ArrayList<Account> saders = appDatabase.getBankAccounts();
        // One slot per account. An empty list leaves the spinner empty, so getSelectedItem returns
        // null, which the pay checks test before using the selection.
        String[] array = new String[saders.size()];
        int i = 0;
        Iterator<Account> iterator = saders.iterator();
        while (iterator.hasNext()) {
            Account a = iterator.next();
            array[i] = a.getAccountNumber();
            i++;
        }

        final Spinner spinner = (Spinner) findViewById(R.id.spinner2);
        FontArrayAdapter adapter = new FontArrayAdapter(this, R.layout.spinner_item, array);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);


        actionBar = (ActionBar) findViewById(R.id.actionBar);

        // texts, drawables and intents are parallel arrays of length one, pairing the inbox label
        // and icon with the Inbox_Activity intent.
        int drawables[] = new int[1];
        drawables[0] = R.drawable.message2;

        String[] texts = new String[1];
        texts[0] = getString(R.string.inbox);

        actionBar.setMenu(texts, drawables, mainLayout);

        Intent[] intents = new Intent[1];
        intents[0] = new Intent(this, Inbox_Activity.class);

        actionBar.setIntents(intents);
        actionBar.setContext(this);
        actionBar.setActivity(this);

        actionBar.setBackState(true);

        actionBar.setHeaderText(getString(R.string.facility_installment));

        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Each tap inflates a fresh overlay over the form; tapping the overlay removes it
                // and clears the flag.
                isVisible = true;
                LayoutInflater inflater = getLayoutInflater();

                overLay = (LinearLayout) inflater.inflate(R.layout.help_installment, rootLayout, false);

                rootLayout.addView(overLay, -1);

                overLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.removeView(overLay);
                        isVisible = false;
                    }
                });

            }
        });

        final EditText pin = (EditText) findViewById(R.id.PIN);
        final EditText token = (EditText) findViewById(R.id.tokenEditText);

        final EditText price = (EditText) findViewById(R.id.price);

        // Groups the amount's digits in threes with commas
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs for every change, including the one caused by price.setText below. The
                // check on the last four characters keeps that second pass from regrouping.
                if (price.getText().length() != 0) {

                    String text = price.getText().toString();
                    // A shorter text means a deletion. Clearing enable lets grouping resume after
                    // the 15-digit stop.
                    if (text.length() < lastText.length()) {
                        enable = false;
                    }

                    // Stored before setText. On the re-entrant pass the formatted text, longer by
                    // its commas, is therefore not taken for a deletion.
                    lastText = text;

                    // Regroups only when there are more than three characters and the last four do
                    // not start with a comma. For example, typing 1234 gives 1,234, and the
                    // re-entrant pass sees ,234 and stops. Typing 5 then gives 1,2345, whose tail
                    // 2345 triggers a regroup to 12,345.
                    if (text.length() > 3 && !text.substring(text.length() - 4).startsWith(",") && !enable) {

                        String checkedString = text.replace(",", "");

                        int counter = 0;
                        String money = "";
                        // Walks the comma-free text from the right, prepending each character, and
                        // prepends a comma after every third one unless it was the leftmost. So
                        // 1234567 becomes 1,234,567.
                        for (int i = checkedString.length(); i > 0; i--) {

                            counter += 1;

                            money = checkedString.substring(i - 1, i) + money;


                            if (checkedString.length() != counter && counter % 3 == 0 &&
                                    PersianText.isAllDigits(checkedString.substring(i-1,i)))
                                money = "," + money;
                        }
                        // After 15 characters enable stays true, so later typing is not regrouped
                        // until a deletion clears it.
                        if (counter == 15) {
                            enable = true;
                        } else
                            enable = false;

                        price.setText(money.toString());
                        // Moves the cursor back to the end after the text is replaced.
                        price.setSelection(price.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText paymentId = (EditText) findViewById(R.id.paymentId);
        // With the numeric setting, the payment id takes a number input type and a DIGIT-format
        // watcher; otherwise it gets the watcher's default format.
        if (AppConfig.isNumericSettleId()) {
            paymentId.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            paymentId.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, paymentId));
        } else
            paymentId.addTextChangedListener(new InputFormatWatcher(paymentId));

        iban = (EditText) findViewById(R.id.ibanEditText);


        // Inserts a dash after every four digits of the IBAN
        iban.addTextChangedListener(new TextWatcher() {
            private boolean enable = false;
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (iban.getText().length() != 0) {

                    String text = iban.getText().toString();
                    boolean check = false;
                    // On a deletion, check blocks reformatting for this change when the text has
                    // at most 24 characters, unless it is exactly 24 with no dash. For example,
                    // deleting the dash from 1234- leaves 1234 as typed instead of putting the
                    // dash back.
                    if (text.length() < lastText.length()) {

                        if (text.length() <= 24 && (text.length() != 24 || text.contains("-"))) {
                            check = true;
                        }
                        enable = false;

                    }

                    lastText = text;

                    // The re-entrant pass after setText ends in a dash and is skipped here. Input
                    // after the 24-digit stop is also left alone while enable is true.
                    if (!text.substring(text.length() - 1).equals("-")  && !enable && !check) {


                        String checkedString = text.replace("-", "");

                        int counter = 0;
                        StringBuffer str = new StringBuffer();

                        // && binds tighter than ||, so this reads: digit count divisible by four,
                        // or count leaving one over, above four, with the second-to-last character
                        // not a dash. Typing 5 after 1234- gives 12345 with a dash before the 5,
                        // so nothing changes. Pasting 12345 is rebuilt as 1234-5.
                        if (checkedString.length() % 4 == 0
                                || checkedString.length() % 4 == 1
                                && checkedString.length() > 4 && iban.getText().toString().charAt(iban.getText().length()-2) != '-') {
                            for (int i = 0; i < checkedString.length(); i++) {

                                counter += 1;

                                str.append(checkedString.substring(i, i + 1));


                                // A dash follows every fourth character that is a digit, so a
                                // complete group always ends in a dash; for example, 12345678
                                // becomes 1234-5678-.
                                if (counter % 4 == 0 &&
                                        PersianText.isAllDigits(checkedString.substring(i,i+1)))
                                    str.append("-");
                            }

                            // At 24 digits enable turns true and stops further rebuilding until a
                            // deletion clears it.
                            if (counter == 24) {
                                enable = true;
                            } else
                                enable = false;

                            iban.setText(str.toString());
                            iban.setSelection(iban.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pending mode hides both PIN and token. Otherwise the token is hidden when disabled, and
        // the PIN is hidden only when the token is enabled and isHarbor holds. These are the same
        // three cases the pay button's credential checks follow.
        if (AppConfig.isPendingEnabled()) {
            token.setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.tokenTextView);
            title.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
            title = (TextView) findViewById(R.id.pinTextView);
            title.setVisibility(View.GONE);
        } else if (!AppConfig.isTokenEnabled()) {
            token.setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.tokenTextView);
            title.setVisibility(View.GONE);
        } else if (AppConfig.isHarbor()) {
            pin.setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.pinTextView);
            title.setVisibility(View.GONE);
        }


        Button selectID = (Button) findViewById(R.id.selectPayee);
        selectID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Facility_Installment.this);
                LayoutInflater inflater = LayoutInflater
                        .from(Facility_Installment.this);
                ScrollView layout = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                alertDialog.setView(layout);

                // Only SHEBA payees are offered. With none, the dialog shows a single
                // informational row.
                ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.SHEBA, "payeeName", 0);
                int lenght = payees.size();
                if (lenght == 0) {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);

                    TextView text = (TextView) child.findViewById(R.id.text);
                    text.setText(R.string.no_iban_payee);
                    // The header rows get empty click listeners, so tapping them leaves the dialog
                    // open.
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ((LinearLayout) layout.getChildAt(0)).addView(child);

                } else {
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                    TextView text = (TextView) child.findViewById(R.id.text);
                    text.setText(R.string.choose_payee);
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout) layout.getChildAt(0)).addView(child);
                    for (int i = 0; i < lenght; i++) {
                        child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        text = (TextView) child.findViewById(R.id.text);
                        // Each row shows name and number but captures only the number. Setting it
                        // runs the IBAN watcher, so a stored number of 24 plain digits is
                        // rewritten in dash groups.
                        final String payeeName = payees.get(i).getNumber();
                        text.setText(payees.get(i).getName() + " " + payees.get(i).getNumber());
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                iban.setText(payeeName);
                                alert.dismiss();
                            }
                        });
                        ((LinearLayout) layout.getChildAt(0)).addView(child);
                    }

                }

                // Created after all rows exist; row listeners read this field at click time to
                // dismiss the dialog.
                alert = alertDialog.create();
                alert.show();

            }
        });
        Button pay = (Button) findViewById(R.id.button);
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // price_s is the amount with commas removed, and stays empty when the field is
                // empty.
                String price_s = "";
                if (price.getText().length() != 0)
                    price_s = price.getText().toString().replace(",", "");

                // Checks run in order and stop at the first failure. The fill-all-fields message
                // needs IBAN, amount and PIN all empty. Otherwise an empty IBAN alone fails the
                // 24-character check, and an empty amount fails the amount check.
                if (iban.getText().length() == 0
                        && price_s.length() == 0
                        && pin.getText().length() == 0) {

                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));

                    dialog.prepare();
                    dialog.show();

                } else if (!PersianText.isAllDigits(PersianText.stripTrailingNote(iban.getText().toString())) || PersianText.stripTrailingNote(iban.getText().toString()).length() != 24) {

                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.sheba_number_must_be_24_chars));

                    dialog.prepare();
                    dialog.show();
                } else if (!AccountNumbers.isValidSheba(PersianText.stripTrailingNote(iban.getText().toString()))) {


                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.iban_id_format_is_invalid));

                    dialog.prepare();
                    dialog.show();
                } else if (spinner.getSelectedItem() == null) {

                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));

                    dialog.prepare();
                    dialog.show();
                } else if (AccountNumbers.matchesSuffix(PersianText.stripTrailingNote(iban.getText().toString()), spinner.getSelectedItem().toString())) {


                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.desnumber_account));

                    dialog.prepare();
                    dialog.show();

                } else if (price_s.length() == 0 || price_s.startsWith("0")) {

                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                            getString(R.string.error),
                            getString(R.string.insert_amount));

                    dialog.prepare();
                    dialog.show();
                } else {

                    // Pending mode skips all credential checks and sends no credential. Without a
                    // token, only the PIN is checked, and it needs at least four characters.
                    if (!AppConfig.isPendingEnabled()) {
                        if (AppConfig.isTokenEnabled()) {
                            // With token and isHarbor, only the token is checked, and it needs at
                            // least six characters; the PIN field is hidden in this case.
                            if (AppConfig.isHarbor()) {
                                if (token.getText().length() < 6) {

                                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                            getString(R.string.error),
                                            getString(R.string.tokenPinLengthErr));

                                    dialog.prepare();
                                    dialog.show();
                                    return;
                                }
                            } else {
                                // Without isHarbor, exactly one of token and PIN must be filled. A
                                // filled PIN then needs at least four characters, and a filled
                                // token at least six.
                                if (token.getText().length() == 0
                                        && pin.getText().length() == 0) {

                                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                            getString(R.string.error),
                                            getString(R.string.fillOneOfPinFields));

                                    dialog.prepare();
                                    dialog.show();
                                    return;

                                } else if (token.getText().length() != 0
                                        && pin.getText().length() != 0) {

                                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                            getString(R.string.error),
                                            getString(R.string.fillOnlyOneOfPinFields));

                                    dialog.prepare();
                                    dialog.show();
                                    return;
                                } else if (pin.getText().length() < 4 && pin.getText().length() != 0) {
                                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                            getString(R.string.error),
                                            getString(R.string.passlenghtfa));

                                    dialog.prepare();
                                    dialog.show();
                                    return;
                                } else if (token.getText().length() < 6 && token.getText().length() != 0) {
                                    MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                            getString(R.string.error),
                                            getString(R.string.tokenPinLengthErr));

                                    dialog.prepare();
                                    dialog.show();
                                    return;
                                }

                            }
                        } else if (pin.getText().length() < 4) {
                            MessageDialog dialog = new MessageDialog(Facility_Installment.this,
                                    getString(R.string.error),
                                    getString(R.string.passlenghtfa));

                            dialog.prepare();
                            dialog.show();
                            return;
                        }
                    }


                    PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(Facility_Installment.this);

                    String[] param;

                    // Cannot be null here, since the earlier check already rejected an empty
                    // selection. bankName holds the account code, not a name.
                    String iBank = spinner.getSelectedItem().toString();
                    String bankName = AccountUtils.getAccountCode(Facility_Installment.this, iBank);

                    String pId;
                    // A dash stands in for an empty payment id, so param[4] is never empty.
                    if (paymentId.getText().length() > 0)
                        pId = paymentId.getText().toString();
                    else
                        pId = "-";


                    // Pending layout: request code, account code, IBAN after stripTrailingNote and
                    // decodeTwoDigitCodes, comma-free amount, payment id. The other layout keeps
                    // the same first five slots and adds the card credential as the sixth.
                    if (AppConfig.isPendingEnabled()) {
                        param = new String[5];
                        param[0] = "ln1";
                        param[1] = bankName;
                        param[2] = PersianText.decodeTwoDigitCodes(PersianText.stripTrailingNote(iban.getText().toString()));
                        param[3] = price_s;
                        param[4] = pId;
                    } else {
                        param = new String[6];

                        String cardPin;

                        // With token and isHarbor the token is sent. Otherwise the PIN is sent,
                        // falling back to the token when the PIN is empty, which matches the
                        // one-of-two rule checked above.
                        if (AppConfig.isTokenEnabled() && AppConfig.isHarbor())
                            cardPin = token.getText().toString();
                        else {
                            cardPin = pin.getText().toString();
                            if (cardPin.length() == 0)
                                cardPin = token.getText().toString();
                        }

                        param[0] = "lon";
                        param[1] = bankName;
                        param[2] = PersianText.decodeTwoDigitCodes(PersianText.stripTrailingNote(iban.getText().toString()));
                        param[3] = price_s;
                        param[4] = pId;
                        param[5] = cardPin;
                    }
                    // Both request layouts go through the same silent builder call with this
                    // activity.
                    requestBuilder.setSilent(true);

                    requestBuilder.buildRequest(param, Facility_Installment.this, true);
                }
            }


        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is shown, the back key only removes it. The early return skips
        // super.onKeyDown for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisible) {
            rootLayout.removeView(overLay);
            isVisible = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
