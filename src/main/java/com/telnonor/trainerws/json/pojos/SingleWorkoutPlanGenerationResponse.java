/*
 * Response object, built by Jackson, that describes an order: id, status, date-time, amount and
 * currency, invoice number, payment URL, product type and optional social data. Values enter only
 * through the creator constructor and leave through getters. No method other than the constructor
 * assigns a field, so the references an instance holds do not change once it is built.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.model.Currency2;
import app.model.PayPalStatus;

import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SingleWorkoutPlanGenerationResponse {

    /**
     * orderId is a boxed Integer here, while OrderDetail uses a primitive long. An absent key
     * yields null here and 0 there, and an id above 2147483647 fails to bind here.
     */
    private final Integer orderId;
    private final PayPalStatus orderStatus;
    private final Date orderDateTime;
    /**
     * BigDecimal keeps the amount's JSON decimal text exactly, including its scale.
     */
    private final BigDecimal orderAmount;
    /**
     * The last five fields are not final, but nothing in the class assigns them outside the
     * constructor.
     */
    private Currency2 currency;
    private Long orderInvoice;
    private String paymentUrl;
    /**
     * productType uses the ProductType type nested in TrainerOffer, so its accepted JSON form is
     * whatever that type binds.
     */
    private TrainerOffer.ProductType productType;
    private SocialItem socialData;

    /**
     * All nine parameters are optional, so a key absent from the JSON arrives as null and every
     * getter may return null.
     */
    @JsonCreator
    public SingleWorkoutPlanGenerationResponse(@JsonProperty("orderId") Integer orderId,
                                               @JsonProperty("orderStatus") PayPalStatus orderStatus,
                                               @JsonProperty("orderDateTime") Date orderDateTime,
                                               @JsonProperty("orderAmount") BigDecimal orderAmount,
                                               @JsonProperty("currency") Currency2 currency,
                                               @JsonProperty("orderInvoice") Long orderInvoice,
                                               @JsonProperty("paymentUrl") String paymentUrl,
                                               @JsonProperty("productType") TrainerOffer.ProductType productType,
                                               @JsonProperty("socialData") SocialItem socialData) {

        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.orderDateTime = orderDateTime;
        this.orderAmount = orderAmount;
        this.currency = currency;
        this.orderInvoice = orderInvoice;
        this.paymentUrl = paymentUrl;
        this.productType = productType;
        this.socialData = socialData;
    }

    public Currency2 getCurrency() {
        return currency;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public Date getOrderDateTime() {
        return orderDateTime;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Long getOrderInvoice() {
        return orderInvoice;
    }

    public PayPalStatus getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public TrainerOffer.ProductType getProductType() {
        return productType;
    }

    public SocialItem getSocialData() {
        return socialData;
    }

    @Override
    public String toString() {
        return "SingleWorkoutPlanGenerationResponse{" +
                "orderId=" + orderId +
                ", orderStatus=" + orderStatus +
                ", orderDateTime=" + orderDateTime +
                ", orderAmount=" + orderAmount +
                ", currency=" + currency +
                ", orderInvoice=" + orderInvoice +
                ", paymentUrl='" + paymentUrl + '\'' +
                ", productType=" + productType +
                ", socialData=" + socialData +
                '}';
    }
}
