/*
 * Runs the screen for buying SIM credit with a card. The user picks an operator, picks an amount
 * from that operator's tier row, enters a card number and a PIN, and the pay handler checks them
 * and passes the values to PaymentRequestBuilder. The card number is either typed, in which case a
 * TextWatcher splits it into dash-separated groups of four, or filled from a saved card payee
 * chosen in a dialog. selectedOperator is the state shared by the operator click handlers,
 * populateAmountSpinner and the pay handler. onCreate shows only operators whose tier row is
 * non-null and then clicks the first of them, so the spinner is filled before the user can pay. A
 * help overlay can be laid over the form, and the back key removes it.
 */
package com.valvirix.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.menu.MainMenu;
import com.com.isc.model.Payee;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;

public class CardSimCredit extends BaseActivity {

    // Views
    private RelativeLayout tableLayout;
    /**
     * The entries are labels built by populateAmountSpinner, and the pay handler strips them back
     * to a plain number.
     */
    private Spinner amountSpinner = null;
    EditText pinInput;
    /**
     * The border image of the operator chosen last; each click hides it before showing the new
     * one, so only one border is visible at a time.
     */
    private ImageView selectedBorder;

    // Card and operator selection
    private EditText cardNumberInput;
    /**
     * The index of the chosen operator's row in amountValues; it stays 0 until a click handler
     * sets it.
     */
    private int selectedOperator;
    private LinearLayout rightelLayout;
    private LinearLayout irancellLayout;
    private LinearLayout mciLayout;
    private LinearLayout taliyaLayout;

    // Help view
    private boolean helpShown = false;
    private LinearLayout helpView;
    /**
     * The FrameLayout that holds tableLayout, so the help overlay can be stacked on top of the
     * form.
     */
    private FrameLayout rootLayout;

    // Amount configuration
    private int[][] amountValues;
    /**
     * The labels for the chosen operator's row, one per tier value and in the same order.
     */
    private String[] amountOptions;
    private ArrayAdapter<String> amountAdapter;
    private String selectedAmount;
    /**
     * Kept in a field so each payee row's click handler can dismiss the dialog that contains it.
     */
    private AlertDialog alertDialog;

    // Card number completion tracking
    private boolean isCardNumberComplete = false;
    /**
     * The card text from the last watcher call; a shorter current text counts as a deletion.
     */
    private String previousCardNumberText = "";

