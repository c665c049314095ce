package com.aldano.everywhererun.result;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rule the share screens' error rests on: a failed share's error is shown once, and the same
 * event delivered again to the screen (recreated after a rotation) shows nothing.
 */
public class ResultTest {

    @Test
    public void anErrorEventIsHandedOutOnce() {
        ConsumableEvent<Integer> event = new ConsumableEvent<>(42);
        // The first consume hands out 42 and the second gives null. That null is what a recreated
        // screen sees.
        assertEquals(Integer.valueOf(42), event.consume());
        assertNull(event.consume());
    }
}
