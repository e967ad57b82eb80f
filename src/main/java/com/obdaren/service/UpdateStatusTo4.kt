package com.obdaren.service

import com.obdaren.data.AppDatabase

internal suspend fun updateStatusTo4(database: AppDatabase, downloadId: Long) {
    // Writes status 4 for this id, with 0L as the third argument.
    database.downloadDao().updateStatus(downloadId, 4, 0L)
}
