/*
 * Mutable holder with five String fields and a getter and setter for each. It has no constructor,
 * validation or defaults, so every field reads null until its setter runs.
 */
package com.com.isc.model;

/**
 * A bill payment from an account whose first step (pg4) is stored until the second step is sent.
 */
public class AccBill {
    private String accNo;
    private String amount;
    private String billId;
    private String billType;
    private String paymentId;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    /**
     * The amount is kept as the exact text given. Nothing here parses it or checks its range, so a
     * non-numeric value passes through unchanged.
     */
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
