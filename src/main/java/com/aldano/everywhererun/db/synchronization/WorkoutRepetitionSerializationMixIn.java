/*
 * Jackson mix-in whose annotation skips the listed repetition properties in JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"wrepetition_wsession_id",
			"wrepetition_sync"})
    public interface WorkoutRepetitionSerializationMixIn {

    }
