/*
 * Holds one account number and four limit pairs (account, token, Paya, own), each a total and a
 * remaining amount, all as Strings behind plain accessors. Nothing here computes a remaining value
 * from its limit or checks one against the other, so each pair is only as consistent as the values
 * set into it.
 */
package com.com.isc.model;

import java.io.Serializable;

/**
 * One account's transfer limits and what remains of them.
 */
public class TransferLimit implements Serializable {
    /**
     * Fixing the serialVersionUID keeps serialized instances loadable after compatible changes
     * such as adding a field. Changing a field's type breaks that regardless of this number.
     */
    private static final long serialVersionUID = 1L;

    private String accountNumber;
    /**
     * Limits and remaining amounts are text, so the caller must convert them before comparing.
     * Compared as strings, "900" sorts after "1000" because '9' comes after '1'.
     */
    private String accountLimit;
    private String accountRemainedLimit;
    private String tokenLimit;
    private String tokenRemainedLimit;
    private String payaLimit;
    private String payaRemainedLimit;
    private String ownLimit;
    private String ownRemainedLimit;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountLimit() {
        return accountLimit;
    }

    public void setAccountLimit(String accountLimit) {
        this.accountLimit = accountLimit;
    }

    public String getAccountRemainedLimit() {
        return accountRemainedLimit;
    }

    public void setAccountRemainedLimit(String accountRemainedLimit) {
        this.accountRemainedLimit = accountRemainedLimit;
    }

    public String getTokenLimit() {
        return tokenLimit;
    }

    public void setTokenLimit(String tokenLimit) {
        this.tokenLimit = tokenLimit;
    }

    public String getTokenRemainedLimit() {
        return tokenRemainedLimit;
    }

    public void setTokenRemainedLimit(String tokenRemainedLimit) {
        this.tokenRemainedLimit = tokenRemainedLimit;
    }

    public String getPayaLimit() {
        return payaLimit;
    }

    public void setPayaLimit(String payaLimit) {
        this.payaLimit = payaLimit;
    }

    public String getPayaRemainedLimit() {
        return payaRemainedLimit;
    }

    public void setPayaRemainedLimit(String payaRemainedLimit) {
        this.payaRemainedLimit = payaRemainedLimit;
    }

    public String getOwnLimit() {
        return ownLimit;
    }

    public void setOwnLimit(String ownLimit) {
        this.ownLimit = ownLimit;
    }

    public String getOwnRemainedLimit() {
        return ownRemainedLimit;
    }

    public void setOwnRemainedLimit(String ownRemainedLimit) {
        this.ownRemainedLimit = ownRemainedLimit;
    }
}
