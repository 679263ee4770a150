/*
 * Holds the receipt details of one transaction: bank, account, phone, card, amount, date, time,
 * tracking code and reference code. Every field is a String that starts null and is stored exactly
 * as given, with no parsing or checks. Formatting amounts and dates is left to the code that fills
 * and reads it.
 */
package com.com.isc.model;

public class TransactionDetails {

	private String bankName;
	private String accountNumber;
	private String phone;
	private String cardNumber;
	/**
	 * Kept as text, so no numeric range or overflow check applies here.
	 */
	private String amount;
	private String date;
	private String time;
	private String trackingCode;
	private String referenceCode;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getPhone() {
		return phone;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAmount() {
		return amount;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getDate() {
		return date;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTime() {
		return time;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReferenceCode() {
		return referenceCode;
	}

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	public void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}
}
