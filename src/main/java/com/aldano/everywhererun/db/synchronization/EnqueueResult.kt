/*
 * Pairs a WorkManager enqueue Operation with the id of the request it enqueued.
 */
package com.aldano.everywhererun.db.synchronization

import androidx.work.Operation
import java.util.UUID

data class EnqueueResult(
        val operation: Operation,
        val requestUUID: UUID
)
