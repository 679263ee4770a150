/*
 * Collects a cheque's account, number, amount and due date and sends them as a "chd" request
 * through PaymentRequestBuilder. onCreate builds the screen and attaches the field watchers. The
 * amount watcher groups digits with commas. The year, month and day watchers flag out-of-range
 * values in non-cancelable dialogs, move focus forward when a date part is complete, and move it
 * back when delete is pressed on an empty part. The send button runs validateInputs, which
 * rechecks the whole form before the values are normalised and sent. A help overlay tracked by
 * helpShown sits over the content in rootLayout, and the back key removes it first.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Spinner;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.AppUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import widget.TextView;

public class ChequeDate extends BaseActivity {
    EditText chequeNumberInput, amountInput;
    widget.EditText yearInput, monthInput, dayInput;
    Spinner accountSpinner;
    private RelativeLayout contentView;
    private ActionBar actionBar;
    private FrameLayout rootLayout;
    private LinearLayout helpView;

    private boolean helpShown = false;
    /**
     * Account numbers shown in the spinner, in the order returned by getBankAccountsFiltered.
     */
    String[] accountCodes;

    /**
     * Gives the anonymous watchers below a way to build their AlertDialogs with the activity as
     * context.
     */
    final Context activityContext = ChequeDate.this;

    /**
     * Builds a one-entry action bar menu whose item opens Inbox_Activity; the text, icon and
     * intent arrays are matched by index.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = new int[1];
        icons[0] = R.drawable.message2;
        String[] text = new String[1];
        text[0] = getString(R.string.inbox);
        actionBar.setMenu(text, icons, contentView);
        Intent[] intents = new Intent[1];
        intents[0] = new Intent(ChequeDate.this, Inbox_Activity.class);
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.chequeDate));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    /**
     * Each tap inflates a fresh help_cheque_date overlay above the content; tapping the overlay
     * removes it and clears helpShown.
     */
    private void setupHelpButton() {
        final ImageView closeHelp = (ImageView) findViewById(R.id.help_icon);
        closeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_cheque_date, rootLayout,
                        false);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is open, back removes it and the key is not passed on to the
        // default handling, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Matches four digits, a slash, two digits, a slash and two digits.
     */
    static final Pattern DATE_PATTERN = Pattern.compile("[0-9]{4}[/][0-9]{2}[/][0-9]{2}");

    /**
     * Checks run top to bottom, and the first failure shows its MessageDialog. The cheque-number
     * and amount branches return false themselves, while the date branches fall through to the
     * final return false, so only passing every check reaches return true. An amount is rejected
     * when it is "0" or when, with commas removed, it begins with 0, so "0,500" fails. The year
     * must have four characters and lie in 1350 to 1490. The month must lie in 1 to 12, and the
     * day in 1 to 31 whatever the month.
     */
    private boolean validateInputs() {
        if ((chequeNumberInput.getText().length() == 0)
                && (amountInput.getText().length() == 0)) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.fill_all_fields));
            h1.prepare();
            h1.show();
            return false;
        } else if (chequeNumberInput.getText().length() == 0) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.enterChequeNumber));
            h1.prepare();
            h1.show();
            return false;
        } else if (amountInput.getText().length() == 0 || amountInput.getText().toString().equals("0")) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.enterPrice));
            h1.prepare();
            h1.show();
            return false;
        } else if (amountInput.getText().toString().replace(",", "").startsWith("0")) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero));
            h1.prepare();
            h1.show();
            return false;
        } else if ((yearInput.getText().length() == 0) && (monthInput.getText().length() == 0) &&
                (yearInput.getText().length() == 0)) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.enterDate));
            h1.prepare();
            h1.show();
        } else if ((yearInput.getText().length() < 4) || (Integer.valueOf(yearInput.getText().toString()) < 1350)||
                (Integer.valueOf(yearInput.getText().toString()) > 1490)) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.invalid_year));
            h1.prepare();
            h1.show();
        }else if((monthInput.getText().length() < 1) || (Integer.valueOf(monthInput.getText().toString()) < 1)||
                        (Integer.valueOf(monthInput.getText().toString()) > 12)
                ) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.invalid_month));
            h1.prepare();
            h1.show();
        }else if((dayInput.getText().length() < 1) || (Integer.valueOf(dayInput.getText().toString()) < 1)||
                (Integer.valueOf(dayInput.getText().toString()) > 31)
                ) {
            MessageDialog h1 = new MessageDialog(ChequeDate.this, getString(R.string.error), getString(R.string.invalid_day));
            h1.prepare();
            h1.show();
        }else {
            return true;
        }

        return false;
    }

    /**
     * Amount text from the previous change; a shorter new text means a deletion, which clears
     * amountLimitReached.
     */
    private String lastAmountText = "";
    /**
     * Set once formatting has grouped exactly 15 digits; while set, further edits are left
     * unformatted until the text shrinks.
     */
    private boolean amountLimitReached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The FrameLayout root lets the help overlay be added later as a child drawn over the
        // content.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_date, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Both helpers find views in the inflated layout, so they must follow setContentView.
        setupActionBar();
        setupHelpButton();

        Button button = (Button) findViewById(R.id.buttonSend);
        chequeNumberInput = (EditText) findViewById(R.id.edtChequeNumber);
        amountInput = (EditText) findViewById(R.id.edtPrice);
        yearInput = (widget.EditText) findViewById(R.id.edtDate1);
        monthInput = (widget.EditText) findViewById(R.id.edtDate2);
        dayInput = (widget.EditText) findViewById(R.id.edtDate3);
        accountSpinner = (Spinner) findViewById(R.id.spinnerAccountCode);
        yearInput.setHint(getString(R.string.year));
        monthInput.setHint(getString(R.string.month));
        dayInput.setHint(getString(R.string.day));

        yearInput.addTextChangedListener(new TextWatcher() {

            // A parsed year above 1490, or equal to 0, opens a non-cancelable dialog whose OK
            // clears the field. Empty or partial text that fails to parse is ignored.
            public void afterTextChanged(Editable s) {
                try {
                    int x = Integer.parseInt(s.toString());
                    if (x > 1490 || x == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.custom_dialog, null);
                        builder.setView(v);
                        // Title and message are set on the views inside custom_dialog rather than
                        // through the builder.
                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView msg = (TextView) v.findViewById(R.id.message);
                        widget.Button code = (widget.Button) v.findViewById(R.id.OKBtn);
                        title.setText(getString(R.string.general_data_error));
                        msg.setText(getString(R.string.invalid_year));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the field fires this watcher again with empty text;
                                // parseInt throws and the catch ignores it, so no second dialog
                                // opens.
                                yearInput.setText("");
                                dialog.dismiss();
                            }
                        });

                        AlertDialog d2 = builder.create();
                        d2.show();
                    }
                } catch (NumberFormatException ignored) {
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Focus jumps to the month once exactly 4 digits form a nonzero year of at most 1490.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    int x = Integer.parseInt(s.toString());
                    if (x > 1490) {
                    } else {
                        if (yearInput.getText().toString().length() == 4 && x != 0)
                            monthInput.requestFocus();
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        });
        // Delete on an empty month moves focus back to the year; returning false lets the key
        // still reach its normal handling.
        monthInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (monthInput.getText().toString().length() == 0) {
                        yearInput.requestFocus();
                    }
                }
                return false;
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Reformats the amount in place with comma grouping. It returns early when the text is
            // empty or has at most three characters. It also returns when the fourth character
            // from the end is already a comma, or when the digit limit has been reached. The comma
            // test also ends the recursion: setText below fires this watcher again, and for
            // "1,234" the last four characters are ",234", so that pass returns at once. Typing a
            // fifth digit gives "1,2345", whose last four characters are "2345", so it is
            // regrouped into "12,345".
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (amountInput.getText().length() == 0)
                    return;
                String str = amountInput.getText().toString();
                if (str.length() < lastAmountText.length()) {
                    amountLimitReached = false;
                }
                lastAmountText = str;
                if (str.length() <= 3 || str.substring(str.length() - 4).startsWith(",") ||
                        amountLimitReached)
                    return;
                StringBuilder builder = new StringBuilder();
                // Old commas are dropped so the digits are regrouped from scratch.
                String aa = str.replace(",", "");
                int counter = 0;
                int len = aa.length();
                // Walks the digits right to left, prepending each one. A comma goes in after every
                // third digit, except before the leftmost digit and only where
                // PersianText.isAllDigits accepts that digit. With that accepted, "1234" becomes
                // "1,234".
                for (int i = len; i > 0; i--) {
                    counter++;
                    builder.insert(0, aa.substring(i - 1, i));


                    // The counter test keeps a comma off the front: for "123456" the sixth digit
                    // is also the last, so the result is "123,456" and not ",123,456".
                    if ((aa.length() != counter) && (counter % 3 == 0) && PersianText.isAllDigits(aa.substring(i - 1, i))) {
                        builder.insert(0, ",");
                    }
                }

                // Only a count of exactly 15 sets the limit; any other count clears it.
                if (counter == 15) {
                    amountLimitReached = true;
                } else {
                    amountLimitReached = false;
                }

                amountInput.setText(builder.toString());
                // Moves the cursor to the end of the reformatted text so that further typing
                // appends digits.
                amountInput.setSelection(amountInput.getText().length());
            }
        });



        monthInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    int x = Integer.parseInt(s.toString());
                    String count = monthInput.getText().toString();
                    // Flags a month above 12 or the exact text "00"; a lone "0" passes so that a
                    // second digit can follow, as in "05".
                    if ( x > 12 || count.equals("00")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.custom_dialog, null);
                        builder.setView(v);
                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView msg = (TextView) v.findViewById(R.id.message);
                        widget.Button code = (widget.Button) v.findViewById(R.id.OKBtn);
                        title.setText(getString(R.string.general_data_error));
                        msg.setText(getString(R.string.invalid_month));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // As with the year, clearing the field re-enters this watcher with
                                // empty text, and the parse failure is ignored.
                                monthInput.setText("");
                                dialog.dismiss();
                            }
                        });

                        AlertDialog d2 = builder.create();
                        d2.show();
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String monthText = monthInput.getText().toString();
                try {
                    int x = Integer.parseInt(s.toString());
                    // Focus moves to the day only when two characters form a month of at most 12
                    // other than "00": "07" and "12" move on, "7" waits for a second digit, and
                    // "13" stays while afterTextChanged flags it.
                    if (x <= 12 && monthText.length() == 2 && !monthText.equals("00"))
                        dayInput.requestFocus();
                } catch (NumberFormatException ignored) {


                }

            }
        });
        // Delete on an empty day moves focus back to the month, and the key still reaches its
        // normal handling.
        dayInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (dayInput.getText().toString().length() == 0) {
                        monthInput.requestFocus();
                    }
                }
                return false;
            }
        });
        dayInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    int x = Integer.parseInt(s.toString());
                    String count = dayInput.getText().toString();
                    // If the month is empty or not a number, parseInt throws here, so this watcher
                    // skips the day check until the month parses.
                    int month = Integer.parseInt(monthInput.getText().toString());
                    // months 1-6 have 31 days, months 7-12 have 30
                    if ((month > 6 || x > 31 || count.equals("00")) && (month <= 6 || x > 30 || count.equals("00"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.custom_dialog, null);
                        builder.setView(v);
                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView msg = (TextView) v.findViewById(R.id.message);
                        widget.Button code = (widget.Button) v.findViewById(R.id.OKBtn);
                        title.setText(getString(R.string.general_data_error));
                        msg.setText(getString(R.string.invalid_day));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dayInput.setText("");
                                dialog.dismiss();
                            }
                        });

                        AlertDialog d2 = builder.create();
                        d2.show();
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Only accounts from getBankAccountsFiltered are offered here, and no entry is
        // preselected.
        ArrayList<com.com.isc.entity.Account> accList = new AppDatabase(getApplicationContext()).getBankAccountsFiltered();
        accountCodes = new String[accList.size()];
        int j = 0;
        for (com.com.isc.entity.Account accCode : accList) {
            accountCodes[j] = accCode.getAccountNumber();
            j++;
        }

        // Create an ArrayAdapter using the string array and a default spinner layout
        FontArrayAdapter dataAdapter = new FontArrayAdapter(this, R.layout.spinner_item, accountCodes);

        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Apply the adapter to the spinner
        accountSpinner.setAdapter(dataAdapter);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInputs()) {
                    // If validation passes but the spinner has no item, as with an empty account
                    // list, the click does nothing and shows no message.
                    if (accountSpinner.getSelectedItem() == null)
                        return;
                    String selectedAccountCode = AccountUtils.getAccountCode(ChequeDate.this, accountSpinner.getSelectedItem().toString());
                    // The cheque number goes through AppUtils.padLeft with '0' and width 10 before
                    // sending, and the grouping commas are stripped from the amount.
                    String chequeNumber = AppUtils.padLeft(chequeNumberInput.getText().toString(), '0', 10);
                    String chequeAmount = amountInput.getText().toString().replace(",","");

                    String year = yearInput.getText().toString();
                    String month = monthInput.getText().toString();
                    String day = dayInput.getText().toString();

                    // Month and day are brought to two characters, so "7" becomes "07", and the
                    // date is joined with no separators; a four-digit year gives eight characters.
                    if (month.length() == 1) {
                        month = "0" + month;
                    }
                    if (day.length() == 1) {
                        day = "0" + day;
                    }
                    String date = year + month + day;

                    PaymentRequestBuilder builder = new PaymentRequestBuilder(ChequeDate.this);
                    // The first element names the request type; the account code, cheque number,
                    // amount and date follow in that order.
                    String[] params = {"chd", selectedAccountCode, chequeNumber, chequeAmount, date};
                    builder.setSilent(true);
                    builder.buildRequest(params, ChequeDate.this, true);
                }
            }
        });

    }
}
