/*
 * Sends a "cht" request through PaymentRequestBuilder that carries an account number and a
 * password, once validateInputs has checked both fields. onCreate builds the content inside a
 * FrameLayout, sets up an action bar with an inbox menu entry, and attaches a help button whose
 * overlay is stacked over the content. helpShown records the overlay so that onKeyDown lets the
 * back key close it before the activity.
 */
package com.valvirix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppUtils;
import com.valvirix.ayandeh.R;

public class ChequeTransferToCurrentSim extends BaseActivity {
    EditText accountNumberInput;
    EditText passwordInput;

    private RelativeLayout contentView;
    private FrameLayout rootLayout;

    private boolean helpShown = false;
    private LinearLayout helpView;

    /**
     * Checks run in order and stop at the first failure, each showing a MessageDialog. The account
     * number must have at least 13 characters, begin with "01" and pass
     * AppUtils.isValidNationalCode. The prefix substring is reached only after the length check,
     * so it never runs on text shorter than two characters. The password must have at least four
     * characters, and longer ones are accepted.
     */
    private boolean validateInputs() {
        if ((accountNumberInput.getText().length() == 0)
                && (passwordInput.getText().length() == 0)) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.fill_all_fields));
            h1.prepare();
            h1.show();
            return false;
        }
        if (accountNumberInput.getText().length() == 0) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.enterAccountNumberJari));
            h1.prepare();
            h1.show();
            return false;
        } else if (accountNumberInput.getText().length() < 13) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.enterAccountNumberJariCorrectly));
            h1.prepare();
            h1.show();
            return false;
        } else if (!(accountNumberInput.getText().toString().substring(0, 2).equals("01"))) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.enteredAccountNumberIsNotJari));
            h1.prepare();
            h1.show();
            return false;
        } else if (!AppUtils.isValidNationalCode(accountNumberInput.getText().toString())) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.invalidAccountNumberJari));
            h1.prepare();
            h1.show();
            return false;
        } else if (passwordInput.getText().length() == 0) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.insertpassfa));
            h1.prepare();
            h1.show();
            return false;
        } else if (passwordInput.getText().toString().length() < 4) {
            MessageDialog h1 = new MessageDialog(ChequeTransferToCurrentSim.this, getString(R.string.error), getString(R.string.passlenghtfa));
            h1.prepare();
            h1.show();
            return false;
        }

        return true;
    }

    /**
     * Builds a one-entry action bar menu whose item opens Inbox_Activity; the text, icon and
     * intent arrays are matched by index.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = new int[1];
        icons[0] = R.drawable.message2;
        String[] text = new String[1];
        text[0] = getString(R.string.inbox);
        actionBar.setMenu(text, icons, contentView);
        Intent[] intents = new Intent[1];
        intents[0] = new Intent(ChequeTransferToCurrentSim.this, Inbox_Activity.class);
        actionBar.setIntents(intents);
        actionBar.setTitle(getString(R.string.transferChequeToCurrentSimHeader),16.0f);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    /**
     * Each tap inflates a fresh help_account_balance overlay above the content; tapping the
     * overlay removes it and clears helpShown.
     */
    private void setupHelpButton() {
        ImageView changePassHelp = (ImageView) findViewById(R.id.help_icon);
        changePassHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_account_balance, rootLayout, false);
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

        // The FrameLayout root lets the help overlay be added later as a child drawn over the
        // content.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_transfer_to_current_sim, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Both helpers look up views in the inflated layout, so they must follow setContentView.
        setupActionBar();
        setupHelpButton();

        Button button = (Button) findViewById(R.id.buttonSend);
        accountNumberInput = (EditText) findViewById(R.id.edtAccountNumber);
        passwordInput = (EditText) findViewById(R.id.edtPassword);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInputs()) {
                    PaymentRequestBuilder builder = new PaymentRequestBuilder(ChequeTransferToCurrentSim.this);
                    // The account number is sent as typed, with no AccountUtils conversion, and
                    // the password follows it; "cht" names the request type.
                    String[] params = {"cht", accountNumberInput.getText().toString(), passwordInput.getText().toString()};
                    builder.setSilent(true);
                    builder.buildRequest(params, ChequeTransferToCurrentSim.this, true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is open, back removes it and the key is not passed on, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
