package app.model;

/**
 * ISO code for currency
 *
 */
public enum Currency2 {
    /**
     * Constants are used only by name, so declaration order carries no meaning.
     */
    EUR,
    USD,
    GBP
}
