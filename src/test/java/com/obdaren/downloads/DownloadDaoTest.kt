/*
 * Checks on Robolectric's SQLite the DAO rules the download service and the storage list rely on.
 * Pending rows come oldest first, and a progress update sets sizes and status without touching
 * completedAt. A status update sets completedAt and leaves the sizes. The completed Flow holds
 * only status-3 rows.
 */
package com.obdaren.downloads

import com.obdaren.data.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO rules the service and the storage list rest on, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner::class)
class DownloadDaoTest {
    /**
     * A getter, so every use goes through getDatabase and gets the current singleton.
     */
    private val dao get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).downloadDao()

    @Before
    fun clear() = clearDownloads()

    @Test
    fun statusProgressQueueOrderAndCompletedFlow() = runBlocking {
        // insert returns the generated row id; the rows are inserted out of age order so the
        // query, not insertion order, gives the order.
        val late = dao.insert(row("late", status = 0, createdAt = 300))
        val early = dao.insert(row("early", status = 0, createdAt = 100))
        val running = dao.insert(row("running", status = 1, createdAt = 200))
        // The queue starts the earliest pending row first.
        assertEquals(listOf(early, late), dao.getDownloadsByStatus(0).map { it.id })
        // first() takes the Flow's current emission: no row is completed yet.
        assertEquals(emptyList<Long>(), dao.getCompletedDownloads().first().map { it.id })

        dao.updateProgress(running, 1, 512, 2048)
        // Status 1 is written again with the sizes: 512 of 2048 bytes.
        assertEquals(listOf(512L, 2048L, 1L), dao.getDownloadById(running)!!.let { listOf(it.downloadedSize, it.fileSize, it.status.toLong()) })
        dao.updateStatus(running, 3, 999)
        val done = dao.getDownloadById(running)!!
        // The status update sets completedAt to 999 and leaves downloadedSize at 512.
        assertEquals(3 to 999L, done.status to done.completedAt)
        assertEquals(512L, done.downloadedSize)
        assertEquals(listOf(running), dao.getCompletedDownloads().first().map { it.id })
        // Completing the running row leaves the pending queue as it was.
        assertEquals(listOf(early, late), dao.getDownloadsByStatus(0).map { it.id })
    }
}
