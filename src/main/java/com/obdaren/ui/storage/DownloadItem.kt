/*
 * Models the rows of a downloads list as three kinds: section headings, download records, and ad
 * slots.
 */
package com.obdaren.ui.storage

import com.obdaren.data.DownloadEntity

sealed class DownloadItem {
    data class SectionHeader(val title: String, val badge: String? = null) : DownloadItem()
    data class DownloadEntry(val download: DownloadEntity) : DownloadItem()
    data class AdEntry(val position: Int, val totalItems: Int) : DownloadItem()
}
