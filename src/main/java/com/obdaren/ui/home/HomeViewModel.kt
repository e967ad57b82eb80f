package com.obdaren.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdaren.network.DohHttpClient
import com.obdaren.service.DownloadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : ViewModel() {
    private val dohClient = DohHttpClient.getInstance()

    /**
     * Start a download with the given parameters
     */
    fun startDownload(context: Context, url: String, title: String, quality: String, format: String) {
        viewModelScope.launch {
            DownloadService.startDownload(context, url, title, quality, format)
        }
    }

    /**
     * Fetch page source for the URL using DoH
     */
    suspend fun fetchPageSource(url: String): String {
        return withContext(Dispatchers.IO) {
            dohClient.executeRequest(url)
        }
    }
}
