/*
 * Shows the list of downloads next to a chooser between internal storage and an SD card folder,
 * and lets the user open, cancel or delete downloads. On view creation the fragment gets a
 * StorageViewModel and registers a back-press callback. It then builds the adapter before wiring
 * observers and click handlers, because the observers feed that adapter. Download LiveData is
 * split by status into an active section and a library section with ad rows, then submitted to
 * DownloadAdapter, whose callbacks drive opening, deleting and the selection bar. Selection state
 * lives in the adapter, and updateSelectionBar copies its count into the bar and into the back
 * callback's enabled flag.
 */
package com.obdaren.ui.storage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obdaren.data.DownloadEntity
import com.obdaren.databinding.FragmentStorageBinding
import com.obdaren.service.DownloadService
import com.obdaren.ui.player.PlayerActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

/**
 * Storage slot selector + completed/active downloads list.
 */
class StorageFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, and is null outside that
     * window.
     */
    private var _binding: FragmentStorageBinding? = null
    /**
     * Throws if read while the view is gone, so callbacks that can outlive the view check _binding
     * first.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: StorageViewModel
    /**
     * Assigned in setupRecyclerView, which is why the back callback checks isInitialized before
     * using it.
     */
    private lateinit var downloadAdapter: DownloadAdapter

    // Back press callback to exit selection mode
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        // Runs only while enabled, and updateSelectionBar enables it only when at least one item
        // is selected, so otherwise back navigation works as usual.
        override fun handleOnBackPressed() {
            if (::downloadAdapter.isInitialized && downloadAdapter.isSelectionMode()) {
                downloadAdapter.clearSelection()
                updateSelectionBar(0)
            }
        }
    }

    companion object {
        /**
         * onActivityResult matches this value to recognise the folder picker's result.
         */
        private const val REQUEST_CODE_SD_CARD = 1001
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStorageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment rather than its view, so the view model survives view recreation.
        viewModel = ViewModelProvider(this)[StorageViewModel::class.java]

        // Register back press handler for selection mode
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, backPressedCallback
        )

        // The downloads observer calls downloadAdapter.submitList, so the adapter must exist
        // before setupObservers runs.
        setupRecyclerView()
        setupObservers()
        setupClickListeners()
    }

    private fun setupRecyclerView() {
        // The adapter takes its four callbacks by position: row action, row tap, selection change
        // and selection-mode change.
        downloadAdapter = DownloadAdapter(
            { download, action ->
                when (action) {
                    // Delete also cancels an active download. Any other code is ignored.
                    DownloadAdapter.ACTION_DELETE -> confirmDeleteDownload(download)
                    DownloadAdapter.ACTION_OPEN -> openDownloadedFile(download)
                }
            },
            { download ->
                // Status 3: completed
                if (download.status == 3) {
                    // Taps on rows with any other status do nothing.
                    openDownloadedFile(download)
                }
            },
            { _ ->
                // Update selection bar whenever selection changes
                updateSelectionBar(downloadAdapter.getSelectedItemIds().size)
            },
            { count ->
                // Callback when selection mode changes
                updateSelectionBar(count)
            }
        )
        binding.downloadsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = downloadAdapter
        }
    }

    private fun updateSelectionBar(count: Int) {
        // Adapter callbacks can arrive after the view is destroyed, so the method does nothing
        // when there is no binding.
        if (_binding == null) return
        if (count > 0) {
            // Show floating action bar, hide default buttons
            binding.selectionActionBar.visibility = View.VISIBLE
            // For example, a count of 1 shows "1 selected" and a count of 5 shows "5 selected".
            binding.selectionCountText.text = if (count == 1) "1 selected" else "$count selected"
            binding.clearCompletedBtn.visibility = View.GONE
            // While items are selected, back clears the selection instead of leaving the screen.
            backPressedCallback.isEnabled = true
        } else {
            // Hide floating action bar, show default buttons
            binding.selectionActionBar.visibility = View.GONE
            binding.clearCompletedBtn.visibility = View.VISIBLE
            backPressedCallback.isEnabled = false
        }
    }

    private fun setupObservers() {
        viewModel.downloads.observe(viewLifecycleOwner) { downloads ->
            val items = convertToDownloadItems(downloads)
            downloadAdapter.submitList(items)
            // Checks the raw downloads rather than the built items, because the items always
            // contain the trailing ad row and are never empty.
            binding.emptyStateText.visibility = if (downloads.isEmpty()) View.VISIBLE else View.GONE
            binding.downloadsRecyclerView.visibility = if (downloads.isEmpty()) View.GONE else View.VISIBLE
        }

        viewModel.storageSlot.observe(viewLifecycleOwner) { slot ->
            updateStorageSlotUI(slot)
        }

        viewModel.internalStorageInfo.observe(viewLifecycleOwner) { info ->
            binding.internalStorageInfo.text = info
        }

        viewModel.sdCardStorageInfo.observe(viewLifecycleOwner) { info ->
            binding.sdCardStorageInfo.text = info
        }
    }

    private fun setupClickListeners() {
        // Internal storage slot tap
        binding.internalStorageCard.setOnClickListener {
            viewModel.setStorageSlot("internal")
            showStorageSelectedToast("Internal Storage")
        }

        // SD card storage slot tap
        binding.sdCardStorageCard.setOnClickListener {
            // A tap on an SD card slot that is already active switches back to internal storage.
            // Otherwise the slot changes only after the picker returns a folder.
            if (viewModel.storageSlot.value == "sd_card") {
                viewModel.setStorageSlot("internal")
                showStorageSelectedToast("Internal Storage")
            } else {
                openSdCardPicker()
            }
        }

        // Clear completed downloads
        binding.clearCompletedBtn.setOnClickListener {
            confirmClearCompleted()
        }

        // Selection action bar: Cancel
        binding.btnSelectionCancel.setOnClickListener {
            downloadAdapter.clearSelection()
            updateSelectionBar(0)
        }

        // Selection action bar: Delete
        binding.btnSelectionDelete.setOnClickListener {
            val selected = downloadAdapter.getSelectedDownloads()
            if (selected.isNotEmpty()) {
                confirmDeleteMultipleDownloads(selected)
            }
        }
    }

    private fun updateStorageSlotUI(slot: String) {
        // Any slot value other than "internal" is shown as the SD card.
        val isInternal = slot == "internal"

        // Visual active states
        binding.internalStorageCard.isActivated = isInternal
        binding.sdCardStorageCard.isActivated = !isInternal

        // Check marks
        binding.internalStorageCheck.visibility = if (isInternal) View.VISIBLE else View.GONE
        binding.sdCardCheck.visibility = if (isInternal) View.GONE else View.VISIBLE
    }

    /** Opens SAF tree picker to choose SD card directory */
    private fun openSdCardPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // The result comes back through onActivityResult with REQUEST_CODE_SD_CARD.
        startActivityForResult(intent, REQUEST_CODE_SD_CARD)
    }

    @Deprecated("Using startActivityForResult for SAF")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code leaves the slot unchanged.
        if (requestCode == REQUEST_CODE_SD_CARD && resultCode == android.app.Activity.RESULT_OK) {
            val uri = data?.data
            if (uri != null) {
                // Take persistable URI permission
                requireActivity().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // The URI is stored only after its permission is made persistent, and then the
                // slot is switched to the SD card.
                viewModel.setSdCardUri(uri)
                viewModel.setStorageSlot("sd_card")
                showStorageSelectedToast("SD Card")
            }
        }
    }

    private fun confirmDeleteDownload(download: DownloadEntity) {
        // Statuses 0 and 1 count as active here, matching the split in convertToDownloadItems and
        // the bulk delete.
        val isActive = download.status == 1 || download.status == 0
        val actionText = if (isActive) "Cancel" else "Delete"

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("$actionText Download")
            .setMessage("$actionText \"${download.title}\"? This cannot be undone.")
            .setPositiveButton(actionText) { _, _ ->
                if (isActive) {
                    // The running download is stopped through the service before its record is
                    // removed.
                    DownloadService.cancelDownload(requireContext(), download.id)
                }
                viewModel.deleteDownload(download)
                Toast.makeText(requireContext(), if (isActive) "Download cancelled" else "Download deleted", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmDeleteMultipleDownloads(downloads: List<DownloadEntity>) {
        val count = downloads.size
        // For example, 3 selected downloads give the title "Delete 3 Downloads".
        val title = if (count == 1) "Delete 1 Download" else "Delete $count Downloads"
        val message = if (count == 1) {
            "Delete \"${downloads[0].title}\"? This will also delete the file from storage."
        } else {
            "Delete $count selected downloads and remove their files from storage? This cannot be undone."
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Delete") { _, _ ->
                downloads.forEach { download ->
                    if (download.status == 1 || download.status == 0) {
                        // Only active downloads are sent a cancel; finished ones are just deleted.
                        DownloadService.cancelDownload(requireContext(), download.id)
                    }
                }
                // After deleting, the selection is cleared and the bar is hidden so that no
                // deleted IDs stay selected.
                viewModel.deleteDownloads(downloads)
                downloadAdapter.clearSelection()
                updateSelectionBar(0)
                
                val msg = if (count == 1) "Download deleted" else "$count downloads deleted"
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmClearCompleted() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear Completed")
            .setMessage("Remove all completed downloads from history?")
            .setPositiveButton("Clear") { _, _ ->
                viewModel.clearCompletedDownloads()
                Toast.makeText(requireContext(), "Completed downloads cleared", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun openDownloadedFile(download: DownloadEntity) {
        try {
            // The comparisons are made in lower case so that a format such as "MP4" or a path
            // ending ".MKV" still matches.
            val formatLower = download.format.lowercase()
            val filePathLower = download.filePath.lowercase()

            // A download counts as video when its format is a known container, when the format
            // starts with "video" (for example "video/mp4"), or when the path ends in .mp4, .mkv
            // or .webm. A format of "mp3" with a ".mp3" path is not video.
            val isVideo = formatLower in listOf("mp4", "mkv", "webm", "avi", "mov", "flv", "3gp") ||
                    formatLower.startsWith("video") ||
                    filePathLower.endsWith(".mp4") ||
                    filePathLower.endsWith(".mkv") ||
                    filePathLower.endsWith(".webm")

            if (isVideo) {
                // Check if file exists locally (skip check for content:// URIs)
                if (!download.filePath.startsWith("content://") && !File(download.filePath).exists()) {
                    Toast.makeText(requireContext(), "File not found on disk", Toast.LENGTH_SHORT).show()
                    return
                }
                // PlayerActivity always gets the path and title. For content URIs it also gets the
                // URI as an extra, as intent data and with a read grant.
                val intent = Intent(requireContext(), PlayerActivity::class.java).apply {
                    putExtra("video_path", download.filePath)
                    putExtra("video_title", download.title)
                    if (download.filePath.startsWith("content://")) {
                        putExtra("video_uri", download.filePath)
                        data = Uri.parse(download.filePath)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
                startActivity(intent)
            } else {
                // Non-video files go to an external viewer, either directly by content URI or
                // through FileProvider for a plain file path.
                if (download.filePath.startsWith("content://")) {
                    val playIntent = Intent(Intent.ACTION_VIEW).apply {
                        val mimeType = when (download.format) {
                            "mp3", "m4a" -> "audio/*"
                            else -> "*/*"
                        }
                        setDataAndType(Uri.parse(download.filePath), mimeType)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(playIntent)
                } else {
                    val file = File(download.filePath)
                    if (file.exists()) {
                        // The authority is the package name plus ".fileprovider". If the file lies
                        // outside the provider's configured paths, the call throws and the catch
                        // below shows a toast.
                        val uri = FileProvider.getUriForFile(
                            requireContext(),
                            "${requireContext().packageName}.fileprovider",
                            file
                        )

                        val playIntent = Intent(Intent.ACTION_VIEW).apply {
                            val mimeType = when (download.format) {
                                "mp3", "m4a" -> "audio/*"
                                else -> "*/*"
                            }
                            setDataAndType(uri, mimeType)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        startActivity(playIntent)
                    } else {
                        Toast.makeText(requireContext(), "File not found on disk", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            // Also covers the case where no installed app can handle the VIEW intent.
            Toast.makeText(requireContext(), "Cannot open file: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showStorageSelectedToast(message: String) {
        // For example, "SD Card" becomes "SD Card selected".
        Toast.makeText(requireContext(), "$message selected", Toast.LENGTH_SHORT).show()
    }

    /**
     * Active items are those with status 0 or 1 and everything else goes to the library, so each
     * download lands in exactly one section. For example, 3 active and 4 completed give header, 3
     * entries, ad 1, header, 2 entries, ad 2, 2 entries, ad 999, which is 12 items.
     */
    private fun convertToDownloadItems(downloads: List<DownloadEntity>): List<DownloadItem> {
        val items = mutableListOf<DownloadItem>()

        // The two filters are complementary, so each download lands in exactly one of the lists.
        val active = downloads.filter { it.status == 1 || it.status == 0 }
        val completed = downloads.filter { it.status != 1 && it.status != 0 }

        if (active.isNotEmpty()) {
            items.add(DownloadItem.SectionHeader(
                "ACTIVE QUEUE",
                "${active.size} ACTIVE"
            ))
            active.forEach { items.add(DownloadItem.DownloadEntry(it)) }
            // The first argument tags the ad slot, and the second carries the size of the section
            // above it.
            items.add(DownloadItem.AdEntry(1, active.size))
        }

        if (completed.isNotEmpty()) {
            items.add(DownloadItem.SectionHeader(
                "OFFLINE MEDIA LIBRARY",
                "${completed.size} SAVED"
            ))
            completed.forEachIndexed { index, download ->
                items.add(DownloadItem.DownloadEntry(download))
                // The middle ad appears only when there are at least two completed downloads. With
                // one, the library section has no middle ad.
                if (index == 1) { // Insert ad after 2nd download in the main list
                    items.add(DownloadItem.AdEntry(2, completed.size))
                }
            }
        }

        // Appended even when there are no downloads, so an empty input still yields one item.
        items.add(DownloadItem.AdEntry(999, downloads.size))

        return items
    }

    override fun onDestroyView() {
        // Remove back callback properly; the next view starts with no selection
        backPressedCallback.remove()
        backPressedCallback.isEnabled = false
        // Detach adapter
        _binding?.downloadsRecyclerView?.adapter = null
        super.onDestroyView()
        // Cleared after super so that teardown code still sees the binding.
        _binding = null
    }
}
