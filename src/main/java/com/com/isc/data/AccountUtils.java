package com.com.isc.data;

import android.content.Context;

import com.com.isc.entity.Account;
import com.com.isc.util.AppDatabase;

/**
 * Maps the user's accounts to the two-character code requests carry for the source account and replies echo back:
 * the account's zero-based position in the list the bank last sent, zero-padded ("00", "01", ...). The position is
 * kept in the stored account's index.
 */
public class AccountUtils {

    /** Replaces the stored accounts by the list the bank sent, each remembering its position. */
    public static void saveAccounts(Context context, Account[] accounts) {
        AppDatabase db = AppDatabase.getInstance(context);
        db.deleteBankAccounts();
        if (accounts == null) {
            return;
        }
        for (int i = 0; i < accounts.length; i++) {
            accounts[i].setIndex(i);
            db.saveBankAccount(accounts[i]);
        }
    }

    /** The stored account with this code, or null. */
    public static Account findAccount(Context context, String code) {
        for (Account account : AppDatabase.getInstance(context).getBankAccounts()) {
            if (codeOf(account.getIndex()).equals(code)) {
                return account;
            }
        }
        return null;
    }

    /** The code of the stored account with this number, or null. */
    public static String getAccountCode(Context context, String accountNumber) {
        for (Account account : AppDatabase.getInstance(context).getBankAccounts()) {
            if (account.getAccountNumber() != null && account.getAccountNumber().equals(accountNumber)) {
                return codeOf(account.getIndex());
            }
        }
        return null;
    }

    private static String codeOf(int index) {
        return index < 10 ? "0" + index : String.valueOf(index);
    }
}
