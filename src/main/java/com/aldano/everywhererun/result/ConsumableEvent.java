package com.aldano.everywhererun.result;

/**
 * A one-off result (an error to show once): consume() hands the content out the first time only,
 * so an observer that gets the same event again (after a rotation) does not repeat it.
 */
public final class ConsumableEvent<T> extends Result {

    private boolean consumed;

    public ConsumableEvent(T content) {
        super(content);
    }

    /** The content, whether consumed or not. */
    @Override
    @SuppressWarnings("unchecked")
    public T getPayload() {
        // The constructor only takes a T, so the cast holds for the stored content.
        return (T) super.getPayload();
    }

    /** The content the first time, null afterwards. */
    public synchronized T consume() {
        // Synchronized with isConsumed, so two observers cannot both take the content.
        if (consumed) {
            return null;
        }
        consumed = true;
        // A null content returns null before and after consumption alike, so null alone does not
        // mean consumed.
        return getPayload();
    }

    public synchronized boolean isConsumed() {
        return consumed;
    }
}
