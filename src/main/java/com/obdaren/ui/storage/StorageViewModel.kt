/*
 * Backs a storage screen with LiveData: the storage slot and SD card URI saved in shared
 * preferences, free-space text for the app's external files directory, and the download list
 * mirrored from the database. The init block runs three loaders in order, and the SD card text
 * depends on the URI that loadStorageSlot sets first. The public setters save a choice, update the
 * matching LiveData and refresh the storage text. Deleting a download removes its file, either a
 * content URI or a plain path, and then its database row.
 */
package com.obdaren.ui.storage

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import java.io.File

class StorageViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)

    private val _downloads = MutableLiveData<List<DownloadEntity>>()
    val downloads: LiveData<List<DownloadEntity>> = _downloads

    private val _storageSlot = MutableLiveData<String>()
    val storageSlot: LiveData<String> = _storageSlot

    private val _internalStorageInfo = MutableLiveData<String>()
    val internalStorageInfo: LiveData<String> = _internalStorageInfo

    private val _sdCardStorageInfo = MutableLiveData<String>()
    val sdCardStorageInfo: LiveData<String> = _sdCardStorageInfo

    private val _selectedSdCardUri = MutableLiveData<Uri>()
    val selectedSdCardUri: LiveData<Uri> = _selectedSdCardUri

    init {
        loadStorageSlot()
        loadStorageInfo()
        observeDownloads()
    }

    private fun loadStorageSlot() {
        viewModelScope.launch {
            // With no saved choice, the slot defaults to "internal".
            val prefs = getApplication<Application>().getSharedPreferences("downmate_prefs", Application.MODE_PRIVATE)
            // getString returns a nullable type, so the elvis operator guarantees a non-null slot.
            val slot = prefs.getString("storage_slot", "internal") ?: "internal"
            _storageSlot.postValue(slot)

            // The saved URI is loaded only when the slot is "sd_card", so with the internal slot
            // the SD card text reads "Not selected" even if a URI was saved earlier.
            if (slot == "sd_card") {
                val uriString = prefs.getString("sd_card_uri", "") ?: ""
                if (uriString.isNotEmpty()) {
                    // Unlike the slot, the URI is set with value rather than posted, so
                    // loadStorageInfo can read it at once.
                    _selectedSdCardUri.value = Uri.parse(uriString)
                }
            }
        }
    }

    private fun loadStorageInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val internalDir = getApplication<Application>().getExternalFilesDir(null)
            // If the directory is unavailable, both sizes are 0 and the text becomes "Internal: 0
            // B free of 0 B".
            val freeSpace = internalDir?.usableSpace ?: 0L
            val totalSpace = internalDir?.totalSpace ?: 0L
            _internalStorageInfo.postValue(formatStorage(freeSpace, totalSpace))

            val sdCardUri = _selectedSdCardUri.value
            if (sdCardUri != null) {
                try {
                    val docFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(getApplication(), sdCardUri)
                    // If the tree URI does not resolve to a directory, the SD card text is left at
                    // its previous value.
                    if (docFile != null && docFile.isDirectory) {
                        _sdCardStorageInfo.postValue("SD Card: ${docFile.name}")
                    }
                } catch (e: Exception) {
                    _sdCardStorageInfo.postValue("SD Card: Access error")
                }
            } else {
                _sdCardStorageInfo.postValue("SD Card: Not selected")
            }
        }
    }

    private fun observeDownloads() {
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, so every change to the table is pushed
            // to downloads.
            database.downloadDao().getAllDownloads().collect { downloadList ->
                _downloads.postValue(downloadList)
            }
        }
    }

    fun setStorageSlot(slot: String) {
        viewModelScope.launch {
            val prefs = getApplication<Application>().getSharedPreferences("downmate_prefs", Application.MODE_PRIVATE)
            prefs.edit().putString("storage_slot", slot).apply()
            _storageSlot.postValue(slot)
            // Only the storage text is refreshed here; changing the slot does not load a saved SD
            // card URI.
            loadStorageInfo()
        }
    }

    fun setSdCardUri(uri: Uri) {
        viewModelScope.launch {
            val prefs = getApplication<Application>().getSharedPreferences("downmate_prefs", Application.MODE_PRIVATE)
            prefs.edit().putString("sd_card_uri", uri.toString()).apply()
            _selectedSdCardUri.value = uri
            loadStorageInfo()
        }
    }

    fun getDownloadPath(): String {
        val slot = _storageSlot.value ?: "internal"
        val uri = _selectedSdCardUri.value

        // SAF tree URIs are prefixed so callers can tell them apart from plain file paths
        return if (slot == "sd_card" && uri != null) {
            "SAF:${uri}"
        } else {
            getApplication<Application>().getExternalFilesDir(null)?.absolutePath ?: ""
        }
    }

    fun getDownloadDirectory(): File? {
        val slot = _storageSlot.value ?: "internal"

        // Any SD card selection yields null, so callers must use getDownloadPath for SAF
        // locations.
        return if (slot == "sd_card") {
            null
        } else {
            getApplication<Application>().getExternalFilesDir(null)
        }
    }

    fun deleteDownload(download: DownloadEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Errors inside deletePhysicalFile are swallowed, so the row is deleted even when
            // removing the file fails.
            deletePhysicalFile(download)
            database.downloadDao().delete(download)
        }
    }

    fun deleteDownloads(downloads: List<DownloadEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            for (download in downloads) {
                deletePhysicalFile(download)
                database.downloadDao().delete(download)
            }
        }
    }

    private fun deletePhysicalFile(download: DownloadEntity) {
        try {
            val context = getApplication<Application>()
            if (download.filePath.isNotEmpty()) {
                // Content URIs are deleted through DocumentFile. Plain paths are deleted directly
                // and then rescanned so the media index drops the entry.
                if (download.filePath.startsWith("content://")) {
                    val safUri = Uri.parse(download.filePath)
                    androidx.documentfile.provider.DocumentFile.fromSingleUri(context, safUri)?.delete()
                } else {
                    val file = File(download.filePath)
                    if (file.exists()) {
                        file.delete()
                    }
                    android.media.MediaScannerConnection.scanFile(context, arrayOf(download.filePath), null, null)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun clearCompletedDownloads() {
        viewModelScope.launch {
            // first() takes one snapshot of the completed list; only database rows are removed and
            // the files stay on disk.
            val completed = database.downloadDao().getCompletedDownloads().first()
            for (download in completed) {
                database.downloadDao().delete(download)
            }
        }
    }

    private fun formatStorage(free: Long, total: Long): String {
        val freeStr = formatBytes(free)
        val totalStr = formatBytes(total)
        return "Internal: $freeStr free of $totalStr"
    }

    private fun formatBytes(bytes: Long): String {
        return when {
            // Uses decimal units: 1_500_000_000 gives "1.5 GB" and 999 gives "999 B".
            // String.format follows the default locale's decimal separator.
            bytes >= 1_000_000_000_000 -> String.format("%.1f TB", bytes / 1e12)
            bytes >= 1_000_000_000 -> String.format("%.1f GB", bytes / 1e9)
            bytes >= 1_000_000 -> String.format("%.1f MB", bytes / 1e6)
            bytes >= 1000 -> String.format("%.1f KB", bytes / 1e3)
            else -> "$bytes B"
        }
    }
}
