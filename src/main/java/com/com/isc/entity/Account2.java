/*
 * A plain holder for one account: the account number, three independent booleans with getters and
 * setters, and amount and date strings with setters. Nothing is checked or derived, so a new
 * instance has every flag false and every string null.
 */
package com.com.isc.entity;

/**
 * One account's one-way (SMS alert) services: trn, spl and max are the stored codes of services 1 to 3.
 */
public class Account2 {
    private String accountNumber;
    private String amount;
    private String date;
    private boolean trn;
    private boolean spl;
    private boolean max;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isTrn() {
        return trn;
    }

    public void setTrn(boolean trn) {
        this.trn = trn;
    }

    public boolean isSpl() {
        return spl;
    }

    public void setSpl(boolean spl) {
        this.spl = spl;
    }

    public boolean isMax() {
        return max;
    }

    public void setMax(boolean max) {
        this.max = max;
    }
}
