/*
 * Database helpers for the downloads tests: clearDownloads empties every table, and row builds a
 * DownloadEntity from a title, a status and optional fields.
 */
package com.obdaren.downloads

import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/** Room refuses the main (test) thread for clearAllTables, so it runs on an IO thread. */
fun clearDownloads() = runBlocking(Dispatchers.IO) {
    AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()
}

fun row(
    title: String, status: Int, createdAt: Long = System.currentTimeMillis(), filePath: String = "",
    format: String = "mp4", downloaded: Long = 0, size: Long = 0,
) = DownloadEntity(0, title, "http://127.0.0.1:9/$title.$format", filePath, downloaded, size, status, "720p", format,
    createdAt, 0, "internal", "127.0.0.1", "")
