/*
 * Holds one purchase record from the purchases request, which PurchasesListResultAdapter shows as
 * a list row and PurchasesList uses to start a renewal. Jackson fills it and ignores any JSON keys
 * that have no matching property. The adapter reads the renewal flag, duration, amount and
 * currency to build the renewal text, and it reads canShowPrices to hide that text in business-pro
 * builds.
 */
package com.aldano.everywhererun.remotetrainer.purchases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.aldano.everywhererun.remotetrainer.questionnaire.WSWizardData;

import app.model.Currency2;

import java.math.BigDecimal;

/**
 * Unknown keys in the response are skipped, so a new server field does not make the whole page
 * fail to parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Purchase extends WSWizardData {

    /**
     * When this is false in the business-pro flavor, the adapter replaces the renewal text with
     * "-" whatever the other fields say.
     */
    private boolean canShowPrices;
    /**
     * The adapter passes name() to java.util.Currency.getInstance, so the constant's name must be
     * a valid ISO 4217 code or formatting throws.
     */
    private Currency2 currency;
    private boolean isRenewable;
    /**
     * Must be non-null for a renewable purchase, because the adapter formats it as a currency
     * amount without a check.
     */
    private BigDecimal orderAmountIva;
    /**
     * Used as a number of weeks: it selects the plural form and is printed in the renewal text.
     */
    private int renewalDuration;
    private Long reqId;
    private String reqTrainerUsername;
    private boolean trainerIsFidal;
    private String trainerImageUrl;

    public Currency2 getCurrency() {
        return currency;
    }

    public BigDecimal getOrderAmountIva() {
        return orderAmountIva;
    }

    public int getRenewalDuration() {
        return renewalDuration;
    }

    public Long getReqId() {
        return reqId;
    }

    public String getReqTrainerUsername() {
        return reqTrainerUsername;
    }

    public String getTrainerImageUrl() {
        return trainerImageUrl;
    }

    public boolean isCanShowPrices() {
        return canShowPrices;
    }

    public boolean isRenewable() {
        return isRenewable;
    }

    public boolean isTrainerFidal() {
        return trainerIsFidal;
    }

    public void setCanShowPrices(boolean canShowPrices) {
        this.canShowPrices = canShowPrices;
    }

    public void setCurrency(Currency2 currency) {
        this.currency = currency;
    }

    public void setOrderAmountIva(BigDecimal orderAmountIva) {
        this.orderAmountIva = orderAmountIva;
    }

    public void setRenewalDuration(int renewalDuration) {
        this.renewalDuration = renewalDuration;
    }

    public void setReqId(Long reqId) {
        this.reqId = reqId;
    }

    public void setReqTrainerUsername(String reqTrainerUsername) {
        this.reqTrainerUsername = reqTrainerUsername;
    }

    public void setTrainerImageUrl(String trainerImageUrl) {
        this.trainerImageUrl = trainerImageUrl;
    }

    public void setTrainerisFidal(boolean trainerIsFidal) {
        this.trainerIsFidal = trainerIsFidal;
    }

    public void setisRenewable(boolean isRenewable) {
        this.isRenewable = isRenewable;
    }

    /**
     * Lists only the fields declared in this class, not those inherited from WSWizardData.
     */
    @Override
    public String toString() {
        return "Purchase{" +
                "reqId=" + reqId +
                ", reqTrainerUsername='" + reqTrainerUsername + '\'' +
                ", isRenewable=" + isRenewable +
                ", orderAmountIva=" + orderAmountIva +
                ", currency=" + currency +
                ", renewalDuration=" + renewalDuration +
                ", trainerIsFidal=" + trainerIsFidal +
                ", trainerImageUrl='" + trainerImageUrl + '\'' +
                ", canShowPrices=" + canShowPrices +
                '}';
    }
}
