/*
 * Lets the user enter or edit a saved payee number of type account, card, Sheba, installment or,
 * when AppConfig allows it, bill, then validates it and writes it to AppDatabase. onCreate wraps
 * the inflated form in a FrameLayout so the help overlay can be stacked over it, and reads the
 * optional extras that pre-fill the form. It then builds the type spinner, whose position drives
 * every per-type rule. The spinner listener relabels the fields and trims the current number when
 * the type changes, a TextWatcher caps the length and inserts hyphens as the user types, and the
 * add button strips hyphens, checks length and format, and either updates or inserts the record.
 * The fields lastNumber and lengthLimitReached carry state between watcher passes, and helpShown
 * is shared between the help button and the back-key handler.
 */
package com.valvirix.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.List;

import widget.LetterDigitSpaceEditText;

/**
 * Screen hosting the payee form; the work happens in the listeners wired up in onCreate and
 * setupTypeSpinner.
 */
public class AddFrequentlyUsedNumberActivity extends BaseActivity {
    private ActionBar actionBar;
    /**
     * Outer container set as the content view; it holds the form and, while help is open, the
     * overlay on top of it.
     */
    private FrameLayout contentFrame;
    /**
     * Help overlay inflated on each help tap; kept in a field so both the overlay's own click and
     * the back key can remove it.
     */
    private LinearLayout helpView;
    private LinearLayout rootView;
    private Spinner typeSpinner;
    private LetterDigitSpaceEditText nameEdit;
    private EditText numberEdit;
    private CheckBox saveCheckBox;
    /**
     * True while the overlay is attached; onKeyDown uses it to decide whether back closes the
     * overlay or goes to default handling.
     */
    private boolean helpShown = false;
    final Context context = this;
    /**
     * Text seen on the previous card or Sheba watcher pass, before any regrouping; a shorter
     * current text marks a deletion.
     */
    private String lastNumber = "";
    /**
     * Set when regrouping reaches 16 card or 24 Sheba characters, so later passes stop adding
     * hyphens; cleared on any deletion.
     */
    private boolean lengthLimitReached = false;
    /**
     * True when editing extras are present without an isNew entry; it switches the add button to
     * the edit label and the save to updatePayeeDetails.
     */
    private boolean isNewNumber = false;

