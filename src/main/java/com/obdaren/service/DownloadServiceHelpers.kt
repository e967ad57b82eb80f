package com.obdaren.service

import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity

object DownloadServiceHelpers {
    
    // Inserts the download and starts its job when the insert returned a valid id
    suspend fun insertAndStartDownload(
        database: AppDatabase,
        entity: DownloadEntity,
        service: DownloadService
    ) {
        val id = database.downloadDao().insert(entity)
        // Ids at or below zero start no job.
        if (id > 0) {
            service.startDownloadJob(id)
        }
    }
}
