/*
 * Connects a settings screen to the persisted values in SettingsViewModel, and its update-check
 * row to AboutViewModel. onViewCreated gets both view models, registers LiveData observers that
 * push stored values into cards, switches and labels, then attaches listeners that write the
 * user's choices back to the view model. Those writes feed the same observers again, so the
 * widgets redraw from the stored value rather than from the click. Setting a switch's isChecked
 * from an observer also fires that switch's listener, which is why several listeners compare
 * against the stored value first. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.obdaren.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.databinding.FragmentSettingsBinding
import com.obdaren.ui.about.AboutFragment
import com.obdaren.ui.about.AboutViewModel
import com.obdaren.utils.Constants
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

class SettingsFragment : Fragment() {

    /**
     * Holds the inflated layout while the view exists and is cleared in onDestroyView.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null accessor for _binding; it throws if read before onCreateView or after
     * onDestroyView, so it may only be used during the view's lifetime.
     */
    private val binding get() = _binding!!
    lateinit var viewModel: SettingsViewModel
    private lateinit var updateViewModel: AboutViewModel
    /**
     * Theme last passed to applyTheme; it stays null until the first observed value, so the first
     * emission can never trigger a recreate.
     */
    private var appliedTheme: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes both view models to this fragment, so their state
        // survives activity recreation but not leaving the screen.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        updateViewModel = ViewModelProvider(this).get(AboutViewModel::class.java)
        // Observers deliver only once the view lifecycle starts, which is after the listeners
        // below are attached. The initial values therefore reach the widgets through those
        // listeners as well.
        setupObservers()
        setupClickListeners()
    }

    private fun setupObservers() {
        // A theme change both marks the selected card and switches the activity's night mode.
        viewModel.theme.observe(viewLifecycleOwner) { theme ->
            updateThemeUI(theme)
            applyTheme(theme)
        }

        viewModel.language.observe(viewLifecycleOwner) { language ->
            updateLanguageUI(language)
        }

        // The PIN row and the change, remove and lock-now buttons exist only while App Lock is on.
        viewModel.appLockEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.appLockSwitch.isChecked = enabled
            binding.appLockPinLayout.visibility = if (enabled) View.VISIBLE else View.GONE
            binding.changePinBtn.visibility = if (enabled) View.VISIBLE else View.GONE
            binding.removePinBtn.visibility = if (enabled) View.VISIBLE else View.GONE
            binding.lockNowBtn.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        // All three PIN-related sources route to updatePinStatus, which rereads every current
        // value, so the label stays consistent whichever one changes last.
        viewModel.pin.observe(viewLifecycleOwner) {
            updatePinStatus()
        }

        viewModel.pinSet.observe(viewLifecycleOwner) {
            updatePinStatus()
        }

        viewModel.biometricEnabled.observe(viewLifecycleOwner) {
            updatePinStatus()
        }

        viewModel.concurrentDownloads.observe(viewLifecycleOwner) { limit ->
            updateConcurrentUI(limit)
        }

        viewModel.warpUnblockEnabled.observe(viewLifecycleOwner) { enabled ->
            if (binding.warpUnblockSwitch.isChecked != enabled) {
                binding.warpUnblockSwitch.isChecked = enabled
            }
        }

        viewModel.autoResume.observe(viewLifecycleOwner) { enabled ->
            binding.autoResumeSwitch.isChecked = enabled
        }

        // Maps stored quality codes to labels; "ask" and any unrecognised code both fall to "Ask
        // Every Time". For example, "720p" shows "Current: Always 720p (HD)".
        viewModel.defaultQuality.observe(viewLifecycleOwner) { quality ->
            val qualityLabel = when (quality) {
                "144p" -> "Always 144p (Data Saver)"
                "240p" -> "Always 240p (Low)"
                "360p" -> "Always 360p (Fast)"
                "480p" -> "Always 480p (SD)"
                "720p" -> "Always 720p (HD)"
                "1080p" -> "Always 1080p (FHD)"
                "mp3" -> "Audio Only (MP3)"
                "m4a" -> "Audio Only (M4A)"
                else -> "Ask Every Time"
            }
            binding.qualityCurrentText.text = "Current: $qualityLabel"
        }

        viewModel.completionAlert.observe(viewLifecycleOwner) { enabled ->
            binding.completionAlertSwitch.isChecked = enabled
        }

        viewModel.wakeLockKeepAlive.observe(viewLifecycleOwner) { enabled ->
            binding.wakeLockSwitch.isChecked = enabled
        }

        viewModel.cacheSize.observe(viewLifecycleOwner) { size ->
            binding.cacheSizeText.text = "Temp Chunk Cache: $size"
        }

        // The button stays disabled while a check runs. When checking ends, the status text keeps
        // its last value until an update or error result replaces it.
        updateViewModel.checkingUpdate.observe(viewLifecycleOwner) { checking ->
            binding.btnCheckUpdate.isEnabled = !checking
            if (checking) binding.updateStatusText.text = "Checking for updates..."
        }

        // Only a true result reacts; latestVersion is read at that moment to build the text before
        // the shared update dialog opens.
        updateViewModel.updateAvailable.observe(viewLifecycleOwner) { available ->
            if (available) {
                binding.updateStatusText.text = "Version ${updateViewModel.latestVersion.value} available"
                AboutFragment.showUpdateDialog(this, updateViewModel)
            }
        }

        // A null error is ignored, so clearing the message leaves the last text in place.
        updateViewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            error?.let {
                binding.updateStatusText.text = it
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun setupClickListeners() {
        // These theme strings must match the ones compared in updateThemeUI and applyTheme, or no
        // card will show as selected.
        binding.themeLightCard.setOnClickListener {
            viewModel.setTheme("light")
        }

        binding.themeDarkCard.setOnClickListener {
            viewModel.setTheme("dark")
        }

        binding.themeTrueBlackCard.setOnClickListener {
            viewModel.setTheme("true-black")
        }

        binding.themeSystemCard.setOnClickListener {
            viewModel.setTheme("system")
        }

        binding.langEnglishCard.setOnClickListener {
            viewModel.setLanguage("en")
        }

        binding.langBanglaCard.setOnClickListener {
            viewModel.setLanguage("bn")
        }

        binding.concurrentSingleCard.setOnClickListener {
            viewModel.setConcurrentDownloads(Constants.CONCURRENT_SINGLE)
            Toast.makeText(requireContext(), "Single Download (1) Selected", Toast.LENGTH_SHORT).show()
        }

        binding.concurrentDoubleCard.setOnClickListener {
            viewModel.setConcurrentDownloads(Constants.CONCURRENT_DOUBLE)
            Toast.makeText(requireContext(), "Double Download (2) Selected", Toast.LENGTH_SHORT).show()
        }

        // Turning the switch on with a saved PIN just enables the lock. Without one, the PIN
        // dialog runs first and the lock is enabled only after a valid PIN. Cancelling sets the
        // switch back off, which reruns this listener with false and stores the lock as disabled.
        binding.appLockSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (viewModel.pinSet.value == true) {
                    viewModel.setAppLockEnabled(true)
                } else {
                    showSetPinDialog(
                        onPinSet = { pin, biometricEnabled ->
                            viewModel.setPin(pin)
                            viewModel.setBiometricEnabled(biometricEnabled)
                            viewModel.setAppLockEnabled(true)
                        },
                        onCancel = { binding.appLockSwitch.isChecked = false },
                    )
                }
            } else {
                viewModel.setAppLockEnabled(false)
            }
        }

        // Changing the PIN requires the current one first. No onCancel is passed, so cancelling
        // the new-PIN dialog keeps the old PIN and biometric setting.
        binding.changePinBtn.setOnClickListener {
            showVerifyPinDialog {
                showSetPinDialog(onPinSet = { pin, biometricEnabled ->
                    viewModel.setPin(pin)
                    viewModel.setBiometricEnabled(biometricEnabled)
                    Toast.makeText(requireContext(), "PIN changed", Toast.LENGTH_SHORT).show()
                })
            }
        }

        // Confirming removes the PIN and marks the session unlocked through MainActivity.
        // Unchecking the switch then runs its listener, which stores the lock as disabled.
        binding.removePinBtn.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Reset App Lock")
                .setMessage(
                    "Remove the saved PIN and fingerprint lock? " +
                        "You can set a new PIN afterwards. Downloaded files will not be deleted.",
                )
                .setPositiveButton("Reset") { _, _ ->
                    viewModel.removePin()
                    MainActivity.setSessionUnlocked(true)
                    binding.appLockSwitch.isChecked = false
                    Toast.makeText(
                        requireContext(),
                        "App Lock reset. Set a new PIN anytime.",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        // Opens AppLockActivity on top of the current screen after the user confirms.
        binding.lockNowBtn.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Lock Downmate Pro")
                .setMessage("Return to the lock screen now? You will need your PIN or fingerprint to continue.")
                .setPositiveButton("Lock Now") { _, _ ->
                    val intent = Intent(requireContext(), AppLockActivity::class.java)
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        // resetSystem reports back through a callback, which may arrive after this fragment has
        // left its activity.
        binding.resetSystemBtn.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Reset System?")
                .setMessage(
                    "This will clear all Downmate Pro settings, App Lock, download history, " +
                        "and cache. Downloaded media files on your device will not be deleted. " +
                        "The app will restart.",
                )
                .setPositiveButton("Reset System") { _, _ ->
                    viewModel.resetSystem {
                        // When detached, requireContext and requireActivity would throw, so the
                        // toast and shutdown are skipped.
                        if (isAdded) {
                            Toast.makeText(requireContext(), "System reset. Restarting...", Toast.LENGTH_SHORT).show()
                            // finishAffinity closes this task's activities, then killProcess ends
                            // the process so nothing is left in memory from before the reset.
                            requireActivity().finishAffinity()
                            android.os.Process.killProcess(android.os.Process.myPid())
                        }
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        binding.warpUnblockSwitch.setOnCheckedChangeListener { _, isChecked ->
            // Restoring the saved value is no change: nothing is written and no toast shows
            if (isChecked == viewModel.warpUnblockEnabled.value) return@setOnCheckedChangeListener
            viewModel.setWarpUnblockEnabled(isChecked)
            Toast.makeText(
                requireContext(),
                getString(
                    if (isChecked) R.string.settings_warp_unblock_status_active
                    else R.string.settings_warp_unblock_status_disabled,
                ),
                Toast.LENGTH_SHORT,
            ).show()
        }

        binding.autoResumeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == viewModel.autoResume.value) return@setOnCheckedChangeListener
            viewModel.setAutoResume(isChecked)
            Toast.makeText(
                requireContext(),
                if (isChecked) "Auto-Resume Enabled" else "Auto-Resume Disabled",
                Toast.LENGTH_SHORT,
            ).show()
        }

        binding.btnChangeQuality.setOnClickListener {
            showQualitySelectionDialog()
        }

        // These two switches have no guard, so every change is written, including the one caused
        // by an observer restoring the stored value.
        binding.completionAlertSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setCompletionAlert(isChecked)
        }

        binding.wakeLockSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setWakeLockKeepAlive(isChecked)
        }

        binding.btnCheckUpdate.setOnClickListener {
            // The same check as About's, with its dialog or toast.
            updateViewModel.checkForUpdates()
        }

        binding.btnClearCache.setOnClickListener {
            // The toast is shown from the view model's completion callback, after clearing
            // finishes.
            viewModel.clearAppCache {
                Toast.makeText(requireContext(), "Storage Cache Cleared!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the default-quality choices as a single-choice list whose selection is saved
     * immediately.
     */
    private fun showQualitySelectionDialog() {
        val options = arrayOf(
            "Ask Every Time",
            "Always 1080p (FHD)",
            "Always 720p (HD)",
            "Always 480p (SD)",
            "Always 360p (Fast)",
            "Always 240p (Low)",
            "Always 144p (Data Saver)",
            "Audio Only (MP3)",
            "Audio Only (M4A)"
        )
        // Parallel to options by index: values[i] is the code stored for the label options[i].
        val values = arrayOf("ask", "1080p", "720p", "480p", "360p", "240p", "144p", "mp3", "m4a")
        
        val currentVal = viewModel.defaultQuality.value ?: "ask"
        // Preselects the stored choice, and falls back to index 0 ("Ask Every Time") when the code
        // is missing or unknown. For example, "480p" is at index 3 and preselects "Always 480p
        // (SD)".
        val currentIdx = values.indexOf(currentVal).takeIf { it >= 0 } ?: 0
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.settings_quality_title)
            .setSingleChoiceItems(options, currentIdx) { dialog, which ->
                viewModel.setDefaultQuality(values[which])
                // Tapping an item saves it and closes the dialog at once; there is no confirm
                // button.
                Toast.makeText(requireContext(), "Selected: ${options[which]}", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Derives the PIN label from the stored PIN's length. For example, a six-character PIN with
     * biometrics on gives "6-digit • Fingerprint On". When no PIN is set, the biometric flag is
     * not shown.
     */
    private fun updatePinStatus() {
        val pin = viewModel.pin.value ?: ""
        val pinSet = viewModel.pinSet.value == true
        val bioEnabled = viewModel.biometricEnabled.value == true
        
        binding.pinStatusText.text = when {
            pinSet && bioEnabled -> "${pin.length}-digit • Fingerprint On"
            pinSet -> "${pin.length}-digit • Fingerprint Off"
            else -> "PIN Not Set"
        }
        binding.pinStatusText.setTextColor(
            requireContext().getColor(if (pinSet) R.color.teal_700 else R.color.red_500)
        )
    }

    /**
     * Exactly one card and check mark match a known theme; an unknown string leaves all four
     * unmarked.
     */
    private fun updateThemeUI(theme: String) {
        binding.themeLightCard.isActivated = (theme == "light")
        binding.themeDarkCard.isActivated = (theme == "dark")
        binding.themeTrueBlackCard.isActivated = (theme == "true-black")
        binding.themeSystemCard.isActivated = (theme == "system")

        binding.themeLightCheck.visibility = if (theme == "light") View.VISIBLE else View.GONE
        binding.themeDarkCheck.visibility = if (theme == "dark") View.VISIBLE else View.GONE
        binding.themeTrueBlackCheck.visibility = if (theme == "true-black") View.VISIBLE else View.GONE
        binding.themeSystemCheck.visibility = if (theme == "system") View.VISIBLE else View.GONE
    }

    private fun updateLanguageUI(language: String) {
        binding.langEnglishCard.isActivated = (language == "en")
        binding.langBanglaCard.isActivated = (language == "bn")

        binding.langEnglishCheck.visibility = if (language == "en") View.VISIBLE else View.GONE
        binding.langBanglaCheck.visibility = if (language == "bn") View.VISIBLE else View.GONE
    }

    private fun updateConcurrentUI(limit: Int) {
        // Any limit other than CONCURRENT_SINGLE is shown as the double option.
        val isSingle = (limit == Constants.CONCURRENT_SINGLE)
        binding.concurrentSingleCard.isActivated = isSingle
        binding.concurrentDoubleCard.isActivated = !isSingle

        binding.concurrentSingleCheck.visibility = if (isSingle) View.VISIBLE else View.GONE
        binding.concurrentDoubleCheck.visibility = if (isSingle) View.GONE else View.VISIBLE
    }

    /**
     * Sets the night mode on this activity's AppCompat delegate only. "dark" and "true-black"
     * share MODE_NIGHT_YES, so moving between them does not change the night mode. An unknown
     * theme leaves the current mode as it is.
     */
    private fun applyTheme(theme: String) {
        val previousTheme = appliedTheme
        // Recorded before any recreate. The recreated activity builds a new fragment whose
        // appliedTheme starts null again, so that fragment's first theme does not recreate once
        // more. For example, dark to true-black recreates, while light to dark only changes the
        // night mode.
        appliedTheme = theme

        val activity = requireActivity() as AppCompatActivity
        val delegate = activity.delegate
        when (theme) {
            "light" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
            "dark" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
            "true-black" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
            "system" -> delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        // Recreate the activity when switching to or from true-black
        if (previousTheme != null && previousTheme != theme &&
            (previousTheme == "true-black" || theme == "true-black")
        ) {
            requireActivity().recreate()
        }
    }

    /**
     * Asks for a new PIN twice plus a biometric preference, and hands valid input to onPinSet.
     */
    private fun showSetPinDialog(
        onPinSet: (pin: String, biometricEnabled: Boolean) -> Unit,
        onCancel: () -> Unit = {},
    ) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_pin_input, null)
        
        val pinInput = dialogView.findViewById<TextInputEditText>(R.id.pinInput)
        val confirmInput = dialogView.findViewById<TextInputEditText>(R.id.confirmInput)
        val biometricToggle = dialogView.findViewById<MaterialCheckBox>(R.id.biometricToggle)

        // Biometric defaults to checked when no preference is stored yet
        biometricToggle.isChecked = viewModel.biometricEnabled.value ?: true
        
        // The dialog cannot be dismissed from outside, so it closes only through Set or Cancel,
        // and Cancel always runs onCancel.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Set PIN")
            .setView(dialogView)
            .setPositiveButton("Set") { _, _ ->
                val pin = pinInput.text.toString()
                val confirm = confirmInput.text.toString()
                val biometricEnabled = biometricToggle.isChecked
                
                when {
                    // Accepts only 4, 6 or 8 characters that are all digits, so "12345" fails.
                    // isDigit also accepts non-ASCII decimal digits such as Bengali numerals.
                    pin.length !in listOf(4, 6, 8) || !pin.all { it.isDigit() } -> {
                        Toast.makeText(requireContext(), "PIN must be 4, 6, or 8 digits", Toast.LENGTH_SHORT).show()
                        // Invalid input reopens a fresh, empty dialog with the same callbacks, so
                        // the flow repeats until a valid PIN or Cancel.
                        showSetPinDialog(onPinSet, onCancel)
                    }
                    // The check happens after format validation: "1234" confirmed as "1243" fails
                    // here.
                    pin != confirm -> {
                        Toast.makeText(requireContext(), "PINs do not match", Toast.LENGTH_SHORT).show()
                        showSetPinDialog(onPinSet, onCancel)
                    }
                    else -> onPinSet(pin, biometricEnabled)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                onCancel()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Loops until viewModel.verifyPin accepts the input. Cancel closes the dialog without running
     * onVerified.
     */
    private fun showVerifyPinDialog(onVerified: () -> Unit) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_pin_verify, null)
        
        val pinInput = dialogView.findViewById<TextInputEditText>(R.id.pinInput)
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Verify PIN")
            .setView(dialogView)
            .setPositiveButton("Verify") { _, _ ->
                val pin = pinInput.text.toString()
                if (viewModel.verifyPin(pin)) {
                    onVerified()
                } else {
                    Toast.makeText(requireContext(), "Incorrect PIN", Toast.LENGTH_SHORT).show()
                    // A wrong PIN shows a toast and opens a new, empty verify dialog.
                    showVerifyPinDialog(onVerified)
                }
            }
            .setNegativeButton("Cancel", null)
            .setCancelable(false)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; from here on the binding getter throws until onCreateView
        // runs again.
        _binding = null
    }
}