    /**
     * Configures the shared ActionBar with a back control, no options and the screen title.
     */
    private void setupActionBar() {
        actionBar = findViewById(R.id.actionBar);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.add_frequently_used_number));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    /**
     * Wires the help icon to lay the help overlay over the form.
     */
    private void setupHelpButton() {
        ImageView helpIcon = findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the view is added, so a back press from here on sees the overlay as
                // open.
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_add_frequently_used_number,
                        contentFrame, false);
                contentFrame.addView(helpView, FrameLayout.LayoutParams.FILL_PARENT);
                // Looked up through the activity after the overlay is attached, so the desc view
                // inside the overlay can be found.
                TextView desc = (TextView) findViewById(R.id.desc);
                desc.setText(R.string.help_add_frequently_used_number_desc);
                // Tapping anywhere on the overlay dismisses it and clears the flag.
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentFrame.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setupTypeSpinner(final int selected) {
        typeSpinner = findViewById(R.id.myspinner2);
        List list = new ArrayList<String>();
        list.add(getString(R.string.account));
        list.add(getString(R.string.card));
        list.add(getString(R.string.shaba));
        list.add(getString(R.string.installment));
        if (AppConfig.isBillSupported())
            list.add(getString(R.string.bill));
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);
        final TextView textViewName = (TextView) findViewById(R.id.freq_textViewName);
        final TextView textViewNumber = (TextView) findViewById(R.id.freq_textViewNumber);
        final TextView shibaIR = (TextView) findViewById(R.id.shebaIR);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relabels the fields and reshapes the existing number for the new type, taking
                // the text returned by PersianText.stripTrailingNote as the base.
                String s = numberEdit.getText().toString();
                String ums = PersianText.stripTrailingNote(s);
                shibaIR.setVisibility(View.GONE);
                if (typeSpinner.getSelectedItemId() == 0) {
                    textViewName.setText(R.string.account_name);
                    textViewNumber.setText(R.string.account_number);
                    // The account label gets the bank name from AppConfig appended after a space.
                    textViewNumber.setText(textViewNumber.getText()+" "+ AppConfig.bankName(AddFrequentlyUsedNumberActivity.this));
                    // Accounts keep at most 13 characters; for example, a 16-character card number
                    // becomes its first 13 characters when the type is switched to account.
                    if (ums.length() > 13)
                        numberEdit.setText(ums.substring(0, 13));
                    else
                        numberEdit.setText(ums);
                } else if (typeSpinner.getSelectedItemId() == 1) {
                    textViewName.setText(R.string.card_name);
                    textViewNumber.setText(R.string.cardNumber);
                    // Cards keep at most 16 characters, which are then passed through
                    // PersianText.groupByFour.
                    if (ums.length() > 16)
                        numberEdit.setText(PersianText.groupByFour(ums.substring(0, 16)));
                    else
                        numberEdit.setText(PersianText.groupByFour(ums));
                } else if (typeSpinner.getSelectedItemId() == 2) {
                    textViewName.setText(R.string.shaba_name);
                    textViewNumber.setText(R.string.shebaIdentity);
                    // Sheba is the only type that shows the shebaIR label and is not truncated
                    // here; its text is regrouped only when the field is non-empty.
                    shibaIR.setVisibility(View.VISIBLE);
                    if (numberEdit.getText().toString().length() > 0)
                        numberEdit.setText(PersianText.groupByFour(ums));
                } else if (typeSpinner.getSelectedItemId() == 3) {
                    textViewName.setText(R.string.tashilat_name);
                    textViewNumber.setText(R.string.tashilat_no);
                    if (ums.length() > 13)
                        numberEdit.setText(ums.substring(0, 13));
                    else
                        numberEdit.setText(ums);
                } else if (typeSpinner.getSelectedItemId() == 4) {
                    textViewName.setText(R.string.ghabz_name);
                    textViewNumber.setText(R.string.ghabznumber);
                    // Bill ids keep at most 18 characters, matching the upper bound checked on
                    // save.
                    if (ums.length() > 18)
                        numberEdit.setText(ums.substring(0, 18));
                    else
                        numberEdit.setText(ums);
                }
                // Both cursors are moved to the end after the texts are replaced.
                nameEdit.setSelection(nameEdit.getText().length());
                numberEdit.setSelection(numberEdit.getText().length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        typeSpinner.setSelection(selected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is wrapped in a plain FrameLayout rather than set directly, so the help overlay
        // can later be added as a sibling on top of it.
        contentFrame = new FrameLayout(this);
        rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_add_frequently_used_number, contentFrame,
                false);
        contentFrame.addView(rootView, FrameLayout.LayoutParams.FILL_PARENT);
        setContentView(contentFrame);
        setupActionBar();
        setupHelpButton();
        nameEdit = (LetterDigitSpaceEditText) findViewById(R.id.editText_FrqName);
        numberEdit = (EditText) findViewById(R.id.editText_FrqNumber);
        Button add = (Button) findViewById(R.id.addNewFrequentlyUsedNumber);
        Button cancel = (Button) findViewById(R.id.cancel);
        saveCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        String extra1 = null;
        int selected = 0;
        // The number extra is what puts the screen in edit mode; without it the form starts blank
        // with account selected.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extra1 = extras.getString("number"); // Editing a frequently used number
        }
        if (extra1 != null) {
            String name = extras.getString("name");
            String numberType = extras.getString("numberType");
            int isMine = extras.getInt("isMine");
            // The absence of isNew sets the flag, whatever value the extra would have.
            isNewNumber = extras.getString("isNew") == null;
            // The keys read above are removed from the extras bundle.
            extras.remove("payeeId");
            extras.remove("name");
            extras.remove("number");
            extras.remove("numberType");
            extras.remove("isMine");

            // Maps the stored type name to its spinner position, ignoring case; an unmatched name
            // leaves position 0, account.
            if (numberType.equalsIgnoreCase(Payee.PayeeType.ACCOUNT.name())) {
                selected = 0;
            } else if (numberType.equalsIgnoreCase(Payee.PayeeType.CARD.name())) {
                selected = 1;
            } else if (numberType.equalsIgnoreCase(Payee.PayeeType.SHEBA.name())) {
                selected = 2;
            } else if (numberType.equalsIgnoreCase(Payee.PayeeType.TASHILAT.name())) {
                selected = 3;
            } else if (numberType.equalsIgnoreCase(Payee.PayeeType.GHABZ.name())) {
                selected = 4;
            }
            // The checkbox is ticked only when isMine is exactly 1.
            if (isMine == 1) {
                saveCheckBox.setChecked(true);
            }
            nameEdit.setText(name);
            String grouped = extra1;
            // Only card and Sheba numbers are shown grouped; if grouping leaves a trailing hyphen,
            // the raw number is shown instead.
            if (numberType.equalsIgnoreCase(Payee.PayeeType.CARD.toString()) ||
                    numberType.equalsIgnoreCase(Payee.PayeeType.SHEBA.toString())) {
                grouped = PersianText.groupByFour(extra1);
                if (grouped.endsWith("-"))
                    grouped = extra1.substring(0, extra1.length());
            }

            numberEdit.setText(grouped);
            nameEdit.setSelection(nameEdit.getText().length());
            numberEdit.setSelection(numberEdit.getText().length());
            // In edit mode the add button shows the edit label.
            if (isNewNumber) {
                add.setText(getString(R.string.editFrequentlyUsedNumber));
            }
        }
        // Called after the fields are filled, so the listener's reshaping acts on the pre-filled
        // number.
        setupTypeSpinner(selected);
        // The original number is kept for the update call, which passes it as the first argument
        // of updatePayeeDetails; it is null when adding.
        final String freqNumber = extra1;
        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Length caps by type: 13 for account and installment, 19 for card (16 digits plus
                // three hyphens), 18 for bill, none for Sheba. Each truncation calls setText,
                // which runs this watcher again, so the pass returns right after it.
                if (typeSpinner.getSelectedItemId() == 0) {
                    if (numberEdit.getText().length() > 13) {
                        numberEdit.setText(numberEdit.getText().toString().substring(0, 13));
                        numberEdit.setSelection(numberEdit.getText().length());
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 1) {
                    if (numberEdit.getText().length() > 19) {
                        numberEdit.setText(numberEdit.getText().toString().substring(0, 19));
                        numberEdit.setSelection(numberEdit.getText().length());
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 3) {
                    if (numberEdit.getText().length() > 13) {
                        numberEdit.setText(numberEdit.getText().toString().substring(0, 13));
                        numberEdit.setSelection(numberEdit.getText().length());
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 4) {
                    if (numberEdit.getText().length() > 18) {
                        numberEdit.setText(numberEdit.getText().toString().substring(0, 18));
                        numberEdit.setSelection(numberEdit.getText().length());
                        return;
                    }
                }
                // Card and Sheba numbers get a hyphen after every group of four characters
                if ((typeSpinner.getSelectedItemId() == 1) ||
                        (typeSpinner.getSelectedItemId() == 2)) {
                    // There is nothing to group in an empty field, and returning here also keeps
                    // the substring on length minus one below in range.
                    if (numberEdit.getText().length() == 0)
                        return;
                    final String IBANWithHyphens = numberEdit.getText().toString();
                    boolean replacing = false;
                    // A text shorter than on the last pass means a deletion. Regrouping is then
                    // suppressed unless a card still has at least 16 characters, or a Sheba has
                    // more than 24, or exactly 24 with no hyphen; either way the length limit is
                    // released. For example, deleting the hyphen of card text 1234- leaves 1234,
                    // which is under 16, so the hyphen is not put straight back.
                    if (IBANWithHyphens.length() < lastNumber.length()) {
                        replacing = ((typeSpinner.getSelectedItemId() == 1) && (IBANWithHyphens.length() >= 16))
                                || ((typeSpinner.getSelectedItemId() == 2) &&
                                ((IBANWithHyphens.length() > 24) || ((IBANWithHyphens.length() == 24) && !IBANWithHyphens.contains("-"))));
                        replacing = !replacing;
                        lengthLimitReached = false;
                    }

                    // Recorded before regrouping, so the next pass compares against what the user
                    // typed rather than the regrouped text.
                    lastNumber = IBANWithHyphens;
                    // Regroups only when the last character is not already a hyphen. This also
                    // stops the pass triggered by the watcher's own setText, whose text ends in a
                    // hyphen, from regrouping again.
                    if (!IBANWithHyphens.substring(IBANWithHyphens.length() - 1).equals("-") &&
                            (!lengthLimitReached) && (!replacing)) {
                        String IBANWithNoHyphens = IBANWithHyphens.replace("-", "");
                        StringBuffer newIBANWithHyphens = new StringBuffer();
                        // Hyphens are inserted only when the stripped length is a multiple of
                        // four, after every fourth character that is a digit. For card text
                        // 1234-5678 the stripped length is 8, which gives 1234-5678-.
                        if ((IBANWithNoHyphens.length()) % 4 == 0) {
                            int counter = 0;
                            for (int i = 0; i < IBANWithNoHyphens.length(); i++, counter++) {
                                newIBANWithHyphens.append(IBANWithNoHyphens.substring(i, i + 1));
                                if (((counter + 1) % 4 == 0) && (PersianText.isAllDigits(IBANWithNoHyphens.substring(i, i + 1)))) {
                                    newIBANWithHyphens.append("-");
                                }
                            }
                            // counter equals the stripped length here. Example: typing the 16th
                            // card digit gives 1234-5678-9012-3456; lastNumber takes that text,
                            // the limit flag is set and 1234-5678-9012-3456- is written. The
                            // re-entered pass cuts it to 19 characters, and the pass after that
                            // sees the flag and leaves the text alone.
                            lengthLimitReached = ((typeSpinner.getSelectedItemId() == 1) && (counter == 16)) ||
                                    ((typeSpinner.getSelectedItemId() == 2) && (counter == 24));
                            numberEdit.setText(newIBANWithHyphens.toString());
                            numberEdit.setSelection(numberEdit.getText().length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without writing anything.
                finish();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must hold non-blank text before any per-type check runs.
                if (numberEdit.getText().toString().trim().length() == 0 ||
                        nameEdit.getText().toString().trim().length() == 0) {
                    MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    messageDialog.prepare();
                    messageDialog.show();
                    return;
                }
                // Hyphens added by the watcher are removed, so the lengths checked below count
                // only the remaining characters.
                String numbers = numberEdit.getText().toString().replace("-", "");
                String numberType = Payee.PayeeType.ACCOUNT.toString();
                if (typeSpinner.getSelectedItemId() == 0) {
                    numberType = Payee.PayeeType.ACCOUNT.toString();
                    // Accounts need at least 13 characters, and the watcher already caps the field
                    // at 13; the format is then checked by AccountNumbers.isValidAccountNumber
                    // with true.
                    if (numbers.length() < 13) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.account_number_must_be_13_chars));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    } else if (!AccountNumbers.isValidAccountNumber(numbers, true)) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.invalidAccountNumber));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 1) {
                    numberType = Payee.PayeeType.CARD.toString();
                    // Cards need at least 16 characters once hyphens are removed; no further
                    // format check is made.
                    if (numbers.length() < 16) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.card_number_must_be_16_chars));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 2) {
                    numberType = Payee.PayeeType.SHEBA.toString();
                    // Sheba needs at least 24 characters and must then pass
                    // AccountNumbers.isValidSheba.
                    if (numbers.length() < 24) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.sheba_number_must_be_24_chars));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    } else if (!AccountNumbers.isValidSheba(numbers)) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.iban_id_format_is_invalid));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 3) {
                    numberType = Payee.PayeeType.TASHILAT.toString();
                    // Installment numbers follow the account rules but call isValidAccountNumber
                    // with false.
                    if (numbers.length() < 13) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.facility_number_must_be_13_chars));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    } else if (!AccountNumbers.isValidAccountNumber(numbers, false)) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.invalidLoanNo));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    }
                } else if (typeSpinner.getSelectedItemId() == 4) {
                    numberType = Payee.PayeeType.GHABZ.toString();
                    // Bill ids must be 6 to 18 characters, both ends included.
                    if (numbers.length() < 6 || numbers.length() > 18) {
                        MessageDialog messageDialog = new MessageDialog(AddFrequentlyUsedNumberActivity.this, getString(R.string.error),
                                getString(R.string.bill_id_must_be_between_6_and_18_digit));
                        messageDialog.prepare();
                        messageDialog.show();
                        return;
                    }
                }
                // Local lookup of the same checkbox view that the saveCheckBox field holds.
                CheckBox saveCheckBox = (CheckBox) findViewById(R.id.checkBox1);
                // Edit mode updates the record keyed by the original number; otherwise a new Payee
                // is built and saved. The checkbox state is stored as 1 or 0.
                if (isNewNumber) {
                    AppDatabase.getInstance(getApplicationContext()).updatePayeeDetails(freqNumber, nameEdit.getText()
                            .toString()
                            .trim(), numbers.trim(), numberType, saveCheckBox.isChecked() ? 1 : 0);
                }
                else {
                    Payee payee = new Payee(numbers.trim(), numberType, nameEdit.getText()
                            .toString().trim(), 1, saveCheckBox.isChecked() ? 1 : 0);
                    AppDatabase.getInstance(getApplicationContext()).savePayee(payee);
                }
                // Reached only after the database call; every validation failure returned earlier
                // after showing a dialog.
                finish();
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back, or back with no overlay open, goes to default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !helpShown) {
            return super.onKeyDown(keyCode, event);
        }
        // With the overlay open, back only removes it; super is not called, so this press does not
        // reach the default back handling.
        contentFrame.removeView(helpView);
        helpShown = false;
        return false;
    }
}
