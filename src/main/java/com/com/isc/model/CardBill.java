/*
 * Mutable holder with five String fields, each behind a plain getter and setter. It has only the
 * default constructor and does no checking, so unset fields read null.
 */
package com.com.isc.model;

/**
 * A bill payment by card whose first step (pg1) is stored until the second step is sent.
 */
public class CardBill {
    /**
     * The card number, like the amount, is stored as the exact string given, with no length or
     * digit check in this class.
     */
    private String cardNo;
    private String amount;
    private String billId;
    private String billType;
    private String paymentId;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
