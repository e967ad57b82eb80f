package com.obdaren.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obdaren.databinding.FragmentAboutBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * MVVM How AboutFragment works:
 * 1. View (Fragment) - Sirf UI dikhata hai
 * 2. ViewModel - State hold karta hai + business logic
 * 3. LiveData observe karta hai state changes
 */
class AboutFragment : Fragment() {
    
    private var _binding: FragmentAboutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that span _binding is null and
     * this throws.
     */
    private val binding get() = _binding!!
    
    // MVVM - ViewModel initialize
    private lateinit var viewModel: AboutViewModel
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves adding the root to the container for the fragment manager to do.
        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // MVVM - ViewModel provide karo
        viewModel = ViewModelProvider(this).get(AboutViewModel::class.java)
        
        // MVVM - Observe ViewModel state
        setupObservers()
        setupClickListeners()
        loadAppInfo()
    }
    
    /**
     * MVVM Observers - ViewModel se state aata hai
     * Jab bhi ViewModel state change kare, ye automatically update ho jayega
     */
    private fun setupObservers() {
        // MVVM - Version name observe
        viewModel.versionName.observe(viewLifecycleOwner) { version ->
            binding.versionText.text = "Version $version (Clean Architecture)"
        }
        
        // MVVM - Checking update state
        viewModel.checkingUpdate.observe(viewLifecycleOwner) { checking ->
            binding.checkUpdateBtn.isEnabled = !checking
            // The spinner and the disabled button track the same flag, so a second check cannot
            // start while one is running.
            binding.checkUpdateProgress.visibility = if (checking) View.VISIBLE else View.GONE
            binding.checkUpdateBtn.text = if (checking) "Checking..." else "Check for Updates"
        }
        
        // MVVM - Update available state
        viewModel.updateAvailable.observe(viewLifecycleOwner) { available ->
            if (available) {
                // This runs on every true value, including the value LiveData delivers again to a
                // recreated view, so the dialog can show again.
                showUpdateDialog()
            }
        }
        
        // MVVM - Error message display
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            error?.let {
                // Null errors are skipped. A non-null message shows as a long toast.
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        }
    }
    
    /**
     * MVVM Click Listeners - Sirf ViewModel function call
     * Business logic yahan nahi, ViewModel mein hai
     */
    private fun setupClickListeners() {
        binding.checkUpdateBtn.setOnClickListener {
            // No business logic - just call ViewModel
            viewModel.checkForUpdates()
        }
        
        binding.privacyPolicyBtn.setOnClickListener {
            openUrl("https://github.com/username/repo/blob/main/PRIVACY.md")
        }
        
        binding.githubRepoBtn.setOnClickListener {
            openUrl("https://github.com/username/repo")
        }
        
        binding.disclaimerText.setOnClickListener {
            showDisclaimerDialog()
        }

        // Sponsor ad row
        val openSponsor1 = View.OnClickListener { openUrl("https://www.exoclick.com") }
        val openSponsor2 = View.OnClickListener { openUrl("https://adsterra.com") }
        // Each sponsor's card and its call-to-action button share one listener, so both open the
        // same page.
        binding.aboutAd1.setOnClickListener(openSponsor1)
        binding.aboutAdCta1.setOnClickListener(openSponsor1)
        binding.aboutAd2.setOnClickListener(openSponsor2)
        binding.aboutAdCta2.setOnClickListener(openSponsor2)
    }
    
    /**
     * MVVM App Info - ViewModel se data aata hai
     */
    private fun loadAppInfo() {
        // This is read once when the view is created and is not observed, so later changes do not
        // refresh it.
        binding.appInfoText.text = viewModel.getAppInfo()
    }
    
    /**
     * MVVM Dialog - Sirf UI logic, data ViewModel se
     */
    private fun showUpdateDialog() = showUpdateDialog(this, viewModel)

    companion object {
        /** The update dialog, also shown by Settings' check for updates. */
        fun showUpdateDialog(fragment: Fragment, viewModel: AboutViewModel) {
            val downloadUrl = viewModel.getUpdateDownloadUrl()
            // Falls back to an empty string when no latest version has been posted.
            val latestVersion = viewModel.latestVersion.value ?: ""
        
            MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("Update Available")
                .setMessage("Version $latestVersion is available. Download now?")
                .setPositiveButton("Download") { _, _ ->
                    downloadUrl?.let {
                        // If there is no direct download URL, the releases page opens instead.
                        openUrl(fragment, it)
                    } ?: openUrl(fragment, "https://github.com/username/repo/releases")
                }
                .setNegativeButton("Later", null)
                .show()
        }

        private fun openUrl(fragment: Fragment, url: String) {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
    
    private fun showDisclaimerDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Disclaimer")
            .setMessage(getString(com.obdaren.R.string.about_disclaimer))
            .setPositiveButton("OK", null)
            .show()
    }
    
    private fun openUrl(url: String) = openUrl(this, url)
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to release the view
        // hierarchy.
        _binding = null
    }
}
