/*
 * Screen that sends a cheque request tagged "chk" from a chosen account, a cheque number and a
 * password. onCreate layers the inflated content in a FrameLayout root, configures the action bar
 * with an inbox entry and the screen title, attaches the help overlay toggle, and loads account
 * numbers from AppDatabase.getBankAccountsFiltered into the spinner. Pressing send resolves the
 * account code, validates the two text fields, and only if they pass passes the tag and values to
 * a PaymentRequestBuilder set to silent. helpView and helpShown are written by the help listeners
 * and read by onKeyDown, which lets back close the overlay.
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

public class Cheque_Inquiry extends BaseActivity {
    Spinner accountSpinner;
    EditText chequeNumberInput;
    EditText passwordInput;
    /**
     * Filled in onCreate from the filtered bank accounts; its indexes line up with the spinner
     * positions.
     */
    String[] accountCodes;

    private RelativeLayout contentView;
    private LinearLayout helpView;
    private FrameLayout rootLayout;
    private ActionBar actionBar;

    /**
     * Tracks whether the help overlay is currently in rootLayout; set on the help icon click,
     * cleared on overlay tap or back.
     */
    private boolean helpShown = false;

    /**
     * Runs the checks top to bottom and shows a dialog for the first one that fails, returning
     * false; only when the cheque number is non-empty and the password has at least four
     * characters does it return true.
     */
    private boolean validateInput() {
        boolean result = false;
        // Both fields empty is tested first so the user gets the combined message instead of the
        // cheque-number one.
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
     * The icons, titles and intents arrays each hold one entry and are matched by index, so the
     * inbox icon opens Inbox_Activity.
     */
    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {R.drawable.message2};
        String[] titles = {getString(R.string.inbox)};
        actionBar.setMenu(titles, icons, contentView);
        Intent inbox = new Intent(this, Inbox_Activity.class);
        Intent[] intents = {inbox};
        actionBar.setIntents(intents);
        actionBar.setHeaderText(getString(R.string.chequeInquiry));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    private void setupHelpIcon() {
        ((ImageView) findViewById(R.id.help_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpShown = true;
                // The overlay is inflated against rootLayout without attaching, then added at
                // index -1 so it lands on top of contentView.
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_cheque_inquiry, rootLayout, false);
                rootLayout.addView(helpView, -1);
                // Tapping anywhere on the overlay removes it and resets the flag, the same as back
                // does in onKeyDown.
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

        // contentView must be added before setContentView and before findViewById, since every
        // later lookup searches this hierarchy.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_cheque_inqueiry, rootLayout, false);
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

        // One entry per account; an empty database result leaves the spinner with no items.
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
                // An empty spinner has no selected item, so nothing is sent without an account.
                Object selectedItem = accountSpinner.getSelectedItem();
                if (selectedItem == null) {
                    return;
                }
                String selectedAccount = selectedItem.toString();
                // Resolved before validation, so the lookup happens even when validateInput then
                // rejects the fields.
                String accountCode = AccountUtils.getAccountCode(
                        Cheque_Inquiry.this, selectedAccount);
                if (validateInput()) {
                    // The typed cheque number goes to AppUtils.padLeft with '0' as fill and 10 as
                    // width before it is sent.
                    String chequeNumber = AppUtils.padLeft(chequeNumberInput
                            .getText().toString(), '0', 10);
                    PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(
                            Cheque_Inquiry.this);
                    // Parameter order: the "chk" tag, padded cheque number, password, then account
                    // code.
                    String[] parameters = new String[4];
                    parameters[0] = "chk";
                    parameters[1] = chequeNumber;
                    parameters[2] = passwordInput.getText().toString();
                    parameters[3] = accountCode;
                    paymentRequestBuilder.setSilent(true);
                    paymentRequestBuilder.buildRequest(parameters, Cheque_Inquiry.this, true);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back with help open removes only the overlay and returns false without calling super, so
        // the screen is not closed; otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
