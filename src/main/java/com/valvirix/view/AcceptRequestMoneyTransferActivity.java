/*
 * Lets the user pay an incoming money request whose type (A account, S Sheba, C card) and
 * destination number arrive as intent extras, along with an optional amount, identity, bank name
 * and mobile number. onCreate reads the extras and calls transfer, which picks the source screen
 * in showAccountInfo (account selection, a selector for on-us cards, or card entry for other
 * banks' cards and devices without accounts), fills the destination, amount and identity views,
 * and wires the buttons. The transfer button dispatches on type to TransferAccount, TransferSheba
 * or transferCard, which validate and hand a request array to PaymentRequestBuilder.
 * FragmentSwitcher, given to each ServiceSelectorFragment, replaces the cardInfo and accountInfo
 * fields those methods read. When the static nfcData is set, back, cancel and the header images
 * all return to the main screen.
 */
package com.valvirix.view;

import android.a.a.a.g;
import android.a.a.a.l;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.core.communication.ResponseHandler;
import com.com.isc.data.AccountUtils;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequestBuilder;
import com.com.isc.util.ActionBar;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.InputFormatWatcher;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.PersianText;
import com.valvirix.ayandeh.R;

/**
 * Accepts a money transfer request to an account, Sheba or card number, with a help overlay.
 */
public class AcceptRequestMoneyTransferActivity extends BaseActivity {

    /**
     * Hidden in both card branches of showAccountInfo and in each FragmentSwitcher callback; the
     * account-selection branch leaves it as the layout has it.
     */
    private LinearLayout cardToCardContainer;
    private EditText inputAmount;
    private EditText identityPayment;

    private ServiceSelectorFragment accountSelector;
    private CardInfoFragment cardInfo;
    private AccountInfoFragment accountInfo;

    /**
     * Static, so both values outlive this instance; onCreate overwrites them on each launch, and
     * returnToMain clears nfcData so that onPause and onBackPressed stop treating the screen as
     * opened with NFC data.
     */
    private static String type = null;
    private static String nfcData = null;
    /**
     * Request extras from onCreate; amount is later replaced by the typed amount, without commas,
     * whenever the amount field is visible.
     */
    private String amount = null;
    private String identity = null;
    private String bankName = null;
    private String mobileNO = null;
    /**
     * State of the thousands-comma watcher: previousAmount is the last text seen, and
     * amountFormatted stops further reformatting until the text gets shorter.
     */
    private boolean amountFormatted;
    private String previousAmount = "";
    /**
     * Set by showAccountInfo: true only for a card request whose first six digits fail
     * AppConfig.matchesCardPrefix.
     */
    private boolean isOtherBank = false;
    private boolean helpVisible = false;

    private EditText expiredDate;
    private EditText cvv2;

    private FragmentSwitcher selectorSwitcher = new FragmentSwitcher();
    private g manager = e();
    private ActionBar v;
    private FrameLayout frame;
    private LinearLayout content;
    private LinearLayout helpPopup;

    /**
     * Prefers the identity from the request; otherwise uses the trimmed field text, and sends "-"
     * when both are blank. Example: identity " " and field " 123 " give "123".
     */
    private String getIdentity(EditText identityPayment) {
        if ((this.identity == null) || (this.identity.trim().length() <= 0)) {
            if (identityPayment.getText().toString().trim().length() > 0) {
                return identityPayment.getText().toString().trim();
            } else {
                return "-";
            }
        } else {
            return this.identity;
        }
    }

    /**
     * validateAmount runs first so a typed amount is read into amount; the array then holds the
     * code, the selected account's code, the destination after PersianText.stripTrailingNote,
     * amount, mobile number and identity, in that order.
     */
    private void TransferAccount(String number, EditText identityPayment) {
        if (!validateAmount()) {
            return;
        }

        String source = AccountUtils.getAccountCode(
                this,
                accountInfo.getSelectedAccount());
        PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(this);
        String[] cp = new String[]{"tq1", source, PersianText.stripTrailingNote(number), amount, getMobileNO(), getIdentity(identityPayment)};
        paymentRequestBuilder.setSilent(true);
        paymentRequestBuilder.buildRequest(cp, this, true);
    }

