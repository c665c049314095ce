/*
 * Jackson mix-in whose annotation skips the listed activity properties when writing or reading
 * JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"wactivity_id",
			"wactivity_repetition_id",
			"wactivity_sync"})
    public interface WorkoutActivitySerializationMixIn {

    }
