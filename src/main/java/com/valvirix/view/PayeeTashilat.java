/*
 * Lets the user add payees of the TASHILAT type. A list bound to TashilatPayeeAdapter shows the
 * saved entries, and a hidden form takes an account number and a name. The first tap on the add
 * button reveals the form. Later taps check that both fields are filled, that the number has at
 * least 13 characters and that AccountNumbers.isValidAccountNumber accepts it; on success the
 * payee is saved through AppDatabase and the form is cleared and hidden. A help overlay stacked on
 * rootLayout can be closed by a tap or by the back key.
 */
package com.valvirix.view;

import android.os.Bundle;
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

import com.com.isc.adapter.TashilatPayeeAdapter;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import widget.LetterDigitSpaceEditText;

public class PayeeTashilat extends BaseActivity2 {

    private ActionBar actionBar;
    private TashilatPayeeAdapter payeeAdapter;

    private AppDatabase userSession = null;
    private Spinner spinner = null;
    /**
     * True while the help overlay is attached; onKeyDown uses it to close the overlay instead of
     * passing back on.
     */
    private boolean helpShown = false;
    /**
     * Switches the add button between showing the form and submitting it; it is reset after each
     * successful save.
     */
    private boolean isFormHidden = true;
    private FrameLayout rootLayout;
    private LinearLayout contentView;
    private LinearLayout helpView;

    private void initActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.remove_payee_tashilat));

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
                // Inflated with rootLayout only for layout parameters; it is attached on the next
                // line.
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_remove_payee, rootLayout, false);
                // Index -1 appends the overlay last, so it is drawn above contentView in the
                // FrameLayout.
                rootLayout.addView(helpView, -1);

                // The desc view exists in the activity only after the overlay has been added, so
                // it is looked up here.
                TextView desc = (TextView) findViewById(R.id.desc);
                desc.setText(R.string.tashilat_payee_desc);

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
        contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_payee_tashilat, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        initActionBar();
        initHelpIcon();

        payeeAdapter = new TashilatPayeeAdapter(this);
        setListAdapter(payeeAdapter);

        Button add = (Button) findViewById(R.id.add);

        final LinearLayout hidden = (LinearLayout) findViewById(R.id.linearhidden);

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The first tap only reveals the form; validation starts with the next tap.
                if (isFormHidden) {
                    hidden.setVisibility(LinearLayout.VISIBLE);
                    isFormHidden = false;
                } else {
                    // Both fields are looked up on each submit, not kept in fields.
                    EditText accountNumberEditText = (EditText) findViewById(R.id.editText_AccNumber);
                    LetterDigitSpaceEditText accnameedittext = (LetterDigitSpaceEditText) findViewById(R.id.accNameEditText);

                    // If either field is empty, fill_all_fields is shown and the method stops
                    // there.
                    if (accountNumberEditText.getText().length() == 0 || accnameedittext.getText().length() == 0) {
                        MessageDialog dialog = new MessageDialog(PayeeTashilat.this,
                                getString(R.string.error),
                                getString(R.string.fill_all_fields));
                        dialog.prepare();
                        dialog.show();
                    } else {
                        String accNumber = accountNumberEditText.getText().toString();
                        // Only a lower bound is checked here; a number of 13 or more characters
                        // then goes to isValidAccountNumber with false as its second argument.
                        if (accNumber.length() < 13) {
                            MessageDialog dialog = new MessageDialog(PayeeTashilat.this,
                                    getString(R.string.error),
                                    getString(R.string.facility_number_must_be_13_chars));
                            dialog.prepare();
                            dialog.show();
                        } else if (!AccountNumbers.isValidAccountNumber(accNumber, false)) {
                            MessageDialog dialog = new MessageDialog(PayeeTashilat.this,
                                    getString(R.string.error),
                                    getString(R.string.invalidLoanNo));
                            dialog.prepare();
                            dialog.show();
                        } else {
                            // The raw field text is saved as the number, without any reformatting,
                            // together with the TASHILAT type name.
                            Payee payee = new Payee(accountNumberEditText.getText().toString(),
                                    Payee.PayeeType.TASHILAT.toString(), accnameedittext.getText().toString(), 1);
                            AppDatabase.getInstance(PayeeTashilat.this.getApplicationContext()).savePayee(payee);

                            InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);

                            // The keyboard is hidden for both fields before they are cleared.
                            imm.hideSoftInputFromWindow(accountNumberEditText.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(accnameedittext.getWindowToken(), 0);

                            accountNumberEditText.setText("");
                            accnameedittext.setText("");

                            hidden.setVisibility(LinearLayout.GONE);
                            isFormHidden = true;

                            // Redraws the list so the new payee shows without leaving the screen.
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
        // With the overlay open, back removes it and returns false; otherwise the base class
        // handles the key.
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

        // Refreshes the payee list every time the activity resumes.
        payeeAdapter.notifyDataSetChanged();
    }

}
