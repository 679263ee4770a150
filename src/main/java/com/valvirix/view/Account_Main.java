/*
 * Shows the bank accounts stored in the app database in a list and lets the user register another
 * account through a form below it. The first tap on the toggle area reveals the hidden form. Later
 * taps validate the account number and password and pass them to a PaymentRequestBuilder. A help
 * overlay can be stacked over the content inside a FrameLayout root. Back presses are handled in
 * order: close the overlay, then the action bar menu, then leave the screen.
 */
package com.valvirix.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.isc.adapter.AccountListAdapter;
import com.com.isc.entity.Account;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Account_Main extends BaseActivity {

    /**
     * Wraps the inflated content so the help overlay can be added as a later child and drawn on
     * top of it.
     */
    private FrameLayout rootLayout;
    private RelativeLayout contentView;
    private LinearLayout helpView;
    /**
     * Set while an overlay is attached, so onBackPressed knows to remove it instead of acting on
     * the menu or activity.
     */
    private boolean helpShown = false;
    private RelativeLayout hiddenView = null;

    private ListView accountList;
    private AccountListAdapter accountAdapter;
    private ActionBar actionBar;
    private EditText accountNumberInput;
    private EditText passwordInput;
    private TextView messageView;
    /**
     * Stays true until the first toggle tap reveals the form; every tap after that submits.
     */
    private boolean firstStep = true;

    /**
     * Runs the checks in order and shows a dialog for the first one that fails. The first check
     * fires only when both fields are empty. If just one is empty, the length checks catch it: a
     * 13-digit account with an empty password gets the password-length message. Input such as
     * "0212345678901" with "1234" passes every check.
     */
    private boolean validateInput() {
        if (accountNumberInput.getText().length() == 0 && passwordInput.getText().length() == 0) {
            MessageDialog md = new MessageDialog(Account_Main.this, getString(R.string.error),
                    getString(R.string.fill_all_fields));
            md.prepare();
            md.show();
            return false;
        } else if (accountNumberInput.getText().length() < 13) {
            MessageDialog md = new MessageDialog(Account_Main.this, getString(R.string.error),
                    getString(R.string.account_number_must_be_13_chars));
            md.prepare();
            md.show();
            return false;
        } else if (passwordInput.getText().length() < 4) {
            MessageDialog md = new MessageDialog(Account_Main.this, getString(R.string.error),
                    getString(R.string.passlenghtfa));
            md.prepare();
            md.show();
            return false;
        } else if (!(accountNumberInput.getText().toString().startsWith("01")
                || accountNumberInput.getText().toString().startsWith("02")
                || accountNumberInput.getText().toString().startsWith("03"))) {
            MessageDialog md = new MessageDialog(Account_Main.this, getString(R.string.error),
                    getString(R.string.invalidAccountNumber));
            md.prepare();
            md.show();
            return false;
        } else if ("Ayandeh".equals("Saderat") && !(accountNumberInput.getText().toString().startsWith("01")
                || accountNumberInput.getText().toString().startsWith("02")
                || accountNumberInput.getText().toString().startsWith("03")
                || accountNumberInput.getText().toString().startsWith("08"))) {
            MessageDialog md = new MessageDialog(Account_Main.this, getString(R.string.error),
                    getString(R.string.invalidAccountNumber));
            md.prepare();
            md.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The screen has no options menu and shows a back control; loaded is set only after the
     * context and activity are assigned.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setHeaderText(getString(R.string.accountList));
        actionBar.setOptionState(false);
        actionBar.setBackState(true);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.loaded = true;
    }

    /**
     * Each tap inflates a fresh overlay and stores it in helpView; tapping the overlay itself
     * removes it again.
     */
    private void setupHelpIcon() {
        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                LayoutInflater inflater = getLayoutInflater();
                helpView = (LinearLayout) inflater.inflate(R.layout.help_account_list, rootLayout, false);
                rootLayout.addView(helpView, LinearLayout.LayoutParams.MATCH_PARENT);

                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        rootLayout.removeView(helpView);
                        helpShown = false;
                    }
                });
            }
        });
    }

    /**
     * Reads the accounts and closes the database before building the adapter, then replaces the
     * list's adapter so rows match the stored data.
     */
    private void loadAccounts() {
        AppDatabase db = new AppDatabase(this);
        ArrayList<Account> accounts = db.getBankAccounts();
        db.close();
        accountAdapter = new AccountListAdapter(this, this, accounts);
        accountList.setAdapter(accountAdapter);
    }

    /**
     * Handles back in priority order: the help overlay first, then an open action bar menu, and
     * only then the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else {
            if (!actionBar.menuClosed) {
                actionBar.toggleMenu();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building the root in code gives a FrameLayout that both the content and the help overlay
        // can share.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_account_main, rootLayout, false);
        rootLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        // These lookups must follow setContentView, because findViewById searches the view tree
        // attached there.
        setupActionBar();
        setupHelpIcon();

        AppDatabase db = new AppDatabase(this);
        ArrayList<Account> accounts = db.getBankAccounts();
        db.close();

        accountAdapter = new AccountListAdapter(this, this, accounts);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.component_account_list_item, null);

        accountList = (ListView) findViewById(R.id.accountList);
        accountList.setAdapter(accountAdapter);

        // Rows may take focus while the list itself is neither focusable nor clickable, so touches
        // reach the controls inside each row.
        accountList.setItemsCanFocus(true);
        accountList.setFocusable(false);
        accountList.setFocusableInTouchMode(false);
        accountList.setClickable(false);

        accountNumberInput = (EditText) findViewById(R.id.editText1);
        passwordInput = (EditText) findViewById(R.id.editText2);

        messageView = (TextView) findViewById(R.id.textViewMsg);

        LinearLayout toggleLayout = (LinearLayout) findViewById(R.id.viewkhare);
        final LinearLayout hiddenLayout = (LinearLayout) findViewById(R.id.linearhidden);

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only reveals the form and changes the prompt text; submission
                // waits for a later tap.
                if (firstStep) {
                    hiddenLayout.setVisibility(View.VISIBLE);
                    firstStep = false;
                    messageView.setText(getString(R.string.submit_and_continue));
                } else {
                    if (validateInput()) {
                        String account = accountNumberInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        PaymentRequestBuilder builder = new PaymentRequestBuilder(Account_Main.this);
                        // The request gets an array holding the action "new", the account number
                        // and the password.
                        builder.buildRequest(new String[]{"new", account, password}, Account_Main.this, true);
                    }
                }
            }
        });
    }

    /**
     * onResume also runs right after onCreate, so the list is rebuilt from the database each time
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAccounts();
    }
}
