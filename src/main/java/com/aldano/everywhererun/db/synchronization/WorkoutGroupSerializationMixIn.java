/*
 * Jackson mix-in whose annotation skips the listed group properties in JSON.
 */
package com.aldano.everywhererun.db.synchronization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

    @JsonIgnoreProperties({"wgroup_wplan_id",
			"wgroup_sync"})
    public interface WorkoutGroupSerializationMixIn {

    }
