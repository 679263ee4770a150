package com.com.isc.entity;

/**
 * A bank account of the user. index is its zero-based position in the list the bank last sent; default is "1" for
 * the default account. The check digit is not stored.
 */
public class Account {
    private String accountNumber;
    private String def;
    private int index;
    private int checkDigit;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getDefault() {
        return def;
    }

    public void setDefault(String def) {
        this.def = def;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCheckDigit(int checkDigit) {
        this.checkDigit = checkDigit;
    }
}
