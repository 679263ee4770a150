package com.valvirix.view;

import java.util.Map;

/**
 * Second step of a transfer to another account of this bank, opened for the "tq1" answer to
 * Transfer_to_Others' "tn1" (and by the menu for a stored "tn1"). It is the card-transfer
 * confirmation form; only the request differs: "tn2", or "tq2" with a destination mobile, carries
 * no card number.
 */
public class TransferToOthersConfirmation extends TransferToCardConfirmation {

    @Override
    protected void buildRequestParams() {
        String selectedToken = "";

        for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
            if (tokenSpinner.getSelectedItem() != null && entry.getValue().equalsIgnoreCase(tokenSpinner.getSelectedItem().toString())) {
                selectedToken = entry.getKey();
                break;
            }
        }

        serviceCode = destMobileNo != null ? "tq2" : "tn2";
        if (destMobileNo != null) {
            requestParams = new String[]{
                    serviceCode,
                    pinValue,
                    accountKey,
                    destinationAccountNo,
                    amount,
                    settleId,
                    destMobileNo,
                    selectedToken
            };
        } else {
            requestParams = new String[]{
                    serviceCode,
                    pinValue,
                    accountKey,
                    destinationAccountNo,
                    amount,
                    settleId,
                    selectedToken
            };
        }
    }
}
