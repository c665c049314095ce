/*
 * Mutable order record that Jackson fills through the implicit no-argument constructor and the
 * setters. It holds ids, status, date, amount, payment and promotional URLs, the offered products,
 * optional social data, a commercial message and a flag saying whether payment may be skipped.
 * Unknown keys are ignored, and the accessors pass values through without checks.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail {

    /**
     * Primitive fields fall back to false or 0 when their key is absent, so a missing
     * "canSkipPayment" reads the same as an explicit false.
     */
    private boolean canSkipPayment;
    private String commercialMsg;
    private double orderAmountIva;
    private Date orderDate;
    private long orderId;
    /**
     * orderInvoiceId is an int while orderId is a long. A JSON invoice number above 2147483647
     * makes Jackson fail with an out-of-range error instead of truncating it.
     */
    private int orderInvoiceId;
    private String orderStatus;
    private String paypalUrl;
    /**
     * Jackson builds each TrainerOffer element from the nested JSON objects. The list stays null
     * when the key is absent.
     */
    private List<TrainerOffer> productDetailsList;
    private String promotionalOfferUrl;
    /**
     * This annotation renames the property on the wire, so the JSON key is "socialPurchaseItem" in
     * both directions while the getter and setter keep the socialItem name. A key literally named
     * "socialItem" is skipped as unknown.
     */
    @JsonProperty("socialPurchaseItem")
    private SocialItem socialItem;

    public String getCommercialMsg() {

        return commercialMsg;
    }

    public double getOrderAmountIva() {

        return orderAmountIva;
    }

    public Date getOrderDate() {

        return orderDate;
    }

    public long getOrderId() {

        return orderId;
    }

    public int getOrderInvoiceId() {

        return orderInvoiceId;
    }

    public String getOrderStatus() {

        return orderStatus;
    }

    public String getPaypalUrl() {

        return paypalUrl;
    }

    public List<TrainerOffer> getProductDetailsList() {

        return productDetailsList;
    }

    public String getPromotionalOfferUrl() {

        return promotionalOfferUrl;
    }

    public SocialItem getSocialItem() {

        return socialItem;
    }

    public boolean isCanSkipPayment() {

        return canSkipPayment;
    }

    public void setCanSkipPayment(boolean canSkipPayment) {

        this.canSkipPayment = canSkipPayment;
    }

    public void setCommercialMsg(String commercialMsg) {

        this.commercialMsg = commercialMsg;
    }

    public void setOrderAmountIva(double orderAmountIva) {

        this.orderAmountIva = orderAmountIva;
    }

    public void setOrderDate(Date orderDate) {

        this.orderDate = orderDate;
    }

    public void setOrderId(long orderId) {

        this.orderId = orderId;
    }

    public void setOrderInvoiceId(int orderInvoiceId) {

        this.orderInvoiceId = orderInvoiceId;
    }

    public void setOrderStatus(String orderStatus) {

        this.orderStatus = orderStatus;
    }

    public void setPaypalUrl(String paypalUrl) {

        this.paypalUrl = paypalUrl;
    }

    public void setProductDetailsList(List<TrainerOffer> productDetailsList) {

        this.productDetailsList = productDetailsList;
    }

    public void setPromotionalOfferUrl(String promotionalOfferUrl) {

        this.promotionalOfferUrl = promotionalOfferUrl;
    }

    public void setSocialItem(SocialItem socialItem) {

        this.socialItem = socialItem;
    }

    @Override
    public String toString() {

        // Fields print in an order different from their declaration, starting with orderId and
        // orderStatus.
        return "OrderDetail{" +
                "orderId=" + orderId +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderDate=" + orderDate +
                ", orderAmountIva=" + orderAmountIva +
                ", orderInvoiceId=" + orderInvoiceId +
                ", paypalUrl='" + paypalUrl + '\'' +
                ", promotionalOfferUrl='" + promotionalOfferUrl + '\'' +
                ", productDetailsList=" + productDetailsList +
                ", socialItem=" + socialItem +
                ", commercialMsg='" + commercialMsg + '\'' +
                ", canSkipPayment=" + canSkipPayment +
                '}';
    }
}
