/*
 * Lets the user change the PIN of one of their stored bank accounts and sends the change as a
 * request through PaymentRequestBuilder. onCreate wraps the inflated layout in a FrameLayout and
 * fills the account spinner from AppDatabase. It preselects the account named by the "selected"
 * intent extra and wires the button to validateInputs. setupHelpButton stacks a help overlay on
 * the same FrameLayout, and helpShown records it so that onBackPressed closes the overlay first,
 * then an open action bar menu, and only then leaves the screen.
 */
package com.valvirix.view;

import android.os.Bundle;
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
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class Change_Password extends BaseActivity {
    private EditText oldPinInput;
    private EditText newPinInput;
    private EditText confirmPinInput;

    private RelativeLayout contentView;
    /**
     * Root of the window; it holds the content layout and, while help is shown, the overlay above
     * it.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpView;
    private String selectedAccount;

    private boolean helpShown = false;
    /**
     * Spinner position of the account passed in the intent; it stays -1 when no number was passed
     * or none matched.
     */
    private int selectedIndex = -1;
    private ActionBar actionBar;

    /**
     * Checks run in order and stop at the first failure, each showing a MessageDialog and
     * returning false. The first check fires only when all three fields are empty; any other mix
     * falls to the length rule, which needs exactly four characters in every field, so "12" in one
     * field fails there. Last, the new PIN and its confirmation must be equal strings.
     */
    private boolean validateInputs() {
        if ((oldPinInput.getText().length() == 0)
                && (newPinInput.getText().length() == 0)
                && (confirmPinInput.getText().length() == 0)) {
            MessageDialog h1 = new MessageDialog(Change_Password.this, getString(R.string.error), getString(R.string.fill_all_fields));
            h1.prepare();
            h1.show();
            return false;
        }

        if (!((oldPinInput.getText().length() == 4) &&
                (newPinInput.getText().length() == 4) &&
                (confirmPinInput.getText().length() == 4))) {
            MessageDialog h1 = new MessageDialog(Change_Password.this, getString(R.string.error), getString(R.string.passlenghtfa));
            h1.prepare();
            h1.show();
            return false;
        }

        if (!newPinInput.getText().toString().equals(confirmPinInput.getText().toString())) {
            MessageDialog h1 = new MessageDialog(Change_Password.this, getString(R.string.error), getString(R.string.new_passwords_mismatch));
            h1.prepare();
            h1.show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later children of a FrameLayout draw above earlier ones, which lets the help overlay be
        // stacked over this content.
        rootLayout = new FrameLayout(this);
        contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_change_password, rootLayout, false);
        rootLayout.addView(contentView, -1);
        setContentView(rootLayout);

        // Both helpers look up views in the inflated layout, so they must run after
        // setContentView.
        setupActionBar();
        setupHelpButton();

        selectedAccount = getIntent().getStringExtra("selected");
        AppDatabase db = new AppDatabase(getApplicationContext());
        ArrayList<com.com.isc.entity.Account> accList = db.getBankAccounts();
        String[] choices = new String[accList.size()];
        int j = 0;
        // If several accounts match the passed number, ignoring case, the last one wins, since
        // selectedIndex is overwritten on each match.
        for (com.com.isc.entity.Account accountNumber : accList) {
            if ((selectedAccount != null) && (!selectedAccount.equalsIgnoreCase(""))) {
                if (accountNumber.getAccountNumber().equalsIgnoreCase(selectedAccount)) {
                    selectedIndex = j;
                }
            }
            choices[j] = accountNumber.getAccountNumber();
            j++;
        }

        final Spinner spinner = (Spinner) findViewById(R.id.spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        FontArrayAdapter dataAdapter = new FontArrayAdapter(this, R.layout.spinner_item, choices);

        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(dataAdapter);
        if (selectedIndex != -1) {
            spinner.setSelection(selectedIndex);
        }

        Button button = (Button) findViewById(R.id.button);
        oldPinInput = (EditText) findViewById(R.id.editText1);
        newPinInput = (EditText) findViewById(R.id.editText2);
        confirmPinInput = (EditText) findViewById(R.id.editText3);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent when validation fails or the spinner has no item, as when the
                // database returned no accounts.
                if (validateInputs() && spinner.getSelectedItem() != null) {

                    String oldPin = oldPinInput.getText().toString();
                    String newPin = newPinInput.getText().toString();
                    String confirmPin = confirmPinInput.getText().toString();
                    // The spinner shows account numbers; AccountUtils turns the chosen one into
                    // the code that the request carries.
                    String selectedAccount = AccountUtils.getAccountCode(Change_Password.this, spinner.getSelectedItem().toString());

                    PaymentRequestBuilder builder = new PaymentRequestBuilder(Change_Password.this);
                    // The first element names the request type; the old PIN, new PIN, confirmation
                    // and account code follow in that order.
                    String[] params = {"pin", oldPin, newPin, confirmPin, selectedAccount};
                    builder.setSilent(true);
                    builder.buildRequest(params, Change_Password.this, true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the help overlay, then the action bar menu, then the
        // activity.
        if(helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        }else if(!actionBar.menuClosed){
            actionBar.toggleMenu();
        }else {
            super.onBackPressed();
        }
    }

    private void setupActionBar() {
        actionBar = (ActionBar) findViewById(R.id.view);

        actionBar.setHeaderText(getApplicationContext().getString(R.string.changeAccountPin));
        actionBar = (ActionBar) findViewById(R.id.view);
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
        actionBar.setOptionState(false);
    }

    private void setupHelpButton() {
        ImageView changePassHelp = (ImageView) findViewById(R.id.help_icon);
        changePassHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates and adds a fresh overlay; tapping the overlay removes it and
                // clears helpShown, as onBackPressed does.
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_change_acc_pass, rootLayout, false);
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
}
