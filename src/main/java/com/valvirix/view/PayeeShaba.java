/*
 * Lets the user add SHEBA payees: a list bound to ShebaPayeeAdapter shows the saved entries, and a
 * hidden form under it takes a number and a name. The first tap on the add button only reveals the
 * form, and later taps validate the input. On success the payee is saved through AppDatabase, the
 * form is cleared and hidden, and the list is refreshed. While the number is typed, a TextWatcher
 * regroups it with a dash after every fourth character, using lastShabaText and isShabaComplete to
 * tell deletions and finished numbers apart. A help overlay can be stacked over the content and
 * closed by a tap or by the back key.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.ShebaPayeeAdapter;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class PayeeShaba extends BaseActivity2 {

    private ActionBar actionBar;
    private EditText shabaNumberEditText;
    private ShebaPayeeAdapter payeeAdapter;

    private AppDatabase userSession = null;
    private Spinner spinner = null;
    /**
     * True while the help overlay is attached to rootLayout; onKeyDown reads it to decide whether
     * back closes the overlay or goes to the base class.
     */
    private boolean helpShown = false;
    /**
     * Switches the add button between revealing the form and submitting it; a successful save sets
     * it back to true.
     */
    private boolean isFormHidden = true;
    /**
     * Built in onCreate as the content root, so the help overlay can sit above contentView as a
     * sibling in the same FrameLayout.
     */
    private FrameLayout rootLayout;
    private LinearLayout contentView;
    private LinearLayout helpView;
    /**
     * Text seen on the previous watcher call; a current text shorter than this one marks a
     * deletion.
     */
    private String lastShabaText = "";
    /**
     * Set once the formatter has grouped 24 characters, and while it is true further typing is not
     * regrouped; any deletion clears it.
     */
    private boolean isShabaComplete = false;

    private void initActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.remove_payee_shaba));

        actionBar.setContext(this);
        actionBar.setActivity(this);

        actionBar.setBackState(true);
    }

    private void initHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpShown = true;
                // Inflated against rootLayout only for its layout parameters; it is attached on
                // the next line.
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_remove_payee, rootLayout, false);
                // Index -1 appends the overlay as the last child, so the FrameLayout draws it
                // above contentView.
                rootLayout.addView(helpView, -1);

                // Looked up through the activity, which finds desc only after the overlay has been
                // added.
                TextView desc = (TextView) findViewById(R.id.desc);
                desc.setText(R.string.iban_payee_desc);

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
        contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_payee_shaba, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        initActionBar();
        initHelpIcon();

        payeeAdapter = new ShebaPayeeAdapter(this);
        setListAdapter(payeeAdapter);

        Button add = (Button) findViewById(R.id.add);

        final LinearLayout hidden = (LinearLayout) findViewById(R.id.linearhidden);

        shabaNumberEditText = (EditText) findViewById(R.id.editText_shabaNumber);

        shabaNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (shabaNumberEditText.getText().length() != 0) {

                    String editText = shabaNumberEditText.getText().toString();
                    // When set, this call leaves the text as the user left it, so backspacing over
                    // a dash is not undone at once.
                    boolean doNotReformat = false;
                    if (editText.length() < lastShabaText.length()) {
                        if (editText.length() > 24 || editText.length() == 24 && !editText.contains("-")) {
                            // erasing from an over-long or dash-less text still reformats
                        } else {
                            doNotReformat = true;
                        }
                        isShabaComplete = false;
                    }
                    lastShabaText = editText;

                    // setText below fires this watcher again; that inner call sees text that is
                    // not shorter and either ends with a dash or, as with 1234-5, has a dash just
                    // before its last character, so it does not rebuild again and the recursion
                    // stops.
                    if (!editText.substring(editText.length() - 1).equals("-") && !isShabaComplete
                            && !doNotReformat) {
                        // if the last character is -
                        // then do not reformat the text
                        // this way we allow the user to erase -
                        String shabaNumber = editText.replace("-", "");
                        StringBuffer shaba = new StringBuffer();
                        int shabaLength = 0;
                        // Example: typing 1234 gives four stripped characters, so the text becomes
                        // 1234-. Typing 5 gives 1234-5, which stays as it is because a dash
                        // precedes the last character. If the user had erased the dash and then
                        // typed 5, the text 12345 has no dash there, so it is rebuilt as 1234-5.
                        if (shabaNumber.length() % 4 == 0
                                || (shabaNumber.length() % 4 == 1
                                && shabaNumber.length() > 4
                                && shabaNumberEditText.getText().toString()
                                .charAt(shabaNumberEditText.getText().length() - 2) != '-')) {
                            // the last condition prevents inserting an extra -
                            // right after one was erased
                            for (int i = 0; i < shabaNumber.length(); i++) {
                                shabaLength++;
                                shaba.append(shabaNumber.substring(i, i + 1));
                                // A dash follows each fourth character only when that character is
                                // a digit, so a group that ends in a letter gets no separator.
                                if (shabaLength % 4 == 0 && PersianText.isAllDigits(shabaNumber.substring(i, i + 1))) {
                                    shaba.append("-");
                                }
                            }
                            // Counts characters without dashes; exactly 24 marks the number as
                            // complete and stops further regrouping.
                            if (shabaLength == 24) {
                                isShabaComplete = true;
                            } else {
                                isShabaComplete = false;
                            }
                            shabaNumberEditText.setText(shaba.toString());
                            // Puts the cursor after the rebuilt text so typing continues at the
                            // end.
                            shabaNumberEditText.setSelection(shabaNumberEditText.getText().length());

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

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The first tap only shows the form; nothing is validated until the next tap.
                if (isFormHidden) {
                    hidden.setVisibility(LinearLayout.VISIBLE);
                    isFormHidden = false;
                } else {
                    LetterDigitSpaceEditText shabanameedittext = (LetterDigitSpaceEditText) findViewById(R.id.shabaNameEditText);

                    // If either field is empty, fill_all_fields is shown and nothing is saved.
                    if (shabaNumberEditText.getText().length() == 0 || shabanameedittext.getText().length() == 0) {
                        MessageDialog dialog = new MessageDialog(PayeeShaba.this,
                                getString(R.string.error),
                                getString(R.string.fill_all_fields));
                        dialog.prepare();
                        dialog.show();
                    } else {
                        // The length and isValidSheba checks both run on the value returned by
                        // stripTrailingNote. Each check shows its own error dialog, and the first
                        // one that fails stops the save.
                        String shabaNumber = PersianText
                                .stripTrailingNote(shabaNumberEditText.getText().toString());

                        if (shabaNumber.length() < 24) {
                            MessageDialog dialog = new MessageDialog(PayeeShaba.this,
                                    getString(R.string.error),
                                    getString(R.string.sheba_number_must_be_24_chars));
                            dialog.prepare();
                            dialog.show();
                        } else if (!AccountNumbers.isValidSheba(shabaNumber)) {
                            MessageDialog dialog = new MessageDialog(PayeeShaba.this,
                                    getString(R.string.error),
                                    getString(R.string.iban_id_format_is_invalid));
                            dialog.prepare();
                            dialog.show();
                        } else {
                            // The value saved is the same stripped value that passed both checks,
                            // tagged with the SHEBA type name.
                            Payee payee = new Payee(shabaNumber, Payee.PayeeType.SHEBA.toString(),
                                    shabanameedittext.getText().toString(), 1);
                            AppDatabase.getInstance(PayeeShaba.this.getApplicationContext()).savePayee(payee);

                            // The keyboard is hidden for both fields before they are cleared and
                            // the form collapses.
                            InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(shabaNumberEditText.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(shabanameedittext.getWindowToken(), 0);

                            // Clearing fires the TextWatcher, which does nothing on empty text.
                            shabaNumberEditText.setText("");
                            shabanameedittext.setText("");

                            hidden.setVisibility(LinearLayout.GONE);
                            isFormHidden = true;

                            // Redraws the list so the payee just saved appears.
                            payeeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean handled = false;
        // With the overlay open, back only removes it and returns false without reaching the base
        // class; otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the payee list on every return to the foreground.
        payeeAdapter.notifyDataSetChanged();
    }
}
