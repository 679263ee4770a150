/*
 * Holds four static lookup tables keyed by string id: message templates and labels, currency
 * names, currency subunit names and currency decimal-digit counts, and returns entries from them.
 * initialize must run first. It creates new tables, fills the decimal table through
 * initCurrencyDecimals, then fills the others, calling three AppConfig methods at that moment to
 * choose between alternative texts and the rouble decimal count. Every getter reads the shared
 * static fields, so before initialize each one fails with NullPointerException. getMessage adds a
 * fallback to the noservice text and format builds on it to fill {i} and [i] slots, while
 * getMessageOrEmpty and getBillTypeName apply fallbacks of their own.
 */
package com.com.isc.util;

import com.com.isc.menu.AppConfig;
import java.util.Hashtable;

// Fills the message, currency name, currency subunit and currency decimal tables
// and looks entries up in them.
public class MessageCatalog {

    /**
     * Shared table of templates and labels keyed by id, null until initialize assigns it and
     * replaced as a whole by each later initialize. Besides messages it also holds issuer names,
     * amounts as text and transaction-type words, all in one key space. A new key must not reuse
     * an existing id, because Hashtable.put silently replaces the earlier value.
     */
    private static Hashtable<String, String> messages = null;
    /**
     * Currency code to display name, null before initialize. Keys are two-character strings, so
     * "1" and "01" are different codes and only "01" is present.
     */
    private static Hashtable<String, String> currencyNames = null;
    /**
     * Currency code to subunit name, filled for the same 28 codes as currencyNames; null before
     * initialize.
     */
    private static Hashtable<String, String> currencySubunits = null;
    /**
     * Currency code to the number of decimal digits, held as text such as "2" or "3". It is
     * created only inside initCurrencyDecimals, so it stays null until initialize has called that
     * method.
     */
    private static Hashtable<String, String> currencyDecimals = null;

