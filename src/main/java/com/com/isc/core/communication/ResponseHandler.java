/*
 * Turns one text response from the banking server into the user-facing result. The text may arrive
 * as plain text, encrypted, or in several SMS parts. processResponse (or processRawResponse, which
 * shows no screen) decrypts the text if needed, and parseResponse splits it into command, status,
 * message key, extras and fields. dispatchResponse then hands it to one handler per command. Each
 * handler fills the shared message, smsMessage, title and display flags, and may also write to
 * AppDatabase, broadcast to the startup wizard, or open its own screen. showResponseScreen and
 * playNotificationSound read those flags last, so the handler must run before them.
 */
package com.com.isc.core.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.isc.menu.AppConfig;
import com.com.isc.core.AppState;
import com.com.isc.entity.Account;
import com.com.isc.entity.Account2;
import com.com.isc.model.CardTransferInfo;
import com.com.isc.model.Insurance;
import com.com.isc.model.OthersTransferInfo;
import com.com.isc.model.Payee;
import com.com.isc.model.Setting;
import com.com.isc.model.Transaction;
import com.com.isc.model.TransferLimit;
import com.com.isc.data.AccountUtils;
import com.com.isc.util.AccountNumbers;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.MessageCatalog;
import com.com.isc.util.NetworkUtils;
import com.com.isc.util.NumberFormatter;
import com.com.isc.util.PersianText;
import com.crypto.Codec;
import com.crypto.KeyedEncryptor;
import com.valvirix.ayandeh.R;
import com.valvirix.date.DateFormatter;
import com.valvirix.view.CalculateSheba;
import com.valvirix.view.CardToCardTransferStep2;
import com.valvirix.view.Find_Branches;
import com.valvirix.view.LoginActivity;
import com.valvirix.view.Main_Activity;
import com.valvirix.view.ResponseResult;
import com.valvirix.view.ShowChartActivity;
import com.valvirix.view.TransferLimitActivity;
import com.valvirix.view.TransferToCardConfirmation;
import com.valvirix.view.TransferToOthersConfirmation;
import com.valvirix.view.TransferToOthersPinlessStep2;
import com.valvirix.view.Transfer_Paya_Step2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.b.a.e;

/**
 * parseResponse appends to extras and fields without clearing them, so each instance handles a
 * single response. Several handlers create a fresh ResponseHandler(context, false) only to format
 * an amount or to get the title of a follow-up command.
 */
public class ResponseHandler {
    /**
     * The response exactly as received, or the reassembled text of a multipart message.
     * sendSmsAlert stores it in the inbox, so it is never the decrypted form.
     */
    private String rawMessage = "";
    /**
     * Set by parseResponse from the first three characters of the decrypted text. Null until then,
     * and it stays null for plain-text responses handled in saving mode.
     */
    public String command;
    /**
     * One character taken from index 3. dispatchResponse treats "1" as an error and
     * showResponseScreen treats "0" as success. Any other value is neither.
     */
    public String status;

    /**
     * Decrypted (or plain) text that parseResponse slices. If decryption fails it is an empty
     * string, and slicing it throws.
     */
    private String rawResponse;
    /**
     * The "~"-separated pieces of the header after the message key has been removed. joinVectors
     * puts them first when building format arguments.
     */
    private Vector<String> extras = new Vector<String>();
    /**
     * The "|"-separated fields after the header. Several handlers remove or replace elements in
     * place, so once dispatch has run, the vector no longer matches the wire order.
     */
    private Vector<String> fields = new Vector<String>();
    /**
     * Filled in by parseResponse from the stored app language. In a handler that has not parsed
     * anything it stays empty, so amounts use the non-"en" order, with the sign after the number.
     */
    private String language = "";
    private String messageKey;
    private String message;
    private String smsMessage;
    private String title;
    /**
     * Created lazily by the step-2 transfer handlers. checkSessionTimeout replaces it with a new
     * AppDatabase each time the result screen is prepared.
     */
    private AppDatabase databaseHelper;

    private Context context;
    /**
     * When true, handlers write results to the database, and processResponse handles multipart
     * SMS, stores the inbox copy, shows the result screen and plays the sound. When false, only
     * the message text is built, except on a parse failure, which still opens the result screen.
     */
    private boolean isSaving;
    /**
     * Read only by handleGprsActivation, where it skips storing the connection type, key and SMS
     * center.
     */
    private boolean isTest = false;
    /**
     * Handlers set this to false to ask for the two-button result screen ("has_2_btn"). While it
     * is false, processResponse also skips sendSmsAlert.
     */
    private boolean showButton = true;
    /**
     * Handlers that open their own screen or broadcast to the wizard clear this so that
     * ResponseResult is not started as well. Without playSound, clearing it also mutes the
     * notification sound.
     */
    private boolean showDialog = true;
    /**
     * Lets playNotificationSound ring even when showDialog is false. Only handleTransferLimit sets
     * it.
     */
    private boolean playSound = false;
    /**
     * A destination (card, account or IBAN without dashes) that the result screen may offer to
     * save as a payee. It is passed on only for the successful transfer commands listed in
     * showResponseScreen and only when it is non-empty.
     */
    private String fieldToSave;
    private String fieldName;
    private String fieldType;
    /**
     * Set when a duplicate-transfer check in field data reports "1". handleVersion also sets it
     * for a newer version. In both cases it turns on the result screen's second button, and for
     * "vrs" under AppConfig.isHarbor() it adds the update link.
     */
    private boolean hasDuplicateWarning = false;

    /**
     * The field name starts empty so that a transfer with no stored owner still sends "" and not
     * null as FIELD_TO_SAVE_NAME.
     */
    public ResponseHandler(Context context, boolean isSavingData)
    {
        this.fieldName = "";
        this.context = context;
        isSaving = isSavingData;
    }

    /**
     * Same as the two-argument form, plus isTest, which makes a successful "int" response leave
     * the stored connection settings unchanged.
     */
    public ResponseHandler(Context context, boolean isSavingData, boolean isTestRequest)
    {
        this.fieldName = "";
        this.context = context;
        isSaving = isSavingData;
        isTest = isTestRequest;
    }

    /**
     * Same as formatAmountFull with grouping turned on. Transfer handlers pass hasAnd = true, so
     * the whole value is shown in the main unit and no minor part is split off.
     */
    public String formatAmountWithUnit(String decimalCount, String value, boolean is4Bank, String sign, boolean hasAnd) {
        return formatAmountFull(decimalCount, value, is4Bank, sign, hasAnd, true);
    }

    /**
     * Builds an amount string with its sign and unit name. The sign "*" means no sign. When "en"
     * is the language the sign goes before the number, and otherwise directly after it. Only when
     * is4Bank is set and MessageCatalog has a divider for decimalCount is the value split into a
     * major and a minor part. All other cases give the grouped value plus the "rial" message.
     */
    public String formatAmountFull(String decimalCount, String value, boolean is4Bank, String sign, boolean hasAnd, boolean hasSeparator) {
        String result;

        if (sign.equals("*"))
            sign = "";

        if (is4Bank) {
            // The divider is the number of trailing digits that form the minor unit for this
            // decimal code. A null result sends the value down the plain-rial path below.
            String divider = MessageCatalog.getCurrencyDecimals(decimalCount);

            if (divider != null && value != null) {
                String pound;
                int subLen;
                // With hasAnd the minor part is forced to "0" and nothing is cut off, so the whole
                // value counts as the major unit. Otherwise, with a divider of "2", the value
                // "123456" splits into rialPart "1234" and pound "56".
                if (hasAnd) {
                    pound = "0";
                    subLen = 0;
                } else {
                    // The divider must parse as an int no larger than the value's length, or the
                    // substring calls throw.
                    subLen = Integer.parseInt(divider);
                    pound = value.substring(value.length() - subLen, value.length());
                }
                String rialPart = value.substring(0, value.length() - subLen);
                String rial;
                if (hasSeparator) {
                    rial = PersianText.groupThousands(rialPart);
                } else {
                    rial = rialPart;
                }

                // the decimal part decides whether the minor unit is shown
                if (Integer.valueOf(pound) == 0) {
                    if (language.equals("en"))
                    {
                        result = sign + rial + " " + MessageCatalog.getUnitName(decimalCount);
                    } else {
                        result = rial + sign + " " + MessageCatalog.getUnitName(decimalCount);
                    }

                } else {
                    // If the major part is empty (the value is exactly divider digits long) or
                    // parses to 0, only the minor amount and its subunit name are shown. Otherwise
                    // both parts are joined with the catalog's "and" text. Example: "1234"/"56"
                    // gives grouped 1234, the unit, "and", 56 and the subunit.
                    if (!"".equals(rialPart) && rialPart != null) {
                        if (Integer.valueOf(rialPart) == 0) {
                            result = language.equals("en") ? sign + pound + " " + MessageCatalog.getCurrencySubunit(decimalCount) : pound + sign + " " + MessageCatalog.getCurrencySubunit(decimalCount);
                        } else if (language.equals("en")) {
                            result = sign + rial + " " + MessageCatalog.getUnitName(decimalCount)
                                    + MessageCatalog.getMessage("and") + pound + " " + MessageCatalog.getCurrencySubunit(decimalCount);
                        } else {
                            result = rial + sign + " " + MessageCatalog.getUnitName(decimalCount)
                                    + MessageCatalog.getMessage("and") + pound + " " + MessageCatalog.getCurrencySubunit(decimalCount);
                        }
                    } else if (language.equals("en")) { // only a decimal part
                        result = sign + pound + " " + MessageCatalog.getCurrencySubunit(decimalCount);
                    } else {
                        result = pound + sign + " " + MessageCatalog.getCurrencySubunit(decimalCount);
                    }
                }
            } else {
                // Reached when no divider is known for the decimal code. The value is then shown
                // whole as rials, just like the non-is4Bank case.
                if (hasSeparator)
                    value = PersianText.groupThousands(value);

                if (language.equals("en"))
                {
                    result = sign + value + " " + MessageCatalog.getMessage("rial");
                } else {
                    result = value + sign + " " + MessageCatalog.getMessage("rial");
                }
            }
        } else {
            if (hasSeparator)
                value = PersianText.groupThousands(value);

            if (language.equals("en"))
            {
                result = sign + value + " " + MessageCatalog.getMessage("rial");
            } else {
                result = value + sign + " " + MessageCatalog.getMessage("rial");
            }
        }

        return result;
    }

    public String getCommand() {
        return this.command;
    }

    /**
     * Returns the matching title at the same time. Handlers call this on a throwaway instance to
     * get the title of the next step's command, for example "tn2" or "ct4".
     */
    public String setCommand(String command) {
        this.command = command;
        return getTitle();
    }

    /**
     * Silent variant: parses and dispatches with no activity, and shows no screen and plays no
     * sound itself. Any exception from parsing or from a handler is swallowed and reported only
     * through the false return value.
     */
    public boolean processRawResponse(String response, boolean encrypted) {
        boolean result = false;

        if (encrypted) {
            rawResponse = decryptResponse(response);
        } else {
            rawResponse = response;
        }

        try {
            parseResponse();
            dispatchResponse(null);
            result = true;
        } catch (Exception ex) {}

        return result;
    }

    /**
     * Main entry for incoming responses. In saving mode it first checks for a corrupt-request
     * marker in the raw text, then reassembles multipart messages, and treats unencrypted text as
     * a bare message key. Every path that reaches parsing then decrypts if needed, parses and
     * dispatches, except that "vrs" on the main activity only updates the in-page banner.
     */
    public void processResponse(String response, boolean encrypted, Activity activity)
    {
        // Reset on every call because handlers only ever clear it. Without the reset, a value
        // cleared by an earlier response would carry over.
        showButton = true;

        rawMessage = response;

        if (isSaving) {
            // Checked on the raw text before any decryption. When found, the result screen is
            // shown with a fixed error and nothing is parsed.
            if (response.indexOf("request.corrupt") != -1) {
                title = context.getString(R.string.error_in_receiving_message);
                message = MessageCatalog.getMessage("request.corrupt");
                status = "1";
                showResponseScreen(showDialog);
                playNotificationSound();
                return;
            }

            // multi-part message: store this part and go on only once all parts have arrived
            if (response.indexOf("-") != -1) {
                // Only the first four "-"-separated pieces are read: time left, cache code,
                // checksum and part number. Fewer than four pieces makes get throw, and that
                // happens outside the try below, so the exception reaches the caller.
                Vector<String> columnInfo = new Vector<String>();
                Collections.addAll(columnInfo, response.split("-"));

                String timeLeft = columnInfo.get(0);
                String cacheCode = columnInfo.get(1);
                String checksum = columnInfo.get(2);
                String partNumber = columnInfo.get(3);

                AppDatabase dh = new AppDatabase(context);
                dh.saveMultipartSms(new String[] {timeLeft, cacheCode, checksum, partNumber});

                // Each part is stored first. Only after the part that completes the set does the
                // code read the joined text, delete the stored parts for that cache code and go
                // on. Deleting them means a later message that reuses the code starts from an
                // empty set.
                if (!dh.isMultipartComplete(cacheCode)) {
                    dh.close();
                    return;
                }

                response = dh.getMultipartMessage(cacheCode);
                dh.deleteMultipartSms(cacheCode);
                dh.close();

                rawMessage = response;
            }

            // In saving mode an unencrypted response is used whole as the message key, with no
            // command or fields. handleDefaultResponse is therefore called with empty extras and
            // fields, and status stays null, which the result screen treats as a failure.
            if (!encrypted) {
                messageKey = response;
                handleDefaultResponse();
                showResponseScreen(showDialog);
                return;
            }

            rawResponse = decryptResponse(response);

        } else {
            if (encrypted)
                rawResponse = decryptResponse(response);
            else
                rawResponse = response;
        }

        // Any exception from parsing or from a handler ends here. The result screen then shows a
        // fixed invalid-format message with status "1", in saving mode or not.
        try {
            parseResponse();

            // The version check from the main activity only updates the banner. It skips dispatch,
            // the inbox copy, the result screen and the sound.
            if (activity instanceof Main_Activity && command.equals("vrs")) {
                handleVersionAlert(activity);
            } else {
                dispatchResponse(activity);

                // The inbox copy, the result screen and the sound happen only in saving mode. A
                // handler that sets showButton to false also keeps the response out of the inbox.
                if (isSaving) {
                    if (showButton)
                        sendSmsAlert();

                    showResponseScreen(showDialog);
                    playNotificationSound();
                }
            }
        } catch (Exception e2) {
            title = context.getString(R.string.error_in_receiving_message);
            message = context.getString(R.string.invalid_response_format);

            status = "1";
            showResponseScreen(showDialog);
            playNotificationSound();
        }
    }

    /**
     * Routes by status first. For status "1" the message key picks one of four error formatters,
     * whatever the command. Otherwise the command picks the handler, and unknown commands fall
     * back to handleGenericResponse. "pl1" and "pl2" are the only codes matched without regard to
     * case.
     */
    private void dispatchResponse(Activity activity) {
        if (status.equals("1"))
        {
            if (messageKey.equalsIgnoreCase("ft.limit.reached") || messageKey.equalsIgnoreCase("ft0.limit.reached")) {
                showSearchResult();
            } else if (messageKey.equalsIgnoreCase("cus.not.defined")) {
                handleCustomerNotDefined();
            } else if (messageKey.equalsIgnoreCase("other.cus.acct")) {
                handleOtherCustomerAccount();
            } else {
                handleDefaultResponse();
            }
        } else if (command.equals("lif")) {
            handleLifeUpdate();
        } else if (command.equals("new")) {
            handleNewAccount();
        } else if (command.equals("trn")) {
            handleTransactionList();
        } else if (command.equals("bal")) {
            handleBalance();
        } else if (command.equals("ctb")) {
            handleCustomerTotalBalance();
        } else if (command.equals("loi")) {
            handleLoanInfo();
        } else if (command.equals("lon")) {
            handleLoanBalance();
        } else if (command.equals("ln1")) {
            handleLoanRequest();
        } else if (command.equals("il1")) {
            handleInstallmentApproved();
        } else if (command.equals("il2")) {
            handleInstallmentFee();
        } else if (command.equals("ct1")) {
            handleCardTransferApproved();
        } else if (command.equals("cq1")) {
            handleCardTransferConfirm();
        } else if (command.equals("ct2") || command.equals("cq2")) {
            handleCardTransferStep2();
        } else if (command.equals("tn1")) {
            handleAccountTransferApproved();
        } else if (command.equalsIgnoreCase("pl1")) {
            handlePinlessTransfer();
        } else if (command.equalsIgnoreCase("pl2")) {
            handlePinlessStep2();
        } else if (command.equals("tq1")) {
            handleAccountTransferConfirm();
        } else if (command.equals("tn2") || command.equals("tq2")) {
            handleAccountTransferStep2();
        } else if (command.equals("tn5") || command.equals("tq5")) {
            handleShebaTransfer();
        } else if (command.equals("ps2")) {
            handleShebaStep2();
        } else if (command.equals("tn6")) {
            handleTransferToAccountTn6();
        } else if (command.equals("ps1")) {
            handleTransferPayaStep1();
        } else if (command.equals("tq6")) {
            handleTransferPayaTq6();
        } else if (command.equals("tn0")) {
            handleTransferStep0();
        } else if (command.equals("sca")) {
            handleShortCode();
        } else if (command.equals("pg4")) {
            handleBillPaymentAccount();
        } else if (command.equals("pg5")) {
            handleBillPaid();
        } else if (command.equals("gil")) {
            handleInsuranceList();
        } else if (command.equals("ipo")) {
            handleInsurancePayment();
        } else if (command.equals("blc")) {
            handleBlockedCard();
        } else if (command.equals("cts")) {
            handleCardCashFlow();
        } else if (command.equals("cal")) {
            handleCalendarInfo();
        } else if (command.equals("scc")) {
            handleCardSimCredit();
        } else if (command.equals("pg1")) {
            handleBillPaymentCard();
        } else if (command.equals("pg2")) {
            handleBillPayedCard();
        } else if (command.equals("sci")) {
            handleSimCredits();
        } else if (command.equals("scd")) {
            handleBuyCreditByDate();
        } else if (command.equals("cur")) {
            handleCurrencyPrice();
        } else if (command.equals("vrs")) {
            handleVersion();
        } else if (command.equals("rmv")) {
            handleRemoveAccount();
        } else if (command.equals("def")) {
            handleDefaultAccount();
        } else if (command.equals("gap")) {
            handleRecoverPassword();
        } else if (command.equals("rep")) {
            handleTransferAccountsToSim();
        } else if (command.equals("chd")) {
            handleChequeDate();
        } else if (command.equals("aci")) {
            handleAccountCustomer();
        } else if (command.equals("srv")) {
            handleRegisterService();
        } else if (command.equals("dis")) {
            handleRemoveService();
        } else if (command.equals("sif")) {
            handleUpdateServices();
        } else if (command.equals("srp")) {
            handleTransferServiceToSim();
        } else if (command.equals("bc1")) {
            handleBlockCard();
        } else if (command.equals("int")) {
            handleGprsActivation();
        } else if (command.equals("tm1")) {
            handleMobileTransferApproved();
        } else if (command.equals("tm2")) {
            handleMobileTransferStep2();
        } else if (command.equals("pgs")) {
            handleBillPaidList();
        } else if (command.equals("ct3")) {
            handleCardToCardStep2();
        } else if (command.equals("cq3")) {
            handleCardToCardSecondStep();
        } else if (command.equals("ct4") || command.equals("cq4")) {
            handleCardTransferResult();
        } else if (command.equals("ats")) {
            showChart();
        } else if (command.equals("acn")) {
            handleCalculateSheba(activity);
        } else if (command.equals("bss")) {
            saveBranches();
        } else if (command.equals("dfs")) {
            handleBlockAllServices();
        } else if (command.equals("rmd")) {
            handleRemoveServerData();
        } else if (command.equals("cbi")) {
            handleChequeBillInfo();
        } else if (command.equals("wpa")) {
            handleWithdrawalPermit();
        } else if (command.equals("sp1")) {
            handleSpecialPaymentStep1();
        } else if (command.equals("sp2")) {
            handleSpecialPaymentFinal();
        } else if (command.equals("gtl")) {
            handleTransferLimit();
        } else {
            handleGenericResponse();
        }

        // The title always follows the command in the end, so it overrides any title a handler
        // set. Error responses get their command's title too.
        title = getTitle();
    }

