/*
 * Reads the installed app's version when the view model is created, and on request fetches a
 * plain-text version file to decide whether a newer build exists. Each private mutable field is
 * written only here and exposed read-only as LiveData. checkForUpdates posts a busy flag and does
 * the network work on the IO dispatcher. It clears the flag in finally, so observers see true and
 * then false around every check.
 */
package com.obdaren.ui.about

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obdaren.network.DohHttpClient
import com.obdaren.utils.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request

class AboutViewModel(application: Application) : AndroidViewModel(application) {

    private val _versionName = MutableLiveData<String>()
    val versionName: LiveData<String> = _versionName

    private val _versionCode = MutableLiveData<Int>()
    val versionCode: LiveData<Int> = _versionCode

    private val _latestVersion = MutableLiveData<String>()
    val latestVersion: LiveData<String> = _latestVersion

    private val _updateAvailable = MutableLiveData<Boolean>()
    val updateAvailable: LiveData<Boolean> = _updateAvailable

    private val _updateUrl = MutableLiveData<String>()
    val updateUrl: LiveData<String> = _updateUrl

    private val _checkingUpdate = MutableLiveData<Boolean>()
    val checkingUpdate: LiveData<Boolean> = _checkingUpdate

    /**
     * Carries both real errors and the up-to-date notice; null is posted at the start of each
     * check to clear the previous message.
     */
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    init {
        loadAppInfo()
    }

    /**
     * Runs from init on the constructing thread, so setValue is used and both values exist before
     * any check starts. A null versionName or a failed lookup falls back to 1.0.0, build 1.
     */
    private fun loadAppInfo() {
        try {
            val packageInfo = getApplication<Application>().packageManager
                .getPackageInfo(getApplication<Application>().packageName, 0)
            _versionName.value = packageInfo.versionName ?: "1.0.0"
            @Suppress("DEPRECATION")
            _versionCode.value = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            _versionName.value = "1.0.0"
            _versionCode.value = 1
        }
    }

    fun checkForUpdates() {
        // postValue lets this be called from any thread; observers receive the values later on the
        // main thread.
        _checkingUpdate.postValue(true)
        _errorMessage.postValue(null)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val client = DohHttpClient.getInstance().getClient()
                
                var latestVer = ""
                var downloadUrl = ""
                
                // Primary update endpoint, with a mirror used only if the first request throws
                var versionData: String? = null
                
                // 1. Try primary endpoint
                try {
                    val response = client.newCall(Request.Builder().url(Constants.UPDATE_CHECK_URL).build()).execute()
                    if (response.isSuccessful) {
                        versionData = response.body?.string()?.trim()
                    }
                    response.close()
                } catch(e: Exception) {
                    // 2. Try mirror if the primary request failed
                    try {
                        val response = client.newCall(Request.Builder().url(Constants.UPDATE_CHECK_FALLBACK_URL).build()).execute()
                        if (response.isSuccessful) {
                            versionData = response.body?.string()?.trim()
                        }
                        response.close()
                    } catch(e: Exception) { /* ignore */ }
                }
                
                // Expects the version on the first line and an optional download URL on the
                // second. A body of only "1.4.0" keeps the base download URL. Trimming each line
                // also removes a trailing carriage return left by split.
                if (!versionData.isNullOrEmpty()) {
                    val lines = versionData.split("\n")
                    latestVer = lines.getOrNull(0)?.trim() ?: ""
                    
                    // The second line, if present, holds the download link
                     downloadUrl = lines.getOrNull(1)?.trim() ?: Constants.APK_DOWNLOAD_BASE_URL
                } else {
                    _errorMessage.postValue("Error checking updates: no answer from the update server")
                    // Returning from the launch lambda still runs the finally block, so
                    // checkingUpdate is cleared.
                    return@launch
                }
                
                _latestVersion.postValue(latestVer)
                _updateUrl.postValue(downloadUrl)
                
                val current = _versionName.value ?: "1.0.0"
                // Only a strictly newer server version marks an update; equal versions give 0 and
                // report the latest-version notice.
                val isNewer = compareVersions(current, latestVer) < 0
                
                _updateAvailable.postValue(isNewer)
                
                if (!isNewer) {
                    _errorMessage.postValue("You are on the latest version ($current)")
                }
                
            } catch (e: Exception) {
                _errorMessage.postValue("Error checking updates: ${e.message}")
            } finally {
                _checkingUpdate.postValue(false)
            }
        }
    }

    /**
     * Compares dot-separated parts numerically from the left, padding the shorter list with zeros
     * and treating non-numeric parts as 0. For 1.2 against 1.10.1, index 1 gives 2 - 10 = -8, so
     * latest is newer. For 2.0 against 2, the result is 0.
     */
    private fun compareVersions(current: String, latest: String): Int {
        val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
        val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val size = maxOf(currentParts.size, latestParts.size)
        
        for (i in 0 until size) {
            val c = currentParts.getOrElse(i) { 0 }
            val l = latestParts.getOrElse(i) { 0 }
            if (c != l) return c - l
        }
        return 0
    }

    /**
     * Null until a check has posted a URL; because postValue is asynchronous, a call just after a
     * check may still see the old value.
     */
    fun getUpdateDownloadUrl(): String? = _updateUrl.value

    fun getAppInfo(): String {
        return "Downmate Pro v${_versionName.value} (Build ${_versionCode.value})"
    }
}
