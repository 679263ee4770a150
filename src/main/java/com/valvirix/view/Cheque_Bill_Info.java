/*
 * Screen that sends a cheque request tagged "cbi" built from an account, a cheque number and a
 * password. onCreate stacks the content layout inside a FrameLayout root, wires the action bar and
 * help icon, and fills the account spinner from AppDatabase.getBankAccountsFiltered. The send
 * button resolves the selected account through AccountUtils.getAccountCode, runs validateInput,
 * and only on success hands four parameters to a silent PaymentRequestBuilder. helpShown is shared
 * by the help-icon listener, the overlay's own click listener and onKeyDown, so the overlay can be
 * closed either by tapping it or by pressing back.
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
import android.widget.Spinner;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.data.AccountUtils;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.AppUtils;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Cheque_Bill_Info extends BaseActivity {

    Spinner accountSpinner;
    EditText chequeNumberInput;
    EditText passwordInput;
    /**
     * Account numbers in the order the database returned them; position i here is position i in
     * the spinner adapter.
     */
    String[] accountCodes;

    private RelativeLayout contentView;
    private LinearLayout helpView;
    private FrameLayout rootLayout;
    private ActionBar actionBar;

    /**
     * True only while the help overlay is attached to rootLayout, so that onKeyDown knows whether
     * back should close it.
     */
    private boolean helpShown = false;

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one error dialog
     * per click. When both fields are empty the single "fill all fields" message is shown, not two
     * separate ones. Returns true only when neither check fails, and only then does the send
     * listener build a request.
     */
    private boolean validateInput() {
        boolean result = false;
        if (chequeNumberInput.getText().length() == 0
                && passwordInput.getText().length() == 0) {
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
        } else {
            result = true;
        }
        return result;
    }

    /**
     * One menu entry (inbox icon and title) is paired with one intent at the same array index, so
     * the icons, titles and intents arrays must stay the same length.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {R.drawable.message2};
        String[] titles = {getString(R.string.inbox)};
        actionBar.setMenu(titles, icons, contentView);
        Intent inbox = new Intent(this, Inbox_Activity.class);
        Intent[] intents = {inbox};
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.cheque_bill_info));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ((ImageView) findViewById(R.id.help_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                // Inflating with rootLayout as parent but attachToRoot false gives the overlay
                // FrameLayout layout params, and addView with index -1 then appends it last, so it
                // is drawn above the content.
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_cheque_inquiry, rootLayout, false);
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

        // The FrameLayout root exists so views added later, such as the help overlay, can be
        // layered over contentView.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_bill_info, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        setupActionBar();
        setupHelpIcon();
        Button sendButton = (Button) findViewById(R.id.buttonSend);
        chequeNumberInput = (EditText) findViewById(R.id.edtChequeNumber);
        passwordInput = (EditText) findViewById(R.id.edtPassword);

        // set accounts in spinner.
        accountSpinner = (Spinner) findViewById(R.id.spinnerAccountCode);

        ArrayList<Account> accounts = new AppDatabase(getApplicationContext())
                .getBankAccountsFiltered();

        // The array is sized to the account count, so an empty result gives an empty spinner.
        accountCodes = new String[accounts.size()];
        int index = 0;
        for (Account account : accounts) {
            accountCodes[index] = account.getAccountNumber();
            index++;
        }

        FontArrayAdapter accountCodeArrayAdapter = new FontArrayAdapter(this,
                R.layout.spinner_item, accountCodes);
        accountCodeArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        accountSpinner.setAdapter(accountCodeArrayAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no accounts the spinner has no selection; returning here sends nothing and
                // shows no dialog.
                if (accountSpinner.getSelectedItem() == null) {
                    return;
                }
                String selectedAccount = accountSpinner.getSelectedItem().toString();
                // The account code is looked up before validation, so this runs even when
                // validateInput later rejects the input.
                String accountCode = AccountUtils.getAccountCode(
                        Cheque_Bill_Info.this, selectedAccount);
                if (validateInput()) {
                    // AppUtils.padLeft is given the typed number, the fill character '0' and the
                    // width 10.
                    String chequeNumber = AppUtils.padLeft(chequeNumberInput
                            .getText().toString(), '0', 10);
                    PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(
                            Cheque_Bill_Info.this);
                    // Order is fixed: tag, cheque number, password, account code.
                    String[] parameters = new String[4];
                    parameters[0] = "cbi";
                    parameters[1] = chequeNumber;
                    parameters[2] = passwordInput.getText().toString();
                    parameters[3] = accountCode;
                    paymentRequestBuilder.setSilent(true);
                    paymentRequestBuilder.buildRequest(parameters, Cheque_Bill_Info.this, true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While help is shown, back only removes the overlay and returns false without calling
        // super, so the activity stays open; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
