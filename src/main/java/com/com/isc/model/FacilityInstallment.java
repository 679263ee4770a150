/*
 * Mutable holder: seven String fields and one list of strings, each reached through a plain getter
 * and setter, with only the default constructor. No value is checked or derived from another.
 */
package com.com.isc.model;

import java.util.ArrayList;

/**
 * A facility installment payment whose first step (ln1) is stored until the second step is sent.
 */
public class FacilityInstallment {
    private String accCode;
    private String accountNo;
    private String packedIban;
    private String amount;
    private String customerName;
    private String paymentId;
    /**
     * A single token string and a token list are stored side by side with no link between them;
     * setting one leaves the other as it was.
     */
    private String token;
    private ArrayList<String> tokenList;

    public String getAccCode() {
        return accCode;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getPackedIban() {
        return packedIban;
    }

    public void setPackedIban(String packedIban) {
        this.packedIban = packedIban;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayList<String> getTokenList() {
        return tokenList;
    }

    /**
     * The list is stored and returned by reference, not copied, so edits a caller makes to it
     * after setting are visible through getTokenList.
     */
    public void setTokenList(ArrayList<String> tokenList) {
        this.tokenList = tokenList;
    }
}
