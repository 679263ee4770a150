package com.valvirix.view;

/**
 * The transfer to others whose first step the bank confirms by the request's signature ("pl1",
 * with the sign-verification tip); its answer opens TransferToOthersPinlessStep2.
 */
public class TransferToOthersPinless extends Transfer_to_Others {

	@Override
	public String getServiceCode() {
		return "pl1";
	}
}
