/*
 * Wraps one immutable boolean so that it can be passed on as a Payload result.
 */
package com.aldano.everywhererun.settings.business.flag;

import com.aldano.everywhererun.result.Payload;

public final class BooleanFlag  implements Payload {
    private final boolean value;
    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }
}