    /**
     * Populates the amount spinner based on the selected mobile operator.
     */
    private void populateAmountSpinner() {
        int count;
        // All four branches do the same work on row selectedOperator. With any other value
        // amountOptions keeps its old content. A row value of 20000 becomes
        // PersianText.groupThousands("20000") plus a space and the currency string.
        switch (selectedOperator) {
            case 0: // Irancell
                count = amountValues[0].length;
                amountOptions = new String[count];
                for (int i = 0; i < amountOptions.length; i++) {
                    String formatted = PersianText.groupThousands(String.valueOf(amountValues[0][i]));
                    amountOptions[i] = formatted + " " + getString(R.string.currency);
                }
                break;
            case 1: // MCI
                count = amountValues[1].length;
                amountOptions = new String[count];
                for (int i = 0; i < amountOptions.length; i++) {
                    String formatted = PersianText.groupThousands(String.valueOf(amountValues[1][i]));
                    amountOptions[i] = formatted + " " + getString(R.string.currency);
                }
                break;
            case 2: // Rightel
                count = amountValues[2].length;
                amountOptions = new String[count];
                for (int i = 0; i < amountOptions.length; i++) {
                    String formatted = PersianText.groupThousands(String.valueOf(amountValues[2][i]));
                    amountOptions[i] = formatted + " " + getString(R.string.currency);
                }
                break;
            case 3: // Taliya
                count = amountValues[3].length;
                amountOptions = new String[count];
                for (int i = 0; i < amountOptions.length; i++) {
                    String formatted = PersianText.groupThousands(String.valueOf(amountValues[3][i]));
                    amountOptions[i] = formatted + " " + getString(R.string.currency);
                }
                break;
        }
        // A new adapter replaces the previous one on every operator change, so the spinner only
        // ever lists the current operator's amounts.
        amountAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, amountOptions);
        amountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        amountSpinner.setAdapter(amountAdapter);
    }

    /**
     * Configures the action bar with navigation and message inbox.
     */
    private void setupActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        int[] icons = {R.drawable.message2};
        // The inbox menu is attached to tableLayout, so this needs the form inflated and the
        // content view set first.
        actionBar.setMenu(new String[]{getString(R.string.inbox)}, icons, tableLayout);
        actionBar.setIntents(new Intent[]{
                new Intent(CardSimCredit.this, Inbox_Activity.class)
        });
        actionBar.setHeaderText(getString(R.string.simCredit));
        actionBar.setContext(this);
        actionBar.setBackState(true);
        actionBar.setActivity(this);
    }

    /**
     * Sets up help button and help overlay for SIM credit purchase.
     */
    private void setupHelpButton() {
        ImageView helpButton = (ImageView) findViewById(R.id.help_icon);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is inflated fresh on every tap. The MATCH_PARENT value (-1) goes
                // into addView's index parameter, which appends the view last, so it draws above
                // the form.
                helpShown = true;
                helpView = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.help_card_sim_charge, rootLayout, false);
                rootLayout.addView(helpView, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                helpView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the overlay removes it, and clearing helpShown lets the back key
                        // do its normal work again.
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
        // The form sits inside this FrameLayout rather than being the content view itself, so help
        // overlays can be added as siblings above it.
        rootLayout = new FrameLayout(this);
        tableLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_buycharge_card, rootLayout, false);
        rootLayout.addView(tableLayout, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        // Both setup methods look up views with findViewById, so they must run after
        // setContentView.
        setupActionBar();
        setupHelpButton();

        amountSpinner = (Spinner) findViewById(R.id.amount);
        pinInput = (EditText) findViewById(R.id.secondPass);
        rightelLayout = (LinearLayout) findViewById(R.id.imgRightel);
        irancellLayout  = (LinearLayout) findViewById(R.id.imgIrancel);
        mciLayout = (LinearLayout) findViewById(R.id.imgMCI);
        taliyaLayout = (LinearLayout) findViewById(R.id.imgTaliya);

        // Load available amount configurations
        MainMenu mainMenu = new MainMenu();
        // Rows 0 to 3 match the four operator layouts. A null row means that operator is not
        // offered here.
        amountValues = mainMenu.getLimitTiers();

        // Show operator options based on available configurations
        if (amountValues[0] != null) irancellLayout.setVisibility(View.VISIBLE);
        if (amountValues[1] != null) mciLayout.setVisibility(View.VISIBLE);
        if (amountValues[2] != null) rightelLayout.setVisibility(View.VISIBLE);
        if (amountValues[3] != null) taliyaLayout.setVisibility(View.VISIBLE);

        // Operator selection handlers
        irancellLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every operator handler follows the same pattern: store the index, move the
                // highlight border, then rebuild the spinner from that row.
                selectedOperator = 0;
                if (selectedBorder != null) selectedBorder.setVisibility(View.INVISIBLE);
                selectedBorder = (ImageView) findViewById(R.id.borderIrancell);
                selectedBorder.setVisibility(View.VISIBLE);
                populateAmountSpinner();
            }
        });

        mciLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOperator = 1;
                if (selectedBorder != null) selectedBorder.setVisibility(View.INVISIBLE);
                selectedBorder = (ImageView) findViewById(R.id.borderMCI);
                selectedBorder.setVisibility(View.VISIBLE);
                populateAmountSpinner();
            }
        });

        rightelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOperator = 2;
                if (selectedBorder != null) selectedBorder.setVisibility(View.INVISIBLE);
                selectedBorder = (ImageView) findViewById(R.id.borderRightel);
                selectedBorder.setVisibility(View.VISIBLE);
                populateAmountSpinner();
            }
        });

        // All four listeners are attached before the default selection below, which calls
        // performClick on the first operator with a non-null row. If every row is null, nothing is
        // selected and the spinner stays empty.
        taliyaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOperator = 3;
                if (selectedBorder != null) selectedBorder.setVisibility(View.INVISIBLE);
                selectedBorder = (ImageView) findViewById(R.id.borderTaliya);
                selectedBorder.setVisibility(View.VISIBLE);
                populateAmountSpinner();
            }
        });

        // Default selection logic based on available configurations
        if (amountValues[0] != null)
            irancellLayout.performClick();
        else if (amountValues[1] != null)
            mciLayout.performClick();
        else if (amountValues[2] != null)
            rightelLayout.performClick();
        else if (amountValues[3] != null)
            taliyaLayout.performClick();

        // Configure card number input with formatting
        cardNumberInput = (EditText) findViewById(R.id.cardEditText);
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text returns before previousCardNumberText is updated, so the next typed
                // character is compared with the older, longer text.
                if (cardNumberInput.getText().length() == 0)
                    return;

                String cardNumber = cardNumberInput.getText().toString();

                // Check if user is deleting characters
                boolean isDeleting = false;
                // A shorter text resets the completion flag and skips formatting, so the user can
                // delete a dash without it being put back. A shorter replacement, such as a payee
                // number set over a longer entry, is also left unformatted.
                if (cardNumber.length() < previousCardNumberText.length()) {
                    isCardNumberComplete = false;
                    isDeleting = true;
                }
                // This is updated before setText below, so the nested watcher call caused by
                // setText compares against this value.
                previousCardNumberText = cardNumber;

                // Skip when the last character is already a separator
                if (cardNumber.substring(cardNumber.length() - 1).equals("-"))
                    return;

                if (isCardNumberComplete || isDeleting)
                    return;

                // Formatting runs only when the digit count is a multiple of 4. Typing the fourth
                // digit turns "1234" into "1234-", and the nested call then returns early on the
                // trailing dash.
                String digitsOnly = cardNumber.replace("-", "");

                StringBuffer temp = new StringBuffer();
                int counter = 0;

                if (digitsOnly.length() % 4 == 0) {
                    for (int i = 0; i < digitsOnly.length(); i++) {
                        counter++;
                        temp.append(digitsOnly.substring(i, i + 1));
                        // A dash follows every fourth character that is a digit, including the
                        // last one. Sixteen digits therefore become "1234-5678-9012-3456-".
                        if (counter % 4 == 0 && PersianText.isAllDigits(digitsOnly.substring(i, i + 1))) {
                            temp.append("-");
                        }
                    }

                    // After 16 digits the flag blocks any further reformatting until a deletion
                    // clears it.
                    if (counter == 16)
                        isCardNumberComplete = true;
                    else
                        isCardNumberComplete = false;

                    cardNumberInput.setText(temp.toString());
                    // setText moves the cursor, so it is put back at the end for the next
                    // keystroke.
                    cardNumberInput.setSelection(cardNumberInput.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not implemented
            }
        });


        Button selectCard = (Button) findViewById(R.id.selectPayee);
        selectCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //choose Payee
                AlertDialog.Builder aldb = new AlertDialog.Builder(CardSimCredit.this);
                LayoutInflater layoutInflater = LayoutInflater.from(CardSimCredit.this);
                ScrollView scroll = (ScrollView) layoutInflater
                        .inflate(R.layout.component_chooser_dialog, null);
                aldb.setView(scroll);

                // Saved card payees are loaded. With none, the dialog shows one notice row;
                // otherwise it shows a header row followed by one row per payee.
                ArrayList<Payee> payees = AppDatabase.getInstance(
                        getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
                if (payees.size() == 0) {
                    View childView = layoutInflater.inflate(
                            R.layout.component_chooser_dialog_child_payees, null);
                    final TextView text = (TextView) childView
                            .findViewById(R.id.text);
                    text.setText(R.string.no_card_payee);
                    text.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout) scroll.getChildAt(0)).addView(childView);
                } else {
                    View childView = layoutInflater.inflate(
                            R.layout.component_chooser_dialog_child_payees, null);
                    final TextView text = (TextView) childView
                            .findViewById(R.id.text);
                    text.setText(R.string.choose_payee);
                    text.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    ((LinearLayout) scroll.getChildAt(0)).addView(childView);

                    for (int j = 0; j < payees.size(); j++) {
                        View child = layoutInflater.inflate(
                                R.layout.component_chooser_dialog_child, null);
                        final TextView childText = (TextView) child
                                .findViewById(R.id.text);

                        // The number is captured as final for the row's click handler, which puts
                        // it in the card field and so runs the formatting watcher.
                        final String number = payees.get(j).getNumber();
                        childText.setText(payees.get(j).getNumber() + " " + payees.get(j).getName());
                        childText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cardNumberInput.setText(number);
                                alertDialog.dismiss();
                            }
                        });
                        ((LinearLayout) scroll.getChildAt(0)).addView(child);
                    }
                }
                // alertDialog is assigned before the dialog is shown, so it is set by the time any
                // row's click handler reads it.
                alertDialog = aldb.create();
                alertDialog.show();
            }
        });

        // Payment button handler
        Button payButton = (Button) findViewById(R.id.paybtn);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate input fields
                if (cardNumberInput.getText().length() == 0 && pinInput.getText().length() == 0) {
                    MessageDialog md = new MessageDialog(
                            CardSimCredit.this,
                            getString(R.string.error),
                            getString(R.string.fill_all_fields));
                    md.prepare();
                    md.show();
                } else {
                    // Dashes added by the watcher are removed, so "1234-5678-9012-3456-" becomes
                    // the 16 digits.
                    String cardNumber = cardNumberInput.getText().toString().replace("-", "");

                    // Validate card number format
                    if (!PersianText.isAllDigits(cardNumber) || cardNumber.length() != 16) {
                        MessageDialog md = new MessageDialog(
                                CardSimCredit.this,
                                getString(R.string.error),
                                getString(R.string.card_number_must_be_16_chars));
                        md.prepare();
                        md.show();
                    } else if (pinInput.getText().length() < 5) {
                        MessageDialog md = new MessageDialog(
                                CardSimCredit.this,
                                getString(R.string.error),
                                getString(R.string.fill_pin2));
                        md.prepare();
                        md.show();
                    } else {
                        // Prepare payment request
                        int connectionType = NetworkUtils.getConnectionType(getBaseContext());

                        boolean restrictedOperation = AppConfig.isHarborBank();
                        boolean usingMobileData = connectionType == 1;
                        // The first six digits of the card are checked with
                        // AppConfig.matchesCardPrefix.
                        boolean cardNotAllowed = !AppConfig.matchesCardPrefix(cardNumber.substring(0, 6));

                        // The connection-type dialog appears only when all three conditions hold.
                        // On that path the purchase is not sent; confirming builds a separate
                        // non-silent request with the single parameter "int".
                        if (restrictedOperation && usingMobileData && cardNotAllowed) {
                            MessageDialog messageDialog = new MessageDialog(
                                    CardSimCredit.this,
                                    getString(R.string.changeConnectionType),
                                    getString(R.string.forThisServiceConnectionShouldSetToGprs));

                            messageDialog.setOnConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PaymentRequestBuilder prb = new PaymentRequestBuilder(CardSimCredit.this);
                                    String[] params = {"int"};
                                    prb.setSilent(false);
                                    prb.buildRequest(params, CardSimCredit.this, true);
                                }
                            });

                            messageDialog.show();
                        } else {
                            String secondPassword = pinInput.getText().toString();
                            // The label built in populateAmountSpinner is undone by removing
                            // commas, spaces and the currency string. For example, if
                            // groupThousands gave "20,000", the label "20,000 " plus currency
                            // becomes "20000".
                            selectedAmount = (String) amountSpinner.getSelectedItem();

                            // Clean amount string by removing formatting and currency symbol
                            selectedAmount = selectedAmount.replace(",", "");
                            selectedAmount = selectedAmount.replace(" ", "");
                            selectedAmount = selectedAmount.replace(getString(R.string.currency), "");

                            String operator = null;
                            // The request's operator codes differ from the selectedOperator
                            // indices. An index outside 0 to 3 leaves operator null.
                            switch (selectedOperator) {
                                case 0: operator = "2"; break; // Irancell
                                case 1: operator = "0"; break; // MCI
                                case 2: operator = "3"; break; // Rightel
                                case 3: operator = "1"; break; // Taliya
                            }

                            // Send payment request
                            PaymentRequestBuilder prb = new PaymentRequestBuilder(CardSimCredit.this);
                            // The request fields in order are: type tag, the digits-only card
                            // number, operator code, amount, and PIN.
                            String[] params = {"scc", cardNumber, operator, selectedAmount, secondPassword};
                            prb.setSilent(true);
                            prb.buildRequest(params, CardSimCredit.this, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the back key to close the help view if it's currently shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // While the help overlay is shown, the back key only removes it, and the method returns
        // false. Every other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && helpShown) {
            rootLayout.removeView(helpView);
            helpShown = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
