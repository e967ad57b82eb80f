/*
 * Marks one download row paused through the DAO's status update.
 */
package com.obdaren.service

import com.obdaren.data.AppDatabase

internal suspend fun updateStatusToPaused(database: AppDatabase, downloadId: Long) {
    // Writes status 2 (paused) for this id, with 0L as the completion time.
    database.downloadDao().updateStatus(downloadId, 2, 0L)
}
