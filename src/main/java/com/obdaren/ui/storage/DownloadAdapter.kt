/*
 * Shows a RecyclerView list that mixes download rows, ad slots and section headers, each mapped to
 * its own view type and view holder. Submitted lists are diffed with DiffCallback, and after each
 * change onCurrentListChanged drops selected ids whose downloads are no longer in the list. The
 * selection set and the selection-mode flag are shared by the adapter's methods and the row
 * bindings. Every change to them triggers a full rebind so each visible row updates its checkbox
 * and card highlight, and then onSelectionChanged receives the new count. Outside selection mode,
 * a row tap either pauses or resumes the download through DownloadService or calls the caller's
 * callbacks, depending on the download's status.
 */
package com.obdaren.ui.storage

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obdaren.R
import com.obdaren.ads.AdManager
import com.obdaren.data.DownloadEntity
import com.obdaren.service.DownloadService
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * onActionClick is fixed at construction, while the other three callbacks are vars that can be
 * assigned later. onSelectionChanged receives the number of selected downloads after every
 * selection change.
 */
class DownloadAdapter(
    private val onActionClick: ((DownloadEntity, Int) -> Unit)? = null,
    var onItemClick: ((DownloadEntity) -> Unit)? = null,
    var onItemLongClick: ((DownloadEntity) -> Unit)? = null,
    var onSelectionChanged: ((Int) -> Unit)? = null
) : ListAdapter<DownloadItem, RecyclerView.ViewHolder>(DiffCallback()) {

    companion object {
        const val ACTION_DELETE = 0
        const val ACTION_RETRY = 1
        const val ACTION_OPEN = 2
        private const val TYPE_DOWNLOAD = 0
        private const val TYPE_AD = 1
        private const val TYPE_HEADER = 2

        /**
         * Picks the largest unit that the value reaches and divides by it as a double, so 1536
         * gives "1.5 KB" and 1048576 gives "1.0 MB". Locale.US keeps the decimal separator a dot
         * whatever the device locale is. Zero and negative sizes both give "0 B".
         */
        fun formatBytes(bytes: Long): String {
            if (bytes <= 0) return "0 B"
            val k = 1024.0
            val m = k * 1024.0
            val g = m * 1024.0
            
            return when {
                bytes >= 1024 * 1024 * 1024L -> String.format(java.util.Locale.US, "%.1f GB", bytes / g)
                bytes >= 1024 * 1024L -> String.format(java.util.Locale.US, "%.1f MB", bytes / m)
                bytes >= 1024L -> String.format(java.util.Locale.US, "%.1f KB", bytes / k)
                // Values from 2 to 1023 fall through to the plain "$bytes B" form.
                bytes == 1L -> "1 Byte"
                else -> "$bytes B"
            }
        }
    }
    
    // Multi-select state
    private val selectedItemIds = mutableSetOf<Long>()
    /**
     * This is true exactly when at least one id is selected. toggleSelection, clearSelection,
     * onCurrentListChanged and the long-click handler keep it in step with selectedItemIds.
     */
    private var isSelectionMode = false
    private val adManager = AdManager.getInstance()

    /**
     * This returns the live set itself, so callers see later changes to the selection.
     */
    fun getSelectedItemIds(): Set<Long> = selectedItemIds
    fun isSelectionMode(): Boolean = isSelectionMode

    /**
     * Adds the id if it is absent and removes it if it is present. Removing the last id leaves
     * selection mode, which hides the checkboxes on the rebind.
     */
    fun toggleSelection(downloadId: Long) {
        if (selectedItemIds.contains(downloadId)) {
            selectedItemIds.remove(downloadId)
        } else {
            selectedItemIds.add(downloadId)
        }
        isSelectionMode = selectedItemIds.isNotEmpty()
        // A full rebind is needed because entering or leaving selection mode changes the checkbox
        // visibility on every row, not only on the toggled one.
        notifyDataSetChanged()
        onSelectionChanged?.invoke(selectedItemIds.size)
    }

    fun clearSelection() {
        selectedItemIds.clear()
        isSelectionMode = false
        notifyDataSetChanged()
        onSelectionChanged?.invoke(0)
    }

    /**
     * Only download entries are considered, so selected ids survive while ads and headers are
     * skipped; the order follows the current list.
     */
    fun getSelectedDownloads(): List<DownloadEntity> {
        return currentList.filterIsInstance<DownloadItem.DownloadEntry>()
            .map { it.download }
            .filter { selectedItemIds.contains(it.id) }
    }

    /**
     * Runs after each submitted list is applied. It keeps selectedItemIds a subset of the ids
     * shown, so a download that disappears from the list cannot stay selected.
     */
    override fun onCurrentListChanged(previousList: MutableList<DownloadItem>, currentList: MutableList<DownloadItem>) {
        super.onCurrentListChanged(previousList, currentList)
        val existingIds = currentList.filterIsInstance<DownloadItem.DownloadEntry>()
            .map { it.download.id }.toSet()
        // retainAll returns true only if it removed something. That flag decides whether the count
        // must be reported again.
        val removed = selectedItemIds.retainAll(existingIds)
        // If the pruning emptied the selection, selection mode ends and a count of 0 is reported.
        // This branch does not rebind the rows.
        if (isSelectionMode && selectedItemIds.isEmpty()) {
            isSelectionMode = false
            onSelectionChanged?.invoke(0)
        } else if (removed && isSelectionMode) {
            onSelectionChanged?.invoke(selectedItemIds.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is DownloadItem.DownloadEntry -> TYPE_DOWNLOAD
            is DownloadItem.AdEntry -> TYPE_AD
            is DownloadItem.SectionHeader -> TYPE_HEADER
            else -> TYPE_DOWNLOAD
        }
    }

    /**
     * Ad slots get a bare full-width FrameLayout built in code rather than an inflated layout; the
     * ad view is put into it at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DOWNLOAD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_download, parent, false)
                DownloadViewHolder(view)
            }
            TYPE_AD -> {
                val container = FrameLayout(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                AdViewHolder(container)
            }
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_download_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DownloadViewHolder -> {
                val downloadEntry = getItem(position) as DownloadItem.DownloadEntry
                holder.bind(downloadEntry.download)
            }
            is AdViewHolder -> {
                val adEntry = getItem(position) as DownloadItem.AdEntry
                // The ad is requested with the entry's own position and totalItems, the same pair
                // DiffCallback uses to identify an ad slot.
                val adView = adManager.getDownloadListAd(adEntry.position, adEntry.totalItems)
                // Old content is cleared only when a new ad view is returned; on null the
                // container keeps whatever it held before.
                adView?.let {
                    holder.container.removeAllViews()
                    holder.container.addView(it)
                }
            }
            is HeaderViewHolder -> {
                holder.bind(getItem(position) as DownloadItem.SectionHeader)
            }
        }
    }

    inner class AdViewHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    class DiffCallback : DiffUtil.ItemCallback<DownloadItem>() {
        /**
         * Items match only when they are of the same subtype. Downloads are matched by id, ads by
         * their position and total, and headers by title; mixed subtypes never match.
         */
        override fun areItemsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
            return when {
                oldItem is DownloadItem.DownloadEntry && newItem is DownloadItem.DownloadEntry ->
                    oldItem.download.id == newItem.download.id
                oldItem is DownloadItem.AdEntry && newItem is DownloadItem.AdEntry ->
                    oldItem.position == newItem.position && oldItem.totalItems == newItem.totalItems
                oldItem is DownloadItem.SectionHeader && newItem is DownloadItem.SectionHeader ->
                    oldItem.title == newItem.title
                else -> false
            }
        }

        /**
         * Relies on DownloadItem equality, so a change to any compared field of a download, such
         * as its progress or status, rebinds that row.
         */
        override fun areContentsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Uses the root view when it is itself a MaterialCardView, otherwise the view found by id.
         * If neither exists, all card styling below is skipped through the safe calls.
         */
        private val cardView: MaterialCardView? = (itemView as? MaterialCardView)
            ?: itemView.findViewById(R.id.cardDownload)
        private val selectCheckBox: MaterialCheckBox = itemView.findViewById(R.id.selectCheckBox)
        private val titleText: TextView = itemView.findViewById(R.id.downloadTitle)
        private val siteText: TextView = itemView.findViewById(R.id.downloadSite)
        private val qualityText: TextView = itemView.findViewById(R.id.downloadQuality)
        private val sizeText: TextView = itemView.findViewById(R.id.downloadSize)
        private val progressBar: LinearProgressIndicator = itemView.findViewById(R.id.downloadProgress)
        private val statusText: TextView = itemView.findViewById(R.id.downloadStatus)
        private val deleteBtn: MaterialButton = itemView.findViewById(R.id.btnDelete)

        fun bind(download: DownloadEntity) {
            titleText.text = download.title
            siteText.text = download.siteName
            qualityText.text = "${download.quality} • ${download.format}"

            // The product is taken in Long before dividing, so 512 of 2048 bytes gives 51200 /
            // 2048 = 25. The clamp keeps the value in 0..100 when the downloaded size exceeds the
            // expected size.
            val percent = if (download.fileSize > 0)
                (download.downloadedSize * 100 / download.fileSize).toInt().coerceIn(0, 100)
            else 0

            // A size of zero or less is treated as still unknown.
            val sizeStr = if (download.fileSize > 0)
                formatBytes(download.fileSize)
            else "Calculating..."
            val downloadedStr = formatBytes(download.downloadedSize)

            // Status codes: 0 pending, 1 downloading, 2 paused, 3 completed, 4 failed
            when (download.status) {
                0 -> {
                    statusText.text = "Pending"
                    statusText.setTextColor(itemView.context.getColor(R.color.purple_500))
                    progressBar.isIndeterminate = true
                    sizeText.text = "$downloadedStr / $sizeStr"
                    deleteBtn.text = "Cancel"
                }
                1 -> {
                    // The speed text is optional; when the service has none, the status shows only
                    // the percentage.
                    val speedStr = DownloadService.getFormattedSpeed(download.id)
                    statusText.text = if (!speedStr.isNullOrEmpty()) "Downloading... $percent% • $speedStr" else "Downloading... $percent%"
                    statusText.setTextColor(itemView.context.getColor(R.color.purple_500))
                    progressBar.isIndeterminate = false
                    progressBar.progress = percent
                    sizeText.text = "$downloadedStr / $sizeStr"
                    deleteBtn.text = "Cancel"
                }
                2 -> {
                    statusText.text = "Paused $percent%"
                    statusText.setTextColor(itemView.context.getColor(R.color.adsterra_primary))
                    progressBar.isIndeterminate = false
                    progressBar.progress = percent
                    sizeText.text = "$downloadedStr / $sizeStr"
                    deleteBtn.text = "Delete"
                }
                3 -> {
                    statusText.text = "Completed"
                    statusText.setTextColor(itemView.context.getColor(R.color.teal_700))
                    progressBar.isIndeterminate = false
                    progressBar.progress = 100
                    // Completed rows show a single size and fall back to the downloaded byte count
                    // when no total is known.
                    sizeText.text = if (download.fileSize > 0) sizeStr else downloadedStr
                    deleteBtn.text = "Delete"
                }
                4 -> {
                    statusText.text = "Failed"
                    statusText.setTextColor(itemView.context.getColor(R.color.red_500))
                    progressBar.isIndeterminate = false
                    progressBar.progress = percent
                    sizeText.text = "$downloadedStr / $sizeStr"
                    deleteBtn.text = "Delete"
                }
                else -> {
                    // Unknown codes leave the previous status color and progress state of a
                    // recycled view in place.
                    statusText.text = "Unknown"
                    sizeText.text = "$downloadedStr / $sizeStr"
                    deleteBtn.text = "Delete"
                }
            }

            // Multi-select visual state
            val isSelected = selectedItemIds.contains(download.id)
            // The checkbox is also unchecked when hidden, so a recycled view never carries a stale
            // check into selection mode.
            if (isSelectionMode) {
                selectCheckBox.visibility = View.VISIBLE
                selectCheckBox.isChecked = isSelected
            } else {
                selectCheckBox.visibility = View.GONE
                selectCheckBox.isChecked = false
            }

            // Highlight selected cards
            val density = itemView.resources.displayMetrics.density
            if (isSelected) {
                // Stroke widths are given in dp and scaled by screen density, so with a density of
                // 3.0 this stroke is 6 px.
                cardView?.strokeWidth = (2 * density).toInt()
                cardView?.strokeColor = itemView.context.getColor(R.color.purple_500)
                cardView?.setCardBackgroundColor(
                    androidx.core.graphics.ColorUtils.setAlphaComponent(
                        itemView.context.getColor(R.color.purple_500), 32
                    )
                )
            } else {
                cardView?.strokeWidth = (1 * density).toInt()
                val typedValue = TypedValue()
                val theme = itemView.context.theme
                // Theme attributes are tried first so the card follows the active theme; the fixed
                // color resources apply only when the theme does not define the attribute.
                if (theme.resolveAttribute(com.google.android.material.R.attr.colorOutlineVariant, typedValue, true)) {
                    cardView?.strokeColor = typedValue.data
                } else {
                    cardView?.strokeColor = itemView.context.getColor(R.color.divider_light)
                }
                val bgValue = TypedValue()
                if (theme.resolveAttribute(com.google.android.material.R.attr.colorSurface, bgValue, true)) {
                    cardView?.setCardBackgroundColor(bgValue.data)
                } else {
                    cardView?.setCardBackgroundColor(itemView.context.getColor(R.color.card_background_light))
                }
            }

            // In selection mode every tap toggles selection. Otherwise the status code chooses the
            // action: downloading rows pause, and paused or failed rows resume.
            itemView.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(download.id)
                } else when (download.status) {
                    1 -> DownloadService.pauseDownload(itemView.context, download.id)
                    2 -> DownloadService.resumeDownload(itemView.context, download.id)
                    // invoke on a non-null onItemClick yields Unit, so the elvis is taken only
                    // when onItemClick is null; the open action is then sent to onActionClick.
                    3 -> onItemClick?.invoke(download)
                        ?: onActionClick?.invoke(download, ACTION_OPEN)
                    4 -> {
                        DownloadService.resumeDownload(itemView.context, download.id)
                    }
                    else -> onItemClick?.invoke(download)
                }
            }

            // The first long press enters selection mode with this download already selected, then
            // calls onItemLongClick. Further long presses toggle the item, just as taps do.
            itemView.setOnLongClickListener {
                if (!isSelectionMode) {
                    isSelectionMode = true
                    selectedItemIds.add(download.id)
                    notifyDataSetChanged()
                    onSelectionChanged?.invoke(selectedItemIds.size)
                    onItemLongClick?.invoke(download)
                } else {
                    toggleSelection(download.id)
                }
                // Returning true consumes the long press, so no click is delivered after it.
                true
            }

            // The button's label changes with status, but it sends ACTION_DELETE in every case. In
            // selection mode it toggles selection instead.
            deleteBtn.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(download.id)
                } else {
                    onActionClick?.invoke(download, ACTION_DELETE)
                }
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.headerTitle)
        private val badgeView: TextView = itemView.findViewById(R.id.headerBadge)

        fun bind(header: DownloadItem.SectionHeader) {
            titleView.text = header.title
            // A null or whitespace-only badge removes the badge view from the layout rather than
            // showing it empty.
            if (header.badge.isNullOrBlank()) {
                badgeView.visibility = View.GONE
            } else {
                badgeView.visibility = View.VISIBLE
                badgeView.text = header.badge
            }
        }
    }
}
