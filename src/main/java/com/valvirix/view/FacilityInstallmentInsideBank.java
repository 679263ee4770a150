/*
 * Collects a facility number, a four-digit password and a source account from a spinner, checks
 * them in a fixed order, and on success hands a four-field request to PaymentRequestBuilder.
 * onCreate wires every listener. A help icon stacks an overlay on the root frame, a payee chooser
 * dialog fills the facility number field, and the pay button validates and sends. The isVisible
 * flag links the overlay listeners to onKeyDown, so the back key can close the overlay first. The
 * alert field is set each time the chooser opens so that its rows can dismiss it.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FacilityInstallmentInsideBank extends BaseActivity {

    private RelativeLayout mainLayout;
    /**
     * Root of the content view. mainLayout is its first child, and the help overlay is added after
     * it so that the overlay draws on top.
     */
    private FrameLayout rootLayout;
    /**
     * Holds only the most recently inflated help overlay. onKeyDown and the overlay's own click
     * listener both remove this instance.
     */
    private LinearLayout overLay;
    /**
     * Reassigned each time the chooser opens. It is assigned before show, so by the time a payee
     * row can be tapped it refers to the dialog that row belongs to.
     */
    private AlertDialog alert;
    /**
     * True from a help icon tap until the overlay is removed, either by tapping it or by the back
     * key.
     */
    private boolean isVisible = false;
    private boolean enable = false;
    private String lastText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapping the inflated layout in a FrameLayout lets the help overlay be layered above the
        // form without touching the layout resource.
        rootLayout = new FrameLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        mainLayout = (RelativeLayout) inflater.inflate(
                R.layout.activity_installment_facility_inside_bank, rootLayout, false);
        // Index -1 appends, so mainLayout stays the bottom child and any overlay added later
        // covers it.
        rootLayout.addView(mainLayout, -1);
        setContentView(rootLayout);

        ActionBar actionBar = (ActionBar) findViewById(R.id.view);

        ActionBar menu = (ActionBar) findViewById(R.id.actionBar);
        // texts, drawables and intents are parallel arrays of length one, so the inbox label, its
        // icon and the Inbox_Activity intent line up at index 0.
        int drawables[] = new int[1];
        drawables[0] = R.drawable.message2;

        String[] texts = new String[1];
        texts[0] = getString(R.string.inbox);


        menu.setMenu(texts, drawables, mainLayout);

        Intent[] intents = new Intent[1];
        intents[0] = new Intent(this, Inbox_Activity.class);

        menu.setIntents(intents);
        menu.setContext(this);
        menu.setActivity(this);

        menu.setBackState(true);

        menu.setHeaderText(getString(R.string.facility_installment_inside_bank));

        ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Each tap inflates a fresh help overlay and adds it over the form. A tap on the
                // overlay removes it and clears the flag again.
                isVisible = true;
                LayoutInflater inflater = getLayoutInflater();

                overLay = (LinearLayout) inflater.inflate(R.layout.help_installment_inside_bank, rootLayout, false);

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


        // Account numbers keep the database order, so spinner positions match the account list.
        // The selected text is later turned into an account code for the request.
        ArrayList<Account> saders = new AppDatabase(getApplicationContext()).getBankAccounts();
        // One slot per account. An empty account list gives an empty spinner, whose
        // getSelectedItem later returns null; that case is caught before the account code is read.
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

        final EditText iban = (EditText) findViewById(R.id.ibanEditText);


        Button selectID = (Button) findViewById(R.id.selectPayee);
        selectID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(FacilityInstallmentInsideBank.this);
                LayoutInflater inflater = LayoutInflater
                        .from(FacilityInstallmentInsideBank.this);
                ScrollView layout = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                alertDialog.setView(layout);

                // Only TASHILAT payees are offered. With none, the dialog shows a single
                // informational row and nothing can be picked.
                ArrayList<Payee> payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.TASHILAT, "payeeName", 0);
                int lenght = payees.size();
                if (lenght == 0) {
                    // The header rows get empty click listeners, so tapping them leaves the dialog
                    // open and the field unchanged.
                    View child = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);

                    TextView text = (TextView) child.findViewById(R.id.text);
                    text.setText(R.string.no_tashilat_payee);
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
                    // Each row shows name and number but captures only the number. A tap copies
                    // that number into the facility number field and closes the dialog.
                    for (int i = 0; i < lenght; i++) {
                        child = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                        text = (TextView) child.findViewById(R.id.text);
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

                alert = alertDialog.create();
                alert.show();

            }
        });


        final EditText password = (EditText) findViewById(R.id.editPassword);


        Button pay = (Button) findViewById(R.id.button);
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure. The fill-all-fields message
                // needs both fields empty; a single empty field falls through. For example, an
                // empty number fails the 13-character check, and an empty password with a valid
                // number fails the four-character check.
                if (iban.getText().length() == 0
                        && password.getText().length() == 0) {

                    MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));

                    dialog.prepare();
                    dialog.show();

                } else if (!PersianText.isAllDigits(iban.getText().toString().replace("-", "")) || iban.getText().toString().replace("-", "").length() != 13) {

                    MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                            getString(R.string.error),
                            getString(R.string.facility_number_must_be_13_chars));

                    dialog.prepare();
                    dialog.show();
                } else if (password.getText().length() != 4) {

                    MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                            getString(R.string.error),
                            getString(R.string.passlenghtfa));

                    dialog.prepare();
                    dialog.show();

                } else if (!AccountNumbers.isValidAccountNumber(iban.getText().toString().replace("-", ""), false)) {

                    MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                            getString(R.string.error),
                            getString(R.string.invalidLoanNo));

                    dialog.prepare();
                    dialog.show();

                } else if (!iban.getText().toString().replace("-", "").startsWith("6")) {

                    MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                            getString(R.string.error),
                            getString(R.string.facility_number_must_be_start_with_6));

                    dialog.prepare();
                    dialog.show();
                } else {

                    PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder(FacilityInstallmentInsideBank.this);

                    String[] param;

                    // The request carries the account code derived from the selected source account
                    // number, not the number itself.
                    Object selectedAccount = spinner.getSelectedItem();
                    // Reached only after every field check passes. An empty spinner stops here
                    // with the fill-all-fields message instead of failing on toString.
                    if (selectedAccount == null) {
                        MessageDialog dialog = new MessageDialog(FacilityInstallmentInsideBank.this,
                                getString(R.string.error),
                                getString(R.string.fill_all_fields));

                        dialog.prepare();
                        dialog.show();
                        return;
                    }
                    String iBank = selectedAccount.toString();
                    // bankName holds the account code, not a name; it fills param[2].
                    String bankName = AccountUtils.getAccountCode(FacilityInstallmentInsideBank.this, iBank);

                    param = new String[4];

                    // Field order is fixed: request code, dash-free facility number, account code,
                    // password.
                    param[0] = "il1";
                    param[1] = iban.getText().toString().replace("-", "");
                    param[2] = bankName;
                    param[3] = password.getText().toString();

                    requestBuilder.setSilent(true);

                    requestBuilder.buildRequest(param, FacilityInstallmentInsideBank.this, true);
                }
            }


        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the help overlay is shown, the back key only removes it. The early return skips
        // super.onKeyDown, so the default back handling does not run for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisible) {
            rootLayout.removeView(overLay);
            isVisible = false;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
