package com.obdaren.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One download row. status: 0 pending, 1 downloading, 2 paused, 3 completed, 4 failed.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val title: String,
    val url: String,
    val filePath: String,
    val downloadedSize: Long,
    val fileSize: Long,
    val status: Int,
    val quality: String,
    val format: String,
    val createdAt: Long,
    val completedAt: Long,
    val storageSlot: String,
    val siteName: String,
    val thumbnailUrl: String
)
