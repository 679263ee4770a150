/*
 * Mutable holder of seven String fields with plain getters and setters and only the default
 * constructor. Nothing is validated or derived, so each field is null until set and returns
 * exactly what was last stored.
 */
package com.com.isc.model;

/**
 * A special payment by card whose first step (sp1) is stored until the second step is sent.
 */
public class CardSpecialPayment {
    private String cardNo;
    private String amount;
    private String serviceId;
    private String paymentId;
    /**
     * The organization name, service name and description sit beside the service and payment IDs
     * but are independent of them; setting an ID neither fills nor clears these texts.
     */
    private String organizationName;
    private String serviceName;
    private String description;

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

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
