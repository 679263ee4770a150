package com.com.isc.model;

/**
 * A card to card transfer whose first step (ct3/cq3) is stored until the second step is sent.
 */
public class TransferCardCard {
    private String srcPanToken;
    private String destPan;
    private String amount;
    private String cardOwner;

    public String getSrcPanToken() {
        return srcPanToken;
    }

    public void setSrcPanToken(String srcPanToken) {
        this.srcPanToken = srcPanToken;
    }

    public String getDestPan() {
        return destPan;
    }

    public void setDestPan(String destPan) {
        this.destPan = destPan;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardOwner() {
        return cardOwner;
    }

    public void setCardOwner(String cardOwner) {
        this.cardOwner = cardOwner;
    }
}
