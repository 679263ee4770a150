package com.valvirix.view;

/**
 * The Paya transfer whose first step the bank confirms by the request's signature ("ps1", with
 * the sign-verification tip); its stored step resumes as TransferPayaPinlessStep2.
 */
public class TransferPayaPinless extends Transfer_Paya {

	@Override
	public String getTokenServiceCode() {
		return "ps1";
	}

	@Override
	public String getPinServiceCode() {
		return "ps2";
	}
}
