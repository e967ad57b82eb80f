/*
 * Holds the app's settings in SharedPreferences and exposes each one as LiveData for a settings
 * screen. On creation, a background load reads every stored key with its default and posts the
 * values, then starts a cache-size scan. Each setter writes its key with apply() on the IO
 * dispatcher and then posts the same value, so observers follow the stored state. Cache clearing
 * and full reset delete the cache directory; reset also wipes preferences and database tables,
 * then runs the caller's callback on the main thread. The PIN and biometric queries read
 * preferences directly and synchronously instead of going through LiveData.
 */
package com.obdaren.ui.settings

import android.app.Application
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obdaren.data.AppDatabase
import com.obdaren.utils.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel @JvmOverloads constructor(
    application: Application,
    private val preferences: SharedPreferences? = null
) : AndroidViewModel(application) {

    /**
     * A supplied SharedPreferences takes priority over the named private file. Because the value
     * is lazy, nothing is opened until first use, which normally happens inside the IO coroutine
     * in loadSettings.
     */
    private val prefs by lazy {
        preferences ?: getApplication<Application>().getSharedPreferences("downmate_prefs", Application.MODE_PRIVATE)
    }

    private val _warpUnblockEnabled = MutableLiveData<Boolean>()
    val warpUnblockEnabled: LiveData<Boolean> get() = _warpUnblockEnabled

    private val _theme = MutableLiveData<String>()
    val theme: LiveData<String> get() = _theme

    private val _language = MutableLiveData<String>()
    val language: LiveData<String> get() = _language

    private val _appLockEnabled = MutableLiveData<Boolean>()
    val appLockEnabled: LiveData<Boolean> get() = _appLockEnabled

    private val _pinSet = MutableLiveData<Boolean>()
    val pinSet: LiveData<Boolean> get() = _pinSet

    private val _pin = MutableLiveData<String>()
    val pin: LiveData<String> get() = _pin

    private val _biometricEnabled = MutableLiveData<Boolean>()
    val biometricEnabled: LiveData<Boolean> get() = _biometricEnabled

    private val _concurrentDownloads = MutableLiveData<Int>()
    val concurrentDownloads: LiveData<Int> get() = _concurrentDownloads

    private val _autoResume = MutableLiveData<Boolean>()
    val autoResume: LiveData<Boolean> get() = _autoResume

    private val _defaultQuality = MutableLiveData<String>()
    val defaultQuality: LiveData<String> get() = _defaultQuality

    private val _completionAlert = MutableLiveData<Boolean>()
    val completionAlert: LiveData<Boolean> get() = _completionAlert

    private val _wakeLockKeepAlive = MutableLiveData<Boolean>()
    val wakeLockKeepAlive: LiveData<Boolean> get() = _wakeLockKeepAlive

    private val _cacheSize = MutableLiveData<String>()
    val cacheSize: LiveData<String> get() = _cacheSize

    init {
        loadSettings()
    }

    /**
     * Every read carries a default, so a fresh install shows theme "system", language "en",
     * quality "ask", lock off, and biometric, auto-resume, completion alert and wake lock all on.
     * postValue is required because this code runs off the main thread.
     */
    private fun loadSettings() {
        viewModelScope.launch(Dispatchers.IO) {
            val currentTheme = prefs.getString("theme", "system") ?: "system"
            val currentLang = prefs.getString("language", "en") ?: "en"
            val lockEnabled = prefs.getBoolean("app_lock_enabled", false)
            val currentPin = prefs.getString("app_lock_pin", "") ?: ""
            val bioEnabled = prefs.getBoolean("biometric_enabled", true)
            val concurrentLimit = prefs.getInt("concurrent_downloads", Constants.CONCURRENT_DOUBLE)
            val resume = prefs.getBoolean("auto_resume_downloads", true)
            val warp = prefs.getBoolean("warp_unblock_enabled", false)
            val quality = prefs.getString("default_download_quality", "ask") ?: "ask"
            val completion = prefs.getBoolean("completion_alert", true)
            val wakeLock = prefs.getBoolean("wakelock_keep_alive", true)

            _warpUnblockEnabled.postValue(warp)
            _theme.postValue(currentTheme)
            _language.postValue(currentLang)
            // An empty stored PIN, which is also the default, counts as no PIN being set.
            _pinSet.postValue(currentPin.isNotEmpty())
            _pin.postValue(currentPin)
            // Posted after pinSet: the switch's listener reads pinSet when this turns it on.
            _appLockEnabled.postValue(lockEnabled)
            _biometricEnabled.postValue(bioEnabled)
            _concurrentDownloads.postValue(concurrentLimit)
            _autoResume.postValue(resume)
            _defaultQuality.postValue(quality)
            _completionAlert.postValue(completion)
            _wakeLockKeepAlive.postValue(wakeLock)
            // This starts its own coroutine, so loading finishes without waiting for the directory
            // scan.
            calculateCacheSize()
        }
    }

    /**
     * Every setter in this class follows the same order: apply() updates the in-memory map at once
     * and writes to disk in the background, and the LiveData is posted afterwards.
     */
    fun setWarpUnblockEnabled(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("warp_unblock_enabled", enabled).apply()
            _warpUnblockEnabled.postValue(enabled)
        }
    }

    fun setAutoResume(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("auto_resume_downloads", enabled).apply()
            _autoResume.postValue(enabled)
        }
    }

    fun setDefaultQuality(quality: String) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putString("default_download_quality", quality).apply()
            _defaultQuality.postValue(quality)
        }
    }

    fun setCompletionAlert(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("completion_alert", enabled).apply()
            _completionAlert.postValue(enabled)
        }
    }

    fun setWakeLockKeepAlive(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("wakelock_keep_alive", enabled).apply()
            _wakeLockKeepAlive.postValue(enabled)
        }
    }

    fun calculateCacheSize() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var totalSize = 0L
                val cacheDir = getApplication<Application>().cacheDir
                // walkTopDown also yields the directories themselves, and the isFile check leaves
                // them out. The safe calls skip the scan if cacheDir is null, which leaves the
                // size at 0.
                cacheDir?.walkTopDown()?.forEach { file ->
                    if (file.isFile) {
                        totalSize += file.length()
                    }
                }
                // For example, 3,145,728 bytes divided by 1,048,576 gives 3.0, shown as "3.0 MB".
                // String.format uses the default locale, so some locales show a comma as the
                // decimal separator.
                val sizeInMB = totalSize.toDouble() / (1024.0 * 1024.0)
                val formattedSize = String.format("%.1f MB", sizeInMB)
                _cacheSize.postValue(formattedSize)
            } catch (e: Exception) {
                // Any failure during the walk reports the cache as empty rather than leaving the
                // previous value shown.
                _cacheSize.postValue("0.0 MB")
            }
        }
    }

    fun clearAppCache(onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val cacheDir = getApplication<Application>().cacheDir
                // The directory itself is deleted along with its contents, and mkdirs recreates it
                // so later cache writes still have a place to go.
                cacheDir?.deleteRecursively()
                cacheDir?.mkdirs()
                _cacheSize.postValue("0.0 MB")
            } catch (e: Exception) {
                // Ignore
            }
            // The catch above swallows errors, so onComplete runs on the main thread whether or
            // not deletion succeeded.
            withContext(Dispatchers.Main) {
                onComplete()
            }
        }
    }

    /**
     * The limit is stored as given. loadSettings falls back to Constants.CONCURRENT_DOUBLE when no
     * value is saved.
     */
    fun setConcurrentDownloads(limit: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putInt("concurrent_downloads", limit).apply()
            _concurrentDownloads.postValue(limit)
        }
    }

    fun setTheme(themeValue: String) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putString("theme", themeValue).apply()
            _theme.postValue(themeValue)
            // applyTheme runs on the IO thread after the new value is posted.
            applyTheme(themeValue)
        }
    }

    fun setLanguage(languageValue: String) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putString("language", languageValue).apply()
            _language.postValue(languageValue)
        }
        // This runs on the caller's thread right away, without waiting for the preference write.
        // Any value other than "bn" selects English. AppCompatDelegate.setApplicationLocales
        // applies the locale app-wide.
        val localeList = if (languageValue == "bn") {
            LocaleListCompat.forLanguageTags("bn")
        } else {
            LocaleListCompat.forLanguageTags("en")
        }
        AppCompatDelegate.setApplicationLocales(localeList)
    }

    fun setAppLockEnabled(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("app_lock_enabled", enabled).apply()
            _appLockEnabled.postValue(enabled)
        }
    }

    /**
     * pinSet is posted as true for any string, including an empty one, whereas loadSettings
     * derives it from emptiness.
     */
    fun setPin(pin: String) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putString("app_lock_pin", pin).apply()
            _pinSet.postValue(true)
            _pin.postValue(pin)
        }
    }

    fun setBiometricEnabled(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().putBoolean("biometric_enabled", enabled).apply()
            _biometricEnabled.postValue(enabled)
        }
    }

    /**
     * This reads storage directly, so it reflects an apply() that has already happened even before
     * the LiveData update arrives.
     */
    fun isBiometricEnabled(): Boolean {
        return prefs.getBoolean("biometric_enabled", true)
    }

    /**
     * When no PIN is stored, the saved value falls back to "", so only an empty input matches.
     */
    fun verifyPin(inputPin: String): Boolean {
        val savedPin = prefs.getString("app_lock_pin", "") ?: ""
        return inputPin == savedPin
    }

    /**
     * Removing the PIN also turns the lock off and sets biometrics back to true, its load-time
     * default. All three stored values and their LiveData are reset together.
     */
    fun removePin() {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().remove("app_lock_pin").apply()
            prefs.edit().putBoolean("app_lock_enabled", false).apply()
            prefs.edit().putBoolean("biometric_enabled", true).apply()
            _pinSet.postValue(false)
            _pin.postValue("")
            _appLockEnabled.postValue(false)
            _biometricEnabled.postValue(true)
        }
    }

    /**
     * The steps run in order: clear preferences, delete and recreate the cache directory, then
     * Room's clearAllTables, which must run off the main thread. There is no try, so an exception
     * in any step stops the coroutine before onComplete runs. The LiveData fields are not reposted
     * here.
     */
    fun resetSystem(onComplete: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            prefs.edit().clear().apply()
            val cacheDir = getApplication<Application>().cacheDir
            cacheDir?.deleteRecursively()
            cacheDir?.mkdirs()
            val db = AppDatabase.getDatabase(getApplication())
            db.clearAllTables()
            withContext(Dispatchers.Main) {
                onComplete()
            }
        }
    }

    private fun applyTheme(themeValue: String) {
        // No-op.
    }

    /**
     * "light" is shown as "Warm Amber". Unknown values fall back to "System Default", matching the
     * "system" load default.
     */
    fun getThemeDisplayName(themeValue: String): String {
        return when (themeValue) {
            "light" -> "Warm Amber"
            "dark" -> "Dark"
            "true-black" -> "True Black"
            "system" -> "System Default"
            else -> "System Default"
        }
    }

    /**
     * Unknown codes display as "English", the same fallback that setLanguage uses for the locale.
     */
    fun getLanguageDisplayName(languageValue: String): String {
        return when (languageValue) {
            "bn" -> "Bangla"
            "en" -> "English"
            else -> "English"
        }
    }
}
