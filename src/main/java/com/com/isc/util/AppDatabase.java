/*
 * Keeps the app's local SQLite store in a database file named "kdm". It creates the schema,
 * migrates it from older versions, and gives one save, get, has and delete method per table for
 * bank accounts, payees, settings, inbox entries, pending transfers, bills, SMS parts and keys.
 * Callers reach it through getInstance, which hands back one shared helper. Most public methods
 * open the database themselves, run one statement and close it again, so calls do not share an
 * open handle. Several save methods empty their table before inserting, so those tables hold a
 * single row for the matching get method to read back. Account and payee numbers go through
 * Codec.encode before they are stored and through Codec.decode when read, and many methods
 * synchronize on the same interned string literal, so they share one monitor.
 */
package com.com.isc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crypto.Codec;
import com.com.isc.entity.Account;
import com.com.isc.entity.Account2;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.AccBill;
import com.com.isc.model.BillSender;
import com.com.isc.model.Branch;
import com.com.isc.model.Branch2;
import com.com.isc.model.CardBill;
import com.com.isc.model.CardSpecialPayment;
import com.com.isc.model.CardTransferInfo;
import com.com.isc.model.FacilityInstallment;
import com.com.isc.model.Insurance;
import com.com.isc.model.OthersTransferInfo;
import com.com.isc.model.PayaInfo;
import com.com.isc.model.Payee;
import com.com.isc.model.Payee.PayeeType;
import com.com.isc.model.Setting;
import com.com.isc.model.SmsMessage2;
import com.com.isc.model.TransactionDetails;
import com.com.isc.model.TransferCardCard;
import com.com.isc.model.TransferMobile;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper implements BranchRepository {
    /**
     * Passed to SQLiteOpenHelper as the schema version. A fresh install runs onCreate, and a
     * stored database with a lower version runs onUpgrade with its old number, so raising this
     * value means adding a branch to onUpgrade.
     */
    public static final Integer DB_VERSION = Integer.valueOf(17);
    /**
     * The shared helper, created lazily by getInstance and returned on every later call.
     */
    private static AppDatabase instance;
    /**
     * These six fields hold ALTER TABLE statements, filled in by the constructor and run by
     * onUpgrade. Each one adds a last_date or token_list TEXT column with default '' to a table
     * created by an older version, so existing rows read back as an empty string instead of null.
     */
    private final String alterFacilityInstallmentTokenListSql;
    private final String alterInterLoanLastDateSql;
    private final String alterPayaTransferTokenListSql;
    private final String alterTransferCardTokenListSql;
    private final String alterTransferMobileTokenListSql;
    private final String alterTransferOtherTokenListSql;
    /**
     * Same table text that onCreate and onUpgrade write inline. Because _id is UNIQUE with REPLACE
     * on conflict, a second row with the same _id replaces the first rather than failing.
     */
    private final String createCardSpecialPaymentSql = "CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)";

    /**
     * Opens nothing yet. The file name "kdm" and DB_VERSION go to the superclass, and the file is
     * opened, created or upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public AppDatabase(Context context) {
        super(context, "kdm", null, DB_VERSION.intValue());
        this.alterInterLoanLastDateSql = "ALTER TABLE inter_loan ADD COLUMN last_date TEXT DEFAULT ''";
        this.alterTransferOtherTokenListSql = "ALTER TABLE transfer_other ADD COLUMN token_list TEXT DEFAULT ''";
        this.alterTransferCardTokenListSql = "ALTER TABLE transfer_card ADD COLUMN token_list TEXT DEFAULT ''";
        this.alterPayaTransferTokenListSql = "ALTER TABLE paya_transfer ADD COLUMN token_list TEXT DEFAULT ''";
        this.alterFacilityInstallmentTokenListSql = "ALTER TABLE facility_installment ADD COLUMN token_list TEXT DEFAULT ''";
        this.alterTransferMobileTokenListSql = "ALTER TABLE transfer_mobile ADD COLUMN token_list TEXT DEFAULT ''";
    }

    /**
     * The first call builds the helper from the given context. Later calls return that same object
     * and ignore their context argument.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
            return instance;
        }
        return instance;
    }

    /**
     * Joins the set flags with commas in the fixed order trn, spl, max, then drops the trailing
     * comma. Example: trn and max set gives "trn,max," and then "trn,max". No flags gives "".
     * stringToFlags turns the text back into flags.
     */
    private String flagsToString(Account2 acc) {
        StringBuffer strbuf = new StringBuffer();
        if (acc.isTrn()) {
            strbuf.append("trn,");
        }
        if (acc.isSpl()) {
            strbuf.append("spl,");
        }
        if (acc.isMax()) {
            strbuf.append("max,");
        }
        return strbuf.length() == 0 ? "" : strbuf.toString().substring(0, strbuf.length() - 1);
    }

    /**
     * Writes the fixed default sender row. onCreate and clearAllTables both call it right after
     * the bill_sender_number table is created or emptied, so that table holds this row afterwards.
     * insertOrThrow raises an exception instead of returning -1 when the insert fails.
     */
    private void insertDefaultBillSender(SQLiteDatabase db) {
        ContentValues billSender = new ContentValues();
        billSender.put("bill_sender_name", "همراه اول");
        billSender.put("bill_sender_number", "990009");
        db.insertOrThrow("bill_sender_number", null, billSender);
    }

    /**
     * Keeps a single invalid_login row. Any existing rows are removed first, then one row with
     * count = data[0] is inserted, so getInvalidLoginCount reads only the newest value.
     */
    private void insertInvalidLogin(String[] data) {
        if (hasInvalidLogin()) {
            deleteInvalidLogin();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("count", data[0]);
        db.insert("invalid_login", null, values);
        db.close();
    }

    /**
     * Reverses flagsToString by substring search, so the order of the words does not matter.
     * Example: "max,trn" sets trn and max and leaves spl false. The text must not be null.
     */
    private Account2 stringToFlags(String text) {
        Account2 acc = new Account2();
        if (text.contains("trn")) {
            acc.setTrn(true);
        }
        if (text.contains("spl")) {
            acc.setSpl(true);
        }
        if (text.contains("max")) {
            acc.setMax(true);
        }
        return acc;
    }

    /**
     * Reads only the first row and returns null when the table is empty. The bill_id column is
     * neither selected here nor written by saveCardSpecialPayment.
     */
    public CardSpecialPayment getCardSpecialPayment() {
        CardSpecialPayment cardSpecialPayment = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT card_no,amount,serviceId,payment_id,organizationName,serviceName,description FROM card_special_payment", null);
        // moveToFirst is false on an empty cursor, so the object is built only when a row exists.
        if (cursor.moveToFirst()) {
            cardSpecialPayment = new CardSpecialPayment();
            cardSpecialPayment.setCardNo(cursor.getString(0));
            cardSpecialPayment.setAmount(cursor.getString(1));
            cardSpecialPayment.setServiceId(cursor.getString(2));
            cardSpecialPayment.setPaymentId(cursor.getString(3));
            cardSpecialPayment.setOrganizationName(cursor.getString(4));
            cardSpecialPayment.setServiceName(cursor.getString(5));
            cardSpecialPayment.setDescription(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return cardSpecialPayment;
    }

    /**
     * Removes every row. saveCardBill calls this before inserting, which keeps the table at one
     * row.
     */
    public void deleteCardBill() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("card_bill", null, null);
        db.close();
    }

    public void deleteCardSpecialPayment() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("card_special_payment", null, null);
        db.close();
    }

    /**
     * Loads every row just to count it. Returns true for one or more rows and false for none. The
     * has methods below for other tables follow the same pattern.
     */
    public Boolean hasCardBill() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM card_bill", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    public Boolean hasCardSpecialPayment() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM card_special_payment", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Returns the single stored account bill, or null when acc_bill is empty. The columns are
     * mapped by position in the SELECT list.
     */
    public AccBill getAccBill() {
        AccBill accBill = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT amount,bill_type,bill_id,payment_id,acc_no FROM acc_bill", null);
        if (cursor.moveToFirst()) {
            accBill = new AccBill();
            accBill.setAmount(cursor.getString(0));
            accBill.setBillType(cursor.getString(1));
            accBill.setBillId(cursor.getString(2));
            accBill.setPaymentId(cursor.getString(3));
            accBill.setAccNo(cursor.getString(4));
        }
        cursor.close();
        db.close();
        return accBill;
    }

    public void deleteAccBill() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("acc_bill", null, null);
        db.close();
    }

    public Boolean hasAccBill() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM acc_bill", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Returns the pending card transfer, or null when transfer_card is empty. Column indexes
     * follow the SELECT list, not the table layout.
     */
    public CardTransferInfo getTransferCard() {
        CardTransferInfo cardCard = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT src_acc_no, src_acc_key , des_card_no ,  des_acc_no ,  des_acc_owner ,  amount ,  token_show ,  token_list FROM transfer_card", null);
        if (cursor.moveToFirst()) {
            cardCard = new CardTransferInfo();
            cardCard.setSrcAccNo(cursor.getString(0));
            cardCard.setSrcAccKey(cursor.getString(1));
            cardCard.setDesCardNo(cursor.getString(2));
            cardCard.setDesAccNo(cursor.getString(3));
            cardCard.setDesAccOwner(cursor.getString(4));
            cardCard.setAmount(cursor.getString(5));
            cardCard.setTokenShow(cursor.getString(6));
            // token_list is split on commas into a mutable list. Example: "a,b" gives [a, b]. A
            // row saved without a token list has the column default '', and splitting that gives a
            // one-element list holding "".
            cardCard.setTokenList(new ArrayList(Arrays.asList(cursor.getString(7).split(","))));
        }
        cursor.close();
        db.close();
        return cardCard;
    }

    /**
     * Empties the pending card-transfer table. saveTransferCard calls it before writing the new
     * row.
     */
    public void deleteTransferCard() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("transfer_card", null, null);
        db.close();
    }

    public void deletePayaTransfer() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("paya_transfer", null, null);
        db.close();
    }

    public void deleteFacilityInstallment() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("facility_installment", null, null);
        db.close();
    }

    /**
     * Tells saveTransferCard whether the old row must be deleted before the new one is inserted.
     */
    public Boolean hasTransferCard() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM transfer_card", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Maps columns to TransactionDetails by position, not by meaning. src_acc_no goes to BankName,
     * src_acc_key to AccountNumber, loan_no to Phone, cur_amount to CardNumber, cur_due_date to
     * Amount, delayed_no to Date, total_debt to Time, customer_name to TrackingCode and last_date
     * to ReferenceCode. Callers must read the fields with this mapping.
     */
    public TransactionDetails getInterLoan() {
        TransactionDetails report = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT src_acc_no,src_acc_key,loan_no,cur_amount,cur_due_date,delayed_no,total_debt,customer_name, last_date FROM inter_loan", null);
        if (cursor.moveToFirst()) {
            report = new TransactionDetails();
            report.setBankName(cursor.getString(0));
            report.setAccountNumber(cursor.getString(1));
            report.setPhone(cursor.getString(2));
            report.setCardNumber(cursor.getString(3));
            report.setAmount(cursor.getString(4));
            report.setDate(cursor.getString(5));
            report.setTime(cursor.getString(6));
            report.setTrackingCode(cursor.getString(7));
            report.setReferenceCode(cursor.getString(8));
        }
        cursor.close();
        db.close();
        return report;
    }

    public void deleteInterLoan() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("inter_loan", null, null);
        db.close();
    }

    /**
     * Lets saveInterLoan decide whether the previous loan row has to be cleared first.
     */
    public Boolean hasInterLoan() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM inter_loan", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Requires at least one lca row, so check hasLca first. The do/while reads the current row
     * before any move has been checked.
     */
    public ArrayList<String> getLcaCardNumbers() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> cards = new ArrayList();
        Cursor cur = db.rawQuery("SELECT card_no FROM lca", null);
        cur.moveToFirst();
        do {
            cards.add(cur.getString(0));
        } while (cur.moveToNext());
        cur.close();
        db.close();
        return cards;
    }

    public void deleteLca() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("lca", null, null);
        db.close();
    }

    /**
     * Returns true when any lca card row is stored. getLcaCardNumbers needs this to be true before
     * it is called.
     */
    public Boolean hasLca() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM lca", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Gives callers the helper's writable database directly. The same helper instance is used for
     * every caller, so a close made here affects the other methods too.
     */
    public SQLiteDatabase openWritableDatabase() {
        return getWritableDatabase();
    }

    /**
     * Returns every branch, with column indexes 0 to 14 matching the SELECT list. Like
     * getLcaCardNumbers, it needs the table to be non-empty (hasBranches) because the do/while
     * reads the first row unconditionally.
     */
    public ArrayList<Branch> getBranches() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Branch> branches = new ArrayList();
        String query = "SELECT branch_code,branch_name,branch_deg,branch_lc,branch_addr,branch_fax,branch_lat,branch_long,branch_tel,branch_prov,branch_city,branch_pcode,branch_auto_center,branch_atm_count,branch_extra FROM branches";
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        do {
            Branch branch = new Branch();
            branch.setCode(cur.getString(0));
            branch.setName(cur.getString(1));
            branch.setDeg(cur.getString(2));
            branch.setLc(cur.getString(3));
            branch.setAddr(cur.getString(4));
            branch.setFax(cur.getString(5));
            branch.setLat(cur.getString(6));
            branch.setLong(cur.getString(7));
            branch.setTel(cur.getString(8));
            branch.setProv(cur.getString(9));
            branch.setCity(cur.getString(10));
            branch.setPcode(cur.getString(11));
            branch.setAutoCenter(cur.getString(12));
            branch.setAtmCount(cur.getString(13));
            branch.setExtra(cur.getString(14));
            branches.add(branch);
        } while (cur.moveToNext());
        cur.close();
        db.close();
        return branches;
    }

    public Boolean hasBranches() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM branches", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Sets the stored branch-info version back to "1" as the only row in branches_vrs. The if
     * statement unboxes the Boolean from hasBranchesVrs.
     */
    public void resetBranchInfoVrs() {
        if (hasBranchesVrs()) {
            deleteBranchesVrs();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("branch_info_vrs", "1");
        db.insert("branches_vrs", null, values);
        db.close();
    }

    /**
     * Returns the stored version, or "1" when no row exists, so an empty table reads the same as a
     * reset one.
     */
    public String getBranchInfoVrs() {
        SQLiteDatabase db = getReadableDatabase();
        String branchInfoVrs = "1";
        Cursor cursor = db.rawQuery("SELECT branch_info_vrs FROM branches_vrs", null);
        if (cursor.moveToFirst()) {
            branchInfoVrs = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return branchInfoVrs;
    }

    public void deleteBranchesVrs() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("branches_vrs", null, null);
        db.close();
    }

    /**
     * Shared by resetBranchInfoVrs and saveBranchInfoVrs to decide whether the old version row
     * must be removed.
     */
    public Boolean hasBranchesVrs() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM branches_vrs", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Looks for one SMS part by message id and part number, both passed as bound arguments.
     * saveMultipartSms uses it to skip parts it already has.
     */
    public Boolean hasMultipartSms(String id, String index) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM multipart_sms WHERE msg_id=? and " + "number" + "=?", new String[]{String.valueOf(id), String.valueOf(index)});
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * Reads every key row and keeps the last one, or null when encryption_key is empty.
     * saveEncryptionKey always replaces the table, so normally there is one row. The database is
     * left open here.
     */
    public String getEncryptionKey() {
        String key = null;
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cur = db.rawQuery("SELECT key FROM encryption_key", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                key = cur.getString(0);
                cur.moveToNext();
            }
            cur.close();
        }
        return key;
    }

    /**
     * Filters payees by type.name() and, when isMine is 1, also by isMine = 1. msgtopic is placed
     * as the ORDER BY text, so it must be a column expression such as payeeName. Each stored
     * number is decoded before the Payee is built.
     */
    public ArrayList<Payee> getPayeesByType(Enum type, String msgtopic, int isMine) {
        String number = null;
        ArrayList<Payee> payees;
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            payees = new ArrayList();
            Cursor cur = isMine == 1 ? db.rawQuery("SELECT payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee where payeeNumberType = '" + type.name() + "' and  isMine = 1 order by " + msgtopic, null) : db.rawQuery("SELECT payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee where payeeNumberType = '" + type.name() + "' order by " + msgtopic, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                try {
                    number = Codec.decode(cur.getString(0));
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                // The Payee constructor takes number, type, name, payment count and isMine, in the
                // column order of the SELECT list.
                payees.add(new Payee(number, cur.getString(1), cur.getString(2), cur.getInt(3), cur.getInt(4)));
                cur.moveToNext();
            }
            cur.close();
        }
        return payees;
    }

    /**
     * Same query as getPayeesByType with type fixed to CARD, but a payee is kept only when the
     * first six characters of its decoded number pass AppConfig.matchesCardPrefix. Example:
     * "1234567890123456" is checked as "123456". Decoded numbers must be at least six characters
     * long.
     */
    public ArrayList<Payee> getCardPayees(String msgtopic, int isMine) {
        String number = null;
        ArrayList<Payee> payees;
        synchronized ("lock") {
            PayeeType type = PayeeType.CARD;
            SQLiteDatabase db = getReadableDatabase();
            payees = new ArrayList();
            Cursor cur = isMine == 1 ? db.rawQuery("SELECT payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee where payeeNumberType = '" + type.name() + "' and  isMine = 1 order by " + msgtopic, null) : db.rawQuery("SELECT payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee where payeeNumberType = '" + type.name() + "' order by " + msgtopic, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                try {
                    number = Codec.decode(cur.getString(0));
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                if (AppConfig.matchesCardPrefix(number.substring(0, 6))) {
                    payees.add(new Payee(number, cur.getString(1), cur.getString(2), cur.getInt(3), cur.getInt(4)));
                }
                cur.moveToNext();
            }
            cur.close();
        }
        return payees;
    }

    /**
     * Deletes one inbox entry by _id. The id is formatted as a quoted literal, but the INTEGER
     * column affinity converts '42' to 42, so it still matches row 42.
     */
    public void deleteInboxMessage(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("inbox", String.format("%s = '%s'", new Object[]{"_id", Integer.valueOf(id)}), null);
        db.close();
    }

    /**
     * Appends a timeout row, such as a Unix time. getTimeout returns the last row it reads,
     * hasTimeout checks for any row, and clearTimeouts empties the table.
     */
    public void saveTimeout(long unixTime) {
        synchronized ("lock") {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("timeout", Long.valueOf(unixTime));
            database.insert("timeouttable", null, values);
            database.close();
        }
    }

    /**
     * Used only inside onUpgrade with the database being upgraded, so it works on the db argument
     * and never closes it. Errors while reading logins are swallowed, which leaves userPass null
     * and skips the rewrite.
     */
    public void updateLoginPassword(SQLiteDatabase db) {
        String userPass = null;
        Cursor cursor = null;
        try {
            // String.format with no arguments returns the query text unchanged.
            cursor = db.rawQuery(String.format("select user_pass FROM logins", (Object[]) null), null);
            if (cursor.moveToFirst()) {
                userPass = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // A short stored value is replaced by its SHA-512 hash and the stored key is encoded again
        if (userPass != null && userPass.length() <= 8) {
            try {
                // SHA-512 of the stored value's bytes in the platform default charset.
                // PersianText.decodeBytes turns the digest into the text that replaces the single
                // logins row.
                MessageDigest digest2 = MessageDigest.getInstance("SHA-512");
                digest2.update(userPass.getBytes());
                String password = PersianText.decodeBytes(digest2.digest());
                ContentValues values = new ContentValues();
                values.put("user_pass", password);
                db.delete("logins", null, null);
                db.insert("logins", null, values);
                // Reads the last encryption_key row with the same loop as getEncryptionKey. In the
                // version 5 and 6 upgrade paths the table is emptied before this method runs, so
                // key is null there and only logins changes.
                Cursor curKey = db.rawQuery("SELECT key FROM encryption_key", null);
                curKey.moveToFirst();
                String key = null;
                while (!curKey.isAfterLast()) {
                    key = curKey.getString(0);
                    curKey.moveToNext();
                }
                // The stored key is decoded with Codec's current key first. Codec is then keyed
                // with SHA-256 of the old login value, and the key is encoded again, so later
                // reads need that new Codec key.
                if (key != null) {
                    key = Codec.decode(key);
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(userPass.getBytes());
                    Codec.setKey(digest.digest());
                    String strKey = Codec.encode(key);
                    ContentValues skey = new ContentValues();
                    skey.put("key", String.valueOf(strKey));
                    db.delete("encryption_key", null, null);
                    db.insert("encryption_key", null, skey);
                }
            } catch (Exception e2) {
                // If anything in the hashing or re-keying fails, the logins table is emptied, so
                // hasLogins then reports no login.
                db.delete("logins", null, null);
                e2.printStackTrace();
            }
        }
    }

    /**
     * Appends one Bank_Account row. A null default becomes "0". getBankAccounts sorts def as an
     * integer in descending order, so a row marked "1" comes first. The number is stored only in
     * encoded form.
     */
    public void saveBankAccount(Account account) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            String def = account.getDefault() == null ? "0" : account.getDefault();
            values.put("indexs", Integer.valueOf(account.getIndex()));
            values.put("def", def);
            try {
                values.put("number", Codec.encode(account.getAccountNumber()));
            } catch (org.b.a.e e) {
                e.printStackTrace();
            }
            db.insert("Bank_Account", null, values);
            db.close();
        }
    }

    /**
     * bill_sender_number is UNIQUE with REPLACE on conflict, so saving a number that already
     * exists replaces that row's name instead of adding a duplicate.
     */
    public void saveBillSender(BillSender billSender) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bill_sender_name", billSender.getName());
        values.put("bill_sender_number", billSender.getNumber());
        db.insert("bill_sender_number", null, values);
        db.close();
    }

    /**
     * Appends a payee with its number encoded. The lookups, updates and deletes below find this
     * row by encoding the number again and comparing the text.
     */
    public void savePayee(Payee payee) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("payeeNumber", Codec.encode(payee.getNumber()));
        } catch (org.b.a.e e) {
            e.printStackTrace();
        }
        values.put("payeeNumberType", payee.getType());
        values.put("payeeName", payee.getName());
        values.put("payeePaymentCount", Integer.valueOf(payee.getPaymentCount()));
        values.put("isMine", Integer.valueOf(payee.getIsMine()));
        db.insert("payee", null, values);
        db.close();
    }

    /**
     * Always appends, so a key can appear more than once. Callers that need one value per key
     * delete it first, as saveSmsCenter does.
     */
    public void saveSetting(Setting setting) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("key", Integer.valueOf(setting.getKey()));
            values.put("value", setting.getValue());
            values.put("cache", setting.getCache());
            db.insert("setting", null, values);
            db.close();
        }
    }

    /**
     * unpaid_bill has payment_id UNIQUE with REPLACE on conflict, so saving a bill with a known
     * payment id overwrites the earlier one.
     */
    public void saveUnpaidBill(SmsMessage2 smsMessage2) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bill_id", smsMessage2.getBillId());
        values.put("payment_id", smsMessage2.getPaymentId());
        values.put("bill_type", smsMessage2.getBillType());
        values.put("amount", smsMessage2.getAmount());
        db.insert("unpaid_bill", null, values);
        db.close();
    }

    /**
     * Replaces the whole table, leaving one key row. The string is stored as given, with no
     * encoding here.
     */
    public void saveEncryptionKey(String key) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", String.valueOf(key));
        db.delete("encryption_key", null, null);
        db.insert("encryption_key", null, values);
        db.close();
    }

    /**
     * Inserts a new row for an unseen number. For a known number it appends type to the comma list
     * unless it is already there. Example: stored "trn" plus "max" gives "trn,max", while adding
     * "trn" again changes nothing. The check is a substring test, and date and amount are written
     * only on insert.
     */
    public void saveOneWayService(String number, String type, String date, String amount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        synchronized ("lock") {
            if (!hasOneWayService(number).booleanValue()) {
                values.put("number", number);
                values.put("service", type);
                values.put("date", date);
                values.put("amount", amount);
                db.insert("one_way_services", null, values);
            } else {
                // Reads the existing service list of the known number through the same helper. The
                // second column of this SELECT is the service.
                Cursor cur = getReadableDatabase().rawQuery(String.format("SELECT %s,%s FROM %s WHERE %s=?", new Object[]{"number", "service", "one_way_services", "number"}), new String[]{String.valueOf(number)});
                cur.moveToFirst();
                String db_type = cur.getString(1);
                if (!db_type.contains(type)) {
                    values.put("service", db_type + "," + type);
                    db.update("one_way_services", values, "number=?", new String[]{String.valueOf(number)});
                }
            }
        }
    }

    /**
     * Finds the row by the encoded old number and writes the encoded new number, type, name and
     * isMine. This only matches if Codec.encode gives the same text it produced when the payee was
     * saved. The payment count is left as it was.
     */
    public void updatePayeeDetails(String oldnumber, String name, String newnumber, String type, int isMine) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            try {
                values.put("payeeNumber", Codec.encode(newnumber));
            } catch (org.b.a.e e) {
                e.printStackTrace();
            }
            values.put("payeeNumberType", type);
            values.put("payeeName", name);
            values.put("isMine", Integer.valueOf(isMine));
            try {
                db.update("payee", values, "payeeNumber='" + Codec.encode(oldnumber) + "'", null);
            } catch (org.b.a.e e2) {
                e2.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Empties one_way_services first, so hasOneWayService is false for the first appearance of
     * each account number, and saveOneWayService inserts it. The update branch runs only when a
     * number appears again later in the list, and then the later account's flags replace the
     * earlier ones.
     */
    public void saveOneWayServices(ArrayList<Account2> accounts) {
        Account2 acc;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        synchronized ("lock") {
            db.delete("one_way_services", null, null);
            for (int i = 0; i < accounts.size(); i++) {
                acc = (Account2) accounts.get(i);
                if (!hasOneWayService(acc.getAccountNumber()).booleanValue()) {
                    saveOneWayService(acc.getAccountNumber(), flagsToString(acc), null, null);
                } else {
                    values.put("service", flagsToString(acc));
                    db.update("one_way_services", values, "number=?", new String[]{String.valueOf(acc.getAccountNumber())});
                }
            }
            db.close();
        }
    }

    /**
     * Replaces the insurance table with the given list. The ContentValues object is reused, and
     * both keys are overwritten on each pass, so every row gets that item's own code and name. An
     * empty list leaves the table empty.
     */
    public void saveInsurances(List<Insurance> insurances) {
        deleteInsurances();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        for (Insurance insurance : insurances) {
            values.put("insuranceCode", insurance.getInsuranceCode());
            values.put("insuranceName", insurance.getInsuranceName());
            db.insert("insurance", null, values);
        }
        db.close();
    }

    /**
     * Empties the user data tables in one call. setting, branches, branches_vrs, gprs_key,
     * requests and accepted are kept. logins and timeouttable are cleared only when
     * clearUserCredentials is true.
     */
    public void clearAllTables(boolean clearUserCredentials) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("encryption_key", null, null);
        db.delete("inbox", null, null);
        db.delete("Bank_Account", null, null);
        db.delete("one_way_services", null, null);
        db.delete("transfer_other", null, null);
        db.delete("transfer_mobile", null, null);
        db.delete("multipart_sms", null, null);
        db.delete("transfer_card", null, null);
        db.delete("inter_loan", null, null);
        db.delete("lca", null, null);
        db.delete("payee", null, null);
        db.delete("mobile_owner", null, null);
        db.delete("card_bill", null, null);
        db.delete("acc_bill", null, null);
        db.delete("card_special_payment", null, null);
        db.delete("bill_sender_number", null, null);
        // Puts the default bill sender back right after the senders are cleared, so getBillSenders
        // still returns it.
        insertDefaultBillSender(db);
        db.delete("unpaid_bill", null, null);
        db.delete("insurance", null, null);
        db.delete("transfer_card_card", null, null);
        db.delete("paya_transfer", null, null);
        db.delete("facility_installment", null, null);
        db.delete("invalid_login", null, null);
        if (clearUserCredentials) {
            db.delete("logins", null, null);
            db.delete("timeouttable", null, null);
        }
        db.close();
    }

    /**
     * data holds src_acc_no, src_acc_key, des_acc_no, des_acc_owner, amount, amount_cur,
     * token_show and, optionally, token_list in positions 0 to 7. data[7] is read only when
     * token_show equals "1" ignoring case, so a seven-entry array works otherwise and the column
     * falls back to ''.
     */
    public void saveTransferOther(String[] data) {
        if (hasTransferOther().booleanValue()) {
            deleteTransferOther();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("src_acc_no", data[0]);
        values.put("src_acc_key", data[1]);
        values.put("des_acc_no", data[2]);
        values.put("des_acc_owner", data[3]);
        values.put("amount", data[4]);
        values.put("amount_cur", data[5]);
        values.put("token_show", data[6]);
        if (data[6].equalsIgnoreCase("1")) {
            values.put("token_list", data[7]);
        }
        db.insert("transfer_other", null, values);
        db.close();
    }

    public void deleteInbox() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("inbox", null, null);
        db.close();
    }

    /**
     * Returns inbox entries whose time is not empty, newest first by the time text. The TEXT
     * column is compared as strings. Each row becomes a Branch2 with time, code, response and id.
     */
    @Override
    public List<Branch2> getAll() {
        List<Branch2> inboxItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT time,code,response,_id FROM inbox where time <>? order by time DESC", new String[]{""});
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                Branch2 item = new Branch2();
                String time = cur.getString(0);
                String code = cur.getString(1);
                String res = cur.getString(2);
                int id = cur.getInt(3);
                item.setTime(time);
                item.setCode(code);
                item.setResponse(res);
                item.setId(id);
                inboxItems.add(item);
                cur.moveToNext();
            }
        }
        cur.close();
        db.close();
        return inboxItems;
    }

    /**
     * Columns are read by position in Bank_Account: id (0), indexs (1), def (2), number (3).
     * Autoincrement ids start at 1, so id>0 keeps every row, and the default account comes first.
     * Stored numbers are decoded.
     */
    public ArrayList<Account> getBankAccounts() {
        String number;
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Account> accounts;
        synchronized ("lock") {
            accounts = new ArrayList();
            Cursor cur = db.rawQuery("select * from Bank_Account where id>0 order by CAST( def AS INTEGER) DESC", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                number = null;
                Account account = new Account();
                account.setIndex(cur.getInt(1));
                account.setDefault(cur.getString(2));
                try {
                    number = Codec.decode(cur.getString(3));
                    account.setAccountNumber(number);
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                accounts.add(account);
                cur.moveToNext();
            }
            db.close();
            cur.close();
        }
        return accounts;
    }

    /**
     * Same ordering as getBankAccounts, but a row is kept only when its decoded number starts with
     * "01". Example: "0112345678901" is kept and "0212345678901" is dropped. The number is decoded
     * again before it is stored in the Account.
     */
    public ArrayList<Account> getBankAccountsFiltered() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Account> accounts;
        synchronized ("lock") {
            accounts = new ArrayList();
            Cursor cur = db.rawQuery("select * from Bank_Account where id>0 order by CAST( def AS INTEGER) DESC", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                try {
                    if (Codec.decode(cur.getString(3)).startsWith("01")) {
                        Account account = new Account();
                        account.setIndex(cur.getInt(1));
                        account.setDefault(cur.getString(2));
                        account.setAccountNumber(Codec.decode(cur.getString(3)));
                        accounts.add(account);
                    }
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                cur.moveToNext();
            }
            db.close();
            cur.close();
        }
        return accounts;
    }

    public void deleteBankAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Bank_Account", null, null);
        db.close();
    }

    /**
     * Returns true when Bank_Account has any row. The database is not closed here.
     */
    public Boolean hasBankAccounts() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM Bank_Account", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        return valueOf;
    }

    /**
     * Returns true for an empty table. Otherwise it takes the stored, undecoded number of the
     * default account and returns true unless that text is all digits, exactly 13 long and
     * accepted by AccountNumbers.isValidAccountNumber. The local isValid therefore holds the
     * invalid result. Example: a plain 13-digit number that passes the check gives false.
     */
    public Boolean isDefaultAccountInvalid() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Bank_Account where id>0 order by CAST( def AS INTEGER) DESC", null);
        if (cursor.getCount() == 0) {
            return Boolean.valueOf(true);
        }
        cursor.moveToFirst();
        String number = cursor.getString(3);
        boolean isValid = !PersianText.isAllDigits(number) || number.length() != 13 || !AccountNumbers.isValidAccountNumber(number, true);
        db.close();
        cursor.close();
        return Boolean.valueOf(isValid);
    }

    /**
     * Reads every stored number as it is, without decoding, then empties the table and saves each
     * account again through saveBankAccount, which encodes the number. A plain stored number
     * therefore comes back encoded. saveBankAccount locks the same monitor, and Java monitors are
     * reentrant, so the nested lock on this thread does not block. New ids are assigned as the
     * rows are inserted again.
     */
    public void rewriteBankAccounts() {
        SQLiteDatabase db = getReadableDatabase();
        synchronized ("lock") {
            ArrayList<Account> accounts = new ArrayList();
            Cursor cur = db.rawQuery("select * from Bank_Account where id>0 order by CAST( def AS INTEGER) DESC", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Account account = new Account();
                account.setIndex(cur.getInt(1));
                account.setDefault(cur.getString(2));
                account.setAccountNumber(cur.getString(3));
                accounts.add(account);
                cur.moveToNext();
            }
            db.close();
            cur.close();
            deleteBankAccounts();
            for (Account account2 : accounts) {
                saveBankAccount(account2);
            }
        }
    }

    /**
     * Columns are read by position in setting: id (0), key (1), value (2), cache (3). Every row is
     * returned, including repeated keys.
     */
    public ArrayList<Setting> getSettings() {
        ArrayList<Setting> settings;
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            settings = new ArrayList();
            Cursor cur = db.rawQuery("select * from setting where id>0", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Setting setting = new Setting();
                setting.setKey(cur.getInt(1));
                setting.setValue(cur.getString(2));
                setting.setCache(cur.getString(3));
                settings.add(setting);
                cur.moveToNext();
            }
            cur.close();
        }
        return settings;
    }

    /**
     * True when logins has at least one row. If the query throws, the error is logged and false is
     * returned.
     */
    public boolean hasLogins() {
        Boolean bool = Boolean.valueOf(false);
        SQLiteDatabase db = getReadableDatabase();
        String query = String.format("select * from logins", new Object[0]);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    bool = Boolean.valueOf(true);
                }
            }
        } catch (Exception e) {
            Log.v("logins", e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return bool.booleanValue();
    }

    /**
     * Includes every payee type. Column 0 is _id and is not used, so the Payee fields start at
     * index 1.
     */
    public ArrayList<Payee> getAllPayees() {
        ArrayList<Payee> payees;
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            payees = new ArrayList();
            Cursor cur = db.rawQuery("SELECT _id, payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String number = null;
                try {
                    number = Codec.decode(cur.getString(1));
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                payees.add(new Payee(number, cur.getString(2), cur.getString(3), cur.getInt(4), cur.getInt(5)));
                cur.moveToNext();
            }
            cur.close();
        }
        return payees;
    }

    /**
     * Returns true when the payee table has any row. The database is not closed here.
     */
    public Boolean hasPayees() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM payee", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        return valueOf;
    }

    public void deletePayees() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("payee", null, null);
        db.close();
    }

    /**
     * Checks only the first payee and returns true for an empty table. With dashes removed, the
     * result is false when the number is all digits or its length matches its type: CARD 16,
     * ACCOUNT or TASHILAT 13, SHEBA 24. Example: "1234-5678-9012-3456" of type CARD gives false.
     * Otherwise the result is true.
     */
    public Boolean isPayeeListInvalid() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select payeeNumber,payeeNumberType from payee", null);
        if (cursor.getCount() == 0) {
            return Boolean.valueOf(true);
        }
        boolean isValid = true;
        cursor.moveToFirst();
        String number = cursor.getString(0);
        String type = cursor.getString(1);
        String temp = number.replace("-", "");
        if (PersianText.isAllDigits(temp)) {
            isValid = false;
        }
        if (type.equals(PayeeType.CARD.toString())) {
            if (temp.length() == 16) {
                isValid = false;
            }
        } else if (type.equals(PayeeType.ACCOUNT.toString())) {
            if (temp.length() == 13) {
                isValid = false;
            }
        } else if (type.equals(PayeeType.TASHILAT.toString())) {
            if (temp.length() == 13) {
                isValid = false;
            }
        } else if (type.equals(PayeeType.SHEBA.toString()) && temp.length() == 24) {
            isValid = false;
        }
        db.close();
        cursor.close();
        return Boolean.valueOf(isValid);
    }

    /**
     * Reads the stored numbers as they are, strips the dashes, empties payee and saves each one
     * again through savePayee, which encodes the number. Example: "1234-5678" is saved as the
     * encoded form of "12345678". Nested calls take the same reentrant monitor.
     */
    public void rewritePayees() {
        SQLiteDatabase db = getReadableDatabase();
        synchronized ("lock") {
            ArrayList<Payee> payees = new ArrayList();
            Cursor cur = getReadableDatabase().rawQuery("select payeeNumber,payeeNumberType,payeeName,payeePaymentCount from payee", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String number = cur.getString(0);
                String type = cur.getString(1);
                String name = cur.getString(2);
                payees.add(new Payee(number.replace("-", ""), type, name, cur.getInt(3)));
                cur.moveToNext();
            }
            db.close();
            cur.close();
            deletePayees();
            for (Payee payee : payees) {
                savePayee(payee);
            }
        }
    }

    /**
     * Columns are read by position as created in one_way_services: number (0), service (1), amount
     * (2), date (3). The service text is turned into trn, spl and max flags by stringToFlags.
     */
    public ArrayList<Account2> getOneWayServices() {
        ArrayList<Account2> accounts;
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            accounts = new ArrayList();
            Cursor cur = db.rawQuery("SELECT * FROM one_way_services", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Account2 acc = stringToFlags(cur.getString(1));
                acc.setAccountNumber(cur.getString(0));
                acc.setAmount(cur.getString(2));
                acc.setDate(cur.getString(3));
                accounts.add(acc);
                cur.moveToNext();
            }
            db.close();
        }
        return accounts;
    }

    /**
     * Empties Bank_Account, the same as deleteBankAccounts.
     */
    public void clearBankAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Bank_Account", null, null);
        db.close();
    }

    /**
     * Starts before the first row, so the moveToNext loop returns an empty list for an empty
     * table. Columns are looked up by name, so column order does not matter.
     */
    public ArrayList<BillSender> getBillSenders() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<BillSender> billSenders = new ArrayList();
        Cursor cursor = db.rawQuery("select * from bill_sender_number", null);
        while (cursor.moveToNext()) {
            BillSender billSender = new BillSender();
            billSender.setName(cursor.getString(cursor.getColumnIndex("bill_sender_name")));
            billSender.setNumber(cursor.getString(cursor.getColumnIndex("bill_sender_number")));
            billSenders.add(billSender);
        }
        cursor.close();
        db.close();
        return billSenders;
    }

    /**
     * Rebuilds each unpaid bill as an SmsMessage2 with amount, bill id, payment id and bill type,
     * matched by column name.
     */
    public ArrayList<SmsMessage2> getUnpaidBills() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SmsMessage2> smsMessage2s = new ArrayList();
        Cursor cursor = db.rawQuery("select * from unpaid_bill", null);
        while (cursor.moveToNext()) {
            SmsMessage2 sms = new SmsMessage2();
            sms.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
            sms.setBillId(cursor.getString(cursor.getColumnIndex("bill_id")));
            sms.setPaymentId(cursor.getString(cursor.getColumnIndex("payment_id")));
            sms.setBillType(cursor.getString(cursor.getColumnIndex("bill_type")));
            smsMessage2s.add(sms);
        }
        cursor.close();
        db.close();
        return smsMessage2s;
    }

    /**
     * Returns the stored insurances in table order, with code and name matched by column name.
     */
    public ArrayList<Insurance> getInsurances() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Insurance> insurances = new ArrayList();
        Cursor cursor = db.rawQuery("select * from insurance", null);
        while (cursor.moveToNext()) {
            Insurance ins = new Insurance();
            ins.setInsuranceName(cursor.getString(cursor.getColumnIndex("insuranceName")));
            ins.setInsuranceCode(cursor.getString(cursor.getColumnIndex("insuranceCode")));
            insurances.add(ins);
        }
        cursor.close();
        db.close();
        return insurances;
    }

    public void deleteInsurances() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("insurance", null, null);
        db.close();
    }

    /**
     * Returns the first gprs_key row, or null when none is stored. saveGprsKey keeps a single row.
     */
    public String getGprsKey() {
        String key = null;
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            String str = "SELECT key FROM gprs_key";
            Cursor cur = db.rawQuery(str, null);
            if (cur.moveToFirst()) {
                key = cur.getString(0);
            }
            cur.close();
        }
        return key;
    }

    /**
     * Removes every setting row with this key. The quoted value is converted by the INTEGER
     * affinity of key, and the database is not closed here.
     */
    public void deleteSetting(int key) {
        getWritableDatabase().delete("setting", "key='" + key + "'", null);
    }

    // The SMS centre number is kept as setting 1 (setting 0 is the account-list setting).
    public void saveSmsCenter(String number) {
        // saveSetting only appends, so deleting first keeps a single row for key 1.
        deleteSetting(1);
        saveSetting(new Setting(1, number, ""));
    }

    /**
     * Deletes the sender by number. Because numbers are unique in this table, at most one row
     * goes.
     */
    public void deleteBillSender(BillSender billSender) {
        SQLiteDatabase db = getWritableDatabase();
        String str = "bill_sender_number";
        db.delete(str, "bill_sender_number=?", new String[]{String.valueOf(billSender.getNumber())});
        db.close();
    }

    /**
     * Uses the encoded number both as the new value and as the match key, so the number stays the
     * same. Only type, name and payment count change, and isMine is not touched.
     */
    public void updatePayee(Payee payee) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            try {
                values.put("payeeNumber", Codec.encode(payee.getNumber()));
            } catch (org.b.a.e e) {
                e.printStackTrace();
            }
            values.put("payeeNumberType", payee.getType());
            values.put("payeeName", payee.getName());
            values.put("payeePaymentCount", Integer.valueOf(payee.getPaymentCount()));
            try {
                db.update("payee", values, "payeeNumber='" + Codec.encode(payee.getNumber()) + "'", null);
            } catch (org.b.a.e e2) {
                e2.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Deletes the bill with this payment id. Because payment_id is unique in unpaid_bill, at most
     * one row goes.
     */
    public void deleteUnpaidBill(SmsMessage2 smsMessage2) {
        SQLiteDatabase db = getWritableDatabase();
        String str = "unpaid_bill";
        db.delete(str, "payment_id=?", new String[]{String.valueOf(smsMessage2.getPaymentId())});
        db.close();
    }

    /**
     * Replaces the table so it holds only this key.
     */
    public void saveGprsKey(String key) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", String.valueOf(key));
        db.delete("gprs_key", null, null);
        db.insert("gprs_key", null, values);
        db.close();
    }

    /**
     * data holds src_acc_no, src_acc_key, des_mobile_no, des_acc_nos, amount, owner, token and,
     * optionally, token_list in positions 0 to 7. data[7] is used only when token equals "1"
     * ignoring case.
     */
    public void saveTransferMobile(String[] data) {
        if (hasTransferMobile().booleanValue()) {
            deleteTransferMobile();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("src_acc_no", data[0]);
        values.put("src_acc_key", data[1]);
        values.put("des_mobile_no", data[2]);
        values.put("des_acc_nos", data[3]);
        values.put("amount", data[4]);
        values.put("owner", data[5]);
        values.put("token", data[6]);
        if (data[6].equalsIgnoreCase("1")) {
            values.put("token_list", data[7]);
        }
        db.insert("transfer_mobile", null, values);
        db.close();
    }

    /**
     * Joins every stored part of one message in ascending order of the number column, which is
     * compared as TEXT. At least one part must exist, because the do/while reads the first row
     * unconditionally. isMultipartComplete should be true before this is called.
     */
    public String getMultipartMessage(String id) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT msg,number FROM " + "multipart_sms";
        String message = "";
        Cursor cur = db.rawQuery((query + " WHERE " + "msg_id" + "=?" + " ORDER BY " + "number" + " ASC"), new String[]{String.valueOf(id)});
        cur.moveToFirst();
        do {
            message = message + cur.getString(0);
        } while (cur.moveToNext());
        cur.close();
        db.close();
        return message;
    }

    public void deleteGprsKey() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("gprs_key", null, null);
        db.close();
    }

    /**
     * data holds msg, msg_id, total part count and part number. A part whose msg_id and number are
     * already stored is ignored, so a repeated SMS part is saved only once.
     */
    public void saveMultipartSms(String[] data) {
        if (!hasMultipartSms(data[1], data[3]).booleanValue()) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msg", data[0]);
            values.put("msg_id", data[1]);
            values.put("count", data[2]);
            values.put("number", data[3]);
            db.insert("multipart_sms", null, values);
            db.close();
        }
    }

    /**
     * Empties timeouttable. Errors are logged rather than thrown, and the database is left open.
     */
    public void clearTimeouts() {
        synchronized ("lock") {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.delete("timeouttable", null, null);
            } catch (Exception e) {
                Log.v("requests", e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes any owner row for data[0] first, so each number keeps only its latest owner from
     * data[1].
     */
    public void saveMobileOwner(String[] data) {
        deleteMobileOwner(data[0]);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("number", data[0]);
        values.put("owner", data[1]);
        db.insert("mobile_owner", null, values);
        db.close();
    }

    /**
     * Takes the expected part count from the first stored part and compares it with the number of
     * stored parts. Example: count "3" with three rows gives true, and with two rows gives false.
     * At least one part must be stored.
     */
    public boolean isMultipartComplete(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT count FROM multipart_sms WHERE msg_id=?", new String[]{String.valueOf(id)});
        cur.moveToFirst();
        int count = cur.getInt(0);
        boolean complete = count == cur.getCount();
        cur.close();
        db.close();
        return complete;
    }

    /**
     * Returns true when any timeout row exists and false when timeouttable is empty.
     */
    public Boolean hasTimeout() {
        Boolean bool = Boolean.valueOf(true);
        synchronized ("lock") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cur = db.rawQuery("SELECT timeout FROM timeouttable", null);
            if (cur.getCount() == 0) {
                bool = Boolean.valueOf(false);
            } else if (cur.getCount() > 0) {
                bool = Boolean.valueOf(true);
            }
            cur.close();
        }
        return bool;
    }

    /**
     * Removes every stored part of one message, usually after getMultipartMessage has joined them.
     */
    public void deleteMultipartSms(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("multipart_sms", "msg_id=?", new String[]{id});
        db.close();
    }

    /**
     * data holds src_pan_token, dest_pan, amount and card_owner in positions 0 to 3. Any previous
     * row is removed, so the table keeps only this one.
     */
    public void saveTransferCardCard(String[] data) {
        if (hasTransferCardCard().booleanValue()) {
            deleteTransferCardCard();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("src_pan_token", data[0]);
        values.put("dest_pan", data[1]);
        values.put("amount", data[2]);
        values.put("card_owner", data[3]);
        db.insert("transfer_card_card", null, values);
        db.close();
    }

    /**
     * Returns the timeout of the last row read, or 0 when timeouttable is empty.
     */
    public long getTimeout() {
        SQLiteDatabase db = getReadableDatabase();
        long tout;
        synchronized ("lock") {
            Cursor cur = db.rawQuery("SELECT timeout FROM timeouttable", null);
            cur.moveToFirst();
            tout = 0;
            while (!cur.isAfterLast()) {
                tout = cur.getLong(0);
                cur.moveToNext();
            }
            cur.close();
            db.close();
            cur.close();
        }
        return tout;
    }

    /**
     * Matches number with LIKE, so a number without wildcards matches only itself, ignoring ASCII
     * case. Returns "" when no owner is stored.
     */
    public String getMobileOwner(String number) {
        SQLiteDatabase db = getReadableDatabase();
        String owner = "";
        Cursor cur = db.rawQuery("SELECT owner FROM mobile_owner WHERE " + "number" + " LIKE ?", new String[]{String.valueOf(number)});
        if (cur.moveToFirst()) {
            owner = cur.getString(0);
        }
        cur.close();
        db.close();
        return owner;
    }

    /**
     * data holds acc_Code, account_no, packed_iban, amount, customer_name, payment_id, token and,
     * optionally, token_list in positions 0 to 7. data[7] is read only when token equals "1"
     * ignoring case.
     */
    public void savePayaTransfer(String[] data) {
        if (hasPayaTransfer().booleanValue()) {
            deletePayaTransfer();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("acc_Code", data[0]);
        values.put("account_no", data[1]);
        values.put("packed_iban", data[2]);
        values.put("amount", data[3]);
        values.put("customer_name", data[4]);
        values.put("payment_id", data[5]);
        values.put("token", data[6]);
        if (data[6].equalsIgnoreCase("1")) {
            values.put("token_list", data[7]);
        }
        db.insert("paya_transfer", null, values);
        db.close();
    }

    /**
     * Reads the stored count, adds one and writes it back as the single row. Example: "2" becomes
     * "3", and an empty table becomes "1".
     */
    public void incrementInvalidLogin() {
        String validCount = String.valueOf(getInvalidLoginCount() + 1);
        insertInvalidLogin(new String[]{validCount});
    }

    /**
     * Deletes owner rows whose number is exactly equal to the argument.
     */
    public void deleteMobileOwner(String number) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mobile_owner", "number=?", new String[]{number});
        db.close();
    }

    /**
     * Uses the same data layout as savePayaTransfer, written to facility_installment, and data[7]
     * is again read only when token is "1".
     */
    public void saveFacilityInstallment(String[] data) {
        if (hasFacilityInstallment().booleanValue()) {
            deleteFacilityInstallment();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("acc_Code", data[0]);
        values.put("account_no", data[1]);
        values.put("packed_iban", data[2]);
        values.put("amount", data[3]);
        values.put("customer_name", data[4]);
        values.put("payment_id", data[5]);
        values.put("token", data[6]);
        if (data[6].equalsIgnoreCase("1")) {
            values.put("token_list", data[7]);
        }
        db.insert("facility_installment", null, values);
        db.close();
    }

    /**
     * Looks up one branch by code and returns null when it is missing. branch_code is UNIQUE, so
     * at most one row can match.
     */
    public Branch getBranch(String branchCode) {
        SQLiteDatabase db = getReadableDatabase();
        Branch branch = null;
        String query = "SELECT branch_code,branch_name,branch_deg,branch_lc,branch_addr,branch_fax,branch_lat,branch_long,branch_tel,branch_prov,branch_city,branch_pcode,branch_auto_center,branch_atm_count,branch_extra FROM branches where branch_code=?";
        Cursor cur = db.rawQuery(query, new String[]{branchCode});
        if (cur.moveToFirst()) {
            branch = new Branch();
            branch.setCode(cur.getString(0));
            branch.setName(cur.getString(1));
            branch.setDeg(cur.getString(2));
            branch.setLc(cur.getString(3));
            branch.setAddr(cur.getString(4));
            branch.setFax(cur.getString(5));
            branch.setLat(cur.getString(6));
            branch.setLong(cur.getString(7));
            branch.setTel(cur.getString(8));
            branch.setProv(cur.getString(9));
            branch.setCity(cur.getString(10));
            branch.setPcode(cur.getString(11));
            branch.setAutoCenter(cur.getString(12));
            branch.setAtmCount(cur.getString(13));
            branch.setExtra(cur.getString(14));
        }
        cur.close();
        db.close();
        return branch;
    }

    /**
     * Stores a count of "0" instead of deleting the row, so hasInvalidLogin stays true after a
     * reset.
     */
    public void resetInvalidLogin() {
        insertInvalidLogin(new String[]{String.valueOf(0)});
    }

    /**
     * data holds src_acc_no, src_acc_key, des_card_no, des_acc_no, des_acc_owner, amount,
     * token_show and, optionally, token_list in positions 0 to 7. The token list is written only
     * when token_show equals "1" ignoring case.
     */
    public void saveTransferCard(String[] data) {
        if (hasTransferCard().booleanValue()) {
            deleteTransferCard();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("src_acc_no", data[0]);
        values.put("src_acc_key", data[1]);
        values.put("des_card_no", data[2]);
        values.put("des_acc_no", data[3]);
        values.put("des_acc_owner", data[4]);
        values.put("amount", data[5]);
        values.put("token_show", data[6]);
        if (data[6].equalsIgnoreCase("1")) {
            values.put("token_list", data[7]);
        }
        db.insert("transfer_card", null, values);
        db.close();
    }

    public void deleteInvalidLogin() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("invalid_login", null, null);
        db.close();
    }

    /**
     * Replaces the stored branch-info version with vrs, keeping one row. getBranchInfoVrs reads it
     * back.
     */
    public void saveBranchInfoVrs(String vrs) {
        if (hasBranchesVrs().booleanValue()) {
            deleteBranchesVrs();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("branch_info_vrs", vrs);
        db.insert("branches_vrs", null, values);
        db.close();
    }

    /**
     * data holds amount, bill_type, bill_id, payment_id and card_no in positions 0 to 4, and the
     * table keeps a single row.
     */
    public void saveCardBill(String[] data) {
        if (hasCardBill().booleanValue()) {
            deleteCardBill();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("amount", data[0]);
        values.put("bill_type", data[1]);
        values.put("bill_id", data[2]);
        values.put("payment_id", data[3]);
        values.put("card_no", data[4]);
        db.insert("card_bill", null, values);
        db.close();
    }

    /**
     * Parses the first count row. It returns 0 when the table is empty or the text is not a
     * number, for example "abc". The cursor is not closed here.
     */
    public int getInvalidLoginCount() {
        int i = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT count FROM invalid_login", null);
        if (cur.moveToFirst()) {
            try {
                i = Integer.valueOf(cur.getString(0)).intValue();
                db.close();
            } catch (Exception e) {
                db.close();
            }
        } else {
            db.close();
        }
        return i;
    }

    /**
     * Returns the inbox entries whose code equals the argument exactly, in table order, without
     * the empty-time filter that getAll applies.
     */
    @Override
    public List<Branch2> search(String code) {
        List<Branch2> inboxItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT time,code,response,_id FROM inbox where code=?", new String[]{code});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Branch2 inboxItemitem = new Branch2();
                String time = cursor.getString(0);
                String entryCode = cursor.getString(1);
                String data = cursor.getString(2);
                int id = cursor.getInt(3);
                inboxItemitem.setTime(time);
                inboxItemitem.setCode(entryCode);
                inboxItemitem.setResponse(data);
                inboxItemitem.setId(id);
                inboxItems.add(inboxItemitem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return inboxItems;
    }

    /**
     * data holds card_no, amount, serviceId, payment_id, organizationName, serviceName and
     * description in positions 0 to 6, and any previous row is replaced.
     */
    public void saveCardSpecialPayment(String[] data) {
        if (hasCardSpecialPayment().booleanValue()) {
            deleteCardSpecialPayment();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("card_no", data[0]);
        values.put("amount", data[1]);
        values.put("serviceId", data[2]);
        values.put("payment_id", data[3]);
        values.put("organizationName", data[4]);
        values.put("serviceName", data[5]);
        values.put("description", data[6]);
        db.insert("card_special_payment", null, values);
        db.close();
    }

    /**
     * Lets insertInvalidLogin decide whether the old count row must be removed before the new one
     * is written.
     */
    public Boolean hasInvalidLogin() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM invalid_login", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * First sets def to "0" on every row, then sets "1" where the stored text equals the encoded
     * number. Clearing first means only the matched rows are marked as default. If nothing
     * matches, no account is marked.
     */
    public void setDefaultBankAccount(String number) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("def", "0");
            db.update("Bank_Account", values, null, null);
            values.put("def", "1");
            try {
                String str = "Bank_Account";
                db.update(str, values, String.format("%s = '%s'", new Object[]{"number", Codec.encode(number)}), null);
            } catch (org.b.a.e e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * data holds amount, bill_type, bill_id, payment_id and acc_no in positions 0 to 4. Any old
     * bill is removed first.
     */
    public void saveAccBill(String[] data) {
        if (hasAccBill().booleanValue()) {
            deleteAccBill();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("amount", data[0]);
        values.put("bill_type", data[1]);
        values.put("bill_id", data[2]);
        values.put("payment_id", data[3]);
        values.put("acc_no", data[4]);
        db.insert("acc_bill", null, values);
        db.close();
    }

    /**
     * Returns the pending transfer to another account, or null when there is none. Index 5 is
     * amount_cur, and token_list is split on commas just as in getTransferCard.
     */
    public OthersTransferInfo getTransferOther() {
        OthersTransferInfo accountTransfer = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT src_acc_no,src_acc_key,des_acc_no,des_acc_owner,amount,amount_cur,token_show,token_list FROM transfer_other", null);
        if (cursor.moveToFirst()) {
            accountTransfer = new OthersTransferInfo();
            accountTransfer.setSrcAccNo(cursor.getString(0));
            accountTransfer.setSrcAccKey(cursor.getString(1));
            accountTransfer.setDesAccNo(cursor.getString(2));
            accountTransfer.setDesAccOwner(cursor.getString(3));
            accountTransfer.setAmount(cursor.getString(4));
            accountTransfer.setAmountCur(cursor.getString(5));
            accountTransfer.setTokenShow(cursor.getString(6));
            accountTransfer.setTokenList(new ArrayList(Arrays.asList(cursor.getString(7).split(","))));
        }
        cursor.close();
        db.close();
        return accountTransfer;
    }

    /**
     * Replaces logins with the single given value. This is the value that updateLoginPassword and
     * hasLogins later read.
     */
    public void saveLogin(String pass) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_pass", pass);
        db.delete("logins", null, null);
        db.insert("logins", null, values);
        db.close();
    }

    /**
     * data must hold nine entries: src_acc_no, src_acc_key, loan_no, cur_amount, cur_due_date,
     * delayed_no, total_debt, customer_name and last_date. getInterLoan reads them back by
     * position.
     */
    public void saveInterLoan(String[] data) {
        if (hasInterLoan().booleanValue()) {
            deleteInterLoan();
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("src_acc_no", data[0]);
        values.put("src_acc_key", data[1]);
        values.put("loan_no", data[2]);
        values.put("cur_amount", data[3]);
        values.put("cur_due_date", data[4]);
        values.put("delayed_no", data[5]);
        values.put("total_debt", data[6]);
        values.put("customer_name", data[7]);
        values.put("last_date", data[8]);
        db.insert("inter_loan", null, values);
        db.close();
    }

    /**
     * Returns every payee except GHABZ ones, ordered by msgtopic, which is placed as raw ORDER BY
     * text. Unlike the other payee readers, it also copies _id into each Payee.
     */
    public ArrayList<Payee> getPayeesOrdered(String msgtopic) {
        String number = null;
        ArrayList<Payee> payees;
        synchronized ("lock") {
            payees = new ArrayList();
            Cursor cur = getReadableDatabase().rawQuery("SELECT _id, payeeNumber, payeeNumberType, payeeName, payeePaymentCount, isMine FROM payee where payeeNumberType != '" + PayeeType.GHABZ.name() + "' order by " + msgtopic, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Integer id = Integer.valueOf(cur.getInt(0));
                try {
                    number = Codec.decode(cur.getString(1));
                } catch (org.b.a.e e) {
                    e.printStackTrace();
                }
                Payee payee = new Payee(number, cur.getString(2), cur.getString(3), cur.getInt(4), cur.getInt(5));
                payee.setId(id);
                payees.add(payee);
                cur.moveToNext();
            }
            cur.close();
        }
        return payees;
    }

    public void deleteTransferOther() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("transfer_other", null, null);
        db.close();
    }

    /**
     * Replaces the lca table with one row per card, in array order. An empty array leaves the
     * table empty.
     */
    public void saveLca(String[] cards) {
        if (hasLca().booleanValue()) {
            deleteLca();
        }
        SQLiteDatabase db = getWritableDatabase();
        int i = 0;
        while (i < cards.length) {
            ContentValues values = new ContentValues();
            values.put("card_no", cards[i]);
            db.insert("lca", null, values);
            i++;
        }
        db.close();
    }

    /**
     * Encodes the argument so it can be compared with the stored encoded text. If several rows
     * match, the last one read wins. Returns null when none match. isMine is not read here.
     */
    public Payee getPayeeByNumber(String number) {
        Payee payee = null;
        try {
            number = Codec.encode(number);
        } catch (org.b.a.e e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT payeeNumber, payeeNumberType, payeeName, payeePaymentCount FROM payee where payeeNumber =?", new String[]{number});
        if (cur.moveToFirst()) {
            String payeeNumber = null;
            while (!cur.isAfterLast()) {
                try {
                    payeeNumber = Codec.decode(cur.getString(0));
                } catch (org.b.a.e e2) {
                    e2.printStackTrace();
                }
                payee = new Payee(payeeNumber, cur.getString(1), cur.getString(2), cur.getInt(3));
                cur.moveToNext();
            }
        }
        cur.close();
        db.close();
        return payee;
    }

    public Boolean hasTransferOther() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM transfer_other", null);
        int count = cur.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cur.close();
        db.close();
        return valueOf;
    }

    /**
     * data holds code, response and time in positions 0 to 2. _id is assigned by AUTOINCREMENT and
     * is later used by deleteInboxMessage.
     */
    public void saveInbox(String[] data) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("code", data[0]);
        values.put("response", data[1]);
        values.put("time", data[2]);
        db.insert("inbox", null, values);
        db.close();
    }

    /**
     * Returns the pending mobile transfer, or null when there is none. Index 6 is token, and
     * token_list is split on commas into a list.
     */
    public TransferMobile getTransferMobile() {
        TransferMobile transfer = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT src_acc_no,src_acc_key,des_mobile_no,des_acc_nos,amount,owner,token,token_list  FROM transfer_mobile", null);
        if (cursor.moveToFirst()) {
            transfer = new TransferMobile();
            transfer.setSrcAccNo(cursor.getString(0));
            transfer.setSrcAccKey(cursor.getString(1));
            transfer.setDesMobileNo(cursor.getString(2));
            transfer.setDesAccNos(cursor.getString(3));
            transfer.setAmount(cursor.getString(4));
            transfer.setOwner(cursor.getString(5));
            transfer.setToken(cursor.getString(6));
            transfer.setTokenList(new ArrayList(Arrays.asList(cursor.getString(7).split(","))));
        }
        cursor.close();
        db.close();
        return transfer;
    }

    /**
     * Deletes every payee whose stored text equals the encoded number.
     */
    public void deletePayee(String number) {
        synchronized ("lock") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("payee", "payeeNumber='" + Codec.encode(number) + "'", null);
            } catch (org.b.a.e e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Builds the schema in full at the current version for a new install. Tables with _id UNIQUE
     * ON CONFLICT REPLACE but no primary key get a NULL _id when an insert leaves it out.
     * bill_sender_number, unpaid_bill, logins and branches each replace rows on a repeated unique
     * value.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Bank_Account(id integer primary key autoincrement, indexs integer, def text, number text);");
        db.execSQL("create table setting(id integer primary key autoincrement, key integer , value text, cache text);");
        db.execSQL("CREATE TABLE logins (_id INTEGER,user_pass TEXT,UNIQUE (user_pass) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE invalid_login (_id INTEGER PRIMARY KEY AUTOINCREMENT,count TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT,response TEXT,time TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE transfer_other (_id INTEGER,src_acc_no TEXT,src_acc_key TEXT,des_acc_no TEXT,des_acc_owner TEXT,amount TEXT,amount_cur TEXT,token_show TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE transfer_mobile (_id INTEGER,src_acc_no TEXT,src_acc_key TEXT,des_mobile_no TEXT,des_acc_nos TEXT,amount TEXT,owner TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE multipart_sms (_id INTEGER,msg TEXT,msg_id TEXT,count TEXT,number TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE mobile_owner (_id INTEGER,number TEXT,owner TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE transfer_card (_id INTEGER,src_acc_no TEXT,src_acc_key TEXT,des_card_no TEXT,des_acc_no TEXT,des_acc_owner TEXT,amount TEXT,token_show TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE inter_loan (_id INTEGER,src_acc_no TEXT,src_acc_key TEXT,loan_no TEXT,cur_amount TEXT,cur_due_date TEXT,delayed_no TEXT,total_debt TEXT,customer_name TEXT,last_date TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE lca (_id INTEGER,card_no TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE payee (_id INTEGER,payeeNumber TEXT,payeeNumberType TEXT,payeeName INTEGER,isMine INTEGER,payeePaymentCount INTEGER,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE one_way_services (number TEXT PRIMARY KEY,service TEXT,amount INTEGER,date TEXT)");
        db.execSQL("CREATE TABLE requests (_id INTEGER,serviceCode TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE timeouttable (timeout INTEGER)");
        db.execSQL("CREATE TABLE encryption_key (key TEXT)");
        db.execSQL("CREATE TABLE accepted (key TEXT)");
        db.execSQL("CREATE TABLE card_bill (_id INTEGER,amount TEXT,bill_type TEXT,bill_id TEXT,payment_id TEXT,card_no TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE acc_bill (_id INTEGER,amount TEXT,bill_type TEXT,bill_id TEXT,payment_id TEXT,acc_no TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE transfer_card_card (_id INTEGER,src_pan_token TEXT,dest_pan TEXT,amount TEXT,card_owner TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE paya_transfer (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE facility_installment (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE branches (branch_code TEXT,branch_name TEXT,branch_deg TEXT,branch_lc TEXT,branch_addr TEXT,branch_fax TEXT,branch_lat TEXT,branch_long TEXT,branch_tel TEXT,branch_prov TEXT,branch_city TEXT,branch_pcode TEXT,branch_auto_center TEXT,branch_atm_count TEXT,branch_extra TEXT,UNIQUE (branch_code) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE branches_vrs (_id INTEGER,branch_info_vrs TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
        // The default sender is inserted as soon as its table exists, before the remaining tables
        // are created.
        insertDefaultBillSender(db);
        db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE gprs_key (key TEXT)");
        db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
        db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
    }

    /**
     * Each branch handles exactly one starting version with its own full list of steps, and there
     * is no fall-through, so a new version needs steps added to every branch. Version 4 drops the
     * old tables and rebuilds them through onCreate, losing their data. Starting versions not
     * listed do nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 4) {
            db.execSQL("DROP TABLE IF EXISTS Bank_Account");
            db.execSQL("DROP TABLE IF EXISTS setting");
            db.execSQL("DROP TABLE IF EXISTS logins");
            db.execSQL("DROP TABLE IF EXISTS invalid_login");
            db.execSQL("DROP TABLE IF EXISTS inbox");
            db.execSQL("DROP TABLE IF EXISTS transfer_other");
            db.execSQL("DROP TABLE IF EXISTS transfer_mobile");
            db.execSQL("DROP TABLE IF EXISTS multipart_sms");
            db.execSQL("DROP TABLE IF EXISTS mobile_owner");
            db.execSQL("DROP TABLE IF EXISTS transfer_card");
            db.execSQL("DROP TABLE IF EXISTS inter_loan");
            db.execSQL("DROP TABLE IF EXISTS lca");
            db.execSQL("DROP TABLE IF EXISTS payee");
            db.execSQL("DROP TABLE IF EXISTS one_way_services");
            db.execSQL("DROP TABLE IF EXISTS requests");
            db.execSQL("DROP TABLE IF EXISTS timeouttable");
            db.execSQL("DROP TABLE IF EXISTS encryption_key");
            db.execSQL("DROP TABLE IF EXISTS accepted");
            onCreate(db);
        } else if (oldVersion == 5) {
            db.execSQL("CREATE TABLE card_bill (_id INTEGER,amount TEXT,bill_type TEXT,bill_id TEXT,payment_id TEXT,card_no TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE acc_bill (_id INTEGER,amount TEXT,bill_type TEXT,bill_id TEXT,payment_id TEXT,acc_no TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE transfer_card_card (_id INTEGER,src_pan_token TEXT,dest_pan TEXT,amount TEXT,card_owner TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE branches (branch_code TEXT,branch_name TEXT,branch_deg TEXT,branch_lc TEXT,branch_addr TEXT,branch_fax TEXT,branch_lat TEXT,branch_long TEXT,branch_tel TEXT,branch_prov TEXT,branch_city TEXT,branch_pcode TEXT,branch_auto_center TEXT,branch_atm_count TEXT,branch_extra TEXT,UNIQUE (branch_code) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE branches_vrs (_id INTEGER,branch_info_vrs TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE paya_transfer (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE facility_installment (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("ALTER TABLE inter_loan ADD COLUMN customer_name TEXT DEFAULT ''");
            // The stored key is deleted before updateLoginPassword runs further down, so in this
            // path only the logins row is rehashed.
            db.delete("encryption_key", null, null);
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            // Run after bill_sender_number and gprs_key exist and on the same db, because it must
            // not open or close the database being upgraded.
            updateLoginPassword(db);
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 6) {
            db.execSQL("CREATE TABLE branches (branch_code TEXT,branch_name TEXT,branch_deg TEXT,branch_lc TEXT,branch_addr TEXT,branch_fax TEXT,branch_lat TEXT,branch_long TEXT,branch_tel TEXT,branch_prov TEXT,branch_city TEXT,branch_pcode TEXT,branch_auto_center TEXT,branch_atm_count TEXT,branch_extra TEXT,UNIQUE (branch_code) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE branches_vrs (_id INTEGER,branch_info_vrs TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE paya_transfer (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE facility_installment (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("ALTER TABLE inter_loan ADD COLUMN customer_name TEXT DEFAULT ''");
            db.delete("encryption_key", null, null);
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            updateLoginPassword(db);
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 7) {
            db.execSQL("CREATE TABLE paya_transfer (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE facility_installment (_id INTEGER,acc_Code TEXT,account_no TEXT,packed_iban TEXT,amount TEXT,customer_name TEXT,payment_id TEXT,token TEXT,token_list TEXT DEFAULT '',UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL("ALTER TABLE inter_loan ADD COLUMN customer_name TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            // Version 7 keeps encryption_key, so updateLoginPassword can re-encode an existing key
            // here as well as rehashing the login.
            updateLoginPassword(db);
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 8) {
            db.execSQL("ALTER TABLE inter_loan ADD COLUMN customer_name TEXT DEFAULT ''");
            // In the starting version these two tables lack the token column, so it is added
            // before the token_list alters further down.
            db.execSQL("ALTER TABLE paya_transfer ADD COLUMN token TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE facility_installment ADD COLUMN token TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 9) {
            db.execSQL("ALTER TABLE paya_transfer ADD COLUMN token TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE facility_installment ADD COLUMN token TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 10) {
            db.execSQL("ALTER TABLE payee ADD COLUMN isMine INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE bill_sender_number (_id INTEGER PRIMARY KEY AUTOINCREMENT,bill_sender_name TEXT,bill_sender_number TEXT,UNIQUE (bill_sender_number) ON CONFLICT REPLACE)");
            ContentValues billSender = new ContentValues();
            billSender.put("bill_sender_name", "همراه اول");
            billSender.put("bill_sender_number", "990009");
            db.insertOrThrow("bill_sender_number", null, billSender);
            db.execSQL("CREATE TABLE unpaid_bill (_id INTEGER,payment_id TEXT,bill_id TEXT,bill_type TEXT,amount TEXT,UNIQUE (payment_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 11) {
            // From version 11 on, bill_sender_number, unpaid_bill and isMine already exist, so
            // only the later tables and columns are added.
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 12) {
            db.execSQL("CREATE TABLE gprs_key (key TEXT)");
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 13) {
            db.execSQL("CREATE TABLE card_special_payment (_id INTEGER,card_no TEXT,amount TEXT,serviceId TEXT,payment_id TEXT,bill_id TEXT,organizationName TEXT,serviceName TEXT,description TEXT, UNIQUE (_id) ON CONFLICT REPLACE)");
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 14) {
            db.execSQL(this.alterInterLoanLastDateSql);
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 15) {
            // Version 15 already has inter_loan.last_date, so only the token_list columns and the
            // insurance table are added.
            db.execSQL(this.alterTransferOtherTokenListSql);
            db.execSQL(this.alterTransferCardTokenListSql);
            db.execSQL(this.alterPayaTransferTokenListSql);
            db.execSQL(this.alterFacilityInstallmentTokenListSql);
            db.execSQL(this.alterTransferMobileTokenListSql);
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        } else if (oldVersion == 16) {
            db.execSQL("create table insurance(insuranceId integer primary key autoincrement, insuranceCode text, insuranceName text);");
        }
    }

    /**
     * True when a one_way_services row exists for the account number. saveOneWayService and
     * saveOneWayServices use it to choose between insert and update.
     */
    public Boolean hasOneWayService(String account_no) {
        return getReadableDatabase().rawQuery("SELECT * FROM one_way_services WHERE number=?", new String[]{String.valueOf(account_no)}).getCount() != 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    public void deleteTransferMobile() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("transfer_mobile", null, null);
        db.close();
    }

    /**
     * Tells saveTransferMobile whether the previous mobile transfer must be removed first.
     */
    public Boolean hasTransferMobile() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM transfer_mobile", null);
        int count = cursor.getCount();
        Boolean valueOf;
        if (!(count == 0)) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cursor.close();
        db.close();
        return valueOf;
    }

    /**
     * Returns the stored card-to-card transfer, or null when the table is empty. The columns map
     * one-to-one to the setters.
     */
    public TransferCardCard getTransferCardCard() {
        TransferCardCard cardCardInfo = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT src_pan_token, dest_pan , amount ,  card_owner FROM transfer_card_card", null);
        if (cursor.moveToFirst()) {
            cardCardInfo = new TransferCardCard();
            cardCardInfo.setSrcPanToken(cursor.getString(0));
            cardCardInfo.setDestPan(cursor.getString(1));
            cardCardInfo.setAmount(cursor.getString(2));
            cardCardInfo.setCardOwner(cursor.getString(3));
        }
        cursor.close();
        db.close();
        return cardCardInfo;
    }

    /**
     * Returns the pending Paya transfer, or null when there is none. Index 6 is token, and
     * token_list is split on commas, so the column default '' becomes a one-element list.
     */
    public PayaInfo getPayaTransfer() {
        PayaInfo payaInfo = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT acc_Code,account_no,packed_iban,amount,customer_name,payment_id,token,token_list FROM paya_transfer", null);
        if (cursor.moveToFirst()) {
            payaInfo = new PayaInfo();
            payaInfo.setAccCode(cursor.getString(0));
            payaInfo.setAccountNo(cursor.getString(1));
            payaInfo.setPackedIban(cursor.getString(2));
            payaInfo.setAmount(cursor.getString(3));
            payaInfo.setCustomerName(cursor.getString(4));
            payaInfo.setPaymentId(cursor.getString(5));
            payaInfo.setToken(cursor.getString(6));
            payaInfo.setTokenList(new ArrayList(Arrays.asList(cursor.getString(7).split(","))));
        }
        cursor.close();
        db.close();
        return payaInfo;
    }

    /**
     * Same column layout and token-list handling as getPayaTransfer, read from
     * facility_installment.
     */
    public FacilityInstallment getFacilityInstallment() {
        FacilityInstallment facilityInstallment = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT acc_Code,account_no,packed_iban,amount,customer_name,payment_id,token,token_list FROM facility_installment", null);
        if (cursor.moveToFirst()) {
            facilityInstallment = new FacilityInstallment();
            facilityInstallment.setAccCode(cursor.getString(0));
            facilityInstallment.setAccountNo(cursor.getString(1));
            facilityInstallment.setPackedIban(cursor.getString(2));
            facilityInstallment.setAmount(cursor.getString(3));
            facilityInstallment.setCustomerName(cursor.getString(4));
            facilityInstallment.setPaymentId(cursor.getString(5));
            facilityInstallment.setToken(cursor.getString(6));
            facilityInstallment.setTokenList(new ArrayList(Arrays.asList(cursor.getString(7).split(","))));
        }
        cursor.close();
        db.close();
        return facilityInstallment;
    }

    public void deleteTransferCardCard() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("transfer_card_card", null, null);
        db.close();
    }

    public Boolean hasTransferCardCard() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM transfer_card_card", null);
        int count = cursor.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cursor.close();
        db.close();
        return valueOf;
    }

    /**
     * Returns {dest_pan, card_owner} from the stored card-to-card row. With no row the result is
     * {null, ""}.
     */
    public String[] getTransferCardCardDestination() {
        SQLiteDatabase db = getReadableDatabase();
        String[] cardCardDestination = new String[2];
        String cardOwner = "";
        String cardPan = null;
        Cursor cursor = db.rawQuery("SELECT dest_pan, card_owner FROM transfer_card_card", null);
        if (cursor.moveToFirst()) {
            cardPan = cursor.getString(0);
            cardOwner = cursor.getString(1);
        }
        cursor.close();
        db.close();
        cardCardDestination[0] = cardPan;
        cardCardDestination[1] = cardOwner;
        return cardCardDestination;
    }

    /**
     * Tells savePayaTransfer whether an old row needs deleting before the insert.
     */
    public Boolean hasPayaTransfer() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM paya_transfer", null);
        int count = cursor.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cursor.close();
        db.close();
        return valueOf;
    }

    /**
     * Tells saveFacilityInstallment whether an old row needs deleting before the insert.
     */
    public Boolean hasFacilityInstallment() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM facility_installment", null);
        int count = cursor.getCount();
        Boolean valueOf;
        if (count != 0) {
            valueOf = Boolean.valueOf(true);
        } else {
            valueOf = Boolean.valueOf(false);
        }
        cursor.close();
        db.close();
        return valueOf;
    }

    /**
     * Returns the single stored card bill, or null when card_bill is empty. The columns are mapped
     * by position in the SELECT list.
     */
    public CardBill getCardBill() {
        CardBill cardBill = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT amount,bill_type,bill_id,payment_id,card_no FROM card_bill", null);
        if (cursor.moveToFirst()) {
            cardBill = new CardBill();
            cardBill.setAmount(cursor.getString(0));
            cardBill.setBillType(cursor.getString(1));
            cardBill.setBillId(cursor.getString(2));
            cardBill.setPaymentId(cursor.getString(3));
            cardBill.setCardNo(cursor.getString(4));
        }
        cursor.close();
        db.close();
        return cardBill;
    }
}
