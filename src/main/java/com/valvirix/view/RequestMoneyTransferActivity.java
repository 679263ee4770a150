/*
 * Builds a form for requesting a money transfer and sends the request as a QR code or over Android
 * Beam. The user picks where the money should go: a saved bank account from the local database, a
 * card number or a sheba number. The form also takes an optional amount, an optional payment
 * identity and an optional mobile number. Both send paths call validateInput, then start the next
 * screen with the same extras: type code A, C or S, the digits without dashes and the amount
 * without commas. Text watchers on the number and amount fields keep dash and comma grouping in
 * place, using the previous* and *Complete fields as state between keystrokes. The type spinner's
 * position (0 account, 1 card, 2 sheba) decides which fields are visible, how the number is
 * formatted and which checks run.
 */
package com.valvirix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.com.isc.adapter.FontArrayAdapter;
import com.com.isc.entity.Account;
import com.com.isc.model.Payee;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for RequestMoneyTransfer
 */
public class RequestMoneyTransferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by validateInput and by both send paths; it is looked up near the end of onCreate,
     * after the other views and listeners.
     */
    private CheckBox mobileNoCheckBox;
    private EditText mobileNoInput;
    private EditText numberInput;
    private EditText amountInput;
    /**
     * ArrayAdapter returns the position as the item id, so getSelectedItemId is 0 for account, 1
     * for card and 2 for sheba throughout this class.
     */
    private Spinner inputTypeSpinner;
    private Spinner accountSpinner;
    /**
     * Holds the payment identity for the sheba type, while identityInput holds it for account and
     * card; only one of the two is visible at a time.
     */
    private EditText shebaIdentityInput;
    private EditText identityInput;
    private TextView identityTitle;
    private TextView mobileNoTitle;
    private ActionBar actionBar;
    /**
     * Created in onCreate as the content view so that overlays such as the help layout can be
     * stacked above the form.
     */
    private FrameLayout rootLayout;
    private LinearLayout helpLayout;
    private LinearLayout qrLayout;
    /**
     * Refilled on each tap of the payee button from the database, for the current input type.
     */
    private ArrayList<Payee> payees;
    /**
     * Kept as a field so the row click listeners, built before the dialog exists, can dismiss it.
     */
    private AlertDialog payeeChooserDialog;
    /**
     * Text seen at the previous card or sheba number change; a shorter current text means a
     * character was removed.
     */
    private String previousNumber = "";
    private String previousAmount = "";
    /**
     * Set once a card reaches 16 digits or a sheba 24 digits, which stops regrouping until the
     * user deletes a character.
     */
    private boolean numberComplete = false;
    /**
     * Set once the amount reaches 15 digits so further typing is not regrouped; cleared whenever
     * the text gets shorter.
     */
    private boolean amountComplete = false;
    /**
     * This method set up actionBar of requestMoneyTransferActivity.
     */
    private void setupActionBar() {
        // Back button shown, options hidden; the bar receives this activity as both its context
        // and its activity.
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setOptionState(false);
        actionBar.setHeaderText(getString(R.string.request_money_transfer));
        actionBar.setContext(this);
        actionBar.setActivity(this);
        actionBar.setBackState(true);
    }

    /**
     * Shows the help overlay on top of the form; tapping the overlay removes it.
     */
    private void setupHelpIcon() {
        // Each tap inflates a fresh overlay. rootLayout is passed only for layout params, and the
        // view is appended with index -1, so it is drawn on top of the form inside the
        // FrameLayout.
        final ImageView helpIcon = (ImageView) findViewById(R.id.help_icon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                helpLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.help_request_for_money,
                        rootLayout, false);
                rootLayout.addView(helpLayout, -1);
                helpLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Removes only the overlay that was tapped, leaving the form underneath.
                        rootLayout.removeView(helpLayout);
                    }
                });
            }

        });
    }

    /**
     * This method navigates to QR Code generator.
     */
    public void sendViaQRCode(Activity activity) {
        // Nothing is sent while a check fails; validateInput shows the error dialog itself.
        if (validateInput()) {
            // Type A with the selected account number is the default. A card gives C and a sheba
            // gives S, both taken from numberInput with the grouping dashes removed, e.g.
            // 1234-5678-9012-3456 becomes 1234567890123456.
            String type = "A";
            String number = "";
            if (inputTypeSpinner.getSelectedItemId() == 0)
                number = accountSpinner.getSelectedItem().toString();
            if (inputTypeSpinner.getSelectedItemId() == 1) {
                type = "C";
                number = numberInput.getText().toString().replace("-", "");
            } else if (inputTypeSpinner.getSelectedItemId() == 2) {
                type = "S";
                number = numberInput.getText().toString().replace("-", "");
            }
            Intent intent = new Intent(getApplicationContext(), RequestMoneyViaQRCode.class);
            intent.putExtra("type", type);
            intent.putExtra("number", number);
            // Commas added by the amount watcher are removed, so 1,250,000 is sent as 1250000; an
            // empty amount passes validation and is sent as an empty string.
            intent.putExtra("amount", amountInput.getText().toString().replace(",", ""));
            // The payment identity comes from whichever identity field is visible for the current
            // type.
            if (inputTypeSpinner.getSelectedItemId() == 2)
                intent.putExtra("identityPayment", shebaIdentityInput.getText().toString());
            else
                intent.putExtra("identityPayment", identityInput.getText().toString());
            // Sent only while the checkbox is ticked; otherwise the next screen gets an empty
            // value.
            intent.putExtra("mobileNo", mobileNoCheckBox.isChecked() ? mobileNoInput.getText().toString() : "");
            // The intent is started from the application context, which is not an activity, so the
            // new-task flag is set; the calling activity is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            activity.finish();
        }
    }

    /**
     * This method fills the account spinner, or shows the number input and selects the card type
     * when there is no account.
     * @param hiddenSubLayout is the layout that is related to accounts section.
     */
    public void updateAccountSpinner(final LinearLayout hiddenSubLayout) {
        // With no saved accounts the account choice cannot be used. The account spinner is hidden,
        // the number entry with the payee button is shown, and the type is moved to card.
        AppDatabase db = new AppDatabase(getApplicationContext());
        ArrayList<Account> accounts = db.getBankAccounts();
        if (accounts.size() == 0) {
            accountSpinner.setVisibility(View.GONE);
            hiddenSubLayout.setVisibility(View.VISIBLE);
            inputTypeSpinner.setSelection(1);
        } else {
            String[] tmpArray = new String[accounts.size()];
            int i = 0;
            for (Account element : accounts) {
                // The spinner lists account numbers, and that text is what sendViaQRCode and
                // sendViaNFC pass as the account number.
                tmpArray[i++] = element.getAccountNumber();
            }
            // Account numbers use the app's FontArrayAdapter with its own item layouts, unlike the
            // type spinner, which uses the platform layouts.
            FontArrayAdapter adapter = new FontArrayAdapter(this,
                    R.layout.spinner_item, tmpArray);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            accountSpinner.setAdapter(adapter);
            accountSpinner.setVisibility(View.VISIBLE);
            hiddenSubLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method navigate user to RequestMoneyViaAndroidBeam activity for
     * receive money via android beam technique.
     */
    public void sendViaNFC(Activity activity) {
        // Checks run in order and the first failure shows its own error dialog: platform level
        // below Jelly Bean, then no NFC adapter, then Android Beam turned off. Only after these
        // pass do the form checks of validateInput run.
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            Intent intent;
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                MessageDialog messageDialog = new MessageDialog(this, this.getString(R.string.error), this.getString(R.string.minAndroidAPILevelShouldBeSixteen));
                messageDialog.prepare();
                messageDialog.show();
            } else {
                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (mNfcAdapter == null) {
                    MessageDialog messageDialog = new MessageDialog(this, this.getString(R.string.error), this.getString(R.string.nfcIsNotAvailable));
                    messageDialog.prepare();
                    messageDialog.show();
                } else {
                    // isNdefPushEnabled reports whether Android Beam is switched on in settings;
                    // the request can only be pushed when it is.
                    if (!NfcAdapter.getDefaultAdapter(this).isNdefPushEnabled()) {
                        MessageDialog messageDialog = new MessageDialog(this, this.getString(R.string.error), this.getString(R.string.pleaseSetAndroidBeamOnInSettings));
                        messageDialog.prepare();
                        messageDialog.show();
                    } else {
                        if (validateInput()) {
                            // Builds the same extras as sendViaQRCode, but targets
                            // RequestMoneyViaAndroidBeam.
                            String type = "A";
                            String number = "";
                            if (inputTypeSpinner.getSelectedItemId() == 0)
                                number = accountSpinner.getSelectedItem().toString();
                            if (inputTypeSpinner.getSelectedItemId() == 1) {
                                type = "C";
                                number = numberInput.getText().toString().replace("-", "");
                            } else if (inputTypeSpinner.getSelectedItemId() == 2) {
                                type = "S";
                                number = numberInput.getText().toString().replace("-", "");
                            }
                            intent = new Intent(getApplicationContext(), RequestMoneyViaAndroidBeam.class);
                            intent.putExtra("type", type);
                            intent.putExtra("number", number);
                            intent.putExtra("amount", amountInput.getText().toString().replace(",", ""));
                            if (inputTypeSpinner.getSelectedItemId() == 2)
                                intent.putExtra("identityPayment", shebaIdentityInput.getText().toString());
                            else
                                intent.putExtra("identityPayment", identityInput.getText().toString());
                            intent.putExtra("mobileNo", mobileNoCheckBox.isChecked() ? mobileNoInput.getText().toString() : "");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                            activity.finish();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception on this path is printed and the user stays on the form.
            e.printStackTrace();
        }
    }

    /**
     * This method set listener to input format spinner for detecting item selection event.
     * @param hiddenSubLayout is the layout that is related to accounts section.
     */
    public void setupInputTypeSpinner(final LinearLayout hiddenSubLayout) {
        // Entries are added in this order so their positions match the type codes used everywhere
        // else: 0 account, 1 card, 2 sheba.
        final List<String> inputTypes = new ArrayList<String>();
        inputTypes.add(getString(R.string.account));
        inputTypes.add(getString(R.string.card));
        inputTypes.add(getString(R.string.shaba));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, inputTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputTypeSpinner.setAdapter(dataAdapter);
        inputTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The current number is carried over into the newly chosen type and reformatted
                // for it. Both identity fields are cleared, since the identity kind differs per
                // target.
                String value = numberInput.getText().toString();
                value = PersianText.stripTrailingNote(value);
                shebaIdentityInput.setText("");
                identityInput.setText("");
                // Account is refused while the account spinner has no entries: the selection is
                // moved to card and an error explains that there is no account.
                if (inputTypeSpinner.getSelectedItemId() == 0 &&
                        (accountSpinner.getAdapter() == null || accountSpinner.getAdapter().getCount() == 0)) {
                    inputTypeSpinner.setSelection(1);
                    MessageDialog messageDialog = new MessageDialog(RequestMoneyTransferActivity.this,
                            RequestMoneyTransferActivity.this.getString(R.string.error),
                            RequestMoneyTransferActivity.this.getString(R.string.noaccount));
                    messageDialog.prepare();
                    messageDialog.show();
                }
                if (inputTypeSpinner.getSelectedItemId() == 0) {
                    // For account the text is cut to 13 characters, the same limit the number
                    // watcher keeps.
                    if (value.length() > 13) {
                        numberInput.setText(value.substring(0, 13));
                    } else
                        numberInput.setText(value);
                    accountSpinner.setVisibility(View.VISIBLE);
                    hiddenSubLayout.setVisibility(View.GONE);
                    shebaIdentityInput.setVisibility(View.GONE);
                    identityInput.setVisibility(View.VISIBLE);
                    identityTitle.setText(RequestMoneyTransferActivity.this.getString(R.string.settleIdentity_optional));
                } else if (inputTypeSpinner.getSelectedItemId() == 1) {
                    // For card, at most 16 characters of the carried-over text are kept before
                    // grouping.
                    if (value.length() > 16)
                        numberInput.setText(PersianText.groupByFour(value.substring(0, 16)));
                    else
                        numberInput.setText(PersianText.groupByFour(value));
                    accountSpinner.setVisibility(View.GONE);
                    hiddenSubLayout.setVisibility(View.VISIBLE);
                    shebaIdentityInput.setVisibility(View.GONE);
                    identityInput.setVisibility(View.VISIBLE);
                    identityTitle.setText(RequestMoneyTransferActivity.this.getString(R.string.settleIdentity_optional));

                } else if (inputTypeSpinner.getSelectedItemId() == 2) {
                    // For sheba the text is only regrouped when there is any, so an empty field
                    // stays empty.
                    if (numberInput.getText().toString().length() > 0)
                        numberInput.setText(PersianText.groupByFour(value));
                    accountSpinner.setVisibility(View.GONE);
                    hiddenSubLayout.setVisibility(View.VISIBLE);
                    shebaIdentityInput.setVisibility(View.VISIBLE);
                    identityInput.setVisibility(View.GONE);
                    identityTitle.setText(RequestMoneyTransferActivity.this.getString(R.string.payIdentity_optional));
                }
                // Puts the cursor after the text that was just replaced.
                numberInput.setSelection(numberInput.getText().length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Returns true when the form can be sent; on the first failed check it shows an error dialog
     * and returns false. Checks, in order: a card or sheba number must be present; a card needs at
     * least 19 characters (16 digits plus 3 dashes); a sheba needs at least 29 (24 digits plus 5
     * dashes) and must pass AccountNumbers.isValidSheba without its dashes; an amount, if given,
     * must not start with 0; a ticked mobile number must be present and well formed.
     */
    public boolean validateInput() {
        //If operator doesn't choose Account
        if (inputTypeSpinner.getSelectedItemId() != 0) {
            if (numberInput.getText().length() == 0) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.fill_all_fields));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
        }
        if (inputTypeSpinner.getSelectedItemId() == 1) {
            // The length counts the dashes, so 1234-5678-9012-3456 (19 characters) passes, while
            // 15 digits with their dashes do not.
            if (numberInput.length() < 19) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
        } else if (inputTypeSpinner.getSelectedItemId() == 2) {
            if (numberInput.length() < 29) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.sheba_number_must_be_24_chars));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
            if (!AccountNumbers.isValidSheba(numberInput.getText().toString().replace("-", ""))) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.iban_id_format_is_invalid));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
        }
        // An empty amount passes; a leading zero is refused, so both 0 and 0500 fail.
        if (amountInput.getText().toString().length() > 0) {
            if (amountInput.getText().toString().startsWith("0")) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero2));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
        }
        if (mobileNoCheckBox.isChecked()) {
            if (mobileNoInput.getText().length() == 0) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.fill_all_fields));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
            // A valid number has exactly 11 characters, starts with 09 and is all digits, e.g.
            // 09121234567.
            if (!(mobileNoInput.getText().length() == 11
                    && mobileNoInput.getText().toString().substring(0, 2).equals("09") && PersianText.isAllDigits(mobileNoInput.getText().toString()))) {
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.error), getString(R.string.incorrect_mobile_no_format));
                messageDialog.prepare();
                messageDialog.show();
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Routes both send buttons, which share this activity as their listener, and prints any
     * exception instead of letting it end the activity.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.sendViaQRCode:
                    sendViaQRCode(this);
                    break;
                case R.id.sendViaNFC:
                    sendViaNFC(this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the inflated form in a FrameLayout, sets it as the content view, then looks up views
     * and attaches listeners. An exception inside the inner try block stops the rest of the setup
     * and is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        qrLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.qrmain, rootLayout, false);
        rootLayout.addView(qrLayout, -1);
        setContentView(rootLayout);
        // Holds the number entry and the payee button; it is shown for card and sheba and hidden
        // when a saved account is chosen.
        LinearLayout hiddenSubLayout = (LinearLayout) findViewById(R.id.choosePayeeLayout);
        accountSpinner = (Spinner) findViewById(R.id.spinner2);
        setupActionBar();
        setupHelpIcon();

        try {
            numberInput = (EditText) findViewById(R.id.qrInput);
            identityTitle = (TextView) findViewById(R.id.identityPaymentForRequestMoneyTitle);
            shebaIdentityInput = (EditText) findViewById(R.id.identityPaymentForRequestMoneySheba);
            identityInput = (EditText) findViewById(R.id.identityPaymentForRequestMoney);
            amountInput = (EditText) findViewById(R.id.qrAmountInput);
            mobileNoInput = (EditText) findViewById(R.id.mobileNoInput);
            mobileNoTitle = (TextView) findViewById(R.id.mobileNoTitle);
            inputTypeSpinner = (Spinner) findViewById(R.id.qrInputType);

            amountInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Regroups the amount in thousands. The text is rebuilt only when it has more
                    // than three characters, the fourth character from the end is not a comma, and
                    // the amount is not complete. Setting the rebuilt text calls this method
                    // again, and that call stops because a comma now sits in that spot.
                    if (amountInput.getText().length() != 0) {
                        String amount = RequestMoneyTransferActivity.this.amountInput.getText().toString();

                        // A shorter text means a deletion, which clears the complete flag so
                        // grouping resumes.
                        if (amount.length() < previousAmount.length()) {
                            amountComplete = false;
                        }
                        previousAmount = amount;

                        if (amount.length() > 3 && !amount.substring(amount.length() - 4).startsWith(",")
                                && !amountComplete) {
                            // Walks the digits from right to left, putting a comma before every
                            // third one except at the start: 12345 becomes 12,345 and 1234567
                            // becomes 1,234,567.
                            amount = amount.replace(",", "");
                            int i = amount.length(), c = 0;
                            String tmp = "";
                            while (i > 0) {
                                c++;
                                tmp = amount.substring(i - 1, i) + tmp;
                                if (amount.length() != c && c % 3 == 0 &&
                                        PersianText.isAllDigits(amount.substring(i - 1, i)))
                                    tmp = "," + tmp;
                                i--;
                            }
                            // c ends as the digit count, so 15 digits mark the amount complete and
                            // stop regrouping until a character is deleted.
                            if (c == 15)
                                amountComplete = true;
                            else amountComplete = false;
                            RequestMoneyTransferActivity.this.amountInput.setText(tmp.toString());
                            RequestMoneyTransferActivity.this.amountInput.setSelection(amountInput.getText().length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            setupInputTypeSpinner(hiddenSubLayout);

            numberInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Caps the length per type: 13 characters for account and 19 for card (16
                    // digits with 3 dashes); sheba has no cap here. The trimmed text calls this
                    // method again, so this call returns at once.
                    if (inputTypeSpinner.getSelectedItemId() == 0) {
                        if (numberInput.getText().length() > 13) {
                            numberInput.setText(numberInput.getText().toString().substring(0, 13));
                            numberInput.setSelection(numberInput.getText().length());
                            return;
                        }
                    } else if (inputTypeSpinner.getSelectedItemId() == 1) {
                        if (numberInput.getText().length() > 19) {
                            numberInput.setText(numberInput.getText().toString().substring(0, 19));
                            numberInput.setSelection(numberInput.getText().length());
                            return;
                        }
                    }

                    if (inputTypeSpinner.getSelectedItemId() == 1 || inputTypeSpinner.getSelectedItemId() == 2) {
                        if (numberInput.getText().length() != 0) {
                            String text = numberInput.getText().toString();
                            boolean deleting = false;
                            // On a deletion the complete flag is cleared. The deleting flag stays
                            // false for a card of 16 or more characters, or for a sheba over 24
                            // characters or of exactly 24 with no dash. In those cases regrouping
                            // may still run; otherwise the shortened text is left as typed.
                            if (text.length() < previousNumber.length()) {
                                if ((inputTypeSpinner.getSelectedItemId() == 1 && text.length() >= 16) ||
                                        (inputTypeSpinner.getSelectedItemId() == 2 &&
                                                (text.length() > 24 ||
                                                        (text.length() == 24 && !text.contains("-"))))) {
                                }
                                else
                                    deleting = true;
                                numberComplete = false;
                            }
                            previousNumber = text;

                            // Regrouping is skipped when the text ends with a dash, as it does
                            // right after this method inserts one, so the setText below does not
                            // loop.
                            if (!text.substring(text.length() - 1).equals("-") && !numberComplete && !deleting) {
                                text = text.replace("-", "");
                                StringBuffer sb = new StringBuffer();
                                int j = 0;
                                // Dashes are inserted only when the digit count is a multiple of
                                // four, one after every fourth digit. Typing the fourth digit of
                                // 1234 gives 1234-, and the eighth gives 1234-5678-.
                                if (text.length() % 4 == 0) {
                                    for (int i = 0; i < text.length(); i++) {
                                        j++;
                                        sb.append(text.substring(i, i + 1));
                                        if (j % 4 == 0 && PersianText.isAllDigits(text.substring(i, i + 1)))
                                            sb.append("-");
                                    }

                                    // Set before setText so the nested call made by setText
                                    // already sees it. For a card, the trailing dash after 16
                                    // digits makes 20 characters, which the cap above trims back
                                    // to 19.
                                    numberComplete = ((inputTypeSpinner.getSelectedItemId() == 1 && j == 16) ||
                                            (inputTypeSpinner.getSelectedItemId() == 2 && j == 24));

                                    numberInput.setText(sb.toString());
                                    numberInput.setSelection(numberInput.getText().length());
                                }
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

            // Both identity fields take numbers only, and an InputFormatWatcher of DIGIT type is
            // attached to each.
            shebaIdentityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            identityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            shebaIdentityInput.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, shebaIdentityInput));
            identityInput.addTextChangedListener(new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, identityInput));
            // When user click on get payee button
            Button inputPayee = (Button) findViewById(R.id.qrInputSelectPayee);
            inputPayee.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Payees are loaded for the current type. For account neither branch runs, so
                    // the list stays empty and the no-payee dialog opens.
                    payees = new ArrayList<Payee>();
                    if (inputTypeSpinner.getSelectedItemId() == 1)
                        payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.CARD, "payeeName", 0);
                    else if (inputTypeSpinner.getSelectedItemId() == 2)
                        payees = AppDatabase.getInstance(getApplicationContext()).getPayeesByType(Payee.PayeeType.SHEBA, "payeeName", 0);
                    if (payees.size() == 0) {
                        final Dialog d = new Dialog(RequestMoneyTransferActivity.this);
                        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        // A ColorDrawable of 0 is fully transparent, so only the nopayee_dialog
                        // layout shows, without a window frame or title.
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        d.setContentView(R.layout.nopayee_dialog);
                        TextView noPayeeDialogText = (TextView) d.findViewById(R.id.noPayeeTextView);
                        // The message names the missing kind of payee; for account no text is set
                        // here.
                        if (inputTypeSpinner.getSelectedItemId() == 1)
                            noPayeeDialogText.setText(R.string.no_mine_payee_card);
                        else if (inputTypeSpinner.getSelectedItemId() == 2)
                            noPayeeDialogText.setText(R.string.no_mine_payee_sheba);
                        d.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestMoneyTransferActivity.this);

                        LayoutInflater inflater = LayoutInflater.from(RequestMoneyTransferActivity.this);
                        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.component_chooser_dialog, null);
                        builder.setView(scrollView);

                        // The title row is added as the first child of the scroll view's inner
                        // LinearLayout, and one row per payee follows it.
                        View titleView = inflater.inflate(R.layout.component_chooser_dialog_child_payees, null);
                        TextView titleText = (TextView) titleView.findViewById(R.id.text);
                        titleText.setText(R.string.choose_payee);
                        titleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        ((LinearLayout) scrollView.getChildAt(0)).addView(titleView);
                        for (int i = 0; i < payees.size(); i++) {
                            View childPayeeView = inflater.inflate(R.layout.component_chooser_dialog_child, null);
                            TextView childPayeeText = (TextView) childPayeeView.findViewById(R.id.text);
                            String number = payees.get(i).getNumber();
                            final String typeName = payees.get(i).getType();
                            // Card and sheba numbers are shown grouped in fours, with a trailing
                            // dash cut off if one is left. Sheba numbers also get the IR prefix,
                            // so a row reads IR, the dashed digits, then the payee name.
                            if (typeName.equalsIgnoreCase(Payee.PayeeType.CARD.toString()) ||
                                    typeName.equalsIgnoreCase(Payee.PayeeType.SHEBA.toString())) {
                                number = PersianText.groupByFour(number);
                                if (number.endsWith("-"))
                                    number = number.substring(0, number.length() - 1);
                            }
                            if (typeName.equalsIgnoreCase(Payee.PayeeType.SHEBA.toString())) {
                                number = "IR" + number;
                            }
                            childPayeeText.setText(number + " " + payees.get(i).getName());
                            // Copied into a final local so the row's click listener can read the
                            // number shown in that row.
                            final String displayNumber = number;
                            childPayeeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a row switches the type spinner to the payee's type,
                                    // fills numberInput with the shown number minus its IR prefix,
                                    // and closes the chooser.
                                    if (typeName.equalsIgnoreCase(Payee.PayeeType.ACCOUNT.name()))
                                        inputTypeSpinner.setSelection(0);
                                    else if (typeName.equalsIgnoreCase(Payee.PayeeType.CARD.name()))
                                        inputTypeSpinner.setSelection(1);
                                    else if (typeName.equalsIgnoreCase(Payee.PayeeType.SHEBA.name()))
                                        inputTypeSpinner.setSelection(2);
                                    numberInput.setText(displayNumber.replace("IR", ""));
                                    payeeChooserDialog.dismiss();

                                }
                            });
                            ((LinearLayout) scrollView.getChildAt(0)).addView(childPayeeView);
                        }
                        // Created after all rows are added, and set before any row can be tapped,
                        // so the row listeners find it.
                        payeeChooserDialog = builder.create();
                        payeeChooserDialog.show();
                    }
                }
            });
            Button sendViaQRCode = (Button) findViewById(R.id.sendViaQRCode);
            sendViaQRCode.setOnClickListener(this);

            Button sendViaNFC = (Button) findViewById(R.id.sendViaNFC);
            sendViaNFC.setOnClickListener(this);
            // Runs after the type spinner has its adapter and listener, so its setSelection(1) for
            // the case with no accounts has an entry to select.
            updateAccountSpinner(hiddenSubLayout);

            mobileNoCheckBox = (CheckBox) findViewById(R.id.checkBox1);
            mobileNoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The mobile number and its title are visible only while the box is ticked,
                    // matching validateInput, which checks the number only in that state.
                    if (isChecked) {
                        mobileNoInput.setVisibility(View.VISIBLE);
                        mobileNoTitle.setVisibility(View.VISIBLE);
                    } else {
                        mobileNoInput.setVisibility(View.GONE);
                        mobileNoTitle.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
