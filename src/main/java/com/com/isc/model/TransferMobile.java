/*
 * Holds the values of a mobile transfer as plain strings, each with a getter and setter. Nothing
 * is checked or converted, so a null or empty value is kept exactly as given.
 */
package com.com.isc.model;

import java.util.ArrayList;

/**
 * A transfer to a mobile number whose first step (tm1) is stored until the second step is sent.
 */
public class TransferMobile {
    private String srcAccNo;
    private String srcAccKey;
    private String desMobileNo;
    private String desAccNos;
    private String amount;
    private String owner;
    private String token;
    private ArrayList<String> tokenList;

    public String getSrcAccNo() {
        return srcAccNo;
    }

    public void setSrcAccNo(String srcAccNo) {
        this.srcAccNo = srcAccNo;
    }

    public String getSrcAccKey() {
        return srcAccKey;
    }

    public void setSrcAccKey(String srcAccKey) {
        this.srcAccKey = srcAccKey;
    }

    public String getDesMobileNo() {
        return desMobileNo;
    }

    public void setDesMobileNo(String desMobileNo) {
        this.desMobileNo = desMobileNo;
    }

    public String getDesAccNos() {
        return desAccNos;
    }

    public void setDesAccNos(String desAccNos) {
        this.desAccNos = desAccNos;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it are seen by every
     * later reader.
     */
    public ArrayList<String> getTokenList() {
        return tokenList;
    }

    /**
     * Keeps the caller's list without copying it, so later changes made through that list show
     * here too.
     */
    public void setTokenList(ArrayList<String> tokenList) {
        this.tokenList = tokenList;
    }
}
