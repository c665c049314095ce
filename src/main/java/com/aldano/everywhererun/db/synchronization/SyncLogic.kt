/*
 * Contract for a single synchronisation pass, started by calling syncData.
 */
package com.aldano.everywhererun.db.synchronization

interface SyncLogic {
    fun syncData()
}
