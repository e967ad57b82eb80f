/*
 * Room DAO over the downloads table: suspend writes and one-shot reads for the service, and Flows
 * that re-emit the list whenever the table changes, for the UI.
 */
package com.obdaren.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    @Insert
    suspend fun insert(download: DownloadEntity): Long

    @Update
    suspend fun update(download: DownloadEntity)

    @Delete
    suspend fun delete(download: DownloadEntity)

    @Query("SELECT * FROM downloads WHERE id = :id")
    suspend fun getDownloadById(id: Long): DownloadEntity?

    @Query("UPDATE downloads SET status = :status, completedAt = :completedAt WHERE id = :id")
    suspend fun updateStatus(id: Long, status: Int, completedAt: Long)

    /**
     * Writes status and both sizes in one statement. completedAt is left as it was.
     */
    @Query("UPDATE downloads SET status = :status, downloadedSize = :downloadedSize, fileSize = :fileSize WHERE id = :id")
    suspend fun updateProgress(id: Long, status: Int, downloadedSize: Long, fileSize: Long)

    /**
     * Oldest first, with id breaking ties between rows created in the same millisecond; the
     * service's queue and MainActivity's resume both depend on this order.
     */
    @Query("SELECT * FROM downloads WHERE status = :status ORDER BY createdAt ASC, id ASC")
    suspend fun getDownloadsByStatus(status: Int): List<DownloadEntity>

    /**
     * Newest first. The Flow emits again after every change to the table.
     */
    @Query("SELECT * FROM downloads ORDER BY createdAt DESC, id DESC")
    fun getAllDownloads(): Flow<List<DownloadEntity>>

    /**
     * Status 3 is completed; same newest-first order as the full list.
     */
    @Query("SELECT * FROM downloads WHERE status = 3 ORDER BY createdAt DESC, id DESC")
    fun getCompletedDownloads(): Flow<List<DownloadEntity>>
}
