/*
 * Four String fields with plain accessors, no constructor arguments and no checks; every field
 * reads null until set.
 */
package com.com.isc.model;

import java.io.Serializable;

/**
 * An unpaid bill read from a bill sender's SMS.
 */
public class SmsMessage2 implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization accept earlier serialized forms after
     * compatible field changes. An incompatible change, such as retyping a field, still fails.
     */
    private static final long serialVersionUID = 1L;

    private String billId;
    private String paymentId;
    private String billType;
    private String amount;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