    private void transfer(String type, String number) {
        int connectionType = NetworkUtils.getConnectionType(this);

        // A Sheba request on connection type 1 with AppConfig.isHarborBank() shows a dialog whose
        // confirm sends a request with the single element "int"; the screen below is built either
        // way.
        if (AppConfig.isHarborBank()
                && type.equalsIgnoreCase("S")
                && (connectionType == 1)) {
            MessageDialog dialog = new MessageDialog(this,
                    this.getString(R.string.changeConnectionType),
                    this.getString(R.string.forThisServiceConnectionShouldSetToGprs));
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(AcceptRequestMoneyTransferActivity.this);
                    paymentRequestBuilder.buildRequest(new String[]{"int"}, AcceptRequestMoneyTransferActivity.this, true);
                }
            });
            dialog.show();
        }
        boolean isCardSrouce = type.equalsIgnoreCase("C");
        // Views are filled and buttons wired only when showAccountInfo returns true, which it does
        // except for a non-card request on a device without accounts.
        if (showAccountInfo(isCardSrouce, number)) {
            getQrInputInformation(type, number);
            getIdentityPayment(type);
            reDefineButtons(type, number);
        }
    }

    private boolean showAccountInfo(boolean isCardSrouce, String number) {
        boolean backHasBackStack = false;
        AppDatabase env = new AppDatabase(this);
        // A transfer that is not card to card needs at least one account on the device
        if (!isCardSrouce && (!env.hasBankAccounts())) {
            MessageDialog dialog = new MessageDialog(this,
                    (getString(R.string.error)),
                    this.getString(R.string.noaccount));
            dialog.prepareWithExit(this);
            dialog.show();
            return false;
        }
        // The first six digits of a card number decide isOtherBank; a number shorter than six
        // characters throws here and the exception reaches the catch in onCreate.
        if (isCardSrouce && !AppConfig.matchesCardPrefix(number.substring(0, 6))) {
            isOtherBank = true;
        } else {
            isOtherBank = false;
        }

        TextView matchMessage = findViewById(R.id.selectAccountForTransferMsg);
        matchMessage.setVisibility(View.VISIBLE);
        //If transfer type is card and transfer is OnUs and there are some accounts in device -> show account selector fragment
        //then show account information
        if (isCardSrouce && !isOtherBank && env.hasBankAccounts()) {
            // No info fragment is created in this branch, so cardInfo and accountInfo stay unset
            // until a FragmentSwitcher callback builds one.
            accountSelector = new ServiceSelectorFragment(selectorSwitcher);
            l manTansaction = manager.a();
            manTansaction.b(R.id.service_selector_fragment_container, accountSelector);
            manTansaction.a();
            accountSelector.setTitle(getString(R.string.approve_and_select_payment_type));
            matchMessage.setVisibility(View.GONE);
            cardToCardContainer.setVisibility(View.GONE);
            backHasBackStack = true;
        }
        // Destination card of another bank, or no account on the device: pay from a card
        else if (isOtherBank || (isCardSrouce && !env.hasBankAccounts())) {
            // A CardInfoFragment is created at once for service_info_fragment_container; the
            // message key below is picked by whether the request carried an amount.
            accountSelector = new ServiceSelectorFragment(selectorSwitcher);
            l fragmentTransaction = manager.a();
            fragmentTransaction.a(accountSelector);
            cardInfo = new CardInfoFragment(false, true, true);
            fragmentTransaction.b(R.id.service_info_fragment_container, cardInfo);
            fragmentTransaction.a();
            cardToCardContainer.setVisibility(View.GONE);
            backHasBackStack = true;
            try {
                if (amount != null && amount.trim().length() != 0) {
                    matchMessage.setText(MessageCatalog.getMessage("select.card.for.confirm.request.money"));
                } else {
                    matchMessage.setText(MessageCatalog.getMessage("select.card.for.confirm.request.money.with.amount"));
                }
            } catch (Exception e) {
            }
        } else {
            // Account and Sheba requests: showAccountSelection creates the AccountInfoFragment
            // that TransferAccount and TransferSheba read the source account and PIN from.
            showAccountSelection();
            backHasBackStack = true;

            try {
                if (amount != null && amount.trim().length() != 0) {
                    matchMessage.setText(MessageCatalog.getMessage("select.account.for.confirm.request.money"));
                } else {
                    matchMessage.setText(MessageCatalog.getMessage("select.account.for.confirm.request.money.with.amount"));
                }
            } catch (Exception e) {
            }
        }

        return backHasBackStack;
    }

    /**
     * Shows the identity that came with the request, or else the field to enter one.
     */
    private void getIdentityPayment(String type) {
        TextView identityPaymentTitle = (TextView) findViewById(R.id.identityPaymentTitle);
        TextView identityPaymentMsg = (TextView) findViewById(R.id.identityPaymentMsg);
        // Sheba requests use the identityPaymentPaya field and keep the layout's titles; other
        // types use identityPayment and retitle both views with settleIdentity.
        if (type.equalsIgnoreCase("S")) {
            identityPayment = (EditText) findViewById(R.id.identityPaymentPaya);
        } else {
            identityPayment = (EditText) findViewById(R.id.identityPayment);
            identityPaymentMsg.setText(getString(R.string.settleIdentity));
            identityPaymentTitle.setText(getString(R.string.settleIdentity));
        }

        // A request identity is only appended to the message, and getIdentity sends it; the input
        // field appears only when the request had none, with a number input type and a DIGIT
        // InputFormatWatcher when AppConfig.isNumericSettleId() holds.
        if ((this.identity != null) && (this.identity.trim().length() > 0)) {
            identityPaymentMsg.setText(identityPaymentMsg.getText() + " " + this.identity);
            identityPaymentMsg.setVisibility(View.VISIBLE);
        } else {
            identityPaymentMsg.setVisibility(View.GONE);
            identityPaymentTitle.setVisibility(View.VISIBLE);
            identityPayment.setVisibility(View.VISIBLE);
            if (AppConfig.isNumericSettleId()) {
                identityPayment.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFormatWatcher tw = new InputFormatWatcher(InputFormatWatcher.FormatType.DIGIT, identityPayment);
                identityPayment.addTextChangedListener(tw);
            }
            else {
                InputFormatWatcher tw = new InputFormatWatcher(identityPayment);
                identityPayment.addTextChangedListener(tw);
            }
        }
    }

    private void TransferSheba(String number, EditText identityPayment) {
        if (!validateAmount()) {
            return;
        }
        String source = AccountUtils.getAccountCode(this, accountInfo.getSelectedAccount());
        PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(this);
        // A leading "IR" is removed, then the rest goes through PersianText: the trailing note is
        // stripped, arabicDigitsToAscii is applied when isAllArabicIndicDigits holds, and
        // decodeTwoDigitCodes runs last.
        String destinationIban = number.startsWith("IR") ? (number.substring(2)) : number;
        destinationIban = PersianText.stripTrailingNote(destinationIban);
        destinationIban = PersianText.isAllArabicIndicDigits(destinationIban) ? PersianText.arabicDigitsToAscii(destinationIban) : destinationIban;
        destinationIban = PersianText.decodeTwoDigitCodes(destinationIban);
        // The short form has six elements and no PIN; the long form inserts accountInfo.getPin()
        // between identity and mobile number. Unlike TransferAccount, identity comes before the
        // mobile number in both.
        String[] cp = AppConfig.useShortShebaRequest()
                ? new String[]{"tq6", source, destinationIban, amount, getIdentity(identityPayment), getMobileNO()}
                : new String[]{"tq5", source, destinationIban, amount, getIdentity(identityPayment), accountInfo.getPin(), getMobileNO()};

        paymentRequestBuilder.setSilent(true);
        paymentRequestBuilder.buildRequest(cp, this, true);
    }

    private void getQrInputInformation(String type, String number) {

        TextView numberMsg = (TextView) findViewById(R.id.qrInputTypeMsgNumber);
        TextView amountMsg = (TextView) findViewById(R.id.qrInputTypeMsgAmount);
        TextView amountTitle = (TextView) findViewById(R.id.inputAmountTitle);
        TextView inputTypeBankName = (TextView) findViewById(R.id.qrInputTypeBankName);
        // Passed to formatAmountWithUnit unchanged for card and Sheba requests. Account requests replace
        // it with characters 10 and 11 of the number.
        String type3 = "00";
        inputAmount = (EditText) findViewById(R.id.inputAmount);
        try {
            if (type.equalsIgnoreCase("A")) {
                // Account requests show characters 6 to 9, Sheba requests everything from index
                // 20, card requests everything from index 12, so a 16-digit card shows its last
                // four digits. A shorter number throws and the message keeps its layout text.
                numberMsg.setText(MessageCatalog.format("to.account.no", number.substring(6, 10)));
                type3 = number.substring(10, 12);
            } else if (type.equalsIgnoreCase("S")) {
                numberMsg.setText(MessageCatalog.format("to.sheba.no", number.substring(20)));
            } else {
                numberMsg.setText(MessageCatalog.format("to.card.no", number.substring(12)));
            }
        } catch (Exception e) {
        }
        // The request's bankName is shown only for account requests; card and Sheba requests
        // replace it with a catalog lookup, and an empty lookup shows unknown_dest_bank.
        if (type.equalsIgnoreCase("A") && (this.bankName != null) && (this.bankName.trim().length() > 0)) {
            inputTypeBankName.setText(getBankName(this.bankName));
            inputTypeBankName.setVisibility(View.VISIBLE);
        } else if (!type.equalsIgnoreCase("A")) {
            try {
                if (type.equalsIgnoreCase("C")) {
                    bankName = MessageCatalog.getMessageOrEmpty(number.substring(0, 6));
                } else if (type.equalsIgnoreCase("S")) {
                    // With "IR" the bank code is characters 4 to 6, without it characters 2 to 4,
                    // so both forms read the same three characters.
                    String bankCode = number.startsWith("IR") ? number.substring(4, 7) : number.substring(2, 5);
                    bankName = MessageCatalog.getMessageOrEmpty(bankCode + ".title");
                }
                if (!bankName.equals("")) {
                    inputTypeBankName.setText(bankName);
                } else {
                    inputTypeBankName.setText(getString(R.string.unknown_dest_bank));
                }
                inputTypeBankName.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        }
        // A request amount is shown with its unit and the input field hidden, which makes
        // validateAmount skip its checks; without one the field is shown with a watcher that
        // inserts thousands commas.
        if ((this.amount != null) && (this.amount.trim().length() > 0)) {
            ResponseHandler ut = new ResponseHandler(this, true);
            try {
                amountMsg.setText(getString(R.string.with_amount) + " " + ut.formatAmountWithUnit(type3, amount, AppConfig.isHarborBank(), "", true));


            } catch (Exception e) {
            }
            inputAmount.setVisibility(View.GONE);
            amountTitle.setVisibility(View.GONE);
        } else {
            amountMsg.setVisibility(View.GONE);
            amountTitle.setVisibility(View.VISIBLE);
            inputAmount.setVisibility(View.VISIBLE);
            // Groups the typed amount into thousands with commas
            TextWatcher tw = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (inputAmount.getText().length() != 0) {
                        String tempString = inputAmount.getText().toString();
                        // A shorter text means a deletion, which re-enables formatting after
                        // amountFormatted was set.
                        if (tempString.length() < previousAmount.length()) {
                            amountFormatted = false;
                        }
                        previousAmount = tempString;
                        // Reformats only when the last four characters do not start with a comma,
                        // which also ends the re-entry that setText below causes. Example: typing
                        // 1234 gives 1,234, whose re-entry sees ",234" and returns; typing 5 next
                        // gives 1,2345, reformatted to 12,345.
                        if (tempString.length() > 3) {
                            tempString = tempString.substring(tempString.length() - 4);
                            if (tempString.startsWith(",") || amountFormatted) {
                                return;
                            } else {
                                tempString = s.toString();
                                tempString = tempString.replace(",", "");
                                int counter = 0;
                                String filteredTempString = "";
                                // Walks the comma-free text from the right, putting a comma before
                                // each third character except the leftmost, and only before digit
                                // characters.
                                for (int i = tempString.length(); i > 0; i--) {
                                    counter++;
                                    filteredTempString = tempString.substring(i - 1, i) + filteredTempString;
                                    if (tempString.length() != counter) {
                                        if (counter % 3 == 0) {
                                            if (PersianText.isAllDigits(tempString.substring(i - 1, i))) {
                                                filteredTempString = "," + filteredTempString;
                                            }
                                        }
                                    }
                                }
                                // counter ends as the comma-free length, so exactly 15 characters
                                // set amountFormatted, and later keystrokes stay unformatted until
                                // a deletion.
                                if (counter == 15) {
                                    amountFormatted = true;
                                } else {
                                    amountFormatted = false;
                                }
                                inputAmount.setText(filteredTempString.toString());
                                // Moves the cursor to the end, since setText would otherwise leave
                                // it at the start.
                                inputAmount.setSelection(inputAmount.getText().length());
                            }

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            inputAmount.addTextChangedListener(tw);
        }
    }

    private String getBankName(String bankCode) {
        String name;
        // Names other than those below, which are matched case-insensitively, fall back to
        // R.string.mellibank; "Examplebank" is the tag this bank's own requests carry.
        name = getString(R.string.mellibank);
        if (bankCode.equalsIgnoreCase(
                "Saderat")) {
            name = getString(R.string.saderatbank);
        } else if (bankCode.equalsIgnoreCase(
                "Ayandeh") || bankCode.equalsIgnoreCase("Examplebank")) {
            name = getString(R.string.ayandehbank);
        } else if (bankCode.equalsIgnoreCase(
                "Tsaderat")) {
            name = getString(R.string.tsaderatbank);
        } else if (bankCode.equalsIgnoreCase(
                "Smadan")) {
            name = getString(R.string.sanaymadanbank);
        }
        return name;
    }

    private void transferCard(String number, EditText identityPayment) {
        // A selected source card goes through validateCardSource and is sent without dashes;
        // otherwise the selected account is the source and the amount is sent with commas removed.
        // Both destinations lose dashes and get Arabic-Indic digits converted.
        if (accountSelector.isCardSelected()) {
            if (!validateCardSource())
                return;
            PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(this);
            String destination = number.replace("-", "");
            destination = PersianText.isAllArabicIndicDigits(destination)
                    ? PersianText.arabicDigitsToAscii(destination)
                    : destination;

            String[] cp = new String[]{"cq3", cardInfo.getCardNumber().replace("-", ""),
                    destination, amount, getMobileNO(), getIdentity(identityPayment)};
            paymentRequestBuilder.setSilent(true);
            paymentRequestBuilder.buildRequest(cp, this, true);
        } else {
            if (!validateAmount()) {
                return;
            }
            String source = AccountUtils.getAccountCode(
                    this,
                    accountInfo.getSelectedAccount());
            PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder(this);
            String destination = number.replace("-", "");
            destination = PersianText.isAllArabicIndicDigits(destination)
                    ? PersianText.arabicDigitsToAscii(destination)
                    : destination;
            String[] cp = new String[]{"cq1", source,
                    destination, amount.replace(",", ""), getMobileNO(), getIdentity(identityPayment)};
            paymentRequestBuilder.setSilent(true);
            paymentRequestBuilder.buildRequest(cp, this, true);
        }
    }

    private void reDefineButtons(final String type, final String number) {
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });
        ((Button) findViewById(R.id.transferBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types other than A, S and C, compared case-insensitively, leave the transfer
                // button doing nothing.
                if (type.equalsIgnoreCase("A")) {
                    TransferAccount(number, identityPayment);
                } else if (type.equalsIgnoreCase("S")) {
                    TransferSheba(number, identityPayment);
                } else if (type.equalsIgnoreCase("C")) {
                    transferCard(number, identityPayment);
                }
            }
        });
    }

    private void setupActionBar() {
        v = (ActionBar) findViewById(R.id.actionBar);
        v.setOptionState(false);
        v.setHeaderText(getString(R.string.accept_request_money_transfer));
        v.setContext(this);
        v.setActivity(this);
        v.setBackState(true);
        // Opened with NFC data from login: the header images go back to the main screen
        if (nfcData != null) {
            ImageView img = findViewById(R.id.imageView3);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToMain();
                }
            });
            ImageView imgBankLogo = findViewById(R.id.imageviewmeli);
            imgBankLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToMain();
                }
            });
        }
    }

    private void setupHelpButton() {
        ImageView helpBtn = (ImageView) findViewById(R.id.help_icon);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpVisible = true;
                helpPopup = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.help_accept_request_money_transfer, frame, false);
                frame.addView(helpPopup, -1);
                helpPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frame.removeView(helpPopup);
                        helpVisible = false;
                    }
                });
            }
        });
    }

    /**
     * Returns "-" for a null or blank mobile number, so the request arrays never carry null or
     * whitespace in that slot.
     */
    private String getMobileNO() {
        if ((mobileNO == null) || (mobileNO.trim().length() == 0)) {
            return "-";
        } else {
            return mobileNO.trim();
        }
    }

    /**
     * Also reached from showAccountInfo for account and Sheba requests; it resets accountInfo to a
     * fresh AccountInfoFragment that the account transfers read.
     */
    public void showAccountSelection() {
        accountSelector = new ServiceSelectorFragment(selectorSwitcher);
        l fragmentTransaction = manager.a();
        fragmentTransaction.a(accountSelector);
        accountInfo = new AccountInfoFragment(false);
        fragmentTransaction.b(R.id.service_info_fragment_container, accountInfo);
        fragmentTransaction.a();
    }

    public boolean validateCardSource() {

        // The typed amount is read first, so the empty check below covers it as well as the card
        // number. It is read on every press while the field is shown, so a corrected amount counts.
        if (inputAmount.getVisibility() == View.VISIBLE) {
            amount = inputAmount.getText().toString();
            amount = (amount.replace(",", ""));
        }

        if (cardInfo.getCardNumber().length() == 0
                || amount == null || amount.trim().length() == 0) {
            MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.fill_all_fields));
            dialog.prepare();
            dialog.show();
            return false;
        }
        // Example: "1234-5678-9012-3456" becomes 16 digits and passes the length check; its first
        // six digits must then pass AppConfig.matchesCardPrefix before the amount is checked.
        String cardNumber = cardInfo.getCardNumber().replace("-", "");

        if (!PersianText.isAllDigits(cardNumber) || cardNumber.length() != 16) {
            MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.card_number_must_be_16_chars));
            dialog.prepare();
            dialog.show();
            return false;
        }

        if (!AppConfig.matchesCardPrefix(cardNumber.substring(0, 6))) {
            MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.src_card_does_not_belong_to_this_bank));
            dialog.prepare();
            dialog.show();
            return false;
        }

        return validateAmount();
    }

    public boolean validateAmount() {

        // The input field is shown, and read on every press, only when the request brought no
        // amount. A request amount is not checked here.
        if (inputAmount.getVisibility() == View.VISIBLE) {
            amount = inputAmount.getText().toString();
            amount = (amount.replace(",", ""));


            if (amount.length() < 1) {
                MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.insert_amount));
                dialog.prepare();
                dialog.show();
                return false;
            }
            // A leading zero rejects the amount outright, so "0" and "0500" both fail with the
            // same message.
            if (amount.startsWith("0")) {
                MessageDialog dialog = new MessageDialog(this, getString(R.string.error), getString(R.string.enteredAmountCantBeZero));
                dialog.prepare();
                dialog.show();
                return false;
            }
        }
        return true;
    }

    public void returnToMain() {

        // Without NFC data this only finishes the screen; with it, the main screen is started with
        // checkInternetAvailability set before finishing.
        if (nfcData != null) {
            Intent main = new Intent(this, Main_Activity.class);
            main.putExtra("checkInternetAvailability", true);
            this.startActivity(main);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.setResult(RESULT_OK);
            // started here, so onPause does not start it a second time
            nfcData = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Opened with NFC data, back goes through returnToMain so the main screen is started;
        // otherwise the default back applies.
        if (this.nfcData == null) {
            super.onBackPressed();
        } else {
            returnToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            frame = new FrameLayout(this);
            content = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.activity_accept_request_money_transfer, frame, false);
            frame.addView(content, -1);
            setContentView(frame);

            setupActionBar();
            setupHelpButton();

            cardToCardContainer = (LinearLayout) findViewById(R.id.card_toCard_container);
            expiredDate = (EditText) findViewById(R.id.expireDate);

            cvv2 = (EditText) findViewById(R.id.cvv2);

            Bundle extras = getIntent().getExtras();

            // Any extra may be missing; a null type or number leaves through returnToMain without
            // building the transfer views.
            String requestType = extras != null ? extras.getString("type") : null;
            String number = extras != null ? extras.getString("number") : null;
            amount = extras != null ? extras.getString("amount") : null;
            identity = extras != null ? extras.getString("identityPayment") : null;
            bankName = extras != null ? extras.getString("bankName") : null;
            mobileNO = extras != null ? extras.getString("mobileNO") : null;
            nfcData = extras != null ? extras.getString("nfcDataFromLogin") : null;

            // A non-blank identity passes through PersianText.filterAscii before it is shown or
            // sent.
            if ((this.identity != null) && (this.identity.trim().length() > 0)) {
                this.identity = PersianText.filterAscii(identity);
            }

            if ((requestType == null) || (number == null)) {
                this.returnToMain();
            } else {
                type = requestType;
                transfer(requestType, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // With NFC data, closing this screen any other way than returnToMain also starts the main
        // screen.
        if (this.nfcData != null && isFinishing()) {
            Intent main = new Intent(this, Main_Activity.class);
            main.putExtra("checkInternetAvailability", true);
            this.startActivity(main);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.setResult(RESULT_OK);
        }
        super.onPause();
    }

    /**
     * Callbacks given to each ServiceSelectorFragment; each creates a fresh info fragment for
     * service_info_fragment_container and stores it in cardInfo or accountInfo, which the transfer
     * and validation methods read when the button is pressed.
     */
    private class FragmentSwitcher
            implements FragmentSwitchListener {
        @Override
        public void onCardServiceSelected() {
            cardInfo = new CardInfoFragment(false, true, true);
            l fragmentTransaction = manager.a();
            fragmentTransaction.b(R.id.service_info_fragment_container, cardInfo);
            fragmentTransaction.a();
            cardToCardContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAccountServiceSelected() {
            accountInfo = new AccountInfoFragment(false);
            l fragmentTransaction = manager.a();
            fragmentTransaction.b(R.id.service_info_fragment_container, accountInfo);
            fragmentTransaction.a();
            cardToCardContainer.setVisibility(View.GONE);
        }
    }
}