    /**
     * Must run before any lookup and may be run again: each call discards the old tables and
     * rebuilds all four. The AppConfig methods are consulted only during this call, so lookups
     * reflect a change in what they return only after the next call.
     */
    public static void initialize() {
        messages = new Hashtable<String, String>();
        currencyNames = new Hashtable<String, String>();
        currencySubunits = new Hashtable<String, String>();


        // Builds and fills the decimal table in its own method. That method creates
        // currencyDecimals itself, so it does not depend on the three tables created just above
        // and could run before or after them.
        initCurrencyDecimals();

        // Each currency code in this block also gets a subunit below and a decimal count in
        // initCurrencyDecimals, 28 codes in all. A code added here without the other two makes
        // getCurrencySubunit and getCurrencyDecimals return null for it.
        currencyNames.put("01", "United States dollar");
        currencyNames.put("94", "Euro");

        currencyNames.put("02", "British pound");

        currencyNames.put("23", "Japanese yen");

        currencyNames.put("04", "Swiss franc");

        currencyNames.put("56", "Australian dollar");

        currencyNames.put("31", "Canadian dollar");

        currencyNames.put("10", "Norwegian krone");

        currencyNames.put("11", "Danish krone");

        currencyNames.put("09", "Swedish krona");

        currencyNames.put("14", "United Arab Emirates dirham");

        currencyNames.put("17", "Kuwaiti dinar");

        currencyNames.put("62", "Bahraini dinar");

        currencyNames.put("41", "Qatari riyal");

        currencyNames.put("26", "Omani rial");

        currencyNames.put("59", "Saudi riyal");

        // Two codes, "72" and "38", carry the same name, so a name alone can't be mapped back to a
        // single code.
        currencyNames.put("72", "Turkish lira");
        currencyNames.put("38", "Turkish lira");

        currencyNames.put("13", "Indian rupee");

        currencyNames.put("45", "Syrian pound");

        currencyNames.put("98", "Kazakhstani tenge");

        currencyNames.put("85", "Chinese yuan");

        currencyNames.put("84", "Libyan dinar");

        currencyNames.put("95", "Armenian dram");

        currencyNames.put("70", "Algerian dinar");

        currencyNames.put("93", "Venezuelan bolivar fuerte");

        currencyNames.put("39", "Russian rouble");

        currencyNames.put("63", "Singapore dollar");

        //---------------dollar----------------
        currencySubunits.put("01", "Cent");

        //---------------euro-------------------
        currencySubunits.put("94", "Cent");

        //---------------pound-------------------
        currencySubunits.put("02", "Penny");

        //---------------yen-------------------
        currencySubunits.put("23", "Sen");

        //---------------franc-------------------
        currencySubunits.put("04", "Centine");

        //---------------dollar-------------------
        currencySubunits.put("56", "Cent");

        //---------------dollar-------------------
        currencySubunits.put("31", "Cent");

        //---------------krone-------------------
        currencySubunits.put("10", "Ore");

        //---------------krone-------------------
        currencySubunits.put("11", "Ore");

        //---------------krona-------------------
        currencySubunits.put("09", "Ore");

        //---------------dirham-------------------
        currencySubunits.put("14", "Fils");

        //---------------dinar-------------------
        currencySubunits.put("17", "Fils");

        //---------------dinar-------------------
        currencySubunits.put("62", "Fils");

        //---------------rial-------------------
        currencySubunits.put("41", "Dirham");

        //---------------rial-------------------
        currencySubunits.put("26", "Baisa");

        //---------------riyal-------------------
        currencySubunits.put("59", "Halala");

        //---------------lira-------------------
        currencySubunits.put("72", "Kurush");
        // The second of the two codes that share a name also shares the subunit, so this table
        // mirrors the name table entry for entry.
        currencySubunits.put("38", "Kurush");

        //---------------rupee-------------------
        currencySubunits.put("13", "Paisa");

        //---------------pound-------------------
        currencySubunits.put("45", "Qirsh");

        //---------------tenge-------------------
        currencySubunits.put("98", "Tiyin");

        //---------------yuan-------------------
        currencySubunits.put("85", "Fen");

        //---------------dinar-------------------
        currencySubunits.put("84", "Dirham");

        //---------------dram-------------------
        currencySubunits.put("95", "Luma");

        //---------------dinar-------------------
        currencySubunits.put("70", "Santeem");

        //---------------bolivar-------------------
        currencySubunits.put("93", "Céntimo");

        //---------------rouble-------------------
        currencySubunits.put("39", "Kopeks");

        //---------------dollar-------------------
        currencySubunits.put("63", "Cent");


        // Bill-type labels under numbered keys. getBillTypeName returns one of these, or the
        // undefined_bill text for a number outside bill1 to bill8; for example "bill9" gives
        // "Undefined".
        messages.put("bill1", "Water");
        messages.put("bill2", "Electricity");
        messages.put("bill3", "GAS");
        messages.put("bill4", "Tell");
        messages.put("bill5", "CELL");
        messages.put("bill6", "Municipality");
        messages.put("bill7", "tax");
        messages.put("bill8", "other");
        messages.put("undefined_bill", "Undefined");


        // A second key scheme for the same bill labels: "b" plus a two-letter code. The bare
        // two-letter codes further down hold nearly the same words, though PL differs ("Traffic
        // Police" here, "Police" there).
        messages.put("bWA", "Water");
        messages.put("bEL", "Electricity");
        messages.put("bGA", "GAS");
        messages.put("bTC", "Tell");
        messages.put("bMC", "CELL");
        messages.put("bMN", "Municipality");
        messages.put("bPL", "Traffic Police");
        messages.put("bTX", "Maliat");
        messages.put("bUD", "Other Bills");

        // Single-letter keys share the key space with everything else; l, s, a and b are also
        // taken. format tries every argument as a key for [i] slots, so an argument that happens
        // to be "k" and lands in a [i] slot is replaced by the text stored here instead of staying
        // "k".
        messages.put("j", "Current");
        messages.put("k", "Savings");
        messages.put("p", "Trust");
        messages.put("g", "Ganjine Sepehr");

        // Six-digit numeric keys map to institution names, and several different keys map to the
        // same name, so the names are not unique. Some of these keys come back later with .title
        // and .website suffixes, and a separate three-digit .title scheme follows further down.
        // Those are separate entries from these.
        messages.put("627412", "Bank Eqhtesad e Novin");
        messages.put("622106", "Bank Parsian");
        messages.put("627760", "Bank Post");
        messages.put("627353", "Bank Tejarat");
        messages.put("585983", "Bank Tejarat");
        messages.put("627648", "Bank Toseh & Saderat");
        messages.put("589463", "Bank Refah");
        messages.put("621986", "Bank Saman");
        messages.put("589210", "Bank Sepah");
        messages.put("604932", "Bank Sepah");
        messages.put("603769", "Bank Saderat Iran");
        messages.put("627961", "Bank SanatMadan");
        messages.put("627488", "Bank Karafarin");
        messages.put("502910", "Bank Karafarin");
        messages.put("603770", "Bank Keshavarzi");
        messages.put("639217", "Bank Keshavarzi");
        messages.put("628023", "Bank Maskan");
        messages.put("610433", "Bank Melat");
        messages.put("603799", "Bank Meli Iran");
        messages.put("639347", "Bank Pasargad");
        messages.put("502229", "Bank Pasargad");
        messages.put("639607", "Bank Sarmayeh");
        messages.put("639346", "Bank Sina");
        messages.put("628157", "Bank Etebari e Tose");
        messages.put("502806", "Bank Shahr");
        messages.put("504706", "Bank Shahr");
        messages.put("606373", "Bank Mehr e Iran");
        messages.put("502908", "Bank Tose e Tavaon");
        messages.put("502938", "Bank Day");
        messages.put("636214", "Bank Ayandeh");
        messages.put("186214", "Bank Ayandeh");
        messages.put("627381", "Bank Ansar");
        messages.put("505801", "Bank Kousar");
        messages.put("606256", "Bank Askarieh");
        messages.put("639599", "Bank Ghavamin");
        messages.put("581874", "Bank Iran Venezuela");
        messages.put("507677", "Noor Credit Institution");
        // General fallback text for this group, distinct from undefined_bill. getMessage never
        // falls back to it; it falls back only to noservice.
        messages.put("undefined", "Undefined");


        // These upper-case error ids are plain texts with no slots, so format returns them
        // unchanged whatever arguments are passed.
        messages.put("ERR_INVALID_ACC_NUMBER", "Invalid Account Number!");
        messages.put("ERR_INVALID_ACC_TYPE", "Invalid Account Type!");
        messages.put("ERR_BAD_FORMAT", "Bad Request!");
        // format fills templates that have {0} and {1}. For example, format("min.length",
        // "Password", "4") yields "Password is minimum 4 characters", and passing
        // getMessage("feild.account.password") as the first argument for mandatory.field yields
        // "Account Password is Required.".
        messages.put("mandatory.field", "{0} is Required.");
        messages.put("min.length", "{0} is minimum {1} characters");
        messages.put("feild.account.password", "Account Password");
        // A unit label, returned as stored; getMessage gives it like any other entry.
        messages.put("rial", "IRRS");
        // The leading and trailing spaces are part of the value. getMessage and getMessageOrEmpty
        // both return it with the spaces, because getMessageOrEmpty trims only to test for blank
        // text.
        messages.put("and", " and ");
        messages.put("welcomeFee", "Using mobile banking services are subject to paying relevant fees.");
        messages.put("l", "Your accounts info updated on your mobile Phone.");
        messages.put("lng.current", "The language was set before");



        messages.put("trn.no.txn", "Your account has no transaction");
        // The asterisks are literal text, so the argument for {0} should be only the unmasked
        // digits. format inserts it between the fixed masks as given and does not check its
        // length.
        messages.put("trn.success.balance", "Account No: ******{0}***\nBalance: {1} \n\n");
        messages.put("trn.no.step.one", "The step one of transaction has been done incorrectly, please repeat your request again.");
        messages.put("trn.expired.step.one", "The step one of transaction has been expired, please repeat your request again.");
        messages.put("trn.invalid.step.one", "The transaction is not valid, please repeat your request again.");
        messages.put("service.no.shetab.enable", "The shetab operation is not allowed for this service.");
        messages.put("service.no.shetab.enable.sms", "The shetab operation is not allowed for this service from SMS gateway.");

        // Same masking style: twelve literal asterisks come before the {0} slot, and IRRs is fixed
        // text after the {1} amount.
        messages.put("cts.success.balance", "Card No: ************{0}\nBalance: {1} IRRs \n\n");
        messages.put("cts.success.credit", "Card No: ************{0}*\n\n");
        messages.put("acc.incorrect", "Invalid card or Account number");
        // The inner quotes are escaped Java string quotes. The stored text holds plain quotation
        // marks, which format passes through because it replaces text literally.
        messages.put("acc.repetitious", "This account has been registered before by your mobile no. In order to get the account information, apply the \"Update Accounts Info.\" option from the \"Account Management\" menu.");
        messages.put("acc.delete", "Your account {0}\n removed successfully");
        messages.put("acc.typeerror", "Invalid account type");
        messages.put("acc.notexists", "Your account information does not exist");
        messages.put("acc.notexists.reg", "Your account information does not exist please register your account");
        messages.put("acc.a", "Account {0} \n registered successfully");
        messages.put("acc.notchacking", "This account is not a current account");
        messages.put("acc.remove", "Your Account {0}\n removed successfully and account \n{1} set as default");
        messages.put("acc.regbyanother", "This account has been registered before by mobile no. \n{0}. In order to get the account information, apply the \"Transfer To Current Sim Card\" option from the \"Accounts\" menu.");
        messages.put("acc.pass", "Your account password is \n{0}");
        // Literals joined with + are a compile-time constant, so one string is stored under the
        // key.
        messages.put("acc.pin.locked", "Since entering the wrong password consecutively your bank account in mobile banking is locked."
                + "In order to active it please reset the password from get account pin service from accounts menu.");
        messages.put("acc.isdefault", "Your default account is \n{0}");
        messages.put("acc.invalid", "Invalid account number");
        messages.put("acc.invalid.pin", "Invalid account password");
        messages.put("acc.not.open", "Your account is either closed, inactive, or shows no activity");
        messages.put("acc.undefined.pin", "Your account password is not defined in the system");
        messages.put("acc.not.personal", "This service is only available for personal and not shared accounts");
        messages.put("acc.shared", "This service is only available for personal and not shared accounts");
        messages.put("acc.legal", "This service is only available for non-personal accounts");
        messages.put("acc.insufficient.funds", "Your account does not have sufficient funds");
        messages.put("acc.not.belong", "The account\n {0} does not belong to the customer ID for which the Mobile Bank has been activated for");
        messages.put("acc.no.info", "No account belonging to the specified customer id has been registered by mobile no.\n {0} in the system");
        messages.put("acc.non.withdrawable", "Account is non-withdrawable");
        messages.put("acc.src.invalid", "Invalid source account number");

        messages.put("same.bank.paya.disable", "The PAYA service is disabled for internal bank transfer. Please use \"transfer to another account\" service.");

        messages.put("acc.src.not.belong", "The source account does not belong to you");
        messages.put("acc.src.blocked.inactive", "Source account is blocked or shows no activity");
        messages.put("acc.src.notexists", "Source account does not exist");
        messages.put("acc.src.opt.notAllowed", "The operation is not allowed on the foreign account");
        messages.put("acc.src.blocked", "Source account is blocked");
        messages.put("acc.src.inactive", "Source account shows no activity");
        messages.put("acc.src.longterm", "Source account is long term");
        messages.put("acc.src.no.customer.id", "Customer ID for source account does not exist");
        messages.put("acc.src.insufficient.funds", "Source account does not have sufficient funds");
        messages.put("acc.src.not.rial", "Source account currency is not RLS");
        messages.put("acc.src.bon.card", "Source account is connected to bon-card");
        messages.put("acc.src.has.comment", "Source account has comment");
        messages.put("acc.dest.notexists", "Destination account does not exist");
        messages.put("acc.dest.blocked", "Destination account is blocked");
        messages.put("acc.dest.has.comment", "Destination account has comment");
        messages.put("acc.src.name.invalid", "Recipient First Name or Recipient Last Name is null");
        messages.put("acc.dest.inactive", "Destination account shows no activity");
        messages.put("acc.dest.longterm", "Destination account is long term");
        messages.put("acc.dest.no.customer.id", "Customer ID for destination account does not exist");
        messages.put("acc.dest.opt.notAllowed", "The Operation is not allowed for an international account");

        messages.put("acc.dest.not.belong", "The destination account belongs to another person");
        messages.put("acc.dest.not.rial", "Destination account currency is not RLS");
        messages.put("acc.dest.bon.card", "Destination account is connected to bon-card");
        messages.put("acc.dest.bank.satna", "Destination bank is not the member of PAYA");
        messages.put("acc.dest.bank.invalid", "Destination bank is not valid");
        messages.put("acc.dest.iran.card", "Destination account is connected to iran-card");
        messages.put("pin.a", "Account password changed successfully");
        messages.put("pass.notequal", "New account password and its repetition are not the same");
        messages.put("bill.pay", "Your bill paid and its reference no. is \n{0}");
        messages.put("bill.info.notfound", "The bill information does not exist");
        // The bill.i wording depends on what AppConfig.usesBillServicesMenu() returns at
        // initialize time. Both branches use the same {0} and {1} slots, so callers format them
        // the same way.
        if (AppConfig.usesBillServicesMenu()) {
            messages.put("bill.i", "The {0} \nbill with amount of {1} RLS. To complete bill payment select the Bill Payment option from Bill Services menu");
        } else {
            messages.put("bill.i", "The {0} \nbill with amount of {1} RLS. To complete bill payment select the Bill Payment option from account services / card services menu");
        }
        // This variant always carries the bill-services wording, whatever the AppConfig method
        // returns.
        messages.put("bill.i.ayande", "The {0} \nbill with amount of {1} RLS. To complete bill payment select the Bill Payment option from Bill Services menu");
        // Lines are separated by \r\n here, while many other templates use \n alone; format keeps
        // whichever the template holds. Six slots, {0} to {5}.
        messages.put("bill.payed",
                     "The {0} bill with the amount of {1} RLS is paid.\r\nDate: {2}\r\nReference no.: {3}\r\nBill ID: {4}\r\nPayment ID: {5}");
        // Extends bill.payed with two more slots: {6} follows twelve literal asterisks and {7} is
        // the issuer text. Callers therefore pass eight arguments.
        messages.put("bill.payed.card",
                     "The {0} bill with the amount of {1} RLS is paid.\r\nDate: {2}\r\nReference no.: {3}\r\nBill ID: {4}\r\nPayment ID: {5} \r\nCard No: ************{6}\r\nIssuer Bank: {7}");
        messages.put("bill.not.supported", "The bill payment service is not currently supported");
        messages.put("bill.nohost.response", "No response from the host. To check the payment status of your bill, please select the Bill Payment option again");
        messages.put("sim.not.supported", "The sim card charge purchase service is not currently supported");
        // The {0} slot is the limit as the caller writes it; format inserts that text without
        // adding separators or units.
        messages.put("sim.limit.reached", "The maximum daily number of sim charges that can be purchased via the mobile banking system is {0}");
        messages.put("sim.limit.toppup.amount.reached", "The maximum daily amount of topup sim charges that can be purchased via the mobile banking system is {0} IRRs");
        messages.put("sim.no.info", "No sim card charge has been purchased via this system by mobile no. {0}");
        messages.put("sim.no.info.date", "No sim card charge has been purchased via this system by mobile no. {0} in date {1}");
        messages.put("amount.invalid", "Invalid amount");
        messages.put("iban.invalid", "The IBAN code is invalid");
        messages.put("invalid.service", "This service is not available for Fund Transfer between banks service");
        messages.put("not.numeric", "The amount field is not numeric");
        messages.put("amount.zero", "Zero amount is not allowed");
        messages.put("chq.passed", "Cheque has been paid\r\nCheque no.: {0}\r\nAccount no.: {1}\r\nCheque amount: {2} RLS\r\nPayment date: {3}");
        messages.put("chq.rejected", "Cheque has been rejected\r\nCheque no.: {0}\r\nAccount no.: {1}\r\nCheque amount: {2} RLS\r\nRejection date: {3}");
        messages.put("chk.notpayable", "Cheque is not payable\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chk.notpaycompletely", "Cheque has been partially paid\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.undelivered", "Cheque has not been alleged to the bank\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.invalid", "The cheque number {0} is invalid or does not belong to the {1} account");
        messages.put("chq.rejected.short", "Cheque has been rejected\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.passed.short", "Cheque has been paid\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.blocked", "Cheque has been blocked\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.revoked", "Cheque has been revoked\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.rejected.revoked", "Cheque has been rejected revoked\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.returned.revoked", "Cheque has been returned revoked\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.returned", "Cheque has been returned\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.blocked.revoked", "Cheque has been blocked revoked\r\nCheque no.: {0}\r\nAccount no.: {1}");
        messages.put("chq.unblocked", "Cheque has been unblocked\r\nCheque no.: {0}\r\nAccount no.: {1}");

        messages.put("cheque.unpaid.fee", "It is not possible to display information because of the impossibility of deducting the fee.");
        messages.put("aci", "Your Customer ID is {0}");
        messages.put("caa.a", "Cheque amount announced successfully\r\nCheque no.: {0}\r\nAccount no.: {1}\r\nCheque amount: {2} RLS");
        messages.put("s", "Your one-way services info updated on your mobile phone");
        // Opens with a [0] slot, so format looks the first argument up as a key. For example,
        // format("srv.as", "st.trn", "1234", "30 days") gives "Last Three Transactions one-way
        // service registered successfully for account 1234. The service will expire in 30 days",
        // because "st.trn" is a key and "1234" is not.
        messages.put("srv.as", "[0] one-way service registered successfully for account {1}. The service will expire in {2}");
        messages.put("srv.rs", "[0] one-way service removed successfully from account {1}");
        messages.put("srv.maxamount", "The minimum amount for one-way service registeration is {0} RLS");
        messages.put("srv.regbefore", "The requested one-way service has been registered by you before");
        messages.put("srv.regbefore.bsi", "The requested Automatic Alarm for Last Three transactions has been registered by account no {0} before");
        messages.put("srv.repbyanother", "The requested one-way service for this account has been registered by another mobile before");
        // Mixed slot kinds: [0] takes the looked-up name, while {1} and {2} take the arguments as
        // given. A caller therefore passes a key first and plain text after it.
        messages.put("srv.nr", "[0] one-way service has not been registered for account {1} by mobile no. {2}. If your mobile no. has been changed, " + "select the Transfer To Current SIM Card option from the One-Way Services menu");
        messages.put("srv.no.info", "No one-way service on account(s) belonging to the specified customer id has been registered by mobile no. {0} in the system");
        messages.put("srv.no.info2",
                     "No one-way service on account(s) belonging to the specified customer id has been registered by mobile no. {0} in the system." + "Please register the one-way service");
        // Unlike tnf.a, this form adds a {2} balance slot; which of the two is chosen decides how
        // many arguments matter.
        messages.put("tnf.a.bal", "Transfer from account {0} to {1} completed successfully. Balance: {2} RLS");
        messages.put("tnf.a", "Transfer from account {0} to {1} completed successfully");
        messages.put("tnf.duplicate.accounts", "The fund transfer could not be accomplished due to source and destination accounts are the same");
        messages.put("tnf.duplicate.pans", "The fund transfer could not be accomplished due to source and destination card are the same");
        messages.put("tn1.invalid.dest.account", "Destination account does not exist or fund can not be transferred to it");
        messages.put("tn1.approved",
                     "The first step of the fund transfer operation with amount {0} to account Mr/Mrs {1} accomplished successfully. " +
                     "For final approval of the fund transfer select the Fund Transfer To Others Accounts option again.");
        // In this with.duplicate.wrn form the trace number is the new last slot {2}, after the
        // same {0} and {1} as tn1.approved. The arguments for the plain form can be reused with
        // the trace number appended.
        messages.put("tn1.approved.with.duplicate.wrn",
                     "The first step of the fund transfer operation with amount {0} to account Mr/Mrs {1} accomplished successfully but this transfer is duplicated and has been done before with TraceNo {2}! " +
                     "For final approval of the fund transfer select the Fund Transfer To Others Accounts option again or chose cancel for prevent duplicate transfer.");
        messages.put("pl1.approved",
                     "The first step of the fund transfer operation with amount {0} to account Mr/Mrs {1} accomplished successfully. " +
                     "For final approval of the fund transfer select the Fund Transfer To Others Accounts(Sign Verification) option again.");
        messages.put("tq1.approved",
                     "The first step of the fund transfer operation with amount {0} to account Mr/Mrs {1} accomplished successfully. " +
                     "For final approval of the fund transfer select the Fund Transfer To Others Accounts option again.");
        messages.put("ct1.approved",
                     "The first step of the fund transfer operation with amount {0} rials to account Mr/Mrs {1} accomplished successfully. For final approval of the fund transfer select the Fund Transfer To Card option again.");
        messages.put("ct1.approved.with.duplicate.wrn",
                     "The first step of the fund transfer operation with amount {0} rials to account Mr/Mrs {1} accomplished successfully but this transfer is duplicated and has been done before with TraceNo {2}!" +
                     " For final approval of the fund transfer select the Fund Transfer To Card option again or chose cancel for prevent duplicate transfer.");
        messages.put("tq1.a.with.paymentId",
                     "If you verify below information and you want to continue to pay, fill below fields then press Continue button.\nAmount: {0}\nFrom Account: {1}\nTo Account: {2}\nBelongs to Mr/Mrs:\n{3}\nPaymentId: {4}");
        // Unlike the approved.with.duplicate.wrn forms, this one puts the trace number in slot {0}
        // and shifts every other value up by one ({1} amount through {5} payment id). Arguments
        // built for tq1.a.with.paymentId must therefore be prefixed, not appended.
        messages.put("tq1.a.with.paymentId.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or if you verify below information and you want to continue to pay, fill below fields then press Continue button.\nAmount: {1}\nFrom Account: {2}\nTo Account: {3}\nBelongs to Mr/Mrs:\n{4}\nPaymentId: {5}");
        messages.put("ct3.message",
                     "In order to accomplish fund transfer operation with amount {0} to card Mr/Mrs {1} with card no **************{2} belongs to {3} fill the below fields");
        messages.put("ct3.message.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or to accomplish fund transfer operation with amount {1} to card Mr/Mrs {2} with card no **************{3} belongs to {4} fill the below fields");
        messages.put("cq3.message",
                     "In order to accomplish fund transfer operation with amount {0} to card Mr/Mrs {1} with card no **************{2} belongs to {3} and peyment ID {4} fill the fields below");
        messages.put("cq3.message.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or to accomplish fund transfer operation with amount {1} to card Mr/Mrs {2} with card no **************{3} belongs to {4} and peyment ID {5} fill the below fields");
        // The letters IR are fixed text before {3}, so the argument should be the IBAN without its
        // country letters; otherwise they appear twice.
        messages.put("tn6.message",
                     "In order to accomplish fund transfer operation with amount {0} RLS from account {1} to Mr/Mrs {2} with IBAN IR{3} fill the fields below");
        messages.put("ps1.message",
                     "In order to accomplish fund transfer operation with amount {0} RLS from account {1} to Mr/Mrs {2} with IBAN IR{3} press Pay button.");
        // Trace number first at {0}, with the tn6.message values shifted to {1} through {4}.
        messages.put("tn6.message.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or to accomplish fund transfer operation with amount {1} RLS from account {2} to Mr/Mrs {3} with IBAN IR{4} fill the below fields");
        messages.put("tq6.message.with.paymentID",
                     "In order to accomplish fund transfer operation with amount {0} RLS from account {1} to Mr/Mrs {2} with IBAN IR{3} and Peyment ID {4} fill the fields below");
        messages.put("tq6.message.with.paymentID.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or to accomplish fund transfer operation with amount {1} RLS from account {2} to Mr/Mrs {3} with IBAN IR{4} and Peyment ID {5} fill the below fields");
        messages.put("ln1.message",
                     "In order to accomplish fund transfer with amount {0} RLS from account {1} to Facility {2} with IBAN {3} fill the fields below");

        messages.put("ct3.a",
                     "The first step of the fund transfer operation with amount {0} to card Mr/Mrs {1} accomplished successfully, " +
                     "for final approval of the fund transfer select the Card To Card Money Transfer option from the Services menu");
        messages.put("cq3.a",
                     "The first step of the fund transfer operation with amount {0} to card Mr/Mrs {1} accomplished successfully, " +
                     "for final approval of the fund transfer select the Card To Card Money Transfer option from the Services menu");
        messages.put("ct4.a.bal",
                     "Transfer from card ************{0} to card ************{1} completed successfully.\r\nDate: {2}\r\nAmount: {3} RLS\r\nReference no: {4}\r\nBalance: {5} RLS");
        messages.put("ct4.a",
                     "Transfer from card ************{0} to card ************{1} belongs to {2} completed successfully.\r\nDate: {3}\r\nAmount: {4} RLS\r\nReference no: {5}");
        messages.put("cq4.a.with.paymentId",
                     "Transfer from card ************{0} to card ************{1} belongs to {2} completed successfully.\r\nDate: {3}\r\nAmount: {4} RLS\r\nPaymentId: {5}\r\nReference no: {6}");

        // Eight slots, {0} to {7}. Unlike il1.approved, this form speaks of stages and delayed
        // stage debt but keeps the same slot order, so one argument array fits either template.
        messages.put("il1.civil.partnership.approved.with.type",
                     "Loan Type: {0}\n" + "Customer Name: {1}\n" + "Loan ID: {2}\n" + "Current Stage Amount: {3} rials\n" + "Current Stage Due Date: {4}\n" + "No. of Delayed Stages: {5}\n" +
                     "Total Delayed Debt Amount: {6} rials\n" + "Last Stage Due Date: {7}\n" + "For final loan payment, select facility installment inside bank option again.");
        messages.put("il1.approved",
                     "Loan Type: {0}\n" +
                     "Customer Name: {1}\n" +
                     "Loan ID: {2}\n" +
                     "Current Installment amount: {3} rials\n" +
                     "Current Installment Due Date: {4}\n" +
                     "No. of Delayed Installments: {5}\n" +
                     "Loan Total Debt Amount: {6} rials\n" +
                     "Last Installment Due Date: {7}\n" +
                     "For final loan payment, select facility installment inside bank option again.");

        // {0} is the amount and {1} the mobile number; IRRs is fixed text after the amount.
        messages.put("tm1.approved",
                     "The first step of the fund transfer operation with amount {0} IRRs to mobile number {1} accomplished successfully." +
                     " For final approval of the fund transfer select OK button and for cancelling the fund transfer, select Cancel button");
        // Ends with a newline after "To Account", as does tm1.a.manyAcc. tm1.a.destination is a
        // one-line template that also ends in a newline, so formatted destination lines can follow
        // one another without extra separators.
        messages.put("tm1.a", "Amount: {0} IRRs\nFrom Account: {1}\nTo Account\n");
        messages.put("tm1.a.manyAcc", "Amount: {0} IRRs\nFrom Account: {1}\nTo Account (Please select from below list)\n");
        messages.put("tm1.a.destination", " {0}   {1}\n");
        // Plain text with no slots. It contains a Unicode-escaped character, which format leaves
        // as it is.
        messages.put("card.switch.no.response", "No response from the host. The\u00a0amount will be returned, after 24 hours if your account deposit be decreased.");

        messages.put("tn1.a",
                     "If you verify below information and you want to continue to pay, fill below fields then press Continue button.\nAmount: {0}\nFrom Account: {1}\nTo Account: {2}\nBelongs to Mr/Mrs:\n {3}");
        messages.put("tn1.a.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or if you verify below information and you want to continue to pay, fill below fields then press Continue button.\nAmount: {1}\nFrom Account: {2}\nTo Account: {3}\nBelongs to Mr/Mrs:\n {4}");
        messages.put("pl1.a", "If you verify below information and you want to continue paying, please press Continue button.\nAmount: {0}\nFrom Account: {1}\nTo Account: {2}\nBelongs to Mr/Mrs:\n {3}");
        messages.put("ct1.a",
                     "If you verify below information and you want to continue to pay, fill below fields and press Continue button. \nAmount: {0} IRRs\nFrom Account: {1}\nTo Card Number: {2}\nBelongs to Mr/Mrs: \n{3}\n");
        messages.put("ct1.a.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or if you verify below information and you want to continue to pay, fill below fields and press Continue button. \nAmount: {1} IRRs\nFrom Account: {2}\nTo Card Number: {3}\nBelongs to Mr/Mrs: \n{4}\n");

        messages.put("cq1.a.with.paymentId",
                     "If you verify below information and you want to continue to pay, fill below fields and press Continue button. \nAmount: {0} IRRs\nFrom Account: {1}\nTo Card Number: {2}\nBelongs to Mr/Mrs: \n{3}\nPaymentId: {4}");
        messages.put("cq1.a.with.paymentId.with.duplicate.wrn",
                     "This transfer has been done before with Trace No {0}! In order to prevent duplicated transfer chose cancel option or if you verify below information and you want to continue to pay, fill below fields and press Continue button. \nAmount: {1} IRRs\nFrom Account: {2}\nTo Card Number: {3}\nBelongs to Mr/Mrs: \n{4}\nPaymentId: {5}");

        messages.put("ft.minimum.amount", "The amount is less than the minimum limit");
        messages.put("ft.maximum.amount", "The amount is more than the maximum limit");
        messages.put("ft.limit.reached", "The maximum transferable amount from each customer in {0} hours is {1}, so the requested fund transfer can not be accomplished now");
        messages.put("ft.limit.reached.paya", "The maximum paya transferable amount from each customer in {0} hours is {1} RLS, so the requested fund transfer can not be accomplished now");
        // ft.duplicate states the window in hours and tn0ft.duplicate in minutes. Both take the
        // trace number at {0} and the window length at {1}, so only the unit word differs.
        messages.put("ft.duplicate", "This transfer has been done before with trace no. {0}. It is not possible to accomplish two fund transfers with the same amounts and source and destination accounts within {1} hours");
        messages.put("tn0ft.duplicate", "This transfer has been done before with trace no. {0}. It is not possible to accomplish two fund transfers with the same amounts and source and destination accounts within {1} minutes");
        messages.put("tn2.a.bal", "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3}\nTrace No: {4}");
        messages.put("pl2.a", "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3}\nTrace No: {4}");
        messages.put("tq2.a.with.paymentId",
                     "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3}\nPaymentID: {4}\nTrace No: {5}");

        // {5} and {6} sit side by side with no separator, so format joins them: arguments "-" and
        // "2,500" there give "Balance: -2,500". pl2.a.bal below has the same layout.
        messages.put("tn20b", "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3} \nTrace No: {4}\nBalance: {5}{6} \n");
        messages.put("pl2.a.bal", "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3} \nTrace No: {4}\nBalance: {5}{6} \n");
        messages.put("tq20b.with.paymentId",
                     "Fund transfer from account no. {0} to account no. {1} has been accomplished successfully.\nDate: {2}\nAmount: {3} \nPaymentID: {4}\nTrace No: {5}\nBalance: {6} \n");

        // Nine literal asterisks come before {2}, so {2} is only the visible tail of the
        // destination account. Eight slots, {0} to {7}.
        messages.put("tm2.a",
                     "Fund transfer from account no. {0} to {1} with account no. *********{2} belonging to Mr/Mrs {3} has been accomplished successfully." +
                     "\nDestination mobile no. {4}\nDate: {5}\nAmount: {6} IRRs \nTrace No: {7}\n");
        // Same as tm2.a plus a balance slot, {8}.
        messages.put("tm2.a.bal",
                     "Fund transfer from account no. {0} to {1} with account no. *********{2} belonging to Mr/Mrs {3} has been accomplished successfully." +
                     "\nDestination mobile no. {4}\nDate: {5}\nAmount: {6} IRRs \nTrace No: {7}\nBalance: {8} IRRs\n");

        messages.put("pg50a", "Bill {0} with amount {1} Rial paid\nAt {2}\nTracking No : {3}\nBill Id : {4}\nBill payment {5}\n");
        messages.put("sca", "{0} Sim Charge, Amount {1} Rial\nHas buy.\nSerial : {2}\nPassword :{3}\nTracking No : {4}\n");
        messages.put("lca", "The missing card was successful.");
        messages.put("gap0", "You new Password is {0}");
        messages.put("tn2.a", "Transfer from account {0} to {1} completed successfully with referenceNo: {2}");
        messages.put("ft.notAllowed", "Operation is not allowed for this account type");

        messages.put("ct2.a",
                     "Transfer from account {0} to card ************{1} accomplished.\r\nDate: {2}\r\nAmount: {3} IRRs\r\nReference no.: {4}");
        messages.put("ct2.a.bal",
                     "Fund transfer from account no. {0} to card no. ************{1} has been accomplished successfully.\n Date: {2}\nAmount: {3} IRRs\nTrace No: {4}" + "\nBalance: {5}{6} IRRs");
        messages.put("cq2.a.bal.with.paymentId",
                     "Fund transfer from account no. {0} to card no. ************{1} has been accomplished successfully.\n Date: {2}\nAmount: {3} IRRs\nPaymentID: {4}\nTrace No: {5}\nBalance: {6}{7} IRRs");
        messages.put("cq2.a.with.paymentId",
                     "Fund transfer from account no. {0} to card no. ************{1} has been accomplished successfully.\n Date: {2}\nAmount: {3} IRRs\nTrace No: {4}\nPaymentID: {5}");

        messages.put("tn4.a", "Transfer from account {0} to {1} accomplished.\r\nDate: {2}\r\nAmount: {3} \r\nReference no.: {4}");
        messages.put("tn4.a.bal", "Transfer from account {0} to {1} accomplished.\r\nDate: {2}\r\nAmount: {3} \r\nReference no.: {4}\r\n\r\nBalance: {5}{6} ");

        messages.put("tn5.a.bal", "Fund transfer to account with IBAN: {0} \r\nand amount {1} IRRs \r\nwith trace no. {2} sent to the destination bank");
        messages.put("ps2.a.bal", "Fund transfer to account with IBAN: {0} \r\nand amount {1} IRRs \r\nwith trace no. {2} sent to the destination bank");

        // Second call to usesBillServicesMenu. Only its true branch stores ps1.a, so when it
        // returns false, getMessage("ps1.a") gives the noservice text and
        // getMessageOrEmpty("ps1.a") gives empty text.
        if (AppConfig.usesBillServicesMenu()) {
            messages.put("tn6.a",
                         "You are about to fund transfer with amount {0} RLS \r\n from account number {1} \r\n to Mr/Mrs {2}\r\nwith IBAN IR{3}."
                                 + "\r\nFor final approval of the fund transfer select the Between Banks Via Paya option from the Money Transfer menu.");
            messages.put("ps1.a",
                         "You are about to fund transfer with amount {0} RLS \r\n from account number {1} \r\n to Mr/Mrs {2}\r\nwith IBAN IR{3}."
                                 + "\r\nFor final approval of the fund transfer select the Between Banks Via Paya (Sign Verification) option from the Money Transfer menu.");
            // In this form the trace number is the last slot, {4}, after the same four values as
            // tn6.a. In tn6.message.with.duplicate.wrn it is {0}.
            messages.put("tn6.a.with.duplicate.wrn",
                         "You are about to fund transfer with amount {0} RLS \r\n from account number {1} \r\n to Mr/Mrs {2}\r\nwith IBAN IR{3} \n"
                                 + "but this transfer is duplicated and has been done before with TraceNo {4}! \r\nFor final approval of the fund transfer select the Between Banks Via Paya option from the Money Transfer menu or chose cancel for prevent duplicate transfer.");
            messages.put("ln1.a",
                         "You are about to fund transfer with amount {0} RLS  \r\n from account number {1} \r\n to Facility {2}\r\nwith IBAN IR{3}."
                                 + "\r\nFor final approval of the fund transfer select the Between Banks Via Paya option from the Installment Payment menu.");
        } else {
            messages.put("tn6.a",
                         "You are about to fund transfer with amount {0} RLS \r\n from account number {1} \r\n to Mr/Mrs {2}\r\nwith IBAN IR{3}."
                                 + "\r\nFor final approval of the fund transfer select the PAYA Fund Transfer option from the Account Services menu.");
            messages.put("tn6.a.with.duplicate.wrn",
                         "You are about to fund transfer with amount {0} RLS \r\n from account number {1} \r\n to Mr/Mrs {2}\r\nwith IBAN IR{3} \n"
                                 + "but this transfer is duplicated and has been done before with TraceNo {4}!" + "\r\nFor final approval of the fund transfer select the PAYA Fund Transfer option from the Account Services menu or chose cancel for prevent duplicate transfer.");
            messages.put("ln1.a",
                         "You are about to fund transfer with amount {0} RLS  \r\n from account number {1} \r\n to Facility {2}\r\nwith IBAN IR{3}."
                                 + "\r\nFor final approval of the fund transfer select the PAYA Fund Transfer option from the Account Services menu.");
        }
        messages.put("tq5.a.with.paymentId",
                     "Fund transfer to account with IBAN: {0} \r\nand amount {1} IRRs \r\nwith payment ID {2}\r\nand trace no. {3} sent to the destination bank");
        messages.put("lon.a.bal", "Loan payment to IBAN: {0} \r\nand amount {1} Rials \r\nwith trace no. {2} sent to the destination bank");
        messages.put("lon.a.bal.inter", "Loan payment to account: {0} \r\nand amount {1} Rials \r\nwith trace no. {2} sent to the destination bank");
        // The two lon.info texts differ only in the label before {4}. Both keep slots {0} to {7},
        // so the choice made here from AppConfig.usesKilidTransfer() does not change what callers
        // pass.
        if (AppConfig.usesKilidTransfer()) {
            messages.put("lon.info",
                         "Loan Type: {0}\nInstallment owner Name: {1}\nLoan ID: {2}\r\nCurrent Installment amount: {3} rials\r" + "\nInstallment Due Date: {4}\r\nNo. of Delayed Installments: {5}\r\nLoan Total Debt Amount: {6} rials\r" +
                         "\nLast Installment Due Date: {7}");
        } else {
            messages.put("lon.info",
                         "Loan Type: {0}\nInstallment owner Name: {1}\nLoan ID: {2}\r\nCurrent Installment amount: {3} rials\r" + "\nCurrent Installment Due Date: {4}\r\nNo. of Delayed Installments: {5}\r\nLoan Total Debt Amount: {6} rials\r" +
                         "\nLast Installment Due Date: {7}");
        }
        messages.put("lon.civil.partnership.info.with.type",
                     "Loan Type: {0}\nInstallment owner Name: {1}\nLoan ID: {2}\r\nCurrent Stage amount: {3} rials\r" + "\nCurrent Stage Due Date : {4}\r\nNo. of Delayed Stages : {5}\r\nTotal Delayed Debt Amount : {6} rials\r" +
                     "\nLast Stage Due Date: {7}");
        messages.put("lon.invalid.id", "The loan ID is inavlid");
        messages.put("lon.settlement.step", "The loan is in settlement step");
        messages.put("lon.abnormal", "The loan state is abnormal, Please go to branch");
        messages.put("lon.not.completed", "The loan is not completetd");
        messages.put("lon.amount", "The amount paid must be smaller than payable amount");
        messages.put("lon.invalid.cusID", "The loan ID does not belong to this customer ID");

        // Two times, {0} and {1}, inserted as given.
        messages.put("tn5.mq", "The PAYA service is only available between {0} and {1} in working days");
        messages.put("tn5.invalid.pID", "The payment ID entered is invalid");

        messages.put("rep.duplicate.mobile.nos", "Transferring accounts information did not accomplished since source & destination mobile numbers are the same");
        messages.put("srp.duplicate.mobile.nos", "Transferring one-way services information did not accomplished since source & destination mobile numbers are the same");
        // The [0] slot gets the text stored under args[0] when that argument is a key, so passing
        // a six-digit issuer key inserts its name. Any other argument is inserted as it is.
        messages.put("gap.ic", "To obtain the account password, the card number must belong to [0]");
        messages.put("lca.ic", "This service is only available for the card number belong to [0]");
        // Starts with [0], so an "st.N" key as the first argument inserts the stored label, and
        // {1} to {4} are inserted verbatim. scc.a.card and scc.a.tax follow the same order, and
        // scc.a.card adds {5} and {6}.
        messages.put("scc.a",
                     "[0] sim card charge with amount of {1} rials has been purchased.\r\nCharge serial no.: {2}\r\nPin: {3}\r\nTrace no.: {4}");
        messages.put("scc.a.card",
                     "[0] sim card charge with amount of {1} rials has been purchased.\r\nCharge serial no.: {2}\r\nPin: {3}\r\nTrace no.: {4}\r\nCard No: ************{5} \r\nIssuer Bank: {6}");
        messages.put("tcc.a.card", "Sim Card with number {0} has been charged with amount of {1} rials. In case of any problem, call 55501000-9");
        messages.put("scc.a.tax",
                     "[0] sim card charge with amount of {1} rials has been purchased (including tax).\r\nCharge serial no.: {2}\r\nPin: {3}\r\nTrace no.: {4}");
        messages.put("default.acc", "Account number {0} became your default account");
        // {0} and {1} go in as given; the template does no masking of its own.
        messages.put("dpa.a",
                     "Mobile Bank activated.\r\nMobile Bank Serial No: {0}\r\nMobile Bank Password: {1}\r\n\r\nPlease remember the Serial No & Password and delete this message immediately.");

        messages.put("dp.not.assigned",
                     "Mobile Bank have not been activated for customer id {0}. If you have already requested for mobile bank activation in bank's branch, " +
                     "kindly resend your request via the mobile banking system tomorrow, otherwise refer to one of the bank's branches for requesting");
        messages.put("dp.reactivation.required", "To activate the mobile bank, please select the Mobile Bank Reactivation option from the Settings menu");
        messages.put("dp.invalid.serial.no", "Invalid Mobile Bank serial no.");
        messages.put("dp.locked.cus", "Mobile Bank has been deactivated for customer id {0}. To reactivate the Mobile Bank, please refer to the bank's branch");
        messages.put("dp.locked.mob", "Mobile Bank has been deactivated for mobile no. {0}. To reactivate the Mobile Bank, please refer to the bank's branch");

        messages.put("dp.alocked.cus", "Mobile Bank has been deactivated for customer id {0}");
        messages.put("dp.alocked.mob", "Mobile Bank has been deactivated for mobile no. {0}");
        messages.put("dp.nota", "Mobile Bank has not been activated for customer id {0}");
        messages.put("dp.nota.mob",
                     "Mobile Bank has not been activated for customer id {0} and mobile no. {1}. If your mobile no. has been changed, please refer to bank's branch for mobile bank reactivation");

        messages.put("dpd.a.cus", "Mobile Bank deactivated for customer id {0}");
        messages.put("dpd.a.mob", "Mobile Bank deactivated for mobile no. {0}");
        messages.put("cus.id.invalid",
                     "Customer id {0} has not been assigned to mobile no. {1} in the system. If your mobile no. has been changed, please refer to bank's branch for mobile bank reactivation");
        messages.put("dpd.cus.id.invalid", "Customer id {0} has not been assigned to mobile no. {1} in the system");
        messages.put("cus.not.defined", "This request can’t be accomplished for mobile no {0} because this account has not been activated in branch for Hamrah Bank.");
        messages.put("other.cus.acct",
                     "This request can’t be accomplished for mobile no {0} because this account has been activated by another mobile no in hamrah bank.");
        messages.put("cur.invalid", "The currency code {0} is invalid");

        // Ten slots, {0} to {9}. format replaces "{1}" as an exact substring, and no "{10}" or
        // higher appears here, so no slot name overlaps another.
        messages.put("cur.a",
                     "Currency Code: {0}\r\n\r\nReference Rate: {1} RLS\r\nDate: {2}\r\nTime: {3}\r\n\r\nSale Rate: {4} RLS" +
                     "\r\nDate: {5}\r\nTime: {6}\r\n\r\nBuy Rate: {7} RLS\r\nDate: {8}\r\nTime: {9}");
        messages.put("cur.not.def", "Your currency rate has not been defined");
        messages.put("card.invalid", "Invalid card number");
        messages.put("card.invalid.acc", "Account is not linked to this card");
        messages.put("card.announce", "Lost card announcement accomplished");
        messages.put("invalid.settlementid", "Invalid settlement ID.");

        messages.put("invalid.src.card", "Invalid source card.");
        messages.put("invalid.dest.card", "Invalid destination card.");


        messages.put("invalid.src.card.no.service", "The requested service is not available for this src card no.");
        messages.put("invalid.dest.card.no.service", "The requested service is not available for this destination card no.");
        messages.put("src.card.expired", "Source card is expired.");
        messages.put("dest.card.expired", "Destination card is expired.");

        messages.put("invalid.expiration.date", "Invalid expiration date.");
        messages.put("card.not.belong.bank", "Your card should belongs to [0].");
        messages.put("bc.nocard", "This account has no card");
        messages.put("bc1.a",
                     "The first step of the card lost announce operation accomplished successfully. For choosing the card no you want to block select the Lost Card Announce by Account option again.");
        // Twelve literal asterisks come before {1}; {3} is free issuer text.
        messages.put("blc", "Date: {0}\r\nCard no.: ************{1}\r\nBalance: {2} RLS \r\nIssuer Bank: {3} ");

        // Sign-and-amount pairs again: {2}{3} and {4}{5} are joined with nothing between them.
        messages.put("bl2",
                     "Date: {0}\r\nCard no.: ************{1}\r\nActual balance: {2}{3} RLS" + "\r\nAvailable balance: {4}{5} RLS");
        messages.put("bac",
                     "Date: {0}\r\nCard no.: ************{1}\r\nRemained credit: {2} RLS" + "\r\nRemained debt: {3} RLS\r\nCredit limit: {4} RLS");

        messages.put("buz.nomessage", "No message to send again");
        // Ids keyed by a numeric code. Several of them repeat texts that are also stored under
        // acc.* ids as separate copies, so a wording change must be made in each place.
        messages.put("iv.0011", "This service is only available for personal and not shared accounts");
        messages.put("iv.0012", "This service is only available for personal and not shared accounts");
        messages.put("iv.0001", "Invalid account number");
        messages.put("iv.0002", "Invalid account password");
        messages.put("iv.0003", "Your account is either closed, inactive, or shows no activity");
        messages.put("iv.0005", "Your account password is not defined in the system");
        messages.put("iv.0007", "Your account password is not defined in the system");
        messages.put("iv.0103", "Invalid account number");
        messages.put("iv.0600", "Your request accomplished successfully");
        messages.put("iv.3103", "Your account has no transaction");
        messages.put("acc.dest.different.currency", "Source and destination accounts are not in a same currency type");
        messages.put("lon.step.grater.total", "With this step, paid amount is bigger than total debt.");
        messages.put("lon.no.goods.info", "For this loan, export good information was not registered. Please go to branch.");

        messages.put("lon.no.facility", "Loan was not granted.");
        messages.put("lon.invalid.recovery.date", "Date of pay of each step amount, should be after date of its grant.");
        messages.put("lon.other.trans", "Another transaction with bigger effective date barricade to execute.");
        messages.put("lon.incomplete.payments", "Loan was not paid completely.");
        messages.put("lon.invalid.effective.date", "Effective date is before last transaction date.");
        messages.put("lon.inactive.step", "Civil partnership facilities payment is not possible from this option.");
        messages.put("lon.account.not.ghesti", "Loan type is not installment");
        messages.put("lon.gobranch", "Loan fee in this year was not paid. Please refer to the branch");
        messages.put("lon.no.contract", "No contract for loan was registered");
        messages.put("lon.pay.zero", "Total paid amount of loan is zero");
        messages.put("lon.unfinished.trans", "Loan info is not available now");
        messages.put("des.mobile.not.def.or.tm.not.perm", "This service is not available for transfer money to this mobile number.");

        // s.NN ids follow numeric codes. A letter after the dot (s.a, s.b, s.c) or the sp. prefix
        // picks a variant text for the same code. A code with no entry falls back to noservice
        // through getMessage.
        messages.put("s.03", "Bills issued by this organization are not supported via this system");
        messages.put("sp.03", "Special payment issued by this organization are not supported via this system");
        messages.put("s.a03", "The sim card charge you requested is not available now via the mobile banking system");
        messages.put("s.44", "Incorrect bill information");
        messages.put("sp.44", "Incorrect special payment information");
        messages.put("s.30", "Incorrect bill information");
        messages.put("sp.30", "Incorrect special payment information");
        // For example, format("s.a44", "st.1", "20000") inserts the text stored under st.1 at [0]
        // and 20000 at {1}.
        messages.put("s.a44", "No [0] sim card charge with amount {1} RLS is currently available for purchase.");
        messages.put("s.a49", "The operator is temporarily out of service.");
        messages.put("s.a45", "Your balance is positive");
        messages.put("s.b45", "Your balance is negative");
        messages.put("s.48", "The [0] bill with amount {1} RLS and reference no. {2} had been paid on {3}");
        messages.put("sp.48", "The special payment with amount {0} RLS and reference no. {1} had been done on {3}");
        messages.put("s.57", "Bill payment via the mobile banking system is not supported with this cart type");
        messages.put("sp.57", "Special payment via the mobile banking system is not supported with this cart type");
        messages.put("s.a57", "Buying sim card charge via the mobile banking system is not supported with this cart type");
        messages.put("s.92", "No service is available for this card type");
        messages.put("s.33", "Your card is expired");
        messages.put("s.36", "Your bill is past due");
        messages.put("s.37", "Your bill has been paid before");
        messages.put("s.41", "Your card is announced as lost");
        messages.put("s.c41", "Your card has been already announced as lost");
        messages.put("s.43", "Your card is announced as stolen");
        messages.put("s.c43", "Your card has been already announced as stolen");
        messages.put("s.51", "Insufficient funds for the requested");
        messages.put("s.a51", "Insufficient funds for buying the sim card charge");
        messages.put("s.55", "Invalid card password");
        messages.put("s.56", "Invalid card number or CVV2.");
        messages.put("s.61", "Your daily limit of transfer amount is exceeded");
        messages.put("s.75", "The number of continuous invalid entered card passwords has exceeded its limit");
        messages.put("s.78", "Card is deactivated");

        messages.put("dest.card.deactivated", "Destination card is deactivated");
        messages.put("src.card.deactivated", "Source card is deactivated");
        messages.put("s.79", "Invalid card number");
        messages.put("s.02", "Invalid card password");
        messages.put("s.01", "Invalid card number");
        messages.put("s.14", "Invalid card number");
        //-----transaction message mappings
        messages.put("t.141", "Removal");
        // t.NNN ids give short transaction words, and different codes may share a word; t.141 and
        // t.446 are both "Removal".
        messages.put("t.202", "Decharge");
        messages.put("t.438", "Payment");
        messages.put("t.444", "Buy");
        messages.put("t.446", "Removal");
        messages.put("t.447", "Settlement");
        messages.put("t.448", "Buy");
        messages.put("t.458", "Fee");
        // c.NNN ids give card transaction descriptions, and many codes share one text.
        messages.put("c.100", "membership due");
        messages.put("c.102", "card renewal");
        messages.put("c.103", "card issuance");
        messages.put("c.104", "card issuance");
        messages.put("c.110", "purchase wage");
        messages.put("c.143", "purchase more than credit penalty");
        messages.put("c.150", "membership due return");
        messages.put("c.151", "additional card wage return");
        messages.put("c.200", "purchase");
        messages.put("c.202", "purchase");
        messages.put("c.203", "purchase return");
        messages.put("c.250", "purchase return");
        messages.put("c.252", "purchase return");
        messages.put("c.253", "purchase return reversal");
        messages.put("c.300", "cash withdrawals");
        messages.put("c.303", "bill payment");
        messages.put("c.353", "bill payment return");
        messages.put("c.400", "branch reimbursement");
        messages.put("c.401", "ATM reimbursement");
        messages.put("c.402", "branch reimbursement");
        messages.put("c.403", "branch reimbursement");
        messages.put("c.404", "ATM reimbursement");
        messages.put("c.450", "reimbursement return");
        messages.put("c.452", "reimbursement return");
        messages.put("c.500", "reimbursement from account");
        messages.put("c.602", "late penalty");
        // Stored as empty text. getMessage treats that like a missing entry and returns the
        // noservice text, getMessageOrEmpty returns "", and getBillTypeName returns "" because it
        // checks only for null.
        messages.put("c.603", "");
        messages.put("c.710", "settlement");
        messages.put("c.910", "membership due reform");
        messages.put("c.911", "additional card wage reform");
        messages.put("c.912", "card renewal wage reform");
        messages.put("c.913", "card issuance wage reform");
        messages.put("c.914", "card issuance wage reform");
        messages.put("c.915", "credit insurance wage reform");
        messages.put("c.916", "purchase more than credit penalty reform");
        messages.put("c.917", "purchase reform");
        messages.put("c.918", "purchase return reform");
        messages.put("c.919", "branch reimbursement reform");
        messages.put("c.920", "late penalty reform");
        messages.put("c.921", "obligation payment reform");
        messages.put("c.922", "ATM reimbursement reform");
        messages.put("c.923", "reimbursement from account reform");
        messages.put("c.924", "ATM reimbursement reform");
        // Bare two-letter bill codes. getBillTypeName("UD") returns "Other Bills", while an
        // unknown code such as "ZZ" returns the undefined_bill text.
        messages.put("WA", "Water");
        messages.put("EL", "Electricity");
        messages.put("GA", "GAS");
        messages.put("TC", "Tell");
        messages.put("MC", "CELL");
        messages.put("MN", "Municipality");
        messages.put("PL", "Police");
        messages.put("TX", "Maliat");
        messages.put("UD", "Other Bills");
        // Indexed labels meant to be passed as [i] arguments: a caller passing "st.2" to a [0]
        // slot gets this text in the message.
        messages.put("st.0", "Hamrahe Aval");
        messages.put("st.1", "Talia");
        messages.put("st.2", "Irancell");
        messages.put("st.3", "Rightel");
        // Amounts kept as digit text, not templates, so a caller needing a number must parse them.
        // Integer.parseInt(getMessage("cat.0")) is 100000, while a missing cat id returns the
        // noservice text, which parseInt rejects with NumberFormatException.
        messages.put("cat.0", "100000");
        messages.put("cat.1", "200000");
        messages.put("cat.2", "400000");
        messages.put("cat.3", "20000");
        messages.put("cat.4", "50000");
        messages.put("cat.5", "10000");
        messages.put("cat.6", "500000");
        // These suffixed keys reuse six-digit issuer keys. The base key and the .title key are
        // separate entries, and their texts differ for some issuers.
        messages.put("603769.title", "Bank Saderat Iran");
        messages.put("603799.title", "Bank Melli Iran");
        messages.put("627648.title", "Export Development Bank of Iran");
        messages.put("627961.title", "Bank of Industry and Mine");
        messages.put("502938.title", "Bank Day");
        messages.put("636214.title", "Bank Ayandeh");
        messages.put("186214.title", "Bank Ayandeh");

        // Website addresses as plain text, keyed like the .title entries; this class only returns
        // them.
        messages.put("603769.website", "www.bsi.ir");
        messages.put("603799.website", "www.bmi.ir");
        messages.put("627648.website", "www.edbi.ir");
        messages.put("627961.website", "www.bim.ir");
        messages.put("502938.website", "www.bank-day.ir");
        messages.put("636214.website", "www.ba24.ir");
        messages.put("186214.website", "www.ba24.ir");

        // A single-letter key: any argument equal to "a" that lands in a [i] slot is replaced with
        // this text.
        messages.put("a", "Your request accomplished successfully");
        messages.put("gprs.activation.approved", "Your connection type changed from sms to internet.");
        messages.put("mtn.a", "Your daily transfer limit amount is set to {0} RLS and trasfer limit per transaction is set to {1} RLS");
        messages.put("ft.limit.trn.reached", "The maximum transferable amount from each account in a transaction is {0} RLS, so the requested fund transfer can not be accoumplished now");
        messages.put("mtn.limit.amount", "The maximum transferable amount from each account in {0} hours is {1} RLS, please enter a lower amount");
        messages.put("blk.num.limitation", "The number of blocked cards are exceed than daily limitation");
        // Ends with a space, so a value appended directly after it is separated from the label.
        messages.put("b", "Balance: ");
        messages.put("cal", "Accounts list of card\n{0} :\n{1}");
        // Target of getMessage's fallback. If this entry were removed, getMessage would return
        // null for every unknown id; if it were emptied, getMessage would return empty text. With
        // the entry removed, format would return null.
        messages.put("noservice", "The service is not available. We apologize for inconvenience");
        // [0] and [1] take looked-up texts when the arguments are keys, such as a six-digit .title
        // key; otherwise they take the argument verbatim.
        messages.put("noservice.version",
                     "The request service is not available for your version of the mobile banking application." +
                     " Kindly download the new version of the mobile banking application from the [0] website at [1]");
        messages.put("dfs.a", "Your request has been done successfully. For enabling financial services again, please refer to the bank's branch.");

        messages.put("rmd.a", "All data of sim card {0} has been deleted successfully.");
        messages.put("cbi.a",
                     "Your checkbook info: \r\n Issue Date and Time {0} \r\n First Cheque No {1} \r\n Last Cheque No {2} \r\n Branch Code {3} \r\n Delivered cheque number {4} \r\n Number of checkbook before this {5} \r\n Total checkbook number {6}");

        messages.put("ctb.b", "Your total balance is: {0} Date: {1} Time: {2}");

        messages.put("other.cus.card", "The card no {0} does not belong to your customer ID so the operation is not allowed");
        messages.put("noservice.disabled", "The requested service has been disabled. We apologize for inconvenience");
        messages.put("noservice.reactivate", "To use this service, you must first apply the Mobile Bank Reactivation option from the Settings menu");


        messages.put("icas.sign.verification.expiration", "There is no response at this time, please try later.");
        messages.put("icas.sign.verification.service.error", "Error in sign verification service.");


        messages.put("noinfo", "Your information does not exist in the system");
        messages.put("noinfo.reg", "Your information does not exist in the system.Please register the service");
        messages.put("balance", "Account balance: {0} RLS");
        // With arguments "-" and "500", format gives "Account balance: -500 RLS"; the balance
        // entry above takes the amount alone.
        messages.put("balance.with.sign", "Account balance: {0}{1} RLS");

        // The plain forms leave the unit to the caller and the .rial forms append IRRs. Both have
        // a slot directly before each amount slot, with no space between them.
        messages.put("bal", "Date: {0}\r\nAccount no.: {1}\r\nBalance: {2}{3}");
        messages.put("bal.rial", "Date: {0}\r\nAccount no.: {1}\r\nBalance: {2}{3} IRRs");

        messages.put("ba2", "Date: {0}\r\nAccount no.: {1}\r\nActual balance: {2}{3}" + "\r\nAvailable balance: {4}{5}");
        messages.put("ba2.rial", "Date: {0}\r\nAccount no.: {1}\r\nActual balance: {2}{3} IRRs" + "\r\nAvailable balance: {4}{5} IRRs");

        messages.put("rep.mobilenochange", "Information transfer to current SIM card has not accomplished");
        messages.put("mobilenochange", "Information transfer to current SIM card accomplished successfully");
        messages.put("srp0mobilenochange", "Information transfer to current SIM card has been accomplished");
        messages.put("lineinfoupdate", "The Connecting Line information updated on your handset");

        messages.put("rcvmsgincorrect", "The received message is invalid");
        messages.put("request.corrupt",
                     "Your request delivered incorrectly. Please try again (In case of reoccuring this situation, apply the reset settings option from the Settings menu)");
        messages.put("request.corrupt.s", "Your request delivered incorrectly. Please try again");
        messages.put("key.corrupt", "Please apply the reset settings option from the Settings menu first then try again.");


        messages.put("withdrawal", "withdrawal");
        messages.put("deposit", "deposit");
        messages.put("version", "Currently the last version of the mobile banking application is {0}." +
                                " Kindly download the last version of the mobile banking application from the bank website at {1}");
        messages.put("ver.cur", "Your installed version is the last one {0}.");
        messages.put("brch.ver.cur", "Branches Information is up to date.");
        messages.put("st.trn", "Last Three Transactions");
        messages.put("st.spl", "Special Transactions");
        messages.put("st.max", "Specified Amount Transactions");
        messages.put("tn.settlement.id.invalid", "Payment ID is invalid.");


        messages.put("token.false", "Token PIN is not valid.");
        messages.put("ws.token.709", "Token not verified. In order to get the Token device go to Internet Bank of [0].");
        messages.put("token.locked", "Token PIN is blocked.");
        messages.put("auth.201", "Code Replay Attempt");
        messages.put("auth.205", "Inactive Days Reached.");

        messages.put("cht.nocheck", "There is no cheque for previous mobile number.");
        messages.put("cht.date.should.be.grater.than.today", "cheque date should be greater than today.");
        // Transaction descriptions keyed by "31t" plus a code. Lookups match the exact string, so
        // the code must keep its leading zeros: "31t001", not "31t1".
        messages.put("31t001", "cash");
        messages.put("31t002", "cheque");
        messages.put("31t004", "salary");
        messages.put("31t005", "interest");
        messages.put("31t006", "tax");
        messages.put("31t007", "cheque");
        messages.put("31t008", "transfer");
        messages.put("31t009", "fee");
        messages.put("31t010", "cheque");
        messages.put("31t012", "tax");
        messages.put("31t014", "transfer");
        messages.put("31t015", "transfer");
        messages.put("31t016", "payment");
        messages.put("31t017", "transfer");
        messages.put("31t020", "fee");
        messages.put("31t022", "salary");
        messages.put("31t025", "bill");
        messages.put("31t026", "loan");
        messages.put("31t027", "loan");
        messages.put("31t028", "interest");
        messages.put("31t029", "interest");
        messages.put("31t030", "loan");
        messages.put("31t032", "card");
        messages.put("31t033", "inactive");
        messages.put("31t034", "inactive");
        messages.put("31t049", "transfer");
        messages.put("31t051", "atm");
        messages.put("31t052", "transfer");
        messages.put("31t053", "transfer");
        messages.put("31t055", "fee");
        messages.put("31t056", "cheque");
        messages.put("31t057", "interest");
        messages.put("31t059", "bonus");
        messages.put("31t060", "bill");
        messages.put("31t061", "transfer");
        messages.put("31t062", "transfer");
        messages.put("31t063", "interest");
        messages.put("31t064", "transfer");
        messages.put("31t065", "share");
        messages.put("31t066", "pos");
        messages.put("31t067", "pos");
        messages.put("31t068", "pos");
        messages.put("31t069", "pos");
        messages.put("31t070", "fee");
        messages.put("31t072", "fee");
        messages.put("31t073", "interest");
        messages.put("31t074", "transfer");
        messages.put("31t075", "transfer");
        messages.put("31t077", "loan");
        messages.put("31t080", "interest");
        messages.put("31t085", "cheque");
        messages.put("31t086", "fcurency");
        messages.put("31t087", "fee");
        messages.put("31t088", "transfer");
        messages.put("31t089", "transfer");
        messages.put("31t090", "revisory");
        messages.put("31t099", "salary");
        messages.put("31t103", "interest");
        messages.put("31t104", "interest");
        messages.put("31t105", "interest");
        messages.put("31t106", "interest");
        messages.put("31t107", "interest");
        messages.put("31t108", "interest");
        messages.put("31t113", "keler");
        messages.put("31t114", "bonus");
        messages.put("31t116", "bonus");
        messages.put("31t117", "advancement");
        messages.put("31t120", "bill");
        messages.put("31t121", "transfer");
        messages.put("31t123", "payment");
        messages.put("31t124", "bonus");
        messages.put("31t125", "bonus");
        messages.put("31t126", "bonus");
        messages.put("31t127", "bonus");
        messages.put("31t128", "bonus");
        messages.put("31t129", "bonus");
        messages.put("31t130", "interest");
        messages.put("31t131", "bonus");
        messages.put("31t132", "bonus");
        messages.put("31t133", "bonus");
        messages.put("31t134", "bonus");
        messages.put("31t135", "bonus");
        messages.put("31t136", "bonus");
        messages.put("31t137", "bonus");
        messages.put("31t138", "bonus");
        messages.put("31t139", "atm");
        messages.put("31t140", "pinpad");
        messages.put("31t141", "atm");
        messages.put("31t142", "pinpad");
        messages.put("31t143", "purchase");
        messages.put("31t144", "insurance");
        messages.put("31t145", "transfer");
        messages.put("31t146", "cheque");
        messages.put("31t151", "interest");
        messages.put("31t152", "interest");
        messages.put("31t153", "fee");
        messages.put("31t156", "cheque");
        messages.put("31t161", "transfer");
        messages.put("31t162", "transfer");
        messages.put("31t163", "transfer");
        messages.put("31t165", "salary");
        messages.put("31t176", "purchase");
        messages.put("31t177", "transfer");
        messages.put("31t178", "transfer");
        messages.put("31t179", "fee");
        messages.put("31t180", "card");
        messages.put("31t181", "card");
        messages.put("31t182", "insurance");
        messages.put("31t185", "mini statement");
        messages.put("31t186", "special payment");
        messages.put("31t187", "bill");
        messages.put("31t188", "buy charge");
        messages.put("31t189", "payment");
        messages.put("31t190", "bill");
        messages.put("31t191", "bonus");
        messages.put("31t192", "bonus");
        messages.put("31t193", "bonus");
        messages.put("31t194", "overtime");
        messages.put("31t195", "bonus");
        messages.put("31t196", "interest");
        messages.put("31t207", "telbank fee");
        messages.put("31t208", "mobile bank fee");
        messages.put("31t225", "cardless withdrawal");
        messages.put("31t226", "return unused ticket");
        messages.put("31t230", "card");
        messages.put("31t231", "membership");
        messages.put("31t232", "card");
        messages.put("31t233", "fine");
        messages.put("31t234", "fine");
        messages.put("31t235", "interest");
        messages.put("31t237", "revisory");
        // 31t238 depends on what AppConfig.usesKilidTransfer() returns at initialize time; either
        // way the key is present.
        if (AppConfig.usesKilidTransfer()) {
            messages.put("31t238", "kilid transfer");
        } else {
            messages.put("31t238", "interest");
        }
        messages.put("31t239", "interest");
        messages.put("31t240", "interest");
        messages.put("31t241", "salary");
        messages.put("31t242", "gasbill");
        messages.put("31t243", "mobile bill");
        messages.put("31t252", "transfer");
        messages.put("31t253", "transfer");
        messages.put("31t254", "interest");
        messages.put("31t255", "interest");
        messages.put("31t256", "interest");
        messages.put("31t291", "bill");

        messages.put("31t344", "Hamrah bank facility payment");
        messages.put("31t345", "Telbank facility payment");

        messages.put("31t400", "fee");
        messages.put("31t401", "fee");
        messages.put("31t402", "fee");
        messages.put("31t404", "transfer");
        messages.put("31t405", "transfer");
        messages.put("31t406", "transfer");
        messages.put("31t407", "fee");
        messages.put("31t421", "fee");
        messages.put("31t422", "cheque");
        messages.put("31t428", "card");
        messages.put("31t429", "cheque");
        messages.put("31t431", "membership");
        messages.put("31t432", "interest");
        messages.put("31t433", "fine");
        messages.put("31t436", "card");
        messages.put("31t437", "card");
        messages.put("31t438", "bill");
        messages.put("31t439", "power bill");
        messages.put("31t440", "tell bill");
        messages.put("31t441", "water bill");
        messages.put("31t442", "gas bill");
        messages.put("31t443", "mobile bill");

        messages.put("31t444", "pos");
        messages.put("31t445", "pos");
        messages.put("31t446", "pinpad");
        messages.put("31t447", "pinpad");
        messages.put("31t448", "internet");
        messages.put("31t449", "revisory");
        messages.put("31t459", "parsian card");
        messages.put("31t460", "talia");

        messages.put("31t500", "interest");
        messages.put("31t509", "mobile bank transfer");
        messages.put("31t510", "telbank transfer");

        messages.put("31t700", "transfer");
        messages.put("31t701", "power bill");
        messages.put("31t702", "power bill return");
        messages.put("31t703", "telbill");
        messages.put("31t704", "telbill return");
        messages.put("31t705", "water bill");
        messages.put("31t706", "water bill return");
        messages.put("31t707", "gas bill");
        messages.put("31t708", "gas bill return");
        messages.put("31t709", "mobile bill");
        messages.put("31t710", "mobile bill return");


        messages.put("31t711", "bill");
        messages.put("31t712", "bill return");

        messages.put("31t713", "bill");
        messages.put("31t714", "bill return");

        messages.put("31t737", "PAYA transfer - mobile bank");
        messages.put("31t739", "PAYA transfer - telbank");

        messages.put("31t770", "Full-time geographic");
        messages.put("31t800", "bill");
        // Hashtable compares keys case-sensitively, so the upper- and lower-case forms of the same
        // code are stored as two entries with the same text.
        messages.put("31tF38", "fcurency");
        messages.put("31tF39", "fcurency");
        messages.put("31tf38", "fcurency");
        messages.put("31tf39", "fcurency");
        messages.put("31tCHQ", "bounced cheque");
        messages.put("31t942", "kiosk");

        messages.put("31t264", "deposit purchase voucher ");
        messages.put("31t399", "cheque through Chakavak");
        messages.put("31t286", "council fees");
        messages.put("31t283", "head of the supreme court reward");
        messages.put("31t284", "head of the supreme court new-year reward");
        messages.put("31t285", "drug productivity bonus");
        messages.put("31t914", "justice dividend");
        messages.put("31t227", "Al albeit al alamieh society");


        // The doubled backslash in the source yields one backslash in the stored text.
        messages.put("lng.list", "Available Language options: 0 Pinglish \\ 1 English & 2 or 3 Farsi");
        messages.put("acc.codelimiterror", "You can not register any more accounts of this type");

        // Three-digit .title keys form a scheme separate from the six-digit ones above; nothing in
        // this class maps one form to the other.
        messages.put("055.title", "Bank Eqhtesad e Novin");
        messages.put("054.title", "Bank Parsian");
        messages.put("021.title", "Bank Post");
        messages.put("018.title", "Bank Tejarat");
        messages.put("020.title", "Bank Toseh & Saderat");
        messages.put("013.title", "Bank Refah");
        messages.put("056.title", "Bank Saman");
        messages.put("015.title", "Bank Sepah");
        messages.put("019.title", "Bank Saderat Iran");
        messages.put("011.title", "Bank Sanat va Madan");
        messages.put("053.title", "Bank Karafarin");
        messages.put("016.title", "Bank Keshavarzi");
        messages.put("014.title", "Bank Maskan");
        messages.put("012.title", "Bank Melat");
        messages.put("017.title", "Bank Meli Iran");
        messages.put("057.title", "Bank Pasargad");
        messages.put("058.title", "Bank Sarmayeh");
        messages.put("059.title", "Bank Sina");
        messages.put("051.title", "Bank Etebari e Tose");
        messages.put("061.title", "Bank Shahr");
        messages.put("060.title", "Bank Mehr e Iran");
        messages.put("066.title", "Bank Day");
        messages.put("062.title", "Bank Ayandeh");
        messages.put("022.title", "Bank Tose e Tavaon");
        messages.put("063.title", "Bank Ansar");
        messages.put("073.title", "Eteberi e Kosar");
        messages.put("075.title", "Etebari e Askarieh");
        messages.put("069.title", "Bank Iran Zamin");
        messages.put("052.title", "Bank Ghavamin");
        messages.put("064.title", "Bank Gardeshgari");
        messages.put("070.title", "Bank Resalat");
        messages.put("095.title", "Bank Iran Venezuela");
        messages.put("080.title", "Noor Credit Institution");
        messages.put("other", "other");
        messages.put("unknown", "Unknown");
        messages.put("sheba_identity", "Sheba Identity: {0}");
        messages.put("sci0sim.no.info", "There is no last three purchased charge information.");
        messages.put("sci0a", "{0} Charge {1} Rials\nDate : {2}\nTracking No: {3}\nSerial Number: {4}\nPassword: {5}");
        messages.put("scd0a", "{0} Charge, {1} Rials\r\nDate: {2}\r\nTrace Number: {3}\r\nSerial Number: {4}\r\nPin: {5}");
        messages.put("pgs0a", "Bill {0} with amount {1} Rial paid\nAt {2}\nTracking No : {3}\n");
        // Empty value: getMessage("vrs") returns the noservice text and getMessageOrEmpty("vrs")
        // returns "".
        messages.put("vrs", "");
        messages.put("loan.invalid", "Loan is Invalid");
        messages.put("srv1srv.maxamount", "For Register one way services  more than amount the specific amount should be more than {0}");
        messages.put("il20a", "Facility Number :{0}\nAmount : {1} IRRs\nTracking Number : {2}\nHas Been sent successfully\n");
        messages.put("dis", "One Way Service Remove From Account \n{0}\nSuccessfully.\n");
        messages.put("savebefore",
                     "One Way Service{0} For Account\n{1}\nBy Number {2}\nRegister  notSuccessfully.\nIf you've changed your sim card, select transfer service to sim card from one way services menu.");
        messages.put("chd", "Cheque Date Successfully Done");
        messages.put("lon1ft.duplicate", "Information Is Duplicated");
        messages.put("il10a",
                     "Facility Number :\n{0}\nFacility Amount {1}\nFacility Date {2}\nReminding Facility {3}\nCurrent Loan : {4}\n");
        messages.put("gap1gap", "The card number is defined as bank {0}");
        messages.put("tn1ConfirmMsg",
                     "Source account: {0} \n Destination account: {1} \n Destination account owner: {2}\n Amount: {3}");
        messages.put("mobile.invalid", "Invalid Mobile Number");
        messages.put("operator.charge.amount.invalid", "The amount {0} for operator [1] is inactive");
        messages.put("operator.inactive", "This service for operator [0] is inactive");
        messages.put("confirm_charge", "Are you sure to charge mobile no {0} with amount {1} ?");
        messages.put("confirm_charge_with_irancell_fee_changed_warning",
                     "Are you sure to charge mobile no {0} with amount {1} plus 9 percentage fee?");
        // Single-digit keys: an argument "0" to "3" in any [i] slot of format is replaced by the
        // text stored here, even when the caller meant the digit itself.
        messages.put("0", "HamrahAval");
        messages.put("1", "Talia");
        messages.put("2", "Irancell");
        messages.put("3", "Rightel");


        messages.put("des.mobile.not.def", "Destination mobile number has not defined in mobile banking system.");
        messages.put("pgs.a", "List of bills for given dates.");
        messages.put("bill.list.not.def", "No bill payment for given dates.");
        // Java Unicode escapes, resolved when the class is compiled. The {0} and {1} slots are
        // ordinary ASCII, so format fills them like those of any other template.
        messages.put("map.title", "\u0634\u0639\u0628\u0647 \u06cc {0} (\u06a9\u062f \u0634\u0639\u0628\u0647: {1})\n");
        messages.put("map.snippet",
                     "\u0622\u062f\u0631\u0633: {0}\n\u062a\u0644\u0641\u0646: \n{1}\n\u062a\u0639\u062f\u0627\u062f \u062e\u0648\u062f\u067e\u0631\u062f\u0627\u0632: {2}\n\u0645\u0631\u06a9\u0632 24 \u0633\u0627\u0639\u062a\u0647 {3} \n");
        // A bare {0} template: format("show.message", text) returns text unchanged, and with no
        // argument it returns "{0}".
        messages.put("show.message", "{0}");
        messages.put("request.money", "Do you confirm transfer money to \n{0} {1}\nwith amount {2} ?");
        messages.put("request.money.msg", "transfer money to {0} {1} with amount {2}");
        messages.put("select.account.for.confirm.request.money",
                     "If you confirm above information, then select source account.");
        messages.put("select.account.for.confirm.request.money.with.amount",
                     "If you confirm above information, enter the amount and then select source account.");
        messages.put("select.card.for.confirm.request.money",
                     "If you confirm above information, then enter the card number or select it from frequently used numbers.");
        messages.put("select.card.for.confirm.request.money.with.amount",
                     "If you confirm above information, then enter the amount and card number or select it from frequently used numbers.");
        messages.put("to.account.number", "Account NO");
        messages.put("toCardNumber", "Card Number");
        messages.put("toShebaIdentity", "IBAN Identity");
        messages.put("to.account.no", "To Account NO  ******{0}***");
        messages.put("to.card.no", "To Card NO ************{0}");
        messages.put("to.sheba.no", "To IBAN IR********************{0}");
        messages.put("save.frequently.card.title", "Add Card number to frequently used numbers");
        messages.put("save.frequently.card.body", "Would you like to add {0} card number to the frequently");
        messages.put("save.frequently.account.title", "Add account number to frequently used numbers");
        messages.put("save.frequently.account.body", "Would you like to add {0} account number to the frequently");
        messages.put("save.frequently.sheba.title", "Add sheba number to frequently used numbers");
        messages.put("save.frequently.sheba.body", "Would you like to add {0} sheba number to the frequently");
        messages.put("dest_acc_no_bank_error", "Destination account No should belongs to {0}.");
        // Stored under the empty key. getMessage("") never returns it, because an empty id goes to
        // the noservice text, and format does not look up empty arguments. getMessageOrEmpty("")
        // and getBillTypeName("") do return it.
        messages.put("",
                     "If you verify below information and you want to continue to pay, fill below fields then press Continue button.\nAmount: {0}\nFrom Account: {1}\nTo Account: {2}\nBelongs to Mr/Mrs:\n {3}PaymentId: {4}");
        messages.put("wpa.a",
                     "The Withdrawal Permit from ATM has been created with fallowing detail:\nCard No: {0}\nRequested Amount:{1}\nTicket No: {2}\nExpire Date: {3}\nRequest Date: {4}");
        messages.put("wpa.share.msg",
                     "The Withdrawal Permit from ATM has been created with fallowing detail:\nCard No: {0}\nRequested Amount:{1}\nTicket No: {2}\nExpire Date: {3}\nRequest Date: {4}\n{5}");
        messages.put("lon.settlement", "For settlement this loan, please refer to branch.");
        messages.put("ft0.limit.reached",
                     "The maximum transferable amount between own accounts in {0} hours is {1}, so the requested fund transfer can not be accoumplished now");
        messages.put("service.need.update.hamrahBank",
                     "For use this service you should update Hamrah Bank to the last version.");
        messages.put("card.special.payment",
                     "The special payment with the amount of {0} RLS is paid.\r\nDate: {1}\r\nReference no.: {2}\r\nTransaction amount: {3} RLS\r\nDiscount: {4} RLS\r\nPayment ID: {5} \r\nCard No: ************{6}\r\nIssuer Bank: {7}");
        messages.put("special.payment.i",
                     "The special payment of {0}, {1}, \n with amount of {2} RLS. To complete bill payment select the Special Payment option from card services menu");
        messages.put("acc.number.limit", "The number of accounts has been limited to {0}");
        messages.put("wire.trn.amount.daily.limit.reached",
                     "The maximum amount of Withdrawal Permit from Atm Service is {0} Rials.");
        messages.put("wire.trn.count.daily.limit.reached",
                     "You only can use the Withdrawal Permit from Atm Service once in a day.");
        messages.put("insufficient.ticket.amount", "Insufficient amount for generating ticket.");
        messages.put("card.invalid.for.withdrawal", "Withdrawal from this type of card, is impossible.");
        messages.put("loi.gharzolhasane.karmozd",
                     "Your turn has come to pay the loan fee.\nloan commission, Loan ID: {0}\nAmount(loan fee): {1} IRRs\nDestination loan id owner: {2}");
        messages.put("il2.loan.fee",
                     "The Loan Fee of Facility with Number :{0}\nAmount : {1} IRRs\nTracking Number : {2}\nHas Been sent successfully\n");
        messages.put("iban.not.exist", "IBAN not exist.");
        messages.put("mssp.inactive", "Mobile sign service is inactive for this gateway.");
        messages.put("no.mssp", "Mobile sign service is not enable for used SIM card.");
        messages.put("mssp.locked", "Mobile sign service is disabled.");
        messages.put("mssp.activation.failed", "Mobile sign service activation is impossible at this time.");
        messages.put("mssp.already.active", "Mobile sign service is already active for this mobile number.");
        messages.put("static.pass.exist", "User has already a static password.");
        // OTP_ ids map type codes to labels, and OTP_undefined is text a caller can use when the
        // code has no entry; no method here falls back to it.
        messages.put("OTP_01", "VASCO");
        messages.put("OTP_05", "USSD");
        messages.put("OTP_08", "SMS");
        messages.put("OTP_09", "SIGN_VERIFICATION");
        messages.put("OTP_10", "FEITIAN");
        messages.put("OTP_undefined", "Undefined OTP type");
        messages.put("ipo.a",
                     "{0} insurance payment for insurance ID {1} from account no. {2} done successfully.\nDate: {3}\nAmount: {4}\nTrace No: {5}");
        messages.put("gil.a", "Insurance list received successfully.");
        messages.put("invalid.insurance", "This insurance type is not defined in this system.");
        messages.put("invalid.insurance.id", "Insurance id is not valid.");
        // Last entry written; ids are independent, so where a new put goes only matters if it
        // reuses an existing key, in which case the later put wins.
        messages.put("profile.disabled", "Your account is deactivated.");
    }


