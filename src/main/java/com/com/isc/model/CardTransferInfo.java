/*
 * Mutable holder: seven String fields and one list of strings, each with a plain getter and
 * setter, plus one extra read-only accessor over the destination owner. Nothing is checked or
 * derived, so unset fields read null.
 */
package com.com.isc.model;

import java.util.ArrayList;

/**
 * A transfer from an account to a card whose first step (ct1) is stored until the second step is sent.
 */
public class CardTransferInfo {
    private String srcAccNo;
    private String srcAccKey;
    private String desCardNo;
    private String desAccNo;
    /**
     * This field is returned by both getDesAccOwner and getOwnerName, so one setDesAccOwner call
     * changes what both report.
     */
    private String desAccOwner;
    private String amount;
    private String tokenShow;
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

    public String getDesCardNo() {
        return desCardNo;
    }

    public void setDesCardNo(String desCardNo) {
        this.desCardNo = desCardNo;
    }

    public String getDesAccNo() {
        return desAccNo;
    }

    public void setDesAccNo(String desAccNo) {
        this.desAccNo = desAccNo;
    }

    public String getDesAccOwner() {
        return desAccOwner;
    }

    public void setDesAccOwner(String desAccOwner) {
        this.desAccOwner = desAccOwner;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTokenShow() {
        return tokenShow;
    }

    public void setTokenShow(String tokenShow) {
        this.tokenShow = tokenShow;
    }

    public ArrayList<String> getTokenList() {
        return tokenList;
    }

    /**
     * The setter keeps the list reference it is given rather than a copy, and the getter hands
     * back that same reference. Changes made to the list afterwards by any holder are therefore
     * seen here.
     */
    public void setTokenList(ArrayList<String> tokenList) {
        this.tokenList = tokenList;
    }

    /** The owner of the destination, as the first step's reply named it. */
    public String getOwnerName() {
        return desAccOwner;
    }
}
