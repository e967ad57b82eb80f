package com.obdaren.service

import com.obdaren.data.AppDatabase

internal suspend fun updateStatusTo2(database: AppDatabase, downloadId: Long) {
    // Writes status 2 for this id, with 0L as the third argument.
    database.downloadDao().updateStatus(downloadId, 2, 0L)
}
