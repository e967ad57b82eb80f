/*
 * Marks one download row failed through the DAO's status update.
 */
package com.obdaren.service

import com.obdaren.data.AppDatabase

internal suspend fun updateStatusToFailed(database: AppDatabase, downloadId: Long) {
    // Writes status 4 (failed) for this id, with 0L as the completion time.
    database.downloadDao().updateStatus(downloadId, 4, 0L)
}