    /**
     * Reads one account per seven fields: account number, three limits and three remaining
     * amounts. When characters 10 and 11 of the account number are "00", the record gets account,
     * token and Paya limits. Otherwise it gets account and own limits, and fields i+3 and i+6 are
     * never read. The field count must be a multiple of seven. With 14 fields two records are sent
     * to TransferLimitActivity, and no result dialog opens, but the sound still plays.
     */
    private void handleTransferLimit() {

        playSound = true;
        showDialog = false;
        List<TransferLimit> transferLimitsList = new ArrayList<>();

        for (int i = 0; i < fields.size(); i += 7)
        {
            TransferLimit transferLimit = new TransferLimit();
            String cif = PersianText.parseCodePrefixed(fields.get(i));
            transferLimit.setAccountNumber(cif);

            if (cif.substring(10, 12).equalsIgnoreCase("00")) {
                transferLimit.setAccountLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 1))));
                transferLimit.setTokenLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 2))));
                transferLimit.setPayaLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 3))));
                transferLimit.setAccountRemainedLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 4))));
                transferLimit.setTokenRemainedLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 5))));
                transferLimit.setPayaRemainedLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 6))));
                transferLimitsList.add(transferLimit);
            } else {
                transferLimit.setAccountLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 1))));
                transferLimit.setOwnLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 2))));
                transferLimit.setAccountRemainedLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 4))));
                transferLimit.setOwnRemainedLimit(PersianText.groupThousands(PersianText.parseCodePrefixed(fields.get(i + 5))));
                transferLimitsList.add(transferLimit);
            }
        }

        Intent intent = new Intent(context, TransferLimitActivity.class);
        intent.putExtra("TRANSFER_LIMIT_DATA", (Serializable) transferLimitsList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fixed-width layout of field 0. Characters 0-1 are skipped, 2-14 are the loan id, 15-29 the
     * zero-padded amount, 30-37 the issue date (yyyymmdd, shown as yyyy/mm/dd), 38-41 the
     * installment count and 42 onward the installment amount. Fields 1 (branch name) and 2 (first
     * due date) are optional.
     */
    private void handleLoanInfo() {
        String loanInfo = fields.get(0);

        String parsedLoanId = loanInfo.substring(2, 15);
        String parsedLoanAmount = loanInfo.substring(15, 30);
        // Leading zeros are removed before grouping, so "000000001500000" is grouped from
        // "1500000".
        parsedLoanAmount = PersianText.groupThousands(PersianText.trimLeadingChar(parsedLoanAmount, '0'));
        String parsedIssueDate = loanInfo.substring(30, 34) + "/" + loanInfo.substring(34, 36) + "/" + loanInfo.substring(36, 38);
        String parsedInstallments = loanInfo.substring(38, 42);
        parsedInstallments = PersianText.trimLeadingChar(parsedInstallments, '0');
        String parsedInstallmentAmount = loanInfo.substring(42);
        parsedInstallmentAmount = PersianText.groupThousands(PersianText.trimLeadingChar(parsedInstallmentAmount, '0'));

        String parsedBranchName = "";
        if (fields.size() > 1) {
            parsedBranchName = PersianText.toPresentationForms(fields.get(1));
            // The branch name is converted to presentation forms and its characters are reversed
            // for display. A missing or empty name becomes "-".
            parsedBranchName = new StringBuilder(parsedBranchName).reverse().toString();
        }
        if (parsedBranchName.equals(""))
            parsedBranchName = "-";

        String parsedFirstDueDate = "";
        if (fields.size() > 2) {
            parsedFirstDueDate = PersianText.formatDateSlashes(fields.get(2));
        }

        String loanTypeText = "";
        // A fixed label is chosen from the first two digits of the loan id (61, 62, 63, 64, 66 or
        // 68). Any other prefix leaves the label empty, but the message is still formatted with
        // it.
        if (parsedLoanId.startsWith("61")) {
            loanTypeText = "\u0642\u0631\u0636 \u0627\u0644\u062d\u0633\u0646\u0647";
        }
        if (parsedLoanId.startsWith("62")) {
            loanTypeText = "\u062c\u0639\u0627\u0644\u0647";
        }
        if (parsedLoanId.startsWith("63")) {
            loanTypeText = "\u0641\u0631\u0648\u0634 \u0627\u0642\u0633\u0627\u0637\u06cc";
        }
        if (parsedLoanId.startsWith("64")) {
            loanTypeText = "\u0627\u062c\u0627\u0631\u0647 \u0628\u0647 \u0634\u0631\u0637 \u062a\u0645\u0644\u06cc\u06a9";
        }
        if (parsedLoanId.startsWith("68")) {
            loanTypeText = "\u0645\u0631\u0627\u0628\u062d\u0647";
        }
        if (parsedLoanId.startsWith("66")) {
            loanTypeText = "\u0645\u0634\u0627\u0631\u06a9\u062a \u0645\u062f\u0646\u06cc";
        }

        // Under AppConfig.isHarbor(), a zero loan amount with a non-zero installment amount and
        // an all-zero issue date uses the three-argument fee template instead of the full loan
        // text.
        if (AppConfig.isHarbor() && parsedLoanAmount.trim().equals("0") && !parsedInstallmentAmount.equals("0") && Integer.valueOf(parsedIssueDate.replaceAll("/", "")) == 0) {
            message = MessageCatalog.format("loi.gharzolhasane.karmozd",
                    new String[]{parsedLoanId, parsedInstallmentAmount, parsedBranchName});
        } else if (parsedLoanId.startsWith("66")) {
            message = MessageCatalog.format("lon.civil.partnership.info.with.type",
                    new String[]{loanTypeText, parsedBranchName, parsedLoanId, parsedLoanAmount, parsedIssueDate, parsedInstallments, parsedInstallmentAmount, parsedFirstDueDate});
        } else {
            message = MessageCatalog.format("lon.info",
                    new String[]{loanTypeText, parsedBranchName, parsedLoanId, parsedLoanAmount, parsedIssueDate, parsedInstallments, parsedInstallmentAmount, parsedFirstDueDate});
        }
    }

    /**
     * Field 0 holds a 24-character IBAN body, a 6-character time and the balance from character 30
     * on.
     */
    private void handleLoanBalance() {
        String balanceInfo = PersianText.parseCodePrefixed(fields.get(0));

        String bankCode = balanceInfo.substring(0, 24);
        String timeInfo = balanceInfo.substring(24, 30);
        String balance = PersianText.groupThousands(balanceInfo.substring(30));
        // The body is grouped with its "IR" prefix so that the groups of four line up with the
        // full IBAN. The prefix is then cut off, and any trailing "-" left by the grouping is
        // dropped.
        String iban = PersianText.groupByFour("IR" + bankCode).substring(2);
        if (iban.endsWith("-"))
            iban = iban.substring(0, iban.length() - 1);

        message = MessageCatalog.format("lon.a.bal", new String[]{iban, balance, timeInfo});
    }

    /**
     * Same fixed-width layout as handleLoanInfo, except that characters 0-1 are kept as the
     * account key for AccountUtils.findAccount. The record is saved before an empty branch name is
     * replaced with "-", so the database keeps the empty name.
     */
    private void handleInstallmentApproved() {
        String receiptInfo = fields.get(0);
        String receiptTypeCode = receiptInfo.substring(0, 1) + receiptInfo.substring(1, 2);
        String parsedReceiptNumber = receiptInfo.substring(2, 15);
        String parsedReceiptAmount = receiptInfo.substring(15, 30);
        parsedReceiptAmount = PersianText.groupThousands(PersianText.trimLeadingChar(parsedReceiptAmount, '0'));
        String parsedIssueDate = receiptInfo.substring(30, 34) + "/" + receiptInfo.substring(34, 36) + "/" + receiptInfo.substring(36, 38);
        String parsedInstallments = receiptInfo.substring(38, 42);
        parsedInstallments = PersianText.trimLeadingChar(parsedInstallments, '0');
        String parsedInstallmentAmount = receiptInfo.substring(42);
        parsedInstallmentAmount = PersianText.groupThousands(PersianText.trimLeadingChar(parsedInstallmentAmount, '0'));
        String branchName = "";

        if (fields.size() > 1) {
            branchName = new String(PersianText.toPresentationForms(fields.get(1)));
            branchName = new StringBuilder(branchName).reverse().toString();
        }

        String parsedFirstDueDate = "";
        if (fields.size() > 2) {
            parsedFirstDueDate = PersianText.formatDateSlashes(fields.get(2));
        }

        String loanTypeText = "";
        if (parsedReceiptNumber.startsWith("61")) {
            loanTypeText = "\u0642\u0631\u0636 \u0627\u0644\u062d\u0633\u0646\u0647";
        }
        if (parsedReceiptNumber.startsWith("62")) {
            loanTypeText = "\u062c\u0639\u0627\u0644\u0647";
        }
        if (parsedReceiptNumber.startsWith("63")) {
            loanTypeText = "\u0641\u0631\u0648\u0634 \u0627\u0642\u0633\u0627\u0637\u06cc";
        }
        if (parsedReceiptNumber.startsWith("64")) {
            loanTypeText = "\u0627\u062c\u0627\u0631\u0647 \u0628\u0647 \u0634\u0631\u0637 \u062a\u0645\u0644\u06cc\u06a9";
        }
        if (parsedReceiptNumber.startsWith("68")) {
            loanTypeText = "\u0645\u0631\u0627\u0628\u062d\u0647";
        }
        if (parsedReceiptNumber.startsWith("66")) {
            loanTypeText = "\u0645\u0634\u0627\u0631\u06a9\u062a \u0645\u062f\u0646\u06cc";
        }

        if (isSaving) {
            // The first element is the account number found from the two-character key. If the
            // lookup fails, the exception aborts the handler and processResponse shows the
            // invalid-format message.
            String[] facilityInfo = {AccountUtils.findAccount(context, receiptTypeCode).getAccountNumber(), receiptTypeCode, parsedReceiptNumber, parsedReceiptAmount, parsedIssueDate, parsedInstallments, parsedInstallmentAmount, branchName, parsedFirstDueDate};
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveInterLoan(facilityInfo);
        }

        if (branchName.equals(""))
            branchName = "-";

        if (AppConfig.isHarbor() && parsedReceiptAmount.trim().equals("0") && !parsedInstallmentAmount.equals("0") && Integer.valueOf(parsedIssueDate.replaceAll("/", "")) == 0) {
            message = MessageCatalog.format("loi.gharzolhasane.karmozd",
                    new String[]{parsedReceiptNumber, parsedInstallmentAmount, branchName});
        } else if (parsedReceiptNumber.startsWith("66")) {
            message = MessageCatalog.format("il1.civil.partnership.approved.with.type",
                    new String[]{loanTypeText, branchName, parsedReceiptNumber, parsedReceiptAmount, parsedIssueDate, parsedInstallments, parsedInstallmentAmount, parsedFirstDueDate});
        } else {
            message = MessageCatalog.format("il1.approved",
                    new String[]{loanTypeText, branchName, parsedReceiptNumber, parsedReceiptAmount, parsedIssueDate, parsedInstallments, parsedInstallmentAmount, parsedFirstDueDate});
        }
    }

    /**
     * Field 0 holds a 13-character receipt number, a 6-character time and the amount from
     * character 19 on. A third field equal to "1" (after trimming) selects the loan-fee template.
     * Without that field, or with any other value, "il20a" is used.
     */
    private void handleInstallmentFee() {
        String feeInfo = PersianText.parseCodePrefixed(fields.get(0));

        String receiptNumber = feeInfo.substring(0, 13);
        String receiptTime = feeInfo.substring(13, 19);
        String receiptAmount = PersianText.groupThousands(feeInfo.substring(19));

        boolean IssueFishF = false;
        if (fields.size() > 2)
        {
            String paysFish = fields.get(2);
            IssueFishF = paysFish.trim().equals("1");
        }

        if (IssueFishF)
        {
            message = MessageCatalog.format("il2.loan.fee", new String[]{receiptNumber, receiptAmount, receiptTime});
        } else {
            message = MessageCatalog.format("il20a", new String[]{receiptNumber, receiptAmount, receiptTime});
        }
    }

    /**
     * The account key is the raw first character of field 0 plus the first character after the
     * rest of the field has been parsed. After that come a 13-character account reference, a
     * 16-character destination card and the amount. Field 2 is the token flag, and field 4 the
     * token list, read only when the flag is "1".
     */
    private void handleCardTransferApproved() {
        String combinedInfo = PersianText.parseCodePrefixed(fields.get(0).substring(1));
        String transactionNumber = fields.get(0).charAt(0) + combinedInfo.substring(0, 1);
        String accountRef = combinedInfo.substring(1, 14);
        String destinationCardNo = combinedInfo.substring(14, 30);
        String parsedTransferAmount = combinedInfo.substring(30);

        String cardOwnerName = PersianText.toPresentationForms(fields.get(1));
        // When the decoded name contains characters outside the safe set, its order is reversed so
        // that it reads correctly.
        if (!PersianText.isAllSafeChars(cardOwnerName)) {
            cardOwnerName = PersianText.reverse(cardOwnerName);
        }

        String showTokenStatus = fields.get(2);
        String tokensListStr = "";
        if (showTokenStatus.equalsIgnoreCase("1"))
        {
            tokensListStr = fields.get(4);
        }

        if (isSaving) {
            String[] cardOwnerData = {AccountUtils.findAccount(context, transactionNumber).getAccountNumber(), transactionNumber, destinationCardNo, accountRef, cardOwnerName, parsedTransferAmount, showTokenStatus, tokensListStr};

            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferCard(cardOwnerData);
        }
        String duplicateStatus = "0";
        String duplicateMessage = null;

        // The duplicate check applies only with logging enabled and only when field 3 is longer
        // than one character. A bare "0" is skipped. Otherwise the first parsed character is the
        // status, and for "1" the rest is the text shown in the warning.
        if (AppConfig.isLoggingEnabled() && fields.get(3).length() != 1)
        {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(3));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1"))
            {
                hasDuplicateWarning = true;
                duplicateMessage = duplicateField.substring(1);
            }
        }

        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1"))
        {
            message = MessageCatalog.format("ct1.approved.with.duplicate.wrn", new String[]{PersianText.groupThousands(parsedTransferAmount), cardOwnerName, duplicateMessage});
        } else
        {
            message = MessageCatalog.format("ct1.approved", new String[]{PersianText.groupThousands(parsedTransferAmount), cardOwnerName});
        }
    }

    /**
     * Confirmation step for a card transfer. It uses the same field-0 layout as ct1, but the token
     * list is in field 6, the destination mobile in field 3, the payment id in field 4 ("-" means
     * none) and the duplicate data in field 5. It opens TransferToCardConfirmation for "ct2" in
     * place of the result dialog.
     */
    private void handleCardTransferConfirm() {
        showDialog = false;

        String combinedInfo = PersianText.parseCodePrefixed(fields.get(0).substring(1));
        String transactionNumber = fields.get(0).charAt(0) + combinedInfo.substring(0, 1);
        String accountRef = combinedInfo.substring(1, 14);
        String destinationCardNo = combinedInfo.substring(14, 30);
        String parsedTransferAmount = combinedInfo.substring(30);

        String showTokenStatus = fields.get(2);
        String tokensListStr = "";
        if (showTokenStatus.equalsIgnoreCase("1"))
        {
            tokensListStr = fields.get(6);
        }

        String destMobileNo = fields.get(3);
        String identityPayment = fields.get(4);

        // duplicate section
        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(5).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(5));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                hasDuplicateWarning = true;
                duplicateDate = duplicateField.substring(1);
            }
        }

        // owner name section
        String cardOwnerName = PersianText.toPresentationForms(fields.get(1));
        if (!PersianText.isAllSafeChars(cardOwnerName)) {
            cardOwnerName = PersianText.reverse(cardOwnerName);
        }

        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1"))
        {
            if (identityPayment.equals("-"))
                message = MessageCatalog.format("ct1.a.with.duplicate.wrn", new String[]{duplicateDate, PersianText.groupThousands(parsedTransferAmount), AccountUtils.findAccount(context, transactionNumber).getAccountNumber(), destinationCardNo, cardOwnerName});
            else
                message = MessageCatalog.format("cq1.a.with.paymentId.with.duplicate.wrn", new String[]{duplicateDate, PersianText.groupThousands(parsedTransferAmount), AccountUtils.findAccount(context, transactionNumber).getAccountNumber(), destinationCardNo, cardOwnerName, identityPayment});
        } else if (identityPayment.equals("-")) {
            message = MessageCatalog.format("ct1.a", new String[]{PersianText.groupThousands(parsedTransferAmount), AccountUtils.findAccount(context, transactionNumber).getAccountNumber(), destinationCardNo, cardOwnerName});
        } else {
            message = MessageCatalog.format("cq1.a.with.paymentId", new String[]{PersianText.groupThousands(parsedTransferAmount), AccountUtils.findAccount(context, transactionNumber).getAccountNumber(), destinationCardNo, cardOwnerName, identityPayment});
        }

        Payee payee = new Payee(destinationCardNo, Payee.PayeeType.CARD.toString(), cardOwnerName, -1);
        Intent intent = new Intent(context, TransferToCardConfirmation.class);
        intent.putExtra("serviceCode", "ct2");
        intent.putExtra("destinationAccountNo", accountRef);
        intent.putExtra("destinationCardNo", destinationCardNo);
        intent.putExtra("amount", parsedTransferAmount);
        intent.putExtra("accountKey", transactionNumber);
        intent.putExtra("title", getTitle());
        intent.putExtra("message", message);
        intent.putExtra("showToken", showTokenStatus);
        // With no token list the empty string splits into a one-element list holding "", so the
        // extra is never an empty list.
        intent.putExtra("tokenList", new ArrayList<String>(Arrays.asList(tokensListStr.split(","))));
        intent.putExtra("payee", payee);
        intent.putExtra("destMobileNo", destMobileNo);
        intent.putExtra("identityPayment", identityPayment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Field 0 layout: a 13-character account, a 16-character destination (only its last four
     * characters, from index 12, are shown), the date yyyy/mm/dd from characters 29-36, a
     * 4-character time and the amount from character 41 on. "cq2" goes through
     * handleAccountResponse, where field 1 is the payment id. For "ct2" an optional field 1 adds
     * the balance.
     */
    private void handleCardTransferStep2() {
        String rawInfo = PersianText.parseCodePrefixed(fields.get(0));
        String accountRef = rawInfo.substring(0, 13);
        String destinationField = rawInfo.substring(13, 29);
        String destinationCardNum = destinationField.substring(12);
        String timestamp = rawInfo.substring(29, 33) + "/" + rawInfo.substring(33, 35) + "/" + rawInfo.substring(35, 37);
        String txnTime = rawInfo.substring(37, 41);
        String amount = PersianText.groupThousands(rawInfo.substring(41));

        if (command.equals("cq2"))
        {
            String[] cardInfo = new String[5];
            cardInfo[0] = accountRef;
            cardInfo[1] = destinationCardNum;
            cardInfo[2] = timestamp;
            cardInfo[3] = amount;
            cardInfo[4] = txnTime;

            handleAccountResponse(cardInfo);
        } else {
            if (fields.size() == 1)
            {
                message = MessageCatalog.format("ct2.a", new String[]{accountRef, destinationCardNum, timestamp, amount, txnTime});
            } else {
                // The balance is formatted with the decimal code at characters 10-11 of the source
                // account. The SMS text below always leaves the balance out.
                message = MessageCatalog.format("ct2.a.bal", new String[]{accountRef, destinationCardNum, timestamp, amount, txnTime, "", formatAmount(fields.get(1), command, accountRef.substring(10, 12))});
            }
            smsMessage = MessageCatalog.format("ct2.a", new String[]{accountRef, destinationCardNum, timestamp, amount, txnTime});
        }

        // The owner name comes from the card transfer stored at step 1, and the full 16-character
        // destination is offered as a payee.
        if (isSaving) {
            if (databaseHelper == null)
                databaseHelper = new AppDatabase(context);
            CardTransferInfo cardInfo = databaseHelper.getTransferCard();
            if (cardInfo != null)
                fieldName = cardInfo.getOwnerName();

            fieldToSave = destinationField;
            fieldType = Payee.PayeeType.CARD.name();
        }
    }

    /**
     * Same first-field layout as ct1 up to the 13-character destination at 1-14. Everything from
     * 14 is the amount, and the message formats it as such.
     */
    private void handleAccountTransferApproved() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0).substring(1));
        String transactionId = fields.get(0).charAt(0) + rawData.substring(0, 1);
        String accountRef = rawData.substring(1, 14);
        String amount = rawData.substring(14);

        String ownerFullName = PersianText.toPresentationForms(fields.get(1));
        if (!PersianText.isAllSafeChars(ownerFullName)) {
            ownerFullName = PersianText.reverse(ownerFullName);
        }
        String showParkCard = fields.get(2);

        String tokenListRaw = "";
        if (showParkCard.equalsIgnoreCase("1"))
            tokenListRaw = fields.get(4);

        if (isSaving) {
            String[] accountInfo = new String[8];
            accountInfo[0] = AccountUtils.findAccount(context, transactionId).getAccountNumber();
            accountInfo[1] = transactionId;
            accountInfo[2] = accountRef;
            accountInfo[3] = ownerFullName;
            accountInfo[4] = amount;
            // Characters 11-12 of the parsed data are characters 10-11 of the destination account
            // reference, because that reference starts at index 1. This decimal code is stored and
            // passed to formatAmountWithUnit.
            accountInfo[5] = rawData.substring(11, 13);
            accountInfo[6] = showParkCard;
            accountInfo[7] = tokenListRaw;

            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferOther(accountInfo);
        }

        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(3).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(3));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                duplicateDate = duplicateField.substring(1);
                hasDuplicateWarning = true;
            }
        }

        // hasAnd is true here, so the whole amount is shown in the main unit with no minor part.
        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1")) {
            message = MessageCatalog.format("tn1.approved.with.duplicate.wrn",
                    new String[]{formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), ownerFullName, duplicateDate});
        } else {
            message = MessageCatalog.format("tn1.approved",
                    new String[]{formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), ownerFullName});
        }
    }

    /**
     * Same field-0 layout as tn1, but with no token or duplicate fields. The saved record has "0"
     * as its token flag and no token list. The approval text is only stored in message, because
     * the dialog is switched off and TransferToOthersPinlessStep2 is opened for "tn2" with a
     * separate confirmation text.
     */
    private void handlePinlessTransfer() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0).substring(1));
        String transactionId = fields.get(0).charAt(0) + rawData.substring(0, 1);
        String accountRef = rawData.substring(1, 14);
        String amount = rawData.substring(14);

        String ownerFullName = PersianText.toPresentationForms(fields.get(1));
        if (!PersianText.isAllSafeChars(ownerFullName)) {
            ownerFullName = PersianText.reverse(ownerFullName);
        }

        if (isSaving) {
            String[] accountInfo = new String[7];
            accountInfo[0] = AccountUtils.findAccount(context, transactionId).getAccountNumber();
            accountInfo[1] = transactionId;
            accountInfo[2] = accountRef;
            accountInfo[3] = ownerFullName;
            accountInfo[4] = amount;
            accountInfo[5] = rawData.substring(11, 13);
            accountInfo[6] = "0";

            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferOther(accountInfo);
        }

        message = MessageCatalog.format("pl1.approved",
                new String[]{formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), ownerFullName});

        showDialog = false;
        // The throwaway handler has no language set, so it uses the non-"en" order. With an empty
        // sign that gives the same text as the "en" order.
        String confirmMessage = MessageCatalog.format("pl1.a",
                new String[]{new ResponseHandler(context, false).formatAmountWithUnit(rawData.substring(11, 13), amount, AppConfig.isHarborBank(), "", true), AccountUtils.findAccount(context, transactionId).getAccountNumber(), accountRef, ownerFullName});

        Intent intent = new Intent(context, TransferToOthersPinlessStep2.class);
        intent.putExtra("serviceCode", "tn2");
        intent.putExtra("destinationAccountNo", accountRef);
        intent.putExtra("amount", amount);
        intent.putExtra("accountKey", transactionId);
        intent.putExtra("title", new ResponseHandler(context, false).setCommand("tn2"));
        intent.putExtra("message", confirmMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Account-transfer confirmation with the same field positions as cq1: token flag 2, mobile 3,
     * payment id 4 (with "-" for none), duplicate 5 and token list 6. It opens
     * TransferToOthersConfirmation for "tn2" and clears showDialog. Unlike tn1, it saves nothing.
     */
    private void handleAccountTransferConfirm() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0).substring(1));
        String transactionId = fields.get(0).charAt(0) + rawData.substring(0, 1);
        String accountRef = rawData.substring(1, 14);
        String amount = rawData.substring(14);

        String ownerFullName = PersianText.toPresentationForms(fields.get(1));
        if (!PersianText.isAllSafeChars(ownerFullName)) {
            ownerFullName = PersianText.reverse(ownerFullName);
        }

        String showToken = fields.get(2);
        String tokenListRaw = "";
        if (showToken.equalsIgnoreCase("1"))
        {
            tokenListRaw = fields.get(6);
        }

        String destMobileNo = fields.get(3);
        String identityPayment = fields.get(4);

        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(5).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(5));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                duplicateDate = duplicateField.substring(1);
                hasDuplicateWarning = true;
            }
        }

        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1")) {
            if (identityPayment.equals("-"))
                message = MessageCatalog.format("tn1.a.with.duplicate.wrn",
                        new String[]{duplicateDate, formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), AccountUtils.findAccount(context, transactionId).getAccountNumber(), accountRef, ownerFullName});
            else
                message = MessageCatalog.format("tq1.a.with.paymentId.with.duplicate.wrn",
                        new String[]{duplicateDate, formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), AccountUtils.findAccount(context, transactionId).getAccountNumber(), accountRef, ownerFullName, identityPayment});
        } else if (identityPayment.equals("-")) {
            message = MessageCatalog.format("tn1.a",
                    new String[]{formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), AccountUtils.findAccount(context, transactionId).getAccountNumber(), accountRef, ownerFullName});
        } else {
            message = MessageCatalog.format("tq1.a.with.paymentId",
                    new String[]{formatAmountWithUnit(rawData.substring(11, 13), rawData.substring(14), AppConfig.isHarborBank(), "", true), AccountUtils.findAccount(context, transactionId).getAccountNumber(), accountRef, ownerFullName, identityPayment});
        }

        showDialog = false;
        Payee payee = new Payee(accountRef, Payee.PayeeType.ACCOUNT.toString(), ownerFullName, -1);
        Intent intent = new Intent(context, TransferToOthersConfirmation.class);
        intent.putExtra("serviceCode", "tn2");
        intent.putExtra("destinationAccountNo", accountRef);
        intent.putExtra("amount", amount);
        intent.putExtra("accountKey", transactionId);
        intent.putExtra("title", getTitle());
        intent.putExtra("showToken", showToken);
        intent.putExtra("tokenList", new ArrayList<String>(Arrays.asList(tokenListRaw.split(","))));
        intent.putExtra("destMobileNo", destMobileNo);
        intent.putExtra("identityPayment", identityPayment);
        intent.putExtra("message", message);
        intent.putExtra("payee", payee);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Field 0 layout: a 13-character source, a 13-character destination, the date yyyy/mm/dd from
     * characters 26-33, a 4-character time and the amount from character 38 on. The amount's
     * decimal code is characters 10-11 of the source. "tq2" passes the five values to
     * handleAccountTransferTwo, and "tn2" checks for an optional balance in field 1.
     */
    private void handleAccountTransferStep2() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCard = rawData.substring(0, 13);
        String acctNumber = rawData.substring(13, 26);
        String dueDate = rawData.substring(26, 30) + "/" + rawData.substring(30, 32) + "/" + rawData.substring(32, 34);
        String dueTime = rawData.substring(34, 38);
        String amount = formatAmountWithUnit(sourceCard.substring(10, 12), rawData.substring(38), AppConfig.isHarborBank(), "", true);

        String[] fieldsArray = {sourceCard, acctNumber, dueDate, amount, dueTime};

        if (command.equals("tq2"))
            handleAccountTransferTwo(fieldsArray);
        else {
            if (fields.size() == 1)
                message = MessageCatalog.format("tn2.a.bal", fieldsArray);
            else {
                message = MessageCatalog.format("tn20b", new String[]{sourceCard, acctNumber, dueDate, amount, dueTime, "", formatAmount(fields.get(1), command, sourceCard.substring(10, 12))});
            }
            smsMessage = MessageCatalog.format("tn2.a.bal", fieldsArray);
        }

        if (isSaving) {
            if (databaseHelper == null)
                databaseHelper = new AppDatabase(context);
            OthersTransferInfo otherInfo = databaseHelper.getTransferOther();
            if (otherInfo != null)
                fieldName = otherInfo.getOwnerName();

            fieldToSave = acctNumber;
            fieldType = Payee.PayeeType.ACCOUNT.name();
        }
    }

    /**
     * For "tq2", field 1 is the payment id ("-" means none). A balance is shown only when exactly
     * three fields are present. The argument order places the payment id before the time, and the
     * SMS text never includes the balance.
     */
    private void handleAccountTransferTwo(String[] infoList) {
        String paymentId = fields.get(1);

        if (paymentId.equals("-")) {
            if (fields.size() == 3)
                message = MessageCatalog.format("tn20b", new String[]{infoList[0], infoList[1], infoList[2], infoList[3], infoList[4], "", formatAmount(fields.get(2), command, infoList[0].substring(10, 12))});
            else
                message = MessageCatalog.format("tn2.a.bal", infoList);

            smsMessage = MessageCatalog.format("tn2.a.bal", infoList);
        } else {
            if (fields.size() == 3)
                message = MessageCatalog.format("tq20b.with.paymentId", new String[]{infoList[0], infoList[1], infoList[2], infoList[3], paymentId, infoList[4], formatAmount(fields.get(2), command, infoList[0].substring(10, 12))});
            else
                message = MessageCatalog.format("tq2.a.with.paymentId", new String[]{infoList[0], infoList[1], infoList[2], infoList[3], paymentId, infoList[4]});

            smsMessage = MessageCatalog.format("tq2.a.with.paymentId", new String[]{infoList[0], infoList[1], infoList[2], infoList[3], paymentId, infoList[4]});
        }
    }

    /**
     * Same field-0 layout as tn2. A second field adds the balance to the screen text only, and the
     * stored owner of the step-1 transfer becomes the payee name.
     */
    private void handlePinlessStep2() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCard = rawData.substring(0, 13);
        String acctNumber = rawData.substring(13, 26);
        String dueDate = rawData.substring(26, 30) + "/" + rawData.substring(30, 32) + "/" + rawData.substring(32, 34);
        String dueTime = rawData.substring(34, 38);
        String amount = formatAmountWithUnit(sourceCard.substring(10, 12), rawData.substring(38), AppConfig.isHarborBank(), "", true);

        if (fields.size() == 1)
            message = MessageCatalog.format("pl2.a", new String[]{sourceCard, acctNumber, dueDate, amount, dueTime});
        else {
            message = MessageCatalog.format("pl2.a.bal", new String[]{sourceCard, acctNumber, dueDate, amount, dueTime, "", formatAmount(fields.get(1), command, sourceCard.substring(10, 12))});
        }
        smsMessage = MessageCatalog.format("pl2.a", new String[]{sourceCard, acctNumber, dueDate, amount, dueTime});

        if (isSaving) {
            if (databaseHelper == null)
                databaseHelper = new AppDatabase(context);
            OthersTransferInfo otherInfo = databaseHelper.getTransferOther();
            if (otherInfo != null)
                fieldName = otherInfo.getOwnerName();

            fieldToSave = acctNumber;
            fieldType = Payee.PayeeType.ACCOUNT.name();
        }
    }

    /**
     * Field 0 holds a 24-character IBAN body, a 6-character time and the amount. For "tq5", field
     * 2 holds the payment id, and "-" selects the plain template. The IBAN is always offered as a
     * payee without dashes, even outside saving mode.
     */
    private void handleShebaTransfer() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCard = rawData.substring(0, 24);
        String dueTime = rawData.substring(24, 30);
        String amount = PersianText.groupThousands(rawData.substring(30));
        String formattedIban = PersianText.groupByFour("IR" + sourceCard).substring(2);
        if (formattedIban.endsWith("-"))
            formattedIban = formattedIban.substring(0, formattedIban.length() - 1);

        String paymentId;
        if (command.equals("tq5"))
        {
            paymentId = fields.get(2);
            if (paymentId.equals("-"))
            {
                message = MessageCatalog.format("tn5.a.bal", new String[]{formattedIban, amount, dueTime});
                smsMessage = MessageCatalog.format("tn5.a.bal", new String[]{formattedIban, amount, dueTime});
            } else {
                message = MessageCatalog.format("tq5.a.with.paymentId", new String[]{formattedIban, amount, paymentId, dueTime});
                smsMessage = MessageCatalog.format("tq5.a.with.paymentId", new String[]{formattedIban, amount, paymentId, dueTime});
            }

        } else {
            message = MessageCatalog.format("tn5.a.bal", new String[]{formattedIban, amount, dueTime});
            smsMessage = MessageCatalog.format("tn5.a.bal", new String[]{formattedIban, amount, dueTime});
        }

        fieldToSave = formattedIban.replaceAll("-", "");
        fieldType = Payee.PayeeType.SHEBA.name();
    }

    /**
     * Same layout and payee handling as tn5, but with no payment id.
     */
    private void handleShebaStep2() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCard = rawData.substring(0, 24);
        String dueTime = rawData.substring(24, 30);
        String amount = PersianText.groupThousands(rawData.substring(30));
        String formattedIban = PersianText.groupByFour("IR" + sourceCard).substring(2);
        if (formattedIban.endsWith("-"))
            formattedIban = formattedIban.substring(0, formattedIban.length() - 1);

        message = MessageCatalog.format("ps2.a.bal", new String[]{formattedIban, amount, dueTime});
        smsMessage = MessageCatalog.format("ps2.a.bal", new String[]{formattedIban, amount, dueTime});
        fieldToSave = formattedIban.replaceAll("-", "");
        fieldType = Payee.PayeeType.SHEBA.name();
    }

    /**
     * Same field-0 layout as tn2. Here the local named amount holds the yyyy/mm/dd date from
     * characters 26-33, and formattedFee holds the formatted amount from character 38 on.
     */
    private void handleTransferStep0() {
        String rawData = PersianText.parseCodePrefixed(fields.get(0));
        String accountNo = rawData.substring(0, 13);
        String destinationAccountNo = rawData.substring(13, 26);
        String amount = rawData.substring(26, 30) + "/" + rawData.substring(30, 32) + "/" + rawData.substring(32, 34);
        String dueTime = rawData.substring(34, 38);
        String formattedFee = formatAmountWithUnit(accountNo.substring(10, 12), rawData.substring(38), AppConfig.isHarborBank(), "", true);

        if (fields.size() == 1)
            message = MessageCatalog.format("tn2.a.bal", new String[]{accountNo, destinationAccountNo, amount, formattedFee, dueTime});
        else {
            message = MessageCatalog.format("tn20b", new String[]{accountNo, destinationAccountNo, amount, formattedFee, dueTime, "", formatAmount(fields.get(1), command, accountNo.substring(10, 12))});
        }
    }

    /**
     * The bill code and phone number come from extras 0 and 1. The paid bill number, amount and
     * bill id come from fields 0-2. The result screen gets two buttons, and the response is not
     * copied to the inbox.
     */
    private void handleBillPaymentAccount() {
        String payedBillNo = PersianText.parseCodePrefixed(fields.get(0));
        String amount = PersianText.parseCodePrefixed(fields.get(1));
        String billId = PersianText.parseCodePrefixed(fields.get(2));
        String billCode = extras.get(0);
        String phoneNo = extras.get(1);

        if (isSaving) {
            String[] billInfo = {phoneNo, billCode, amount, billId, payedBillNo};
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveAccBill(billInfo);
        }

        String billTypeText = MessageCatalog.getBillTypeName(billCode);

        // AppConfig.isWillow() and AppConfig.isMaple() use the alternate template key. Both
        // templates take the same two arguments.
        if (!AppConfig.isWillow() && !AppConfig.isMaple()) {
            message = MessageCatalog.format("bill.i", new String[]{billTypeText, phoneNo});
        } else {
            message = MessageCatalog.format("bill.i.ayande", new String[]{billTypeText, phoneNo});
        }
        title = getTitle();
        showButton = false;
    }

    private void handleBillPaid() {
        String billCode = "b" + fields.get(0);
        String amount = PersianText.parseCodePrefixed(fields.get(1));

        String payDateTime = PersianText.parseCodePrefixed(fields.get(2));
        // Field 2 is yyyymmdd followed by the time, so "202403151230" becomes date "2024/03/15"
        // and time "1230".
        String dateField = payDateTime.substring(0, 4) + "/" + payDateTime.substring(4, 6) + "/" + payDateTime.substring(6, 8);
        String timeField = payDateTime.substring(8);
        String identityCode = PersianText.parseCodePrefixed(fields.get(3));
        String paymentId = PersianText.parseCodePrefixed(fields.get(4));

        amount = PersianText.groupThousands(amount);

        message = MessageCatalog.format("bill.payed", new String[]{MessageCatalog.getBillTypeName(fields.get(0)), amount, dateField, timeField, identityCode, paymentId});
    }

    private void handleBillPayedCard() {
        String amount = NumberFormatter.localizeDigits(PersianText.parseCodePrefixed(fields.get(1)));

        String payDateTime = PersianText.parseCodePrefixed(fields.get(2));
        String dateField = payDateTime.substring(0, 8);
        dateField = dateField.substring(0, 4) + "/" +
                dateField.substring(4, 6) + "/" +
                dateField.substring(6, 8);
        String timeField = payDateTime.substring(8);

        String identityCode = PersianText.parseCodePrefixed(fields.get(3));
        String paymentId = PersianText.parseCodePrefixed(fields.get(4));
        String cardNumber = PersianText.parseCodePrefixed(fields.get(5));

        // The first six digits of the card pick a bank name from MessageCatalog, and an empty
        // lookup falls back to the "unknown" text. Only the remaining digits are shown.
        String bankCode = cardNumber.substring(0, 6);
        String bankLastFour = cardNumber.substring(6);
        String bankName = MessageCatalog.getMessageOrEmpty(bankCode);
        if (bankName.equals(""))
            bankName = MessageCatalog.getMessage("unknown");

        message = MessageCatalog.format("bill.payed.card",
                new String[]{MessageCatalog.getBillTypeName(fields.get(0)), amount,
                        dateField, timeField, identityCode,
                        paymentId, bankLastFour, bankName});
    }

    /**
     * Card bill setup. The bill code and bill id come from extras, and the phone, card number and
     * expiry date come from fields 0-2. The saved row order is bill id, code, card, expiry, phone.
     */
    private void handleBillPaymentCard() {
        String phoneNo = PersianText.parseCodePrefixed(fields.get(0));
        String cardNumber = PersianText.parseCodePrefixed(fields.get(1));
        String expireDate = PersianText.parseCodePrefixed(fields.get(2));
        String billCode = extras.get(0);
        String billId = extras.get(1);

        if (isSaving) {
            String[] billInfo = {billId, billCode, cardNumber, expireDate, phoneNo};
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveCardBill(billInfo);
        }

        String billTypeText = MessageCatalog.getBillTypeName(billCode);

        if (!AppConfig.isWillow() && !AppConfig.isMaple()) {
            message = MessageCatalog.format("bill.i", new String[]{billTypeText, billId});
        } else {
            message = MessageCatalog.format("bill.i.ayande", new String[]{billTypeText, billId});
        }
        title = getTitle();
        showButton = false;
    }

    /**
     * Final card-to-card result. It reads the destination stored by the ct3/cq3 handler and uses
     * its first six digits for the bank name. It then deletes that stored record, so a later
     * result finds no destination. For "cq4", field 5 is the payment id, with "-" selecting the
     * plain template.
     */
    private void handleCardTransferResult() {
        String cardInfo = fields.get(0);
        String srcCard = fields.get(1);
        String cardBankCode = fields.get(2);
        String amount = PersianText.parseCodePrefixed(fields.get(3));
        String transactionNo = PersianText.parseCodePrefixed(fields.get(4));

        String cardBankName = "";
        AppDatabase dbHelper = new AppDatabase(context);
        String[] cardData = dbHelper.getTransferCardCardDestination();

        String destCard = cardData[0];
        if (destCard != null) {
            // The stored destination replaces field 1 in the vector. srcCard was read before this,
            // so the message still uses field 1 as it arrived.
            fields.set(1, destCard);
            cardBankName = MessageCatalog.getMessageOrEmpty(destCard.substring(0, 6));
        }

        if (command.equals("cq4")) {
            String paymentId = fields.get(5);
            if (paymentId.equals("-")) {
                message = MessageCatalog.format("ct4.a", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), transactionNo});
                smsMessage = MessageCatalog.format("ct4.a", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), transactionNo});
            } else {
                message = MessageCatalog.format("cq4.a.with.paymentId", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), paymentId, transactionNo});
                smsMessage = MessageCatalog.format("cq4.a.with.paymentId", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), paymentId, transactionNo});
            }
        } else {
            message = MessageCatalog.format("ct4.a", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), transactionNo});
            smsMessage = MessageCatalog.format("ct4.a", new String[]{cardInfo, srcCard, cardBankName, cardBankCode, PersianText.groupThousands(amount), transactionNo});
        }

        dbHelper.deleteTransferCardCard();
        title = getTitle();

        if (destCard != null) {
            fieldToSave = destCard;
            fieldName = cardData[1];
            fieldType = Payee.PayeeType.CARD.name();
        }
    }

    /**
     * Paya step-1 fields: 0 account key, 1 account number, 2 IBAN body, 3 amount, 4 customer name
     * bytes, 5 payment id, 6 token flag, 7 duplicate data and 8 token list (read only when the
     * flag is "1"). The record is saved before the empty-name "-" default and before the IBAN is
     * grouped, so the database keeps the raw values.
     */
    private void handleTransferToAccountTn6() {
        String accountKey = fields.get(0);
        String accountNo = PersianText.parseCodePrefixed(fields.get(1));
        String destinationAccountNo = PersianText.toPaddedCodes(fields.get(2));
        String amount = PersianText.parseCodePrefixed(fields.get(3));
        String customerName = new String(PersianText.encodeBytes(fields.get(4)));
        String paymentId = fields.get(5);
        String showToken = fields.get(6);
        String tokenList = "";

        if (showToken.equalsIgnoreCase("1"))
            tokenList = fields.get(8);

        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(7).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(7));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                duplicateDate = duplicateField.substring(1);
                hasDuplicateWarning = true;
            }
        }

        if (isSaving) {
            String[] accountInfo = {accountKey, accountNo, destinationAccountNo, amount, customerName, paymentId, showToken, tokenList};
            AppDatabase databaseHelper2 = new AppDatabase(context);
            databaseHelper2.savePayaTransfer(accountInfo);
        }

        if (customerName.equals(""))
            customerName = "-";

        destinationAccountNo = PersianText.groupByFour("IR" + destinationAccountNo).substring(2);
        if (destinationAccountNo.endsWith("-"))
            destinationAccountNo = destinationAccountNo.substring(0, destinationAccountNo.length() - 1);

        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1")) {
            message = MessageCatalog.format("tn6.a.with.duplicate.wrn",
                    new String[]{PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo, duplicateDate});
        } else {
            message = MessageCatalog.format("tn6.a",
                    new String[]{PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo});
        }
        title = getTitle();
    }

    /**
     * Paya pinless step 1: the first six fields as in tn6, saved with a "0" token flag. There is
     * no duplicate check.
     */
    private void handleTransferPayaStep1() {
        String accountKey = fields.get(0);
        String accountNo = PersianText.parseCodePrefixed(fields.get(1));
        String destinationAccountNo = PersianText.toPaddedCodes(fields.get(2));
        String amount = PersianText.parseCodePrefixed(fields.get(3));
        String customerName = new String(PersianText.encodeBytes(fields.get(4)));
        String paymentId = fields.get(5);

        if (isSaving) {
            String[] accountInfo = {accountKey, accountNo, destinationAccountNo, amount, customerName, paymentId, "0"};
            AppDatabase databaseHelper2 = new AppDatabase(context);
            databaseHelper2.savePayaTransfer(accountInfo);
        }

        if (customerName.equals(""))
            customerName = "-";

        destinationAccountNo = PersianText.groupByFour("IR" + destinationAccountNo).substring(2);
        if (destinationAccountNo.endsWith("-"))
            destinationAccountNo = destinationAccountNo.substring(0, destinationAccountNo.length() - 1);

        message = MessageCatalog.format("ps1.a",
                new String[]{PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo});

        title = getTitle();
    }

    /**
     * Paya confirmation. It uses the tn6 layout for fields 0-5, then 6 is the token flag, 7 the
     * destination mobile, 8 the duplicate data and 9 the token list. Nothing is saved.
     * Transfer_Paya_Step2 is opened for "tn5" with the grouped IBAN, and the result dialog is
     * switched off.
     */
    private void handleTransferPayaTq6() {
        String accountKey = fields.get(0);
        String accountNo = PersianText.parseCodePrefixed(fields.get(1));
        String destinationAccountNo = PersianText.toPaddedCodes(fields.get(2));
        String amount = PersianText.parseCodePrefixed(fields.get(3));
        String customerName = new String(PersianText.encodeBytes(fields.get(4)));
        String paymentId = fields.get(5);

        String showParkCard = fields.get(6);
        String tokenList = "";
        if (showParkCard.equalsIgnoreCase("1"))
            tokenList = fields.get(9);

        String destMobileNo = fields.get(7);

        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(8).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(8));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                hasDuplicateWarning = true;
                duplicateDate = duplicateField.substring(1);
            }
        }

        if (customerName.equals(""))
            customerName = "-";

        destinationAccountNo = PersianText.groupByFour("IR" + destinationAccountNo).substring(2);
        if (destinationAccountNo.endsWith("-"))
            destinationAccountNo = destinationAccountNo.substring(0, destinationAccountNo.length() - 1);

        showDialog = false;

        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1")) {
            if (paymentId.equals("-")) {
                message = MessageCatalog.format("tn6.message.with.duplicate.wrn",
                        new String[]{duplicateDate, PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo});
            } else {
                message = MessageCatalog.format("tq6.message.with.paymentID.with.duplicate.wrn",
                        new String[]{duplicateDate, PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo, paymentId});
            }
        } else {
            if (paymentId.equals("-")) {
                message = MessageCatalog.format("tn6.message",
                        new String[]{PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo});
            } else {
                message = MessageCatalog.format("tq6.message.with.paymentID",
                        new String[]{PersianText.groupThousands(amount), accountNo, customerName, destinationAccountNo, paymentId});
            }
        }
        Intent intent = new Intent(context, Transfer_Paya_Step2.class);
        intent.putExtra("serviceCode", "tn5");
        intent.putExtra("accountKey", accountKey);
        intent.putExtra("accountNo", accountNo);
        intent.putExtra("amount", amount);
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("iban", destinationAccountNo);
        intent.putExtra("customerName", customerName);

        intent.putExtra("tokenOrPin", showParkCard);
        intent.putExtra("tokenList", new ArrayList<String>(Arrays.asList(tokenList.split(","))));
        intent.putExtra("destMobileNo", destMobileNo);
        intent.putExtra("identityPayment", paymentId);
        intent.putExtra("title", new ResponseHandler(context, false).setCommand("tn5"));
        intent.putExtra("message", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        title = getTitle();
    }

    /**
     * Fields: 0 branch code, 1 loan number, 2 receipt number, 3 installment amount, 4 branch name,
     * 5 first installment date. Under AppConfig.isHarbor(), field 6 is a flag, and when it is "1"
     * field 8 is read too.
     */
    private void handleLoanRequest() {
        String branchCode = fields.get(0);
        String loanNumber = PersianText.parseCodePrefixed(fields.get(1));

        String receiptNumber = PersianText.toPaddedCodes(fields.get(2));
        String installmentAmount = PersianText.parseCodePrefixed(fields.get(3));

        String branchName = new String(PersianText.encodeBytes(fields.get(4)));
        String firstInstallDate = fields.get(5);
        String issueFish = "";
        // When AppConfig.isHarbor() is false, issueFish stays empty, so field 8 is never read and
        // both extra values are saved as empty strings.
        if (AppConfig.isHarbor())
            issueFish = fields.get(6);

        String showParkCard = "";
        if (issueFish.equalsIgnoreCase("1"))
            showParkCard = fields.get(8);

        if (isSaving) {
            String[] loanInfo = {branchCode, loanNumber, receiptNumber, installmentAmount, branchName, firstInstallDate, issueFish, showParkCard};
            AppDatabase databaseHelper2 = new AppDatabase(context);
            databaseHelper2.saveFacilityInstallment(loanInfo);
        }

        if (branchName.equals(""))
            branchName = "-";

        // The receipt number is grouped in the same way as an IBAN: "IR" is added, the text is
        // grouped by four, the first two characters are dropped and a trailing "-" is removed.
        receiptNumber = PersianText.groupByFour("IR" + receiptNumber).substring(2);
        if (receiptNumber.endsWith("-"))
            receiptNumber = receiptNumber.substring(0, receiptNumber.length() - 1);

        message = MessageCatalog.format("ln1.a",
                new String[]{PersianText.groupThousands(installmentAmount), loanNumber, branchName, receiptNumber});
        title = getTitle();
    }

    /**
     * Shows the scrolling update banner on the main activity for a "version" message. The banner
     * state is stored through NetworkUtils. A strictly newer version turns it on and records that
     * version, and the close button turns it off until a newer version than the recorded one
     * arrives.
     */
    private void handleVersionAlert(Activity activity) {
        if (messageKey.equals("version") && activity instanceof Main_Activity) {
            String url = AppConfig.websiteHost();

            String versionStr = extras.get(0);
            String alertMessage = MessageCatalog.format(messageKey, new String[]{versionStr, url});

            // Compared with the last version recorded, not the installed one. When nothing is
            // recorded yet, isVersionNewer returns false.
            boolean newVersionAvailable = isVersionNewer(versionStr, NetworkUtils.getLatestVersion(context));

            if (newVersionAvailable) {
                NetworkUtils.setUpdateAlertEnabled(context, true);
                NetworkUtils.setLatestVersion(context, versionStr);
            }

            if (NetworkUtils.isUpdateAlertEnabled(context)) {
                final LinearLayout alertLayout = (LinearLayout) activity.findViewById(R.id.alertLayout);
                alertLayout.setVisibility(View.VISIBLE);

                TextView txtMessage = (TextView) activity.findViewById(R.id.message);
                alertMessage = "    " + alertMessage;
                txtMessage.setText(alertMessage);
                txtMessage.setSelected(true);

                ImageButton closeButton = (ImageButton) activity.findViewById(R.id.closeButton);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertLayout.setVisibility(View.GONE);
                        NetworkUtils.setUpdateAlertEnabled(context, false);
                    }
                });
                showDialog = false;
            }
        }
    }

    /**
     * The register-service reply carries the full service list in field 0, and the list replaces
     * the stored one.
     */
    private void handleRegisterService()
    {
        String srvInfo = PersianText.toPaddedCodes(fields.get(0));

        AppDatabase dbHelper = new AppDatabase(context);
        dbHelper.saveOneWayServices(parseCardList(srvInfo));

        handleGenericResponse();
    }

    /**
     * Uses extras 0 as the single argument when present, otherwise an empty string, so the
     * template always gets one argument.
     */
    private void handleCustomerNotDefined() {
        if (extras.size() > 0 && extras.get(0) != null) {
            message = MessageCatalog.format(messageKey, extras.get(0));
        } else {
            message = MessageCatalog.format(messageKey, new String[]{""});
        }
    }

    /**
     * Reads extras 1, not extras 0, with the same empty-string fallback.
     */
    private void handleOtherCustomerAccount() {
        if (extras.size() > 1 && extras.get(1) != null) {
            message = MessageCatalog.format(messageKey, new String[]{extras.get(1)});
        } else {
            message = MessageCatalog.format(messageKey, new String[]{""});
        }
    }

    /**
     * Order matters here. Unless AppConfig.isHarbor(), the last field is removed first and used
     * as the sign text. The new last field is the header: its first 4 characters go into the
     * balance line and characters 4-6 are the decimal code. Field 0 is the balance, and everything
     * between is a transaction line. For example, [balance, line1, line2, header, sign] leaves
     * [line1, line2].
     */
    private void handleTransactionList() {
        String tax = "";
        if (!AppConfig.isHarbor()) {
            tax = fields.lastElement();
            fields.remove(fields.toArray().length - 1);
        }

        String timeRest = fields.lastElement();
        timeRest = PersianText.parseCodePrefixed(timeRest);
        String decimals = timeRest.substring(4, 6);
        String finalBalance = PersianText.parseCodePrefixed(fields.get(0));
        finalBalance = formatAmountWithUnit(decimals, finalBalance, AppConfig.isHarborBank(), tax, false);
        StringBuilder result = new StringBuilder();
        result.append(MessageCatalog.format("trn.success.balance", timeRest.substring(0, 4), finalBalance));
        // The balance and header fields are removed only after both have been used. Every field
        // left is one transaction line, and all of them are formatted with the header's decimal
        // code.
        fields.remove(fields.firstElement());
        fields.remove(fields.lastElement());

        Transaction[] trans = new Transaction[fields.size()];
        for (int i = 0; i < trans.length; i++) {
            trans[i] = buildFieldLine(fields.get(i), timeRest.substring(4, 6));
        }
        for (Transaction tran : trans) {
            result.append("\n\n").append(tran.getTime()).append(" ").append(tran.getLabel()).append("\n");
            result.append(tran.getDate());
            if (tran.hasDescription()) {
                result.append("\n");
                result.append(tran.getDescription());
            }
        }
        message = result.toString();
    }

    /**
     * Card statement. As in trn, the last field is taken as the sign text unless
     * AppConfig.isHarbor() applies, and the new last field is the header. Field 0 set to "-" means
     * no balance is known, which selects the credit-only template. Lines are built with decimal
     * code "00" and labelled with their display name, not the account-statement label.
     */
    private void handleCardCashFlow() {
        String tax = "";

        if (!AppConfig.isHarbor()) {
            tax = fields.lastElement();
            fields.remove(fields.toArray().length - 1);
        }

        String timeRest = fields.lastElement();
        timeRest = PersianText.parseCodePrefixed(timeRest);
        StringBuilder result = new StringBuilder();
        String finalBalance = "";
        if (!fields.get(0).toString().equals("-")) {
            finalBalance = PersianText.parseCodePrefixed(fields.get(0));
            finalBalance = PersianText.groupThousands(finalBalance);
        }
        if (finalBalance.equals(""))
            result.append(MessageCatalog.format("cts.success.credit", timeRest));
        else {
            // The sign text goes before the balance for "en" and after it otherwise, in the same
            // way as the formatters.
            if (language.equals("en")) {
                result.append(MessageCatalog.format("cts.success.balance", timeRest, tax + finalBalance));
            } else
            {
                result.append(MessageCatalog.format("cts.success.balance", timeRest, finalBalance + tax));
            }
        }

        fields.remove(fields.firstElement());
        fields.remove(fields.lastElement());

        Transaction[] trans = new Transaction[fields.size()];
        for (int i = 0; i < trans.length; i++) {
            trans[i] = buildFieldLine(fields.get(i), "00");
        }
        for (Transaction tran : trans) {
            result.append("\n\n").append(tran.getTime()).append(" ").append(tran.getDisplayName()).append("\n");
            result.append(tran.getDate());
            if (tran.hasDescription()) {
                result.append("\n");
                result.append(tran.getDescription());
            }
        }

        message = result.toString();
    }

    /**
     * The two message keys mean that no accounts are registered. In saving mode the stored
     * accounts are then deleted. Otherwise field 0 is the account list and field 1 the decimal
     * setting, and both are saved. In either case an active startup wizard gets a broadcast in
     * place of the dialog.
     */
    private void handleLifeUpdate() {
        if (messageKey.equals("acc.notexists.reg") || messageKey.equals("acc.no.info")) {
            if (isSaving) {
                AppDatabase dbHelper = new AppDatabase(context);
                dbHelper.deleteBankAccounts();
            }
            if (AppState.isStartupWizardActive()) {
                final Intent intent = new Intent();
                intent.setAction(AppState.ACTION_ACCOUNTS_UPDATED);
                context.sendBroadcast(intent);

                showDialog = false;
            } else {
                message = MessageCatalog.format(messageKey, joinVectors(extras, fields));
            }
        } else {
            if (isSaving) {
                String decimal = fields.get(1);
                String accountList = PersianText.toPaddedCodes(fields.get(0));
                Account[] accounts = AccountNumbers.parseAccountEntries(accountList, Integer.valueOf(decimal));
                AccountUtils.saveAccounts(context, accounts);

                Setting balance = new Setting(0, "yes", decimal);
                AppDatabase.getInstance(context).saveSetting(balance);
            }

            if (AppState.isStartupWizardActive()) {
                final Intent intent = new Intent();
                intent.setAction(AppState.ACTION_ACCOUNTS_UPDATED);
                context.sendBroadcast(intent);

                showDialog = false;
            } else {
                message = MessageCatalog.getMessage("l");
            }
        }
    }

    private void handleTransferServiceToSim() {
        handleUpdateServices();
    }

    /**
     * No fields means no services, so an empty list is saved and the stored services are cleared.
     * Otherwise field 0 is parsed as 14-character entries.
     */
    private void handleUpdateServices() {
        AppDatabase dbHelper = new AppDatabase(context);
        if (fields.size() == 0) {
            dbHelper.saveOneWayServices(new ArrayList<Account2>());
        } else {
            String cardInfoParsed = fields.get(0);
            cardInfoParsed = PersianText.toPaddedCodes(cardInfoParsed);
            dbHelper.saveOneWayServices(parseCardList(cardInfoParsed));
        }
        message = MessageCatalog.getMessage(messageKey);
    }

    private void handleRemoveService() {
        AppDatabase dbHelper = new AppDatabase(context);
        if (fields.size() == 0) {
            dbHelper.saveOneWayServices(new ArrayList<Account2>());
        } else {
            String cardInfo = fields.get(0);
            cardInfo = PersianText.toPaddedCodes(cardInfo);
            dbHelper.saveOneWayServices(parseCardList(cardInfo));
        }
        handleGenericResponse();
    }

    // Each 14-character entry is a 13-digit account number followed by a service type digit.
    private ArrayList<Account2> parseCardList(String cardInfo) {
        ArrayList<Account2> listResult = new ArrayList<Account2>();
        Account2 card = new Account2();
        // Consecutive entries with the same account number are merged into one Account2.
        // The same account appearing again after a different one starts a new object. Example:
        // "12345678901231" followed by "12345678901232" gives one account with types 1 and 2.
        int count = cardInfo.length() / 14;
        int index = 0;
        for (int i = -1; i < count; i++) {
            String cardNo = cardInfo.substring(index, index + 13);
            if (card.getAccountNumber() == null)
                card.setAccountNumber(cardNo);
            if (!card.getAccountNumber().equals(cardNo)) {
                listResult.add(card);
                card = new Account2();
                card.setAccountNumber(cardNo);
            }
            String cardType = cardInfo.substring(index + 13, index + 13 + 1);
            // Types 1, 2 and 3 set the three service flags on the current account, and any other
            // digit is ignored.
            switch (Integer.valueOf(cardType)) {
                case 1:
                    card.setTrn(true);
                    break;
                case 2:
                    card.setSpl(true);
                    break;
                case 3:
                    card.setMax(true);
                    break;
                default:
                    break;
            }
            index += 14;
            // The loop ends here once the index passes the last entry, so the account being built
            // is always added.
            if (index >= cardInfo.length()) {
                listResult.add(card);
                break;
            }
        }
        return listResult;
    }

    /**
     * The default account comes from extras 0. In saving mode the account list in fields 0 and 1
     * is saved again before the default is marked, so the marked account exists in the refreshed
     * list.
     */
    private void handleDefaultAccount() {
        String defaultAccount = extras.get(0);
        if (isSaving) {
            PersianText.parseCodePrefixed(fields.get(0));
            String decimal = fields.get(1);
            String accountList = PersianText.toPaddedCodes(fields.get(0));
            Account[] accounts = AccountNumbers.parseAccountEntries(accountList, Integer.valueOf(decimal));
            AccountUtils.saveAccounts(context, accounts);

            Setting balance = new Setting(0, "yes", decimal);
            AppDatabase.getInstance(context).saveSetting(balance);

            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.setDefaultBankAccount(defaultAccount);
        }

        message = MessageCatalog.format(messageKey, defaultAccount);
    }

    private void handleRemoveAccount() {
        if (isSaving) {
            // Fewer than three extras and fields together is taken to mean that no accounts
            // remain, so all stored accounts are deleted. Otherwise fields 0 and 1 are the
            // refreshed list and its decimal setting.
            if (extras.size() + fields.size() < 3) {
                AppDatabase.getInstance(context).deleteBankAccounts();
            } else {
                PersianText.parseCodePrefixed(fields.get(0));
                String decimal = fields.get(1);
                String accountList = PersianText.toPaddedCodes(fields.get(0));
                Account[] accounts = AccountNumbers.parseAccountEntries(accountList, Integer.valueOf(decimal));
                AccountUtils.saveAccounts(context, accounts);

                Setting balance = new Setting(0, "yes", decimal);
                AppDatabase.getInstance(context).saveSetting(balance);
            }
        }
        message = MessageCatalog.format(messageKey, joinVectors(extras, fields));
    }

    /**
     * The recovered key in extras 0 goes either to the startup wizard as a broadcast extra, with
     * no dialog, or into the message.
     */
    private void handleRecoverPassword() {
        String randomKey = extras.get(0);

        if (AppState.isStartupWizardActive()) {
            final Intent intent = new Intent();
            intent.setAction(AppState.ACTION_PASSWORD_RECOVERED);
            intent.putExtra(AppState.EXTRA_PASSWORD, randomKey);
            context.sendBroadcast(intent);

            showDialog = false;
        } else
            message = MessageCatalog.format(messageKey, randomKey);
    }

    /**
     * Moving accounts to this SIM stores the list from fields 0 and 1 in saving mode, and the
     * message uses the key alone.
     */
    private void handleTransferAccountsToSim() {
        if (isSaving) {
            String decimal = fields.get(1);
            String accountList = PersianText.toPaddedCodes(fields.get(0));
            Account[] accounts = AccountNumbers.parseAccountEntries(accountList, Integer.valueOf(decimal));
            AccountUtils.saveAccounts(context, accounts);

            Setting balance = new Setting(0, "yes", decimal);
            AppDatabase.getInstance(context).saveSetting(balance);
        }

        message = MessageCatalog.getMessage(messageKey);
    }

    private void handleAccountCustomer() {
        if (fields.size() == 0) {
            message = MessageCatalog.getMessage(messageKey);
        } else {
            String customerInfo = fields.get(0);
            message = MessageCatalog.format("aci", new String[]{customerInfo});
        }
    }

    private void handleChequeDate() {
        // The key "a" uses the fixed "chd" message. Any other key is formatted with all extras and
        // fields.
        if (messageKey.equals("a")) {
            message = MessageCatalog.getMessage("chd");
        } else {
            handleGenericResponse();
        }
    }

    private void handleBlockCard() {
        if (fields.size() == 0) {
            message = MessageCatalog.getMessage(messageKey);
        } else {
            if (isSaving) {
                // Each field is parsed and stored in the same order, and the message never
                // includes them.
                String[] cardInfo = new String[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    cardInfo[i] = PersianText.parseCodePrefixed(fields.get(i));
                }
                AppDatabase databaseHelper = new AppDatabase(context);
                databaseHelper.saveLca(cardInfo);
            }
            message = MessageCatalog.getMessage(messageKey);
        }
    }

    /**
     * Fields: 0 permit number, 1 PIN (its first six characters are dropped), 2 national code
     * (passed through formatDateSlashes), 3 amount and 4 issue date as sent. Only the SMS text
     * adds the bank name.
     */
    private void handleWithdrawalPermit() {
        String permitNumber = PersianText.parseCodePrefixed(fields.get(0));
        String permitPin = PersianText.parseCodePrefixed(fields.get(1));
        permitPin = permitPin.substring(6);
        String nationalCode = PersianText.parseCodePrefixed(fields.get(2));
        nationalCode = PersianText.formatDateSlashes(nationalCode);
        String amount = PersianText.parseCodePrefixed(fields.get(3));
        String issueDate = fields.get(4);

        String bankName = AppConfig.bankName(context);
        message = MessageCatalog.format("wpa.a", new String[]{permitNumber, PersianText.groupThousands(amount), permitPin, nationalCode, issueDate});
        smsMessage = MessageCatalog.format("wpa.share.msg", new String[]{permitNumber, PersianText.groupThousands(amount), permitPin, nationalCode, issueDate, bankName});
        title = getTitle();
    }

    /**
     * Card-to-card step 1. Field 0 is the amount (named transactionNo), 1 the source card holder
     * text, 2 the token, 3 the full destination card and 4 the duplicate data. The confirmation
     * shows only the last four digits of the destination and a bank name looked up from its first
     * six. In saving mode the four values are stored for ct4/cq4 to read back.
     */
    private void handleCardToCardStep2() {
        String transactionNo = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCardNumber = PersianText.toPresentationForms(fields.get(1));

        String tokenNumber = PersianText.parseCodePrefixed(fields.get(2));
        String payeeInfo = PersianText.parseCodePrefixed(fields.get(3));
        if (!PersianText.isAllSafeChars(sourceCardNumber))
            sourceCardNumber = PersianText.reverse(sourceCardNumber);

        String destinationCardNumber = payeeInfo.substring(payeeInfo.length() - 4);
        String destinationBankCode = payeeInfo.substring(0, 6);
        String destinationBankName = MessageCatalog.getMessageOrEmpty(destinationBankCode);

        showDialog = false;
        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(4).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(4));
            duplicateStatus = duplicateField.substring(0, 1);
            if (duplicateStatus.equals("1")) {
                duplicateDate = duplicateField.substring(1);
                hasDuplicateWarning = true;
            }
        }

        String stepMessage;
        if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1"))
            stepMessage = MessageCatalog.format("ct3.message.with.duplicate.wrn", new String[]{duplicateDate, PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName});
        else
            stepMessage = MessageCatalog.format("ct3.message", new String[]{PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName});

        Intent intent = new Intent(context, CardToCardTransferStep2.class);
        intent.putExtra("serviceCode", "ct4");
        intent.putExtra("destCardNo", payeeInfo);
        intent.putExtra("srcTokenNo", tokenNumber);
        intent.putExtra("amount", transactionNo);
        intent.putExtra("title", new ResponseHandler(context, false).setCommand("ct4"));
        intent.putExtra("message", stepMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (isSaving) {
            String[] cardInfo = {tokenNumber, payeeInfo, transactionNo, sourceCardNumber};
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferCardCard(cardInfo);
        }
        message = MessageCatalog.format("ct3.a", new String[]{PersianText.groupThousands(transactionNo), sourceCardNumber});

        title = getTitle();
    }

    /**
     * Same as ct3, except that field 4 is the destination mobile, 5 the payment id ("-" selects
     * the ct3 templates) and 6 the duplicate data. The next screen gets the mobile and payment id
     * as extras.
     */
    private void handleCardToCardSecondStep() {
        String transactionNo = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCardNumber = PersianText.toPresentationForms(fields.get(1));
        String tokenNumber = PersianText.parseCodePrefixed(fields.get(2));
        String payeeInfo = PersianText.parseCodePrefixed(fields.get(3));

        String paymentId = fields.get(5);

        if (!PersianText.isAllSafeChars(sourceCardNumber))
            sourceCardNumber = PersianText.reverse(sourceCardNumber);

        String duplicateStatus = "0";
        String duplicateDate = null;

        if (AppConfig.isLoggingEnabled() && fields.get(6).length() != 1) {
            String duplicateField = PersianText.parseCodePrefixed(fields.get(6));
            duplicateStatus = duplicateField.substring(0, 1);

            if (duplicateStatus.equals("1")) {
                duplicateDate = duplicateField.substring(1);
                hasDuplicateWarning = true;
            }
        }

        String destinationCardNumber = payeeInfo.substring(payeeInfo.length() - 4);
        String destinationBankCode = payeeInfo.substring(0, 6);
        String destinationBankName = MessageCatalog.getMessageOrEmpty(destinationBankCode);

        showDialog = false;

        String stepMessage;

        if (paymentId.equals("-")) {
            if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1"))
                stepMessage = MessageCatalog.format("ct3.message.with.duplicate.wrn", new String[]{duplicateDate, PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName});
            else
                stepMessage = MessageCatalog.format("ct3.message", new String[]{PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName});
        } else
        {
            if (AppConfig.isLoggingEnabled() && duplicateStatus.equals("1"))
                stepMessage = MessageCatalog.format("cq3.message.with.duplicate.wrn", new String[]{duplicateDate, PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName, paymentId});
            else
                stepMessage = MessageCatalog.format("cq3.message", new String[]{PersianText.groupThousands(transactionNo), sourceCardNumber, destinationCardNumber, destinationBankName, paymentId});
        }

        Intent intent = new Intent(context, CardToCardTransferStep2.class);
        intent.putExtra("serviceCode", "ct4");
        intent.putExtra("destCardNo", payeeInfo);
        intent.putExtra("srcTokenNo", tokenNumber);
        intent.putExtra("amount", transactionNo);
        intent.putExtra("destMobileNo", fields.get(4));
        intent.putExtra("identityPayment", paymentId);
        intent.putExtra("title", new ResponseHandler(context, false).setCommand("ct4"));
        intent.putExtra("message", stepMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (isSaving) {
            String[] cardInfo = {tokenNumber, payeeInfo, transactionNo, sourceCardNumber};
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferCardCard(cardInfo);
        }
        message = MessageCatalog.format("cq3.a", new String[]{PersianText.groupThousands(transactionNo), sourceCardNumber});

        title = getTitle();
    }

    private void handleChequeBillInfo() {
        if (fields.size() > 0) {
            String dateTime = fields.get(0);
            // Field 0 is a 6-digit date and a 6-digit time. "250315103000" becomes "25/03/15
            // 10:30:00". Fields 1-6 are passed on unchanged.
            String date = dateTime.substring(0, 6);
            String time = dateTime.substring(6, 12);
            dateTime = date.substring(0, 2) + "/" + date.substring(2, 4) + "/" + date.substring(4, 6) + "  "
                    + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
            String customerNumber = fields.get(1);
            String accountNumber = fields.get(2);
            String accountDecimal = fields.get(3);
            String chequeNumber = fields.get(4);
            String chequeSerial = fields.get(5);
            String amount = fields.get(6);

            message = MessageCatalog.format(messageKey, new String[]{dateTime, customerNumber, accountNumber, accountDecimal, chequeNumber, chequeSerial, amount});
        } else {
            handleGenericResponse();
        }
    }

    private void handleCalendarInfo() {
        String sim = PersianText.parseCodePrefixed(fields.get(0));
        // Twelve asterisks are put in front of the parsed value. Every other field is added on its
        // own line ending in "\n\r".
        sim = "************" + sim;
        StringBuilder numbers = new StringBuilder();
        for (int i = 1; i < fields.size(); i++) {
            String number = PersianText.parseCodePrefixed(fields.get(i));
            numbers.append(number).append("\n\r");
        }

        message = MessageCatalog.format("cal", new String[]{sim, numbers.toString()});
    }

    /**
     * Each field encodes one purchase. Character 0 is the SIM type, 1 the category, 2-3 the charge
     * period (shown as xx/xx), 4-6 the value with leading zeros removed, and from 7 the serial.
     * The serial runs up to the first "p" (or "u" if there is no "p") after index 8, and the rest
     * is the coupon. If neither letter is found, j is -1, so serialEnd is 7 and everything from
     * character 7 becomes the coupon.
     */
    private void handleSimCredits() {
        StringBuilder simCredit = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String simCode = fields.get(i).substring(0, 1);
            String cat = fields.get(i).substring(1, 2);
            String chrgPeriod = PersianText.toPaddedCodes(fields.get(i).substring(2, 4));
            chrgPeriod = chrgPeriod.substring(0, 2) + "/" + chrgPeriod.substring(2, 4);
            int j = fields.get(i).substring(8).indexOf("p");
            if (j == -1)
                j = fields.get(i).substring(8).indexOf("u");
            int serialEnd = j + 8;
            String i2 = PersianText.stripLeadingZeros(PersianText.toPaddedCodes(fields.get(i).substring(4, 7)));
            String serialPart = PersianText.parseCodePrefixed(fields.get(i).substring(7, serialEnd));
            String coupPart = PersianText.parseCodePrefixed(fields.get(i).substring(serialEnd));

            simCredit.append(MessageCatalog.getMessage("st." + simCode)).append("-");
            simCredit.append(NumberFormatter.localizeDigits(MessageCatalog.getMessage("cat." + cat))).append("-");
            simCredit.append(chrgPeriod).append("-");
            simCredit.append(i2).append("-");
            simCredit.append(serialPart).append("-");
            simCredit.append(coupPart).append("-");
        }
        // String.split drops trailing empty strings. The extra final piece keeps an empty coupon
        // in the last record from vanishing, so the fixed groups of six still line up. A "-"
        // inside any piece would shift the grouping.
        simCredit.append("123").append("-");
        String[] split = simCredit.toString().split("-");

        StringBuilder result = new StringBuilder();

        for (int i = 0, count = 0; i < fields.size(); i++) {
            result.append(MessageCatalog.format("sci0a",
                    split[count], split[count + 1], split[count + 2], split[count + 3], split[count + 4], split[count + 5]));
            result.append("\r\n");
            count += 6;
        }
        message = result.toString();

        // With no fields the message is empty. "scd" then formats the key with extras 0 and 1, and
        // every other command gets the fixed no-info message.
        if (message.equalsIgnoreCase("")) {
            if (command.equals("scd")) {
                message = MessageCatalog.format(messageKey, new String[]{this.extras.get(0), this.extras.get(1)});
            } else {
                message = MessageCatalog.getMessage("sci0sim.no.info");
            }
        }
    }

    private void handleBuyCreditByDate() {
        this.handleSimCredits();
    }

    /**
     * During the startup wizard a "gap" error is broadcast with all its arguments joined. Outside
     * the wizard a "version" key gets the website host added as an extra argument. In every case
     * the message is formatted from extras followed by fields.
     */
    private void handleDefaultResponse() {
        if (AppState.isStartupWizardActive()) {
            if ("gap".equals(command)) {
                final Intent intent = new Intent();
                intent.setAction(AppState.ACTION_PASSWORD_RECOVERED);
                intent.putExtra(AppState.EXTRA_MESSAGE, joinVectors(extras, fields));
                context.sendBroadcast(intent);
            }

        } else {
            if (messageKey.equals("version")) {
                String url = AppConfig.websiteHost();

                extras.add(url);
            }
        }
        message = MessageCatalog.format(messageKey, joinVectors(extras, fields));
    }

    private void handleGenericResponse() {
        message = MessageCatalog.format(messageKey, joinVectors(extras, fields));
    }

    /**
     * Extras come first, then fields. For example, [a, b] and [c] give [a, b, c].
     */
    private String[] joinVectors(Vector<String> first, Vector<String> second) {
        String[] firstArray = first.toArray(new String[first.size()]);
        String[] secondArray = second.toArray(new String[second.size()]);
        String[] joined = new String[firstArray.length + secondArray.length];
        System.arraycopy(firstArray, 0, joined, 0, firstArray.length);
        System.arraycopy(secondArray, 0, joined, firstArray.length, secondArray.length);
        return joined;
    }

    /**
     * In saving mode fields 0 and 1 always refresh the stored accounts. Only the "acc.a" key reads
     * extras 0 and tells an active wizard that an account was registered. The dialog is still
     * shown in that case.
     */
    private void handleNewAccount() {
        if (isSaving) {
            String decimal = fields.get(1);
            String accountList = PersianText.toPaddedCodes(fields.get(0));
            Account[] accounts = AccountNumbers.parseAccountEntries(accountList, Integer.valueOf(decimal));
            AccountUtils.saveAccounts(context, accounts);

            Setting balance = new Setting(0, "yes", decimal);
            AppDatabase.getInstance(context).saveSetting(balance);
        }

        if (messageKey.equals("acc.a")) {
            String bankAccount = extras.get(0);
            if (AppState.isStartupWizardActive()) {
                final Intent intent = new Intent();
                intent.setAction(AppState.ACTION_ACCOUNT_REGISTERED);
                context.sendBroadcast(intent);
            }

            message = MessageCatalog.format(messageKey, bankAccount);
        } else {
            handleGenericResponse();
        }
    }

    /**
     * Field 0 holds the date yyyymmdd and the time hhmmss, shown as "yyyy/mm/dd" and "hh:mm:ss".
     * Field 1 is the signed total. Field 2 is read only for its decimal code at characters 10-11.
     */
    private void handleCustomerTotalBalance() {
        if (fields.size() > 0) {
            String totalBalance = PersianText.parseCodePrefixed(fields.get(0));

            String date = totalBalance.substring(0, 8);
            String time = totalBalance.substring(8, 14);
            time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" +
                    time.substring(4, 6);
            date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);

            String accNo = PersianText.parseCodePrefixed(fields.get(2));
            String decimals = accNo.substring(10, 12);

            totalBalance = formatAmount(fields.get(1), command, decimals);
            message = MessageCatalog.format("ctb.b", new String[]{totalBalance, date, time});
        } else {
            handleGenericResponse();
        }
    }

    /**
     * Field 0 layout: a 4-character code, a yyyymmddhhmmss timestamp from characters 4-17, and a
     * 6-digit place code from characters 18-23 that picks the bank name. At least two fields are
     * needed. Four fields give card, total and maximum withdrawal, three add a formatted total to
     * the balance, and any other count shows the balance alone.
     */
    private void handleBlockedCard() {
        String lastFourNum = PersianText.parseCodePrefixed(fields.get(0));
        String mobileCode = lastFourNum.substring(0, 4);
        String date = lastFourNum.substring(4, 8) + "/" + lastFourNum.substring(8, 10) + "/"
                + lastFourNum.substring(10, 12) + " " + lastFourNum.substring(12, 14) + ":"
                + lastFourNum.substring(14, 16) + ":" + lastFourNum.substring(16, 18);

        String blockedPlace = lastFourNum.substring(18, 24);
        String bankName = MessageCatalog.getMessageOrEmpty(blockedPlace);
        if (bankName.equals(""))
            bankName = MessageCatalog.getMessage("unknown");

        String balance = "";
        String cardNumber;
        String totalBalance;
        String maxWithdrawal;

        if (fields.size() == 4) {
            cardNumber = PersianText.groupThousands(PersianText.parseCodePrefixed(fields.elementAt(1)));
            totalBalance = PersianText.groupThousands(PersianText.parseCodePrefixed(fields.elementAt(2)));
            maxWithdrawal = PersianText.groupThousands(PersianText.parseCodePrefixed(fields.elementAt(3)));
        } else {
            balance = formatAmount(fields.elementAt(1), command, "");
            maxWithdrawal = "";
            totalBalance = "";
            cardNumber = "";
        }
        if (fields.size() == 4) {
            message = MessageCatalog.format("bac", new String[]{date, mobileCode, cardNumber, totalBalance, maxWithdrawal});
        } else if (fields.size() == 3) {
            String totalBalance2 = formatAmount(fields.elementAt(2), command, "");
            message = MessageCatalog.format("bl2", new String[]{date, mobileCode + " ", "", balance, "", totalBalance2});
        } else {
            message = MessageCatalog.format("blc", new String[]{date, mobileCode + " ", balance, bankName});
        }
    }

    /**
     * Field 1 is 54 characters in three 18-character groups (current, high and low), each with a
     * 6-digit price, a 6-digit date and a 6-digit time. Parsing the price as a long removes
     * padding, so "001250" is shown as "1250". The template gets the low group before the high
     * group.
     */
    private void handleCurrencyPrice() {
        String name = fields.get(0);
        String cp = PersianText.toPaddedCodes(fields.get(1));
        String currentPrice = NumberFormatter.localizeDigits(String.valueOf(Long.parseLong(cp.substring(0, 6))));
        String currentDate = cp.substring(6, 12);
        String currentTime = cp.substring(12, 18);
        String highPrice = NumberFormatter.localizeDigits(String.valueOf(Long.parseLong(cp.substring(18, 24))));
        String highDate = cp.substring(24, 30);
        String highTime = cp.substring(30, 36);
        String lowPrice = NumberFormatter.localizeDigits(String.valueOf(Long.parseLong(cp.substring(36, 42))));
        String lowDate = cp.substring(42, 48);
        String lowTime = cp.substring(48, 54);

        currentDate = currentDate.substring(0, 2) + "/" + currentDate.substring(2, 4) + "/" + currentDate.substring(4, 6);
        highDate = highDate.substring(0, 2) + "/" + highDate.substring(2, 4) + "/" + highDate.substring(4, 6);
        lowDate = lowDate.substring(0, 2) + "/" + lowDate.substring(2, 4) + "/" + lowDate.substring(4, 6);
        currentTime = currentTime.substring(0, 2) + ":" + currentTime.substring(2, 4) + ":" + currentTime.substring(4, 6);
        highTime = highTime.substring(0, 2) + ":" + highTime.substring(2, 4) + ":" + highTime.substring(4, 6);
        lowTime = lowTime.substring(0, 2) + ":" + lowTime.substring(2, 4) + ":" + lowTime.substring(4, 6);

        message = MessageCatalog.format("cur.a", new String[]{name.toUpperCase(), currentPrice, currentDate, currentTime,
                lowPrice, lowDate, lowTime, highPrice, highDate, highTime});
    }

    /**
     * For a "version" key, extras 0 is the new version, and hasDuplicateWarning is set here to add
     * the update button. For "ver.cur", the optional current version is wrapped in parentheses
     * with the localized word.
     */
    private void handleVersion() {
        if (messageKey.equals("version")) {
            String url = AppConfig.websiteHost();

            String version = extras.get(0);
            message = MessageCatalog.format(messageKey, new String[]{version, url});
            hasDuplicateWarning = true; // shows the second (update) button
        } else if (messageKey.equals("ver.cur")) {
            if (extras.size() > 0 && extras.get(0) != null) {
                message = MessageCatalog.format(messageKey, new String[]{
                        "(" + context.getString(R.string.version) + " " + extras.get(0) + ")"});
            } else {
                message = MessageCatalog.format(messageKey, new String[]{""});
            }
        } else {
            handleGenericResponse();
        }
    }

    /**
     * Field 0 holds a 13-character account, the date yyyymmdd and the time hhmmss, shown as "time
     * date". Field 1 is the balance, and a third field adds the total. With any field count other
     * than two or three, message stays unset and getMessage returns "".
     */
    private void handleBalance() {
        String bankAccount = PersianText.parseCodePrefixed(fields.get(0));

        String bankNumber = bankAccount.substring(0, 13);
        String date = bankAccount.substring(13, 21);
        String time = bankAccount.substring(21, 27);
        time = time.substring(0, 2) + ":" +
                time.substring(2, 4) + ":" +
                time.substring(4, 6);
        date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
        time = time + " " + date;

        String balance = formatAmount(fields.get(1), command, bankNumber.substring(10, 12));

        if (fields.size() == 2) {
            message = MessageCatalog.format("bal", new String[]{time, (bankNumber + " "), "", balance});
        } else if (fields.size() == 3) {
            String totalBalance = formatAmount(fields.get(2), command, bankNumber.substring(10, 12));
            String maxWithdrawal = "";
            message = MessageCatalog.format("ba2", new String[]{time, bankNumber, "", balance, maxWithdrawal, totalBalance});
        }
    }

    /**
     * Used for "cq2". Field 1 is the payment id, with "-" selecting the ct2 templates. A third
     * field adds the balance to the screen text only, and the SMS text never has it.
     */
    private void handleAccountResponse(String[] params) {
        String identityCode = fields.get(1);
        if (identityCode.equals("-")) {
            if (fields.size() == 3) {
                String totalBalance = formatAmount(fields.get(2), command, params[0].substring(10, 12));
                message = MessageCatalog.format("ct2.a.bal", new String[]{params[0], params[1], params[2], params[3], params[4], "", totalBalance});
            } else {
                message = MessageCatalog.format("ct2.a", params);
            }
            smsMessage = MessageCatalog.format("ct2.a", params);
        } else {
            if (fields.size() == 3) {
                String totalBalance = formatAmount(fields.get(2), command, params[0].substring(10, 12));
                message = MessageCatalog.format("cq2.a.bal.with.paymentId", new String[]{params[0], params[1], params[2], params[3], identityCode, params[4], totalBalance});
            } else {
                message = MessageCatalog.format("cq2.a.with.paymentId", new String[]{params[0], params[1], params[2], params[3], identityCode, params[4]});
            }

            smsMessage = MessageCatalog.format("cq2.a.with.paymentId", new String[]{params[0], params[1], params[2], params[3], identityCode, params[4]});
        }
    }

    /**
     * Each field holds a 2-character bill type, an 8-character date yyyymmdd, the identity code up
     * to "#" and then the payment id. A field without "#" makes the substring throw. The pieces
     * are joined with "-" and split back into groups of four per field.
     */
    private void handleBillPaidList() {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String f = fields.get(i);
            String billType = MessageCatalog.getBillTypeName("b" + f.substring(0, 2));
            String billDate = f.substring(2, 10);
            billDate = billDate.substring(0, 4) + "/" + billDate.substring(4, 6) + "/" + billDate.substring(6, 8);
            int index = f.indexOf("#");
            String identityCode = f.substring(10, index);
            String paymentId = f.substring(index + 1, f.length());
            identityCode = PersianText.parseCodePrefixed(identityCode);
            paymentId = PersianText.parseCodePrefixed(paymentId);

            temp.append(" " + billType).append("-");
            temp.append(NumberFormatter.localizeDigits(paymentId)).append("-");
            temp.append(billDate).append("-");
            temp.append(identityCode).append("-");
        }
        String[] split = temp.toString().split("-");
        StringBuilder result = new StringBuilder();

        for (int i = 0, count = 0; i < fields.size(); i++) {
            result.append(MessageCatalog.format("pgs0a", split[count], split[count + 1], split[count + 2], split[count + 3]));
            result.append("\r\n");
            count += 4;
        }

        message = result.toString();
    }

    /**
     * Card top-up. Field 0 uses the same purchase layout as handleSimCredits. Field 1 is a 6-digit
     * bank prefix followed by the digits shown. The SIM type is passed as the text "st." plus its
     * code, as handleShortCode does.
     */
    private void handleCardSimCredit() {

        String simcode = fields.get(0).substring(0, 1);
        String category = fields.get(0).substring(1, 2);

        String sc = PersianText.toPaddedCodes(fields.get(0).substring(2, 4));
        String shargingPeriod = sc.substring(0, 2) + "/" + sc.substring(2, 4);
        int WOP = fields.get(0).substring(8).indexOf("p");
        if (WOP == -1)
            WOP = fields.get(0).substring(8).indexOf("u");
        WOP += 8;
        String i2 = PersianText.stripLeadingZeros(PersianText.toPaddedCodes(fields.get(0).substring(4, 7)));
        String serialPart = PersianText.parseCodePrefixed(fields.get(0).substring(7, WOP));
        String coupPart = PersianText.parseCodePrefixed(fields.get(0).substring(WOP));

        String cardInfo = PersianText.parseCodePrefixed(fields.get(1));
        String cardNumber = cardInfo.substring(0, 6);
        String cardCharacter = cardInfo.substring(6);

        String bank = NumberFormatter.localizeDigits(MessageCatalog.getMessage("cat." + category));
        String bankName = MessageCatalog.getMessageOrEmpty(cardNumber);
        if (bankName.equals(""))
            bankName = MessageCatalog.getMessage("unknown");

        message = MessageCatalog.format("scc.a.card", new String[]{
                "st." + simcode, bank, serialPart, coupPart, i2, cardCharacter, bankName
        });
        smsMessage = MessageCatalog.format("scc.a.card", new String[]{
                "st." + simcode, bank, serialPart, coupPart, i2, cardCharacter, bankName
        });
    }

    /**
     * No fields shows the key alone, one field is passed as the single argument, and more fields
     * fall back to the generic formatter.
     */
    private void handleBlockAllServices() {
        if (fields.size() == 0) {
            message = MessageCatalog.getMessage(messageKey);
        } else if (fields.size() == 1) {
            String CIF = PersianText.parseCodePrefixed(fields.get(0));
            message = MessageCatalog.format(messageKey, CIF);
        } else {
            handleGenericResponse();
        }
    }

    private void handleRemoveServerData() {
        if (fields.size() > 0) {
            String CIF = PersianText.parseCodePrefixed(fields.get(0));
            message = MessageCatalog.format(messageKey, CIF);
            // Only the "rmd.a" key clears the stored bank accounts. The message is formatted first
            // in all cases.
            if (messageKey.equals("rmd.a")) {
                AppDatabase databaseHelper = new AppDatabase(context);
                databaseHelper.clearBankAccounts();
            }
        } else {
            handleGenericResponse();
        }
    }

    /**
     * Posted when a response arrives while the app is in the background. Tapping it opens
     * LoginActivity, and it cancels itself when tapped. Because the id is always 0, a new
     * notification replaces the previous one.
     */
    @SuppressLint("NewApi")
    private void showNewMessageNotification(Context context) {
        String notificationTitle = context.getString(R.string.app_name);
        String notificationText;
        if (AppConfig.isHarbor()) {
            notificationText = context.getString(R.string.you_have_a_new_message_bsi);
        } else {
            notificationText = context.getString(R.string.you_have_a_new_message);
        }

        PendingIntent pIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, LoginActivity.class),
                0);

        Notification notification;
        if (AppConfig.isHarbor()) {
            notification = new Notification(R.drawable.logo,
                    notificationTitle + "\r\n" + notificationText,
                    System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.aboutus,
                    notificationTitle + "\r\n" + notificationText,
                    System.currentTimeMillis());
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, notificationTitle, notificationText, pIntent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        // Show the notification
        manager.notify(0, notification);
    }

    /**
     * Checks the session timeout first. If the app is not in the foreground, it posts a
     * notification and marks a new message, even when show is false. Otherwise it opens
     * ResponseResult with the title and message, the success flag, the button mode and, for
     * specific successful commands, the SMS share text and the payee to save.
     */
    private void showResponseScreen(boolean show) {
        checkSessionTimeout();
        if (!NetworkUtils.isAppInForeground(context)) {
            showNewMessageNotification(context);
            NetworkUtils.setHasNewMessage(context, true);
        } else if (show) {
            boolean succeeded = false;
            try {
                // status is null for plain-text responses. The exception is caught, and the
                // response then counts as not succeeded.
                succeeded = status.equals("0");
            } catch (NullPointerException ex) {}
            Intent intent = new Intent(context, ResponseResult.class);
            Bundle bundle = new Bundle();
            intent.putExtra("message", new String[]{title, message});
            intent.putExtras(bundle);
            // The SMS share text is attached only for these successful commands, and only under
            // AppConfig.isHarbor(), AppConfig.isWillow() or AppConfig.isMaple().
            if (succeeded && (command.equals("scc") || command.equals("sca") || command.equals("ct4") || command.equals("tn2")
                    || command.equalsIgnoreCase("pl2") || command.equals("ct2") || command.equals("tn5") || command.equals("ps2")
                    || command.equals("tm2") || command.equals("wpa") || command.equals("cq4") || command.equals("cq2") || command.equals("tq2")
                    || command.equals("tq5") || command.equals("ipo"))
                    && (AppConfig.isHarbor() || AppConfig.isWillow() || AppConfig.isMaple())) {
                intent.putExtra("SMSMessageBody", smsMessage);
                intent.putExtra("sendMessageResponseviaSMS", true);
            }
            if (succeeded && (command.equals("ct4") || command.equals("tn2") || command.equalsIgnoreCase("pl2") || command.equalsIgnoreCase("tn5")
                    || command.equalsIgnoreCase("ps2") || command.equals("ct2") || command.equals("cq4") || command.equals("cq2")
                    || command.equals("tq2") || command.equals("tq5")) && fieldToSave != null && !fieldToSave.equalsIgnoreCase("")) {
                intent.putExtra("FIELD_TO_SAVE", fieldToSave);
                intent.putExtra("FIELD_TO_SAVE_NAME", fieldName);
                intent.putExtra("FIELD_TO_SAVE_TYPE", fieldType);
            }
            if (succeeded && AppConfig.isHarbor() && command.equals("vrs") && hasDuplicateWarning) {
                intent.putExtra("update.version.link", true);
                intent.putExtra("update.to.version", extras.get(0));
            }
            intent.putExtra("response_status", succeeded);
            // Two buttons are used when a handler cleared showButton or when a duplicate warning
            // or newer version was reported.
            intent.putExtra("has_2_btn", !showButton || hasDuplicateWarning);
            intent.putExtra("command", command);
            intent.putExtra("show-tick", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A stored timeout of 0 means no activity time is recorded, so nothing expires.
     */
    private void checkSessionTimeout() {
        databaseHelper = new AppDatabase(context);
        if (databaseHelper.getTimeout() != 0L && isSessionExpired()) {
            NetworkUtils.expireSession(context);
        }
    }

    // the session ends after two minutes without activity
    private boolean isSessionExpired() {
        // For example, with the last activity at 10:00:00, a response at 10:02:01 gives 121000 ms,
        // which is over the limit. No session expires while the startup wizard is active.
        long now = Calendar.getInstance().getTimeInMillis();
        long lastActivity = databaseHelper.getTimeout();
        return !AppState.isStartupWizardActive() && now - lastActivity > 120000L;
    }

    /**
     * Key "a" is success. Unless this is a test request, field 0 becomes the stored key, the
     * connection type is set to 2, and field 1 is decrypted into the SMS center. A decryption
     * failure of type e is only printed, and the wizard broadcast or message still follows.
     */
    private void handleGprsActivation()
    {
        if (messageKey.equals("a")) {
            if (!isTest)
            {
                String CIF = PersianText.toPaddedCodes(fields.get(0));
                String dsn = fields.get(1);

                NetworkUtils.setConnectionType(context, 2);
                NetworkUtils.setGprsKey(context, CIF);

                AppDatabase dbHelper = new AppDatabase(context);
                try {
                    dbHelper.saveSmsCenter(Codec.decryptValue(dsn));
                } catch (e ex) {
                    ex.printStackTrace();
                }
            }

            if (AppState.isStartupWizardActive()) {
                final Intent intent = new Intent();
                intent.setAction(AppState.ACTION_GPRS_ACTIVATED);
                context.sendBroadcast(intent);

                showDialog = false;
            } else {
                message = MessageCatalog.getMessage("gprs.activation.approved");
            }
        } else {
            handleGenericResponse();
        }
    }

    /**
     * Never returns null, so callers get "" when no handler set a message.
     */
    public String getMessage() {
        return message != null ? message : "";
    }

    public String getSmsMessage() {
        return smsMessage != null ? smsMessage : "";
    }

    // Response layout: 3-char command, 1-char status, message key (with "~"-separated extras), then "|"-separated fields.
    private void parseResponse() {
        // The text must contain a "|". Otherwise the header substring throws, and processResponse
        // reports an invalid format. For example, "bal0a~x|F1|F2" gives command "bal", status "0",
        // message key "a", extras [x] and fields [F1, F2].
        command = rawResponse.substring(0, 3);
        status = rawResponse.substring(3, 4);

        String infoKey = rawResponse.substring(4, rawResponse.indexOf("|"));
        if (infoKey.contains("~")) {
            Collections.addAll(extras, infoKey.split("~"));
            messageKey = extras.firstElement();
            extras.remove(extras.firstElement());
        } else {
            messageKey = infoKey;
        }

        // The first element of the split is the header and is dropped. String.split also drops
        // trailing empty fields, so "bal0a||" leaves no fields at all.
        Collections.addAll(fields, rawResponse.split("\\|"));
        fields.remove(fields.firstElement());

        language = NetworkUtils.getLanguage(context);

        // Both the process default locale and the resource configuration are switched to the
        // stored language, and then MessageCatalog is reloaded. Every message built after parsing
        // therefore uses that language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        MessageCatalog.initialize();
    }

    /**
     * The last character of a line is always cut off and kept as the sign only when it is "-" or
     * "+". The type code is three characters, or five for "cts" lines starting with "t." or "c.".
     * After parsing, a leading "9" marks a 13-character originator. The next four characters are
     * shown as "xx/xx", and the rest is the amount. For example, "12251500000" gives "12/25" and
     * the amount "1500000".
     */
    private Transaction buildFieldLine(String field, String decimals) {
        String status = "";
        char last = field.charAt(field.length() - 1);
        if (last == '-' || last == '+')
            status = "" + last;

        String transType, infoField;

        if ("cts".equals(command) && (field.startsWith("t.") || field.startsWith("c."))) {
            transType = field.substring(0, 5);
            infoField = PersianText.parseCodePrefixed(field.substring(5, field.length() - 1));
        } else {
            transType = field.substring(0, 3);
            infoField = PersianText.parseCodePrefixed(field.substring(3, field.length() - 1));
        }
        String originator;

        if (infoField.startsWith("9")) {
            originator = infoField.substring(1, 14);
            infoField = infoField.substring(14);
        } else {
            originator = "";
        }

        String info;
        // Card statements (cts) are formatted without the decimal split; other commands follow
        // AppConfig.isHarborBank().
        if ("cts".equals(command)) {
            info = formatAmountWithUnit(decimals, infoField.substring(4), false, status, false);
        } else {
            info = formatAmountWithUnit(decimals, infoField.substring(4), AppConfig.isHarborBank(), status, false);
        }

        String tranTime = infoField.substring(0, 4);

        tranTime = tranTime.substring(0, 2) +
                "/" + tranTime.substring(2, 4);

        if (!"".equals(originator))
            return new Transaction(transType, tranTime, info, status, originator);
        else
            return new Transaction(transType, tranTime, info, status);
    }

    /**
     * Single top-up result using the purchase layout of handleSimCredits. The category message is
     * grouped, and the same text goes to the screen and the SMS.
     */
    private void handleShortCode() {
        String updatedCode = fields.get(0);
        String simCode = "st." + updatedCode.substring(0, 1);
        String category = PersianText.groupThousands(MessageCatalog.getMessage("cat." + updatedCode.substring(1, 2)));
        String chrgPeriod = PersianText.toPaddedCodes(updatedCode.substring(2, 4));
        chrgPeriod = chrgPeriod.substring(0, 2) + "/" + chrgPeriod.substring(2, 4);
        String cv = PersianText.stripLeadingZeros(PersianText.toPaddedCodes(updatedCode.substring(4, 7)));
        int j = updatedCode.substring(8).indexOf("p");
        if (j == -1)
            j = updatedCode.substring(8).indexOf("u");
        j = j + 8;
        String serialPart = PersianText.parseCodePrefixed(updatedCode.substring(7, j));
        String coupPart = PersianText.parseCodePrefixed(updatedCode.substring(j));

        message = MessageCatalog.format("scc.a", new String[]{simCode, category, serialPart, coupPart, cv});
        smsMessage = MessageCatalog.format("scc.a", new String[]{simCode, category, serialPart, coupPart, cv});
    }

    /**
     * Only acts when the calling screen is CalculateSheba. It writes the reversed name into that
     * screen, hides its button and suppresses the dialog. With any other activity, or none, the
     * handler leaves message unset.
     */
    private void handleCalculateSheba(Activity activity) {
        if (activity instanceof CalculateSheba) {
            String name = fields.get(0);
            if (!PersianText.isAllSafeChars(name.toLowerCase())) {
                name = PersianText.toPresentationForms(fields.get(0));
            }

            TextView txt = (TextView) activity.findViewById(R.id.shebaNameText);
            txt.setText(new StringBuilder(name).reverse().toString());
            Button b = (Button) activity.findViewById(R.id.nameBtn);
            b.setVisibility(View.GONE);
            showDialog = false;
            showButton = false;
        }
    }

    /**
     * Field 0 is the branch data version and field 1 the count. Then come count records of 15
     * "#"-separated columns, with columns 1, 2, 4, 9 and 10 re-encoded. All inserts run in one
     * transaction that is marked successful before it ends. After that the version is stored, and
     * the cached branch list is cleared so it is reloaded.
     */
    private void saveBranches() {
        if (isSaving) {
            String infoVrs = fields.get(0);
            int total = Integer.valueOf(fields.get(1));
            SQLiteDatabase database2 = new AppDatabase(context).openWritableDatabase();
            database2.beginTransaction();
            for (int i = 0; i < total; i++) {
                String[] branchInfo = fields.get(i + 2).split("#");
                new String(PersianText.encodeBytes(branchInfo[1]));

                branchInfo[1] = new String(PersianText.encodeBytes(branchInfo[1]));
                branchInfo[2] = new String(PersianText.encodeBytes(branchInfo[2]));
                branchInfo[4] = new String(PersianText.encodeBytes(branchInfo[4]));
                branchInfo[9] = new String(PersianText.encodeBytes(branchInfo[9]));
                branchInfo[10] = new String(PersianText.encodeBytes(branchInfo[10]));

                database2.execSQL("INSERT INTO branches Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", branchInfo);
            }
            database2.setTransactionSuccessful();
            database2.endTransaction();
            database2.close();
            AppDatabase dbhelper = new AppDatabase(context);
            dbhelper.saveBranchInfoVrs(infoVrs);

            Find_Branches.cachedBranches = null;
        }
        message = MessageCatalog.getMessage(messageKey);
        title = getTitle();
    }

    /**
     * Stores the command, the raw text and the current date and time in the inbox. The four step-1
     * confirmation commands listed are left out.
     */
    private void sendSmsAlert() {
        if (!command.equals("ct3") && !command.equals("cq3") && !command.equals("tq1") && !command.equals("tq6")) {
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            new Date();
            String engDate = DateFormatter.formatDate(System.currentTimeMillis()) + " " + DateFormatter.formatTime(Long.valueOf(System.currentTimeMillis()));

            String[] data = new String[]{command, rawMessage, engDate};
            AppDatabase db = new AppDatabase(context);
            db.saveInbox(data);
        }
    }

    /**
     * Decrypts with the stored per-user key. The first success records "key_accepted". Until then,
     * a failure retries with the default key. After that, a failure returns "", and parseResponse
     * then throws on the empty text.
     */
    public String decryptResponse(String encrypted) {
        String response = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            KeyedEncryptor cryptoHelper = new KeyedEncryptor();
            byte[] keyBytes = PersianText.stringToBytes(Codec.decode(AppDatabase.getInstance(context).getEncryptionKey()));

            try {
                response = cryptoHelper.decrypt(encrypted, keyBytes);

                if (sharedPreferences.getString("key_accepted", "").equalsIgnoreCase("")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("key_accepted", "yes");
                    editor.commit();
                }
            } catch (e ex) {
                // the default key only applies until the per-user key has been accepted
                if (sharedPreferences.getString("key_accepted", "").equalsIgnoreCase("")) {
                    response = cryptoHelper.decryptWithDefaultKey(encrypted, null);
                } else {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Plays only in normal ringer mode, and only when sound is enabled and either a dialog is
     * shown or playSound is set. The player releases itself when playback finishes.
     */
    public void playNotificationSound() {
        if ((showDialog || playSound) && NetworkUtils.isSoundEnabled(context)) {
            int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            switch (mode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer secondMP = MediaPlayer.create(context, R.raw.msg);
                    secondMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    secondMP.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns "" for a null or unrecognised command. "tn1"/"tq1" and "tn2"/"tq2" get different
     * strings under AppConfig.isHarbor().
     */
    public String getTitle() {
        if (command == null)
            return "";
        else {
            return (command.equals("lif")) //Update Account Info
                    ? context.getString(R.string.updateAccountInfo)

                    : (command.equals("new")) //Account Registration
                    ? context.getString(R.string.account_registration)

                    : (command.equals("trn")) //Account Cash Flow
                    ? context.getString(R.string.account_cash_flow)

                    : (command.equals("bal")) //Account Balance
                    ? context.getString(R.string.account_balance)

                    : (command.equals("ctb"))   //Customer Total Balance
                    ? context.getString(R.string.customer_total_balance)

                    : (command.equals("loi")) //Receive Loan
                    ? context.getString(R.string.receive_loan)

                    : (command.equals("lon")) //Facility Installment
                    ? context.getString(R.string.facility_installment)

                    : (command.equals("ln1")) //Facility Installment
                    ? context.getString(R.string.facility_installment)

                    : (command.equals("il1")) //Facility Installment - Inside Bank - Step 1
                    ? context.getString(R.string.facility_installment_inside_bank_step1)

                    : (command.equals("il2")) //Facility Installment - Inside Bank - Step 2
                    ? context.getString(R.string.facility_installment_inside_bank_step2)

                    : (command.equals("ct1")) || (command.equals("cq1")) //Transfer to Card Step 1
                    ? context.getString(R.string.transfer_to_card_step1)

                    : (command.equals("ct2") || command.equals("cq2")) //Transfer to Card Step 2
                    ? context.getString(R.string.transfer_to_card_step2)

                    : (command.equals("tn1")) || (command.equals("tq1")) //Transfer to Others Step 1
                    ? (AppConfig.isHarbor())
                    ? context.getString(R.string.transfer_to_others_step1_saderat)
                    : context.getString(R.string.transfer_to_others_step1)

                    : (command.equals("tn2") || command.equals("tq2")) //Transfer to Others Step 2
                    ? (AppConfig.isHarbor())
                    ? context.getString(R.string.transfer_to_others_step2_saderat)
                    : context.getString(R.string.transfer_to_others_step2)

                    : (command.equalsIgnoreCase("pl1")) //Transfer to Others Pinless Step 1
                    ? context.getString(R.string.transfer_to_others_pinless_step1)

                    : (command.equalsIgnoreCase("pl2")) //Transfer to Others Pinless Step 2
                    ? context.getString(R.string.transfer_to_others_pinless_step2)

                    : (command.equals("tn5")) || (command.equals("tq5")) //Transfer Paya
                    ? context.getString(R.string.transfer_paya)

                    : (command.equals("ps2")) //Transfer Paya Pinless Step 2
                    ? context.getString(R.string.transfer_paya_pinless_step2)

                    : (command.equals("tn6")) || (command.equals("tq6")) //Transfer Paya Step 1
                    ? context.getString(R.string.transfer_paya_step1)

                    : (command.equals("ps1")) //Transfer Paya Pinless Step 1
                    ? context.getString(R.string.transfer_paya_pinless_step1)

                    : (command.equals("tn0")) //Transfer to Account
                    ? context.getString(R.string.transfer_to_account)

                    : (command.equals("sca")) || (command.equals("scc")) //Buy Charge
                    ? context.getString(R.string.buyCharge)

                    : (command.equals("pg5")) || (command.equals("pg2")) //Bill Payment
                    ? context.getString(R.string.billPayment)

                    : (command.equals("blc")) //Card Balance
                    ? context.getString(R.string.card_balance)

                    : (command.equals("cts")) //Card Cash Flow
                    ? context.getString(R.string.card_Cash_Flow)

                    : (command.equals("cal")) //Card Relative
                    ? context.getString(R.string.card_relative)

                    : (command.equals("lca")) //Card Missing Report
                    ? context.getString(R.string.cardMissingReport)

                    : (command.equals("sci")) //Last Sim Credits
                    ? context.getString(R.string.lastSimCredits)

                    : (command.equals("scd")) //Buy Credit By Date
                    ? context.getString(R.string.buyCreditByDate)

                    : (command.equals("vrs")) //Version Info
                    ? context.getString(R.string.versionInfo)

                    : (command.equals("cur")) //Currency Price
                    ? context.getString(R.string.currencyPrice)

                    : (command.equals("rmv")) //Remove Account
                    ? context.getString(R.string.accountremoved)

                    : (command.equals("def")) //Default Account
                    ? context.getString(R.string.default_account_indication)

                    : (command.equals("gap")) //Account Forgot Password
                    ? context.getString(R.string.account_recover_password)

                    : (command.equals("rep")) //Transfer Accounts To Current SIM
                    ? context.getString(R.string.transferAccountsToCurrentSim)

                    : (command.equals("pin")) //Change Account PIN
                    ? context.getString(R.string.change_account_password)

                    : (command.equals("chd")) //Cheque Date
                    ? context.getString(R.string.chequeDate)

                    : (command.equals("aci")) //Account Customer
                    ? context.getString(R.string.accountCustomer)

                    : (command.equals("chk")) //Cheque Inquiry
                    ? context.getString(R.string.chequeInquiry)

                    : (command.equals("caa")) //Cheque Registration
                    ? context.getString(R.string.chequeRegistration)

                    : (command.equals("cht")) //Transfer Cheque To Current SIM
                    ? context.getString(R.string.transferChequeToCurrentSim)

                    : (command.equals("srv")) //Register Sideway Service
                    ? context.getString(R.string.registerSidewayService)

                    : (command.equals("dis")) //Remove Service
                    ? context.getString(R.string.remove_service)

                    : (command.equals("sif")) //Update Services Information
                    ? context.getString(R.string.update_services_information)

                    : (command.equals("srp")) //Transfer Service To SIM
                    ? context.getString(R.string.transferServiceToSim)

                    : (command.equals("bc1")) //Block Card By Account: step 1
                    ? context.getString(R.string.block_card_by_acc_step1)

                    : (command.equals("bc2")) //Block Card By Account: step 2
                    ? context.getString(R.string.block_card_by_acc_step2)

                    : (command.equals("tcc")) //Topup Charge
                    ? context.getString(R.string.topupCharge)

                    : (command.equals("tm1")) //Transfer To Mobile - Step 1
                    ? context.getString(R.string.transfer_to_mobile_step1)

                    : (command.equals("tm2")) //Transfer To Mobile - Step 2
                    ? context.getString(R.string.transfer_to_mobile_step2)

                    : (command.equals("buz")) //Get Last Response
                    ? context.getString(R.string.get_last_response)

                    : (command.equals("int")) //SMS Service
                    ? context.getString(R.string.smsCenter)

                    : (command.equals("pgs")) //Bill Paid By Date
                    ? context.getString(R.string.billPaidByDate)

                    : (command.equals("pg1")) //Bill Payment Via Card
                    ? context.getString(R.string.billPaymentViaCard)

                    : (command.equals("pg4")) //Bill Payment Via Account
                    ? context.getString(R.string.billPaymentViaAcc)

                    : (command.equals("gil")) //Insurance List
                    ? context.getString(R.string.insurance_list_service)

                    : (command.equals("ipo")) //Insurance Payment
                    ? context.getString(R.string.insurance_payment_service)

                    : (command.equals("ct3") || command.equals("cq3")) //Card To Card
                    ? context.getString(R.string.cardToCard)

                    : (command.equals("ct4") || command.equals("cq4")) //Card To Card Step two
                    ? context.getString(R.string.cardToCardStep2)

                    : (command.equals("bss")) //Branch Information Update
                    ? context.getString(R.string.branchInformationUpdate)

                    : (command.equals("dfs")) //Block All Services
                    ? context.getString(R.string.block_all_services)

                    : (command.equals("rmd")) //Remove Server Data
                    ? context.getString(R.string.remove_server_data)

                    : (command.equals("cbi")) //Cheque Bill Info
                    ? context.getString(R.string.cheque_bill_info)

                    : (command.equals("tmp")) //Transfer To Mobile Permission
                    ? context.getString(R.string.transferToMobilePermission)

                    : (command.equals("wpa")) //Withdrawal Permit From ATM
                    ? context.getString(R.string.withdrawal_permit_from_atm)

                    : (command.equals("sp1")) //Special Payment - Step 1
                    ? context.getString(R.string.special_payment)

                    : (command.equals("sp2")) //Special Payment - Final Step
                    ? context.getString(R.string.special_payment_final_step)

                    : (command.equalsIgnoreCase("gtl")) //Get Transfer Limit
                    ? context.getString(R.string.get_transfer_limit)

                    : "";
        }
    }

    public String getStatus() {
        return status;
    }

    /**
     * Field 0 holds a 13-character account, the date yyyymmdd, a 4-character time and the amount.
     * The decimal code is characters 10-11 of the account. Field 2 is inserted as sent. If
     * reversing only the right-to-left runs of the payer name throws, the whole name is reversed.
     */
    private void handleInsurancePayment() {
        String receiptKey = PersianText.parseCodePrefixed(fields.get(0));

        String messageKey1 = receiptKey.substring(0, 13);
        String paymentDate = receiptKey.substring(13, 17) + "/"
                + receiptKey.substring(17, 19)
                + "/" + receiptKey.substring(19, 21);
        String time = receiptKey.substring(21, 25);
        String amount = formatAmountWithUnit(messageKey1.substring(10, 12), receiptKey.substring(25), AppConfig.isHarborBank(), "", true);
        String payerName = PersianText.toPresentationForms(fields.get(1));
        if (!PersianText.isAllSafeChars(payerName)) {
            try {
                payerName = PersianText.reverseRtlRuns(payerName);
            } catch (Exception ex) {
                payerName = PersianText.reverse(payerName);
            }
        }

        message = MessageCatalog.format("ipo.a", new String[]{payerName, fields.get(2), messageKey1,
                paymentDate, amount, time});
        smsMessage = message;
    }

    /**
     * Mobile transfer step 1. Fields 0-3 are the account key, account number, destination mobile
     * and owner name. The last two fields are the token flag and token list and are removed in all
     * cases. Every field from index 4 on is joined with ",". With eight fields, [k, a, m, n, x1,
     * x2, flag, list] gives "x1,x2". At least one such field is needed, or cutting the final comma
     * throws.
     */
    private void handleMobileTransferApproved() {
        String accountKey = fields.get(0);
        String accountNo = PersianText.parseCodePrefixed(fields.get(1));
        String destinationMobileNo = PersianText.parseCodePrefixed(fields.get(2));
        String customerName = PersianText.toPresentationForms(fields.get(3));
        if (!PersianText.isAllSafeChars(customerName))
            customerName = PersianText.reverse(customerName);

        String showParkCard = fields.get(fields.size() - 2);
        String tokenList = showParkCard.equalsIgnoreCase("1") ? fields.get(fields.size() - 1) : "";
        fields.remove(fields.size() - 1);
        fields.remove(fields.size() - 1);

        int count = fields.size() - 4;
        String sb = "";
        for (int i = 0; i < count; i++) {
            sb = sb + PersianText.parseCodePrefixed(fields.get(i + 4)) + ",";
        }

        String swb = sb.substring(0, sb.length() - 1);

        if (isSaving) {
            String[] transferInfo = {
                    AccountUtils.findAccount(context, accountKey).getAccountNumber(),
                    accountKey,
                    accountNo,
                    swb,
                    destinationMobileNo,
                    customerName,
                    showParkCard,
                    tokenList
            };
            AppDatabase dbHelper = new AppDatabase(context);
            dbHelper.saveTransferMobile(transferInfo);

            String[] mobileInfo = {
                    accountNo,
                    customerName
            };
            // The owner is stored under the account number field so that the tm2 handler can look
            // up a name for the confirmed transfer.
            dbHelper.saveMobileOwner(mobileInfo);

            dbHelper.close();
        }

        message = MessageCatalog.format("tm1.approved", new String[]{PersianText.groupThousands(destinationMobileNo), accountNo});
        showButton = false;
    }

    /**
     * Each field is "code,name". The whole list is saved with its names turned for display, and
     * the message is a fixed text.
     */
    private void handleInsuranceList() {
        List<Insurance> insuranceList = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            Insurance insurance = new Insurance();
            List<String> fieldRow = Arrays.asList(fields.get(i).split(","));
            String fieldID = fieldRow.get(0);
            String fieldName = PersianText.toPresentationForms(fieldRow.get(1));
            if (!PersianText.isAllSafeChars(fieldName)) {
                try {
                    fieldName = PersianText.reverseRtlRuns(fieldName);
                } catch (Exception ex) {
                    fieldName = PersianText.reverse(fieldName);
                }
            }

            insurance.setInsuranceCode(fieldID);
            insurance.setInsuranceName(fieldName);
            insuranceList.add(insurance);
        }
        new AppDatabase(context).saveInsurances(insuranceList);
        message = MessageCatalog.getMessage("gil.a");
    }

    /**
     * Field 0 holds a 13-character source, a 13-character destination, the date from characters
     * 26-33 (held in amount), a 4-character time, an 11-character mobile and the grouped amount
     * (held in destinationList). Only the destination's last four digits, from index 9, are shown.
     * The owner name comes from the record saved at step 1.
     */
    private void handleMobileTransferStep2() {
        String confirmKey = PersianText.parseCodePrefixed(fields.get(0));

        String messageKey1 = confirmKey.substring(0, 13);
        String destination = confirmKey.substring(13, 26);
        String amount = confirmKey.substring(26, 30) + "/"
                + confirmKey.substring(30, 32)
                + "/" + confirmKey.substring(32, 34);
        String time = confirmKey.substring(34, 38);
        String destinationMobileNo = confirmKey.substring(38, 49);
        String destinationList = PersianText.groupThousands(confirmKey.substring(49));

        // The account-type label comes from the destination's first two digits. "08" has a label
        // only under AppConfig.isHarbor(), and other prefixes show none.
        String bankName;
        if (destination.startsWith("01")) {
            bankName = context.getString(R.string.jariAccount);
        } else if (destination.startsWith("02")) {
            bankName = context.getString(R.string.kotahAccount);
        } else if (destination.startsWith("03")) {
            bankName = context.getString(R.string.pasandazAccount);
        } else if (destination.startsWith("08") && AppConfig.isHarbor()) {
            bankName = context.getString(R.string.ganjineyeSepehrAccount);
        } else {
            bankName = "";
        }

        AppDatabase db = new AppDatabase(context);
        String customerName = db.getMobileOwner(destinationMobileNo);
        db.close();

        if (fields.size() == 1) {
            message = MessageCatalog.format("tm2.a", new String[]{
                    messageKey1, bankName,
                    destination.substring(9), customerName,
                    destinationMobileNo, amount,
                    destinationList, time,
            });
        } else {
            String totalBalance = formatAmount(fields.get(1), command, messageKey1.substring(10, 12));
            message = MessageCatalog.format("tm2.a.bal", new String[]{
                    messageKey1, bankName,
                    destination.substring(9), customerName,
                    destinationMobileNo, amount,
                    destinationList, time, totalBalance
            });
        }

        smsMessage = MessageCatalog.format("tm2.a", new String[]{
                messageKey1, bankName,
                destination.substring(9), customerName,
                destinationMobileNo, amount,
                destinationList, time
        });
    }

    // SPECIAL PAYMENT
    private void handleSpecialPaymentStep1() {
        // Fields 0-3 are the transaction number, source card, token and amount. Fields 4-6 are
        // byte-encoded name, surname and buyer code, decoded as UTF-8 with the platform charset as
        // a fallback. The display forms are saved, and the result screen gets two buttons.
        String transactionNumber = PersianText.parseCodePrefixed(fields.get(0));
        String sourceCardNumber = PersianText.parseCodePrefixed(fields.get(1));
        String tokenNumber = PersianText.parseCodePrefixed(fields.get(2));
        String transactionAmount = fields.get(3);
        String customerName;
        String buyerCode;
        String surname;
        try {
            customerName = new String(PersianText.toBytesAlt(fields.get(4)), "utf8");
            surname = new String(PersianText.toBytesAlt(fields.get(5)), "utf8");
            buyerCode = new String(PersianText.toBytesAlt(fields.get(6)), "utf8");
        } catch (UnsupportedEncodingException ex) {
            customerName = new String(PersianText.toBytesAlt(fields.get(4)));
            surname = new String(PersianText.toBytesAlt(fields.get(5)));
            buyerCode = new String(PersianText.toBytesAlt(fields.get(6)));
        }

        String displayName;
        try {
            displayName = PersianText.reverseRtlRuns(customerName);
        } catch (Exception ex) {
            displayName = PersianText.reverse(customerName);
        }
        String displaySurname;
        try {
            displaySurname = PersianText.reverseRtlRuns(surname);
        } catch (Exception ex) {
            displaySurname = PersianText.reverse(surname);
        }
        String displayBuyerCode;
        try {
            displayBuyerCode = PersianText.reverseRtlRuns(buyerCode);
        } catch (Exception ex) {
            displayBuyerCode = PersianText.reverse(buyerCode);
        }

        if (isSaving) {
            String[] specialPaymentData = {transactionNumber, transactionAmount, sourceCardNumber, tokenNumber,
                    displayName, displaySurname, displayBuyerCode};
            AppDatabase databaseHelper = new AppDatabase(context);
            databaseHelper.saveCardSpecialPayment(specialPaymentData);
        }

        message = MessageCatalog.format("special.payment.i", new String[]{displayName, displaySurname, transactionAmount});
        title = getTitle();
        showButton = false;
    }

    /**
     * Fields: 0 total, 1 date (first eight characters, yyyymmdd), 2 reference, 3 amount, 4
     * discount, 5 card, whose first six digits pick the bank name, and 6 payment id as sent.
     */
    private void handleSpecialPaymentFinal() {
        String totalAmount = NumberFormatter.localizeDigits(PersianText.parseCodePrefixed(fields.get(0)));
        String date = PersianText.parseCodePrefixed(fields.get(1)).substring(0, 8);
        date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
        String referenceCode = PersianText.parseCodePrefixed(fields.get(2));
        String transactionAmount = PersianText.parseCodePrefixed(fields.get(3));
        String discountAmount = PersianText.parseCodePrefixed(fields.get(4));
        String transactionNumber = PersianText.parseCodePrefixed(fields.get(5));
        String identityPayment = fields.get(6);

        String destinationBankCode = transactionNumber.substring(0, 6);
        String bankName = MessageCatalog.getMessageOrEmpty(destinationBankCode);
        if (bankName.equals(""))
            bankName = MessageCatalog.getMessage("unknown");

        message = MessageCatalog.format("card.special.payment", new String[]{totalAmount, date, referenceCode,
                transactionAmount, discountAmount, identityPayment, transactionNumber.substring(6), bankName});
    }

    /**
     * Field 0 is the balance before the first month, signed; then six fields a month: year, month,
     * net change (signed), deposits, withdrawals, transaction count. The chart screen replaces the
     * result screen.
     */
    private void showChart() {
        String s = fields.get(0);
        ArrayList list = new ArrayList<>();
        int value = 0;

        for (int i = 1; i < fields.size(); i += 6) {
            String yearNumber = fields.get(i);
            String monthNumber = fields.get(i + 1);
            String income = fields.get(i + 2);
            String pers = fields.get(i + 3);
            String allExpend = fields.get(i + 4);
            String ide = fields.get(i + 5);

            // The opening balance comes from field 0 on the first pass, with its sign applied.
            // Each month then adds its signed net change. For example, "-100" followed by months
            // "+50" and "-20" gives running values -50 and then -70.
            int def = Integer.valueOf(s.substring(1));
            if (i == 1)
                value = def;

            int inc = Integer.valueOf(income.substring(1));
            if ("-".equals(s.substring(0, 1))) {
                if (i == 1)
                    value = -def;
            }
            value += "-".equals(income.substring(0, 1)) ? -inc : inc;

            // Each entry joins the running value and the month's six raw fields with "^", in wire
            // order.
            list.add(value + "^" + yearNumber + "^" + monthNumber + "^" + income + "^" + pers + "^" + allExpend + "^" + ide);
        }

        Intent intent = new Intent(context, ShowChartActivity.class);
        intent.putStringArrayListExtra("chart", list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        showDialog = false;
    }

    // A version is "newer" only when it is strictly greater than the stored one.
    public static boolean isVersionNewer(String greater, String lower) {
        // Returns false when lower is null or both strings are equal. It compares dotted numeric
        // parts from the left: "1.2.10" against "1.2.9" is true, "1.2" against "1.2.1" is false
        // and "1.2.1" against "1.2" is true.
        boolean newer = true;
        boolean result = false;

        if (lower != null) {
            StringTokenizer tokLower = new StringTokenizer(lower, ".");
            StringTokenizer tokGreater = new StringTokenizer(greater, ".");

            if (!lower.equals(greater)) {
                boolean comparing = true;
                while (comparing) {
                    if (tokGreater.hasMoreTokens() && tokLower.hasMoreTokens()) {
                        int lowerVersion = Integer.parseInt(tokLower.nextToken());
                        int greaterVersion = Integer.parseInt(tokGreater.nextToken());

                        if (lowerVersion > greaterVersion) {
                            comparing = false;
                            newer = false;
                            continue;
                        }

                        if (lowerVersion < greaterVersion) {
                            comparing = false;
                        }
                        continue;
                    }
                    if (tokLower.hasMoreTokens()) {
                        comparing = false;
                        newer = false;
                        continue;
                    }
                    if (tokGreater.hasMoreTokens()) {
                        comparing = false;
                    }
                }
                result = newer;
            }
        }
        return result;
    }

    private String formatAmount(String amount, String serviceCode, String decimalCount) {
        boolean showsUnit = "trn".equals(serviceCode) || "bal".equals(serviceCode) || "tn0".equals(serviceCode) || "tn1".equals(serviceCode)
                || "pl1".equalsIgnoreCase(serviceCode) || "pl2".equalsIgnoreCase(serviceCode) || "ctb".equals(serviceCode) || "tn2".equals(serviceCode)
                || "tq2".equals(serviceCode) || "ipo".equals(serviceCode);
        String result;
        // With AppConfig.isHarborBank(), these commands split off the minor unit by decimalCount.
        // Every other case shows a plain grouped number.
        if (AppConfig.isHarborBank() && showsUnit) {
            // The first character is passed as the sign, and the rest is split into major and
            // minor units with no grouping.
            result = formatAmountWithUnit(decimalCount, PersianText.parseCodePrefixed(amount.substring(1)), AppConfig.isHarborBank(), amount.substring(0, 1), false);
        } else {
            String unit = "";
            if (showsUnit) {
                unit = MessageCatalog.getMessage("rial");
            }
            // the first character of the amount is its sign
            if (AppConfig.isHarbor() && !"-".equals(amount.substring(0, 1))) {
                // Under AppConfig.isHarbor(), a non-negative amount shows no sign. Otherwise "en"
                // puts the sign first, and other languages put it after the number.
                result = PersianText.groupThousands(PersianText.parseCodePrefixed(amount.substring(1))) + " " + unit;
            } else if (language.equals("en")) {
                // For example, for "en", an amount "-" followed by digits that parse to 2500000
                // gives "-", the grouped number, a space and the unit. Other languages put the "-"
                // after the number.
                result = amount.substring(0, 1) + PersianText.groupThousands(PersianText.parseCodePrefixed(amount.substring(1))) + " " + unit;
            } else {
                result = PersianText.groupThousands(PersianText.parseCodePrefixed(amount.substring(1))) + amount.substring(0, 1) + " " + unit;
            }
        }
        return result;
    }

    /**
     * Limit-reached error. Extras 0 is the first argument and extras 1 the total. Extras 2 is the
     * decimal code, with "00" when it is missing or empty. The total is formatted with hasAnd and
     * without grouping.
     */
    private void showSearchResult() {
        String rial = extras.size() >= 3 && extras.get(2) != null && !extras.get(2).equalsIgnoreCase("") ? extras.get(2) : "00";

        String totalAmount = formatAmountFull(rial, extras.get(1), AppConfig.isHarborBank(), "", true, false);

        message = MessageCatalog.format(messageKey, extras.get(0), totalAmount);
    }
}