    /**
     * Returns the subunit name for a two-character code, or null when the code is absent.
     * Hashtable throws NullPointerException for a null code, and the call also throws if made
     * before initialize.
     */
    public static String getCurrencySubunit(String code) {
        return currencySubunits.get(code);
    }

    /**
     * Creates currencyDecimals and fills it. It is called only from initialize, which is what
     * keeps the table non-null for getCurrencyDecimals. The values are digit counts as text: 2 for
     * most codes, 3 for a few, with the value for the rouble code "39" decided by AppConfig.
     */
    private static void initCurrencyDecimals() {
        currencyDecimals = new Hashtable<String, String>();
        //--------  Dollar:
        currencyDecimals.put("01", "2");
        //--------  Euro:
        currencyDecimals.put("94", "2");
        //-------Pound:
        currencyDecimals.put("02", "2");
        //-------Yen:
        currencyDecimals.put("23", "2");
        //-------Franc:
        currencyDecimals.put("04", "2");
        //-------LDollar:
        currencyDecimals.put("56", "2");
        //-------CDollar:
        currencyDecimals.put("31", "2");
        //-------Krone:
        currencyDecimals.put("10", "2");
        //-------Krone:
        currencyDecimals.put("11", "2");
        //-------Krona:
        currencyDecimals.put("09", "2");
        //-------Dirham:
        currencyDecimals.put("14", "2");
        //-------Dinar:
        currencyDecimals.put("17", "3");
        //-------Dinar:
        currencyDecimals.put("62", "3");
        //-------Rial:
        currencyDecimals.put("41", "2");
        //-------Rial:
        currencyDecimals.put("26", "3");
        //-------Riyal:
        currencyDecimals.put("59", "2");
        //-------Lira:
        currencyDecimals.put("72", "2");
        //-------Lira:
        currencyDecimals.put("38", "2");
        //-------Rupee:
        currencyDecimals.put("13", "2");
        //-------Pound:
        currencyDecimals.put("45", "2");
        //-------Tenge:
        currencyDecimals.put("98", "2");
        //-------Yuan:
        currencyDecimals.put("85", "2");
        //-------Dinar:
        currencyDecimals.put("84", "3");
        //-------dram:
        currencyDecimals.put("95", "2");
        //-------dinar:
        currencyDecimals.put("70", "2");
        //-------Bolivar:
        currencyDecimals.put("93", "2");
        //------ Rouble:
        if (AppConfig.usesThreeDigitRoubleDecimals()) {
            // When AppConfig.usesThreeDigitRoubleDecimals() returns true, code "39" gets "3"
            // instead of "2"; the choice holds until initialize runs again.
            currencyDecimals.put("39", "3");
        } else {
            currencyDecimals.put("39", "2");
        }
        //------ Singa:
        currencyDecimals.put("63", "2");
    }

