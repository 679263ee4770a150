package com.com.isc.model;

import java.io.Serializable;

/**
 * A saved number (account, card, Sheba, facility or bill) with the name the user gave it. The type is stored as the
 * name of its PayeeType; isMine is 1 for the user's own number.
 */
public class Payee implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum PayeeType { ACCOUNT, CARD, SHEBA, TASHILAT, GHABZ }

    private Integer id;
    private String number;
    private String type;
    private String name;
    private int paymentCount;
    private int isMine;

    public Payee(String number, String type, String name, int paymentCount) {
        this(number, type, name, paymentCount, 0);
    }

    public Payee(String number, String type, String name, int paymentCount, int isMine) {
        this.number = number;
        this.type = type;
        this.name = name;
        this.paymentCount = paymentCount;
        this.isMine = isMine;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPaymentCount() {
        return paymentCount;
    }

    public int getIsMine() {
        return isMine;
    }
}
