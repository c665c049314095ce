/*
 * Lists payment statuses, each built with a status label; renewal variants reuse their base label,
 * so RENEWAL_COMPLETED and COMPLETED both pass "Completed".
 */
package app.model;

/**
 * Enumeration of the possible statuses
 *
 */
public enum PayPalStatus {
    NEW("New_Order"), RENEWAL("Renewal"), COMPLETED("Completed"), RENEWAL_COMPLETED("Completed"), REFUNDED("Refunded"), RENEWAL_REFUNDED(
            "Refunded"), REVERSED("Reversed"), RENEWAL_REVERSED("Reversed"), CANCEL("Canceled_Reversal"), FAILED("Failed"), CREATED("Created"), PENDING("Pending"), DENIED(
            "Denied"), EXPIRED("Expired"), VOIDED("Voided"), UNKNOWN_PAYPAL_STATUS("Unknown_status");

    private PayPalStatus(String status) {
    }
}