    /**
     * Returns the count as text, or null for an unknown code. Integer.parseInt on the result gives
     * 2 or 3 for the codes stored here, but on null it throws NumberFormatException, so callers
     * should check for null first.
     */
    public static String getCurrencyDecimals(String code) {
        return currencyDecimals.get(code);
    }


    /**
     * Looks the id up in messages. A null id throws NullPointerException from Hashtable before the
     * empty-id test is reached. Once initialize has run, the result is never null, because
     * noservice holds non-empty text.
     */
    public static String getMessage(String id) {
        String msg = messages.get(id);
        // Only an empty id, a missing entry or one stored as exactly empty text falls back to "noservice"; text
        // made only of spaces is returned as stored. The fallback key is built with new String,
        // but Hashtable matches keys by equals and hashCode, so it finds the same entry the
        // literal would.
        if (msg == null || msg.equals("") || id.equals("")) {
            // fall back to the generic "service not available" message
            msg = messages.get(new String("noservice"));
        }
        return msg;
    }


    /**
     * Looks the template up as getMessage does (with its "noservice" fallback) and replaces each
     * {i} with args[i] as plain text; a null argument becomes empty text. A square-bracket slot
     * [i] takes the text that args[i] names in this catalog (such as "st.0", an operator), or
     * args[i] itself when it names none. MessageFormat is not used because it would drop the
     * apostrophes some templates contain.
     */
    public static String format(String id, String... args) {
        // Goes through getMessage, so an unknown id produces the noservice text, which has no
        // slots and comes back unchanged.
        String msg = getMessage(id);
        // A call with no varargs passes an empty array, not null, so the loop does not run and the
        // template keeps its slots. Only an explicit null array, or a missing noservice entry,
        // returns early here.
        if (msg == null || args == null) {
            return msg;
        }
        for (int i = 0; i < args.length; i++) {
            // A null argument becomes "", so both {i} and [i] are emptied rather than showing the
            // word null.
            String arg = args[i] == null ? "" : args[i];
            // An empty argument is not looked up, so it never pulls in the entry stored under the
            // empty key. Every other argument is tried as a key, but only for the [i] form.
            String named = arg.equals("") ? null : messages.get(arg);
            // Each pass replaces every occurrence of both slot forms in the text left by earlier
            // passes. An argument inserted at {0} that itself contains "{1}" is therefore filled
            // on the next pass.
            msg = msg.replace("{" + i + "}", arg).replace("[" + i + "]", named == null ? arg : named);
        }
        return msg;
    }

