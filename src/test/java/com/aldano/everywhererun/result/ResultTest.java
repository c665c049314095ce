package com.aldano.everywhererun.result;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ResultTest {

    @Test
    public void anErrorEventIsHandedOutOnceButStaysReadable() {
        ConsumableEvent<Integer> event = new ConsumableEvent<>(42);
        assertFalse(event.isConsumed());
        assertEquals(Integer.valueOf(42), event.consume());
        assertTrue(event.isConsumed());
        assertNull(event.consume());
        assertEquals(Integer.valueOf(42), event.getPayload());
    }
}
