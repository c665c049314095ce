/*
 * Holds two integer constants kept as literals rather than R references.
 */
package app.resources2;

public final class StringIds {

    public static final int titleId = 2131099678;
    public static final int messageId = 2131099753;
}