    /**
     * Returns the currency name for a two-digit code, or null for a code not in the table.
     */
    public static String getUnitName(String code) {
        // The two codes that share a name return equal strings, so a caller cannot tell them apart
        // by the result.
        return currencyNames.get(code);
    }

    /**
     * Unlike getMessage, returns "" instead of the noservice text when the entry is missing or
     * blank, and returns non-blank text untrimmed. A null id throws NullPointerException from
     * Hashtable.
     */
    public static String getMessageOrEmpty(String id) {
        String msg = messages.get(id);
        // trim removes characters up to and including the space, among them \r and \n, so text
        // made only of those counts as blank. " and " is not blank, and is returned with its
        // spaces.
        if ((msg == null || msg.trim().equals("")) && (msg == null || msg.trim().equals(""))) {
            msg = "";
        }
        return msg;
    }

    /**
     * Accepts any message id, not only bill keys. A missing id gives the undefined_bill text, so
     * getBillTypeName("bill9") returns "Undefined" and getBillTypeName("bill1") returns "Water".
     */
    public static String getBillTypeName(String id) {
        String msg = messages.get(id);
        // Only null triggers the fallback: an id stored as empty text, such as c.603, returns ""
        // rather than "Undefined".
        if (msg == null) {
            return messages.get("undefined_bill");
        }
        return msg;
    }


}
