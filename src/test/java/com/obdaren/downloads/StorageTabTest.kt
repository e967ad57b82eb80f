/*
 * Drives the Storage tab of a real MainActivity under Robolectric against rows inserted straight
 * into the app's Room database, then checks what the list shows and what each tap, long press and
 * dialog does. openStorage inserts the rows, opens the tab and waits until every row is bound.
 * After that, the small view helpers find rows in the RecyclerView by title. Intents the app sends
 * to DownloadService are read back one at a time with sent(), and confirmation dialogs are
 * answered with confirm(). SdCardTree serves TREE from real files under cacheDir/SDCARD, so the SD
 * card flow picks a folder and writes real bytes through the resolver.
 */
package com.obdaren.downloads

import com.obdaren.freshProcessState
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdaren.MainActivity
import com.obdaren.MediaServer
import com.obdaren.R
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import com.obdaren.service.DownloadService
import com.obdaren.ui.player.PlayerActivity
import com.obdaren.waitUntil
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J11-J13: the Storage tab inside MainActivity, over rows in the app's database. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class StorageTabTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the preferences file the tests write auto_resume_downloads into, and the file the SD
     * card test reads storage_slot and sd_card_uri back from after UI actions.
     */
    private val prefs get() = app.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
    private val dao get() = AppDatabase.getDatabase(app).downloadDao()
    /**
     * The ObdaRen folder under the app's external Downloads directory. mkdirs runs on every
     * access, so file() can write into it before the app has created it.
     */
    private val folder get() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ObdaRen").apply { mkdirs() }
    private lateinit var activity: MainActivity
    /**
     * Maps each title to its database id for the rows of the last openStorage call. Rows sharing a
     * title would keep only the last id.
     */
    private var ids = mapOf<String, Long>()

    @Before
    fun setUp() {
        // Tables are emptied first, so rows from an earlier test never appear in the list or in
        // rows().
        clearDownloads()
        freshProcessState()
        // MainActivity's start would otherwise resume the active rows (J1) and send intents of its own.
        prefs.edit().putBoolean("auto_resume_downloads", false).commit()
    }

    /**
     * Inserts the rows before the activity exists, so the list's first load already holds them. It
     * then selects the Storage tab and waits for its RecyclerView and for one bound row per title,
     * so later item() lookups return at once. With no rows it only opens the tab.
     */
    private fun openStorage(vararg rows: DownloadEntity) {
        ids = runBlocking { rows.associate { it.title to dao.insert(it) } }
        // setup() takes the activity through create, start and resume, so the fragment can be
        // attached by the tab switch below.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_storage
        waitUntil { activity.findViewById<View>(R.id.downloadsRecyclerView) != null }
        rows.forEach { item(it.title) }
    }

    private val list get() = activity.findViewById<RecyclerView>(R.id.downloadsRecyclerView)

    /**
     * Collects the text of every TextView under this view, depth first in child order. For the
     * list, this mixes section headers, row labels and banner text into one list.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Looks only at the RecyclerView's current child views, so a row that is not laid out is not
     * found. It returns null instead of failing, which lets item() poll it.
     */
    private fun rowOf(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.downloadTitle)?.text == title }

    /**
     * Polls until the row is bound, then returns it.
     */
    private fun item(title: String): View {
        waitUntil { rowOf(title) != null }
        return rowOf(title)!!
    }

    /**
     * The status label exactly as the row shows it, which is what taps act on.
     */
    private fun status(title: String) = item(title).findViewById<TextView>(R.id.downloadStatus).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Reads the current table once from the DAO's flow. Deletes land after the click returns, so
     * assertions on this are polled with waitUntil.
     */
    private fun rows() = runBlocking { dao.getAllDownloads().first() }
    private fun titles() = rows().map { it.title }.toSet()
    /**
     * Creates or overwrites a 64-byte file in the download folder, so a row can point at a file
     * that exists on disk.
     */
    private fun file(name: String) = File(folder, name).apply { writeBytes(ByteArray(64)) }

    /**
     * Pops the next service intent the app started and returns its action and its download_id
     * extra, or -1 when the extra is absent. It returns null when nothing was started since the
     * last call. Each call consumes one intent, so assertNull(sent()) after a tap shows the tap
     * started no service.
     */
    private fun sent(): Pair<String?, Long>? = shadowOf(app).nextStartedService?.let { it.action to it.getLongExtra("download_id", -1) }

    /** Checks the confirmation's title and presses its positive button. */
    private fun confirm(title: String) {
        // The latest dialog is the one the preceding click opened. Its title is read from the
        // appcompat title view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the button's handler, and anything it posts, runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listShowsSectionsWithAdsAndTapsActByStatus() {
        // Status codes here, as the asserted labels show: 0 pending, 1 downloading, 2 paused, 3
        // completed and 4 failed.
        openStorage(
            row("running", 1, downloaded = 512, size = 2048), row("queued", 0), row("paused", 2),
            row("failed", 4), row("done1", 3), row("done2", 3),
        )
        val texts = list.texts()
        // Downloading... 25% comes from 512 of 2048 bytes. The paused row has size 0 and still
        // shows Paused 0%. The two counts split the six rows into 2 active and 4 saved.
        listOf("ACTIVE QUEUE", "2 ACTIVE", "OFFLINE MEDIA LIBRARY", "4 SAVED", "Downloading... 25%", "Pending", "Paused 0%", "Failed", "Completed")
            .forEach { assertTrue("$it in $texts", it in texts) }
        // The inline banner text appears exactly twice in the whole list.
        assertEquals(texts.toString(), 2, texts.count { it == "Adsterra Inline Banner" })

        // A tap sends the action the row's status calls for: downloading pauses, paused and failed
        // resume, and pending starts nothing.
        item("running").performClick()
        assertEquals(DownloadService.ACTION_PAUSE_DOWNLOAD to ids["running"], sent())
        item("paused").performClick()
        assertEquals(DownloadService.ACTION_RESUME_DOWNLOAD to ids["paused"], sent())
        item("failed").performClick()
        assertEquals(DownloadService.ACTION_RESUME_DOWNLOAD to ids["failed"], sent())
        item("queued").performClick()
        assertNull(sent())
    }

    @Test
    fun longPressSelectsCountsDeletesAndBackLeaves() {
        // A real file, so the test can check that deleting the completed row also removes it from
        // disk.
        val doneFile = file("done.mp4")
        openStorage(row("done", 3, filePath = doneFile.path), row("paused", 2), row("running", 1))
        val bar = activity.findViewById<View>(R.id.selectionActionBar)
        // A long press enters selection mode and shows the action bar with the running count.
        item("done").performLongClick()
        assertEquals("1 selected" to View.VISIBLE, text(R.id.selectionCountText) to bar.visibility)
        item("paused").performLongClick()
        assertEquals("2 selected", text(R.id.selectionCountText))

        // Back while selecting clears the selection, hides the checkboxes and the bar, and does
        // not finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { item("done").findViewById<View>(R.id.selectCheckBox).visibility == View.GONE }
        assertEquals(View.GONE, bar.visibility)
        assertFalse(activity.isFinishing)

        // In selection mode a tap toggles instead of pausing.
        item("done").performLongClick()
        // With done already selected, this tap adds running, so the count is 2 and no pause intent
        // was queued.
        item("running").performClick()
        assertNull(sent())
        assertEquals("2 selected", text(R.id.selectionCountText))
        // Deleting both rows sends a cancel intent for the downloading row and removes the
        // completed row's file, leaving only paused.
        activity.findViewById<View>(R.id.btnSelectionDelete).performClick()
        confirm("Delete 2 Downloads")
        assertEquals(DownloadService.ACTION_CANCEL_DOWNLOAD to ids["running"], sent())
        waitUntil { titles() == setOf("paused") }
        assertFalse(doneFile.exists())
        assertEquals(View.GONE, bar.visibility)
        assertEquals("2 downloads deleted", ShadowToast.getTextOfLatestToast())

        // A view destroyed while an item is selected leaves no back handler behind.
        item("paused").performLongClick()
        // Detaching and attaching the fragment destroys and recreates its view while paused is
        // selected. A back callback left from the old view would consume the press, so finishing
        // proves none remains. The fragment's tag is the nav_storage id as a string.
        val fragments = activity.supportFragmentManager
        val storage = fragments.findFragmentByTag(R.id.nav_storage.toString())!!
        fragments.beginTransaction().detach(storage).commitNow()
        fragments.beginTransaction().attach(storage).commitNow()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singleDeleteOrCancelAskFirstAndClearCompletedKeepsFiles() {
        val oldFile = file("old.mp4")
        val keptFile = file("kept.mp4")
        openStorage(row("old", 3, filePath = oldFile.path), row("kept", 3, filePath = keptFile.path), row("running", 1), row("paused", 2))
        // On a completed row the delete button asks Delete Download, then removes both the row and
        // its file.
        item("old").findViewById<View>(R.id.btnDelete).performClick()
        confirm("Delete Download")
        waitUntil { "old" !in titles() }
        assertFalse(oldFile.exists())

        // On a downloading row the same button asks Cancel Download, sends the cancel intent and
        // toasts, and the row then leaves the table too.
        item("running").findViewById<View>(R.id.btnDelete).performClick()
        confirm("Cancel Download")
        assertEquals(DownloadService.ACTION_CANCEL_DOWNLOAD to ids["running"], sent())
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast())
        waitUntil { titles() == setOf("kept", "paused") }

        // Clear Completed removes only completed rows from the database. The paused row stays, and
        // kept.mp4 stays on disk.
        activity.findViewById<View>(R.id.clearCompletedBtn).performClick()
        confirm("Clear Completed")
        waitUntil { titles() == setOf("paused") }
        assertTrue(keptFile.exists())
    }

    @Test
    fun sdCardSlotPickedThroughSafIsUsedByTheNextDownload() {
        // Registers SdCardTree under TREE's authority before the activity starts, so resolver
        // calls on TREE and its documents reach it.
        Robolectric.buildContentProvider(SdCardTree::class.java).create(TREE.authority)
        openStorage()
        // Before any pick, internal storage is checked and the SD card line reads Not selected.
        waitUntil { shown(R.id.internalStorageCheck) && text(R.id.sdCardStorageInfo) == "SD Card: Not selected" }
        assertTrue(text(R.id.internalStorageInfo), text(R.id.internalStorageInfo).matches(Regex("Internal: .+ free of .+")))

        activity.findViewById<View>(R.id.sdCardStorageCard).performClick()
        // The SD card card launches the system folder picker, and its result is fed back as though
        // TREE had been chosen.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(TREE))
        // SDCARD in the label is the display name SdCardTree.query returns for the folder itself.
        waitUntil { shown(R.id.sdCardCheck) && !shown(R.id.internalStorageCheck) && text(R.id.sdCardStorageInfo) == "SD Card: SDCARD" }
        assertEquals("SD Card selected", ShadowToast.getTextOfLatestToast())
        // The app holds a persisted permission on the tree and stores the slot and URI in
        // preferences, which the next download and a new activity read.
        assertEquals(listOf(TREE), app.contentResolver.persistedUriPermissions.map { it.uri })
        assertEquals(listOf("sd_card", TREE.toString()), listOf(prefs.getString("storage_slot", null), prefs.getString("sd_card_uri", null)))

        // The next download goes to the picked folder; paused and tapped again, it appends to its document.
        val body = ByteArray(96 * 1024) { (it * 31 % 251).toByte() }
        val sdFolder = File(app.cacheDir, "SDCARD")
        // release is counted down only after the pause intent has been delivered, so the first
        // transfer is still open when the service handles the pause.
        MediaServer(body, stall = true).use { server ->
            val service = Robolectric.buildService(DownloadService::class.java).create()
            // Under Robolectric, startService only records the intent. deliver() therefore takes
            // the next recorded intent and runs it on the directly built service.
            val deliver = { service.get().onStartCommand(shadowOf(app).nextStartedService, 0, 1) }
            // startDownload records the start intent, and the following deliver() runs it.
            DownloadService.startDownload(activity, server.url, "clip", "720p", "mp4")
            deliver()
            // Taps act on the status that the row shows, so each waits for the list to show it.
            waitUntil { (rows().singleOrNull()?.downloadedSize ?: 0) > 0 && status("clip").startsWith("Downloading") }
            item("clip").performClick()
            deliver()
            server.release.countDown()
            // The service stops itself after the pause, and the row must show Paused before the
            // next tap, which would otherwise act on the old status.
            waitUntil { shadowOf(service.get()).isStoppedBySelf && status("clip").startsWith("Paused") }
            val paused = rows().single()
            // The single file in the SD folder holds the partial body. Its length is the offset
            // that the resume must request.
            val partial = sdFolder.listFiles()!!.single().length()
            assertEquals(2, paused.status)
            assertTrue("$partial", partial in 1 until body.size)

            // The second tap resumes the same row, and deliver() runs the resume intent.
            item("clip").performClick()
            deliver()
            waitUntil { rows().single().status == 3 }
            // Exactly one ranged request reaches the server. If the pause left 40000 bytes, that
            // request is bytes=40000-. The file path is unchanged, so the rest is appended to the
            // same document.
            assertEquals(listOf("bytes=$partial-"), server.ranges)
            assertEquals(paused.filePath, rows().single().filePath)
            service.destroy()
        }
        // The finished row records the SD slot and a document URI built under TREE.
        val done = rows().single()
        assertEquals("sd_card", done.storageSlot)
        assertTrue(done.filePath, done.filePath.startsWith("$TREE/document/"))
        // The part of the document id after its last slash is the only file name in the SD folder.
        // For example, 1234-5678:Movies/clip.mp4 gives clip.mp4.
        assertEquals(listOf(Uri.parse(done.filePath).lastPathSegment!!.substringAfterLast('/')), sdFolder.list()!!.toList())
        // All 98304 bytes match, so the appended part continued exactly where the first part
        // stopped.
        assertArrayEquals(body, sdFolder.listFiles()!!.single().readBytes())

        // A new start shows the saved slot; a tap on the active SD slot goes back to internal storage.
        openStorage()
        waitUntil { shown(R.id.sdCardCheck) && text(R.id.sdCardStorageInfo) == "SD Card: SDCARD" }
        // A tap on the SD card while it is already active switches back to internal storage and
        // opens no picker.
        activity.findViewById<View>(R.id.sdCardStorageCard).performClick()
        waitUntil { shown(R.id.internalStorageCheck) && !shown(R.id.sdCardCheck) }
        assertEquals("internal", prefs.getString("storage_slot", null))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun completedVideoOpensInPlayer() {
        val video = file("clip.mp4")
        openStorage(row("clip", 3, filePath = video.path))
        // A completed video opens the app's own PlayerActivity, with the file path and title as
        // extras.
        item("clip").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(video.path to "clip", intent.getStringExtra("video_path") to intent.getStringExtra("video_title"))
    }

    @Test
    fun audioOpensThroughItsContentUriAndMissingFilesToast() {
        // Audio on internal storage, through the FileProvider: HomeFragmentTest, from its download on.
        val saf = "content://com.android.externalstorage.documents/document/1234-5678%3AMusic%2Fvoice.m4a"
        openStorage(
            row("voice", 3, filePath = saf, format = "m4a"),
            row("gone", 3, filePath = File(folder, "gone.mp4").path), row("lost", 3, filePath = File(folder, "lost.mp3").path, format = "mp3"),
        )
        item("voice").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "audio/*", saf), listOf(intent.action, intent.type, intent.data.toString()))

        // Both paths point at files that were never written, one video and one mp3. Each tap
        // toasts instead of starting any activity.
        for (missing in listOf("gone", "lost")) {
            // Resetting first means the latest toast can only come from this tap.
            ShadowToast.reset()
            item(missing).performClick()
            assertEquals("File not found on disk", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}

/**
 * The tree URI that the picker result carries and that SdCardTree builds document URIs on. Its
 * authority is the one the provider is registered under.
 */
val TREE: Uri = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3AMovies")

/**
 * The picked SD card folder as the system's documents provider serves it: a folder "SDCARD" that
 * takes new files, kept in the app's cacheDir/SDCARD, and the documents made in it.
 */
class SdCardTree : ContentProvider() {
    /** A document in the folder, null for the folder itself. */
    private fun fileOf(uri: Uri) = uri.lastPathSegment!!.substringAfter("Movies/", "").takeIf { it.isNotEmpty() }
        ?.let { File(context!!.cacheDir, "SDCARD/$it") }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply {
            // fileOf maps a document id such as 1234-5678:Movies/clip.mp4 to
            // cacheDir/SDCARD/clip.mp4. The tree's own id, 1234-5678:Movies, maps to null, so the
            // folder is answered without touching disk.
            val file = fileOf(uri)
            // A document whose file does not exist gives an empty cursor, while the folder always
            // gives a row.
            if (file == null || file.exists()) addRow(projection!!.map {
                when (it) {
                    Document.COLUMN_DOCUMENT_ID -> uri.lastPathSegment
                    // The folder reports the directory type and the create flag, so documents can
                    // be created in it. Files report write support and their current length.
                    Document.COLUMN_MIME_TYPE -> if (file == null) Document.MIME_TYPE_DIR else "video/*"
                    Document.COLUMN_DISPLAY_NAME -> file?.name ?: "SDCARD"
                    Document.COLUMN_FLAGS -> if (file == null) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE
                    Document.COLUMN_SIZE -> file?.length()
                    else -> null
                }
            })
        }

    /** createDocument: an empty file, written through openFile in the mode the app asks for. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Every call is treated as document creation, whatever the method name. The display name
        // the app passes becomes the file name.
        val name = extras!!.getString(Document.COLUMN_DISPLAY_NAME)!!
        val uri = DocumentsContract.buildDocumentUriUsingTree(TREE, "1234-5678:Movies/$name")
        // createNewFile leaves an existing file untouched, so a repeated name returns the same URI
        // over the same content.
        fileOf(uri)!!.apply { parentFile!!.mkdirs() }.createNewFile()
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, uri) }
    }

    // parseMode turns mode strings such as w, wa or rw into open flags. Whether writes truncate or
    // append therefore follows the mode the app asks for.
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri)!!, ParcelFileDescriptor.parseMode(mode))

    // Only query, call and openFile serve documents. These report no type and change nothing.
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
