/*
 * Mutable code-and-name pair with plain getters and setters and no validation.
 */
package com.com.isc.model;

/**
 * An insurance the bank accepts payments for; shown by name.
 */
public class Insurance {
    private String insuranceCode;
    private String insuranceName;

    public String getInsuranceCode() {
        return insuranceCode;
    }

    public void setInsuranceCode(String insuranceCode) {
        this.insuranceCode = insuranceCode;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    /**
     * Only the name is returned, so the code never appears when the object is shown as text; with
     * no name set this returns null.
     */
    @Override
    public String toString() {
        return insuranceName;
    }
}
