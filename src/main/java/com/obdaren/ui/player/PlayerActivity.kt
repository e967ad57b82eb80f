/*
 * Full-screen video player activity built on the layout's VideoView, with overlay controls and
 * touch gestures. The source comes from intent extras or the intent data. When the video is
 * prepared, the prepared listener applies any mute or speed already chosen, seeks to a restored
 * position, starts playback, begins a 500 ms progress poll and arms the controls auto-hide. A
 * touch overlay feeds a GestureDetector: a tap toggles the controls, a double tap near an edge
 * seeks 10 s, and a vertical drag changes window brightness on the left half or music volume on
 * the right half. Position and playing state are captured in onPause and onSaveInstanceState,
 * restored in onCreate, and applied on prepare and in onResume.
 */
package com.obdaren.ui.player

import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obdaren.R
import com.obdaren.databinding.ActivityPlayerBinding
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Playback, control and gesture state live in fields shared by the listeners, runnables and
 * lifecycle callbacks below, and the three Handlers all post to the main looper.
 */
class PlayerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_VIDEO_PATH = "video_path"
        const val EXTRA_VIDEO_URI = "video_uri"
        const val EXTRA_VIDEO_TITLE = "video_title"

        /**
         * While playing, the controls hide this long after the last reset; paused playback never
         * schedules a hide.
         */
        private const val AUTO_HIDE_DELAY_MS = 3_000L
        /**
         * Written in onSaveInstanceState and read back in onCreate before the source is set, so
         * the prepared listener sees the restored values.
         */
        private const val KEY_PLAYBACK_POS = "key_playback_position"
        private const val KEY_WAS_PLAYING = "key_was_playing"
    }

    private lateinit var binding: ActivityPlayerBinding
    private lateinit var audioManager: AudioManager

    /**
     * Assigned only in the prepared listener, so it is null before preparation; toggleMute and
     * applyPlaybackSpeed skip player calls then, and onPause uses it as a prepared test.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Separate handlers let onDestroy clear each group of callbacks, and let a cancel of one
     * runnable leave the others scheduled.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    private val hideControlsHandler = Handler(Looper.getMainLooper())
    private val hideIndicatorHandler = Handler(Looper.getMainLooper())

    private var areControlsVisible = true
    private var isUserSeeking = false
    /**
     * Defaults to true so the first prepare starts playback automatically.
     */
    private var wasPlayingBeforePause = true
    /**
     * Tracks only the state this activity requested; bars shown briefly by a system swipe do not
     * change it.
     */
    private var isSystemBarVisible = false
    private var isMuted = false
    private var playbackSpeed = 1.0f
    /**
     * cyclePlaybackSpeed steps through these in order and wraps from 2.0 back to 0.75.
     */
    private val speedSteps = floatArrayOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    /**
     * Milliseconds; 0 means neither the prepared listener nor onResume seeks.
     */
    private var savedPlaybackPosition: Int = 0

    // Gesture state
    private lateinit var gestureDetector: GestureDetector
    /**
     * During a drag this holds the window brightness in 0.01..1; it is reseeded on every
     * ACTION_DOWN.
     */
    private var currentBrightness: Float = -1f  // -1 = use system default initially
    /**
     * Kept as a float in stream volume steps so small scroll deltas add up between whole-step
     * roundings.
     */
    private var currentVolume: Float = 0f
    /**
     * Fallback origin for onScroll when the detector passes a null first event.
     */
    private var initialTouchY: Float = 0f
    private var initialTouchX: Float = 0f
    /**
     * Set once a vertical drag locks in; ACTION_UP uses it to schedule hiding the indicators.
     */
    private var isDraggingVertical = false

    /**
     * Chosen once per gesture in onScroll and reset on ACTION_DOWN and at the end of a drag.
     */
    private enum class DragMode { NONE, BRIGHTNESS, VOLUME }
    private var activeDragMode: DragMode = DragMode.NONE

    // ─── Runnables ───────────────────────────────────────────────

    private val progressRunnable = object : Runnable {
        // Reposts itself every 500 ms whether or not the video is playing, and stops only when
        // onPause or onDestroy removes it; while the user drags the seek bar it skips the update
        // so the thumb is not pulled back.
        override fun run() {
            if (!isUserSeeking) {
                if (binding.videoView.isPlaying) {
                    val pos = binding.videoView.currentPosition
                    val dur = binding.videoView.duration
                    // Duration is not positive until it is known, and a max of 0 or -1 would break
                    // the seek bar.
                    if (dur > 0) {
                        binding.seekBar.max = dur
                        binding.seekBar.progress = pos
                        binding.tvCurrentTime.text = formatTime(pos)
                        binding.tvTotalDuration.text = formatTime(dur)
                    }
                }
            }
            progressHandler.postDelayed(this, 500)
        }
    }

    /**
     * Posted by resetControlsAutoHide and onStopTrackingTouch, cancelled when the user pauses or
     * starts dragging the seek bar.
     */
    private val hideControlsRunnable = Runnable { hideControls() }

    /**
     * Posted only from onDragFinished; showBrightnessIndicator cancels it so the indicator stays
     * up during a drag.
     */
    private val hideBrightnessRunnable = Runnable {
        binding.brightnessIndicatorLayout.visibility = View.GONE
    }
    private val hideVolumeRunnable = Runnable {
        binding.volumeIndicatorLayout.visibility = View.GONE
    }
    /**
     * Posted 800 ms after each rewind or forward indicator is shown.
     */
    private val hideRewindRunnable = Runnable {
        binding.rewindIndicatorLayout.visibility = View.GONE
    }
    private val hideForwardRunnable = Runnable {
        binding.forwardIndicatorLayout.visibility = View.GONE
    }

    // ─── Lifecycle ────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep screen on while the player is foregrounded.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Allow content to render into display cutouts on P+ for true fullscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the video draw into the cutout along the short edges in landscape and portrait.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Content lays out behind the system bars, which hideSystemBars then hides.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // A restored state overrides the autoplay default and the zero start position.
        if (savedInstanceState != null) {
            savedPlaybackPosition = savedInstanceState.getInt(KEY_PLAYBACK_POS, 0)
            wasPlayingBeforePause = savedInstanceState.getBoolean(KEY_WAS_PLAYING, true)
        }

        setupVideoSource()
        setupListeners()
        setupGestures()
        hideSystemBars()
    }

    private fun setupVideoSource() {
        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        val videoUriString = intent.getStringExtra(EXTRA_VIDEO_URI)
        // Title fallback chain: the title extra, then the file name of the path, then the last
        // segment of the URI, then the app name; for example, the path /sdcard/Movies/a.mp4 gives
        // a.mp4.
        val videoTitle = intent.getStringExtra(EXTRA_VIDEO_TITLE)
            ?: videoPath?.let { File(it).name }
            ?: videoUriString?.let { Uri.parse(it).lastPathSegment }
            ?: getString(R.string.app_name)

        binding.tvVideoTitle.text = videoTitle
        binding.loadingProgressBar.visibility = View.VISIBLE

        // Precedence: URI extra, then path extra, then intent data; empty strings count as absent,
        // and with none of them the activity finishes.
        when {
            !videoUriString.isNullOrEmpty() -> {
                binding.videoView.setVideoURI(Uri.parse(videoUriString))
            }
            !videoPath.isNullOrEmpty() -> {
                // Content URIs passed as a path string go through setVideoURI because they are not
                // file paths.
                if (videoPath.startsWith("content://")) {
                    binding.videoView.setVideoURI(Uri.parse(videoPath))
                } else {
                    val file = File(videoPath)
                    // The return only leaves this method; onCreate still goes on to attach
                    // listeners while the activity is finishing.
                    if (!file.exists()) {
                        Toast.makeText(this, "Video file not found", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                    binding.videoView.setVideoPath(videoPath)
                }
            }
            intent.data != null -> {
                binding.videoView.setVideoURI(intent.data)
            }
            else -> {
                Toast.makeText(this, "No video specified", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnPlayPause.setOnClickListener { togglePlayPause() }
        binding.btnRewind10.setOnClickListener {
            seekRelative(-10_000); showRewindIndicator()
        }
        binding.btnForward10.setOnClickListener {
            seekRelative(10_000); showForwardIndicator()
        }
        binding.btnMute.setOnClickListener { toggleMute() }
        binding.btnSpeed.setOnClickListener { cyclePlaybackSpeed() }
        binding.btnFullscreen.setOnClickListener { toggleSystemBars() }

        // Runs once the source is prepared and turns the saved state into playback.
        binding.videoView.setOnPreparedListener { mp ->
            mediaPlayer = mp

            // Apply mute / speed in case they were toggled before the player was ready
            if (isMuted) mp.setVolume(0f, 0f)
            // applyPlaybackSpeed reads mediaPlayer, so the assignment above must come first.
            if (playbackSpeed != 1.0f) applyPlaybackSpeed(playbackSpeed)

            binding.loadingProgressBar.visibility = View.GONE
            val dur = binding.videoView.duration
            // A duration of -1 or 0 for an unknown length would give a seek bar with no range, so
            // the max is kept at 1 or above.
            binding.seekBar.max = dur.coerceAtLeast(1)
            binding.tvTotalDuration.text = formatTime(dur)
            binding.tvCurrentTime.text = formatTime(binding.videoView.currentPosition)

            // The seek comes before start so playback resumes at the saved millisecond rather than
            // at 0.
            if (savedPlaybackPosition > 0) {
                binding.videoView.seekTo(savedPlaybackPosition)
            }
            if (wasPlayingBeforePause) {
                binding.videoView.start()
            }
            updatePlayPauseButton()
            startProgressUpdates()
            resetControlsAutoHide()
        }

        // Returning false leaves the info event to VideoView as well.
        binding.videoView.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START ->
                    binding.loadingProgressBar.visibility = View.VISIBLE
                MediaPlayer.MEDIA_INFO_BUFFERING_END ->
                    binding.loadingProgressBar.visibility = View.GONE
            }
            false
        }

        // Playback has stopped here, so resetControlsAutoHide inside showControls posts no hide
        // and the controls stay visible.
        binding.videoView.setOnCompletionListener {
            updatePlayPauseButton()
            showControls()
        }

        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        binding.videoView.setOnErrorListener { _, what, extra ->
            binding.loadingProgressBar.visibility = View.GONE
            Toast.makeText(this, "Playback error: ($what, $extra)", Toast.LENGTH_SHORT).show()
            finish()
            true
        }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags update the label; the real seek waits until the thumb is
                // released.
                if (fromUser) binding.tvCurrentTime.text = formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isUserSeeking = true
                // Stops the controls from hiding in the middle of a drag.
                hideControlsHandler.removeCallbacks(hideControlsRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isUserSeeking = false
                seekBar?.let { binding.videoView.seekTo(it.progress) }
                // Auto-hide is re-armed only while playing, so paused controls stay on screen.
                if (binding.videoView.isPlaying) {
                    hideControlsHandler.postDelayed(hideControlsRunnable, AUTO_HIDE_DELAY_MS)
                }
            }
        })
    }

    // ─── Gestures ─────────────────────────────────────────────────

    private fun setupGestures() {
        // A vertical move must exceed the touch slop before a drag counts as brightness or volume.
        val touchSlop = ViewConfiguration.get(this).scaledTouchSlop

        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            // This fires only after the double-tap timeout passes, so a double tap never also
            // toggles the controls.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                toggleControls()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // The overlay width is 0 before layout, so the display width stands in.
                val screenWidth = if (binding.touchOverlay.width > 0)
                    binding.touchOverlay.width.toFloat()
                else
                    resources.displayMetrics.widthPixels.toFloat()
                // Zones: with a width of 1000 px, x below 400 rewinds, x above 600 forwards, and
                // the middle 200 px returns false.
                return when {
                    e.x < screenWidth * 0.4f -> {
                        seekRelative(-10_000)
                        showRewindIndicator()
                        true
                    }
                    e.x > screenWidth * 0.6f -> {
                        seekRelative(10_000)
                        showForwardIndicator()
                        true
                    }
                    else -> false
                }
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                val overlayWidth = if (binding.touchOverlay.width > 0)
                    binding.touchOverlay.width.toFloat()
                else
                    resources.displayMetrics.widthPixels.toFloat()
                val overlayHeight = if (binding.touchOverlay.height > 0)
                    binding.touchOverlay.height.toFloat()
                else
                    resources.displayMetrics.heightPixels.toFloat()

                // e1 may be null, so the ACTION_DOWN coordinates recorded by the overlay listener
                // serve as the origin.
                val touchX = e1?.x ?: initialTouchX
                val touchY = e1?.y ?: initialTouchY

                // Lock onto vertical drag once it dominates
                val dy = kotlin.math.abs(e2.y - touchY)
                val dx = kotlin.math.abs(e2.x - touchX)
                // The mode locks at most once per gesture, and only when vertical movement wins;
                // horizontal drags never lock and do nothing.
                if (activeDragMode == DragMode.NONE && dy > dx && dy > touchSlop) {
                    isDraggingVertical = true
                    // The side is decided by where the drag started, not where the finger is now.
                    activeDragMode = if (touchX < overlayWidth * 0.5f) {
                        DragMode.BRIGHTNESS
                    } else {
                        DragMode.VOLUME
                    }
                }

                when (activeDragMode) {
                    DragMode.BRIGHTNESS -> {
                        // Dragging across 75% of the overlay height spans the full brightness range
                        val delta = distanceY / (overlayHeight * 0.75f)
                        // The 0.01 floor keeps the screen from going fully dark, and a value in
                        // range keeps the window override active.
                        currentBrightness = (currentBrightness + delta).coerceIn(0.01f, 1f)
                        val lp = window.attributes
                        lp.screenBrightness = currentBrightness
                        // Reassigning the attributes applies the new brightness to the window.
                        window.attributes = lp
                        val percent = (currentBrightness * 100).roundToInt()
                        showBrightnessIndicator(percent)
                        return true
                    }
                    DragMode.VOLUME -> {
                        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // With a max of 15 on a 1000 px overlay, a 50 px upward scroll adds 50 /
                        // 750 × 15 = 1 step.
                        val delta = (distanceY / (overlayHeight * 0.75f)) * maxVolume
                        currentVolume = (currentVolume + delta).coerceIn(0f, maxVolume.toFloat())
                        // Flags of 0 show no system volume panel; the on-screen indicator replaces
                        // it.
                        audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            currentVolume.roundToInt(),
                            0
                        )
                        val percent = ((currentVolume / maxVolume) * 100).roundToInt()
                        showVolumeIndicator(percent)
                        return true
                    }
                    DragMode.NONE -> return false
                }
            }
        })

        // The overlay does its own bookkeeping first, then forwards every event to the detector
        // and consumes it, so ACTION_DOWN seeds state before any onScroll uses it.
        binding.touchOverlay.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    initialTouchX = event.x
                    initialTouchY = event.y
                    isDraggingVertical = false
                    activeDragMode = DragMode.NONE

                    // Seed brightness from window state or system setting
                    val windowBrightness = window.attributes.screenBrightness
                    // A negative window brightness means no override is set, so the system setting
                    // is used as the start value.
                    currentBrightness = if (windowBrightness < 0) getSystemBrightness() else windowBrightness
                    currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)
                        .toFloat()
                }
                // Only a locked vertical drag schedules hiding the indicators; brightness and
                // volume indicators have no other hide timer.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isDraggingVertical) {
                        onDragFinished()
                        isDraggingVertical = false
                        activeDragMode = DragMode.NONE
                    }
                }
            }
            gestureDetector.onTouchEvent(event)
            true
        }
    }

    /**
     * Example: at 5000 ms a -10000 seek clamps to 0, and at 55000 of 60000 a +10000 seek clamps to
     * 60000; before preparation the range is 0..0, so the target is 0.
     */
    private fun seekRelative(deltaMs: Int) {
        val duration = binding.videoView.duration
        val current = binding.videoView.currentPosition
        // Duration is -1 until the video is prepared
        val target = (current + deltaMs).coerceIn(0, duration.coerceAtLeast(0))
        binding.videoView.seekTo(target)
        // The bar and label update at once instead of waiting for the next 500 ms poll.
        binding.seekBar.progress = target
        binding.tvCurrentTime.text = formatTime(target)
    }

    // ─── Mute / Speed ────────────────────────────────────────────

    private fun toggleMute() {
        // Mute sets the player's own volume and leaves the stream volume alone; before preparation
        // only the flag and icon change, and the prepared listener applies it later.
        isMuted = !isMuted
        val volume = if (isMuted) 0f else 1f
        mediaPlayer?.setVolume(volume, volume)
        binding.btnMute.setImageResource(
            if (isMuted) R.drawable.ic_volume_off else R.drawable.ic_volume_up
        )
        Toast.makeText(
            this,
            if (isMuted) "Muted" else "Unmuted",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun cyclePlaybackSpeed() {
        // The compare is exact, which works because playbackSpeed only ever takes values from
        // speedSteps; a miss gives -1, coerced to 0, so the next speed is 1.0. At 2.0 (index 4),
        // the next index is 0, giving 0.75.
        val currentIdx = speedSteps.indexOfFirst { it == playbackSpeed }.coerceAtLeast(0)
        val nextIdx = (currentIdx + 1) % speedSteps.size
        playbackSpeed = speedSteps[nextIdx]
        applyPlaybackSpeed(playbackSpeed)
        binding.btnSpeed.text = formatSpeedLabel(playbackSpeed)
        Toast.makeText(this, "Speed ${formatSpeedLabel(playbackSpeed)}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Whole speeds print as 1.0x or 2.0x, and others use two decimals: 0.75x, 1.25x, 1.50x.
     */
    private fun formatSpeedLabel(speed: Float): String {
        return if (speed == speed.toInt().toFloat()) {
            "${speed.toInt()}.0x"
        } else {
            "%.2fx".format(Locale.US, speed)
        }
    }

    private fun applyPlaybackSpeed(speed: Float) {
        // Without a prepared player the speed is only stored, and the prepared listener applies
        // it.
        val mp = mediaPlayer ?: return
        try {
            val params = mp.playbackParams ?: PlaybackParams()
            params.speed = speed
            // Pitch is held at 1 so faster or slower playback does not change voice pitch.
            params.pitch = 1f
            mp.playbackParams = params
        } catch (e: Exception) {
            // The player may reject the requested speed; tell the user instead of crashing.
            Toast.makeText(this, "Playback speed not supported", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Fullscreen toggle ───────────────────────────────────────

    private fun toggleSystemBars() {
        // Showing the bars flips the flag here; hiding goes through hideSystemBars, which also
        // sets the flag false.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        isSystemBarVisible = !isSystemBarVisible
        if (isSystemBarVisible) {
            controller.show(WindowInsetsCompat.Type.systemBars())
            Toast.makeText(this, "Exit fullscreen", Toast.LENGTH_SHORT).show()
        } else {
            hideSystemBars()
            Toast.makeText(this, "Fullscreen", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Brightness / Volume indicators ──────────────────────────

    private fun showBrightnessIndicator(percent: Int) {
        // No hide is posted here; onDragFinished schedules it once the finger lifts.
        hideIndicatorHandler.removeCallbacks(hideBrightnessRunnable)
        binding.brightnessIndicatorLayout.visibility = View.VISIBLE
        binding.tvBrightnessText.text = "$percent%"
    }

    private fun showVolumeIndicator(percent: Int) {
        hideIndicatorHandler.removeCallbacks(hideVolumeRunnable)
        binding.volumeIndicatorLayout.visibility = View.VISIBLE
        binding.tvVolumeText.text = "$percent%"
    }

    private fun showRewindIndicator() {
        // Repeated taps cancel the pending hide, so the indicator stays until 800 ms after the
        // last tap.
        hideIndicatorHandler.removeCallbacks(hideRewindRunnable)
        binding.rewindIndicatorLayout.visibility = View.VISIBLE
        hideIndicatorHandler.postDelayed(hideRewindRunnable, 800)
    }

    private fun showForwardIndicator() {
        hideIndicatorHandler.removeCallbacks(hideForwardRunnable)
        binding.forwardIndicatorLayout.visibility = View.VISIBLE
        hideIndicatorHandler.postDelayed(hideForwardRunnable, 800)
    }

    private fun onDragFinished() {
        // Both hides are posted whichever indicator was shown; hiding a view that is already gone
        // has no effect.
        hideIndicatorHandler.postDelayed(hideBrightnessRunnable, 1_000)
        hideIndicatorHandler.postDelayed(hideVolumeRunnable, 1_000)
    }

    private fun getSystemBrightness(): Float {
        return try {
            // The raw setting is scaled as a 0..255 value, so 128 gives about 0.502; any failure
            // falls back to 0.5.
            val raw = Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
            (raw / 255f).coerceIn(0.01f, 1f)
        } catch (e: Exception) {
            0.5f
        }
    }

    // ─── Play / Pause / Controls ─────────────────────────────────

    private fun togglePlayPause() {
        // Pausing cancels the auto-hide so the controls stay visible; starting restarts the
        // progress poll and the hide timer.
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
            updatePlayPauseButton()
            hideControlsHandler.removeCallbacks(hideControlsRunnable)
        } else {
            binding.videoView.start()
            updatePlayPauseButton()
            startProgressUpdates()
            resetControlsAutoHide()
        }
    }

    private fun updatePlayPauseButton() {
        binding.btnPlayPause.setImageResource(
            if (binding.videoView.isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow
        )
    }

    private fun showControls() {
        areControlsVisible = true
        binding.controlsLayout.visibility = View.VISIBLE
        updatePlayPauseButton()
        resetControlsAutoHide()
    }

    private fun hideControls() {
        areControlsVisible = false
        binding.controlsLayout.visibility = View.GONE
        // Hiding the controls also puts the system bars away again.
        hideSystemBars()
    }

    private fun toggleControls() {
        if (areControlsVisible) hideControls() else showControls()
    }

    private fun resetControlsAutoHide() {
        // The old timer is cleared first so repeated calls leave at most one pending hide.
        hideControlsHandler.removeCallbacks(hideControlsRunnable)
        if (binding.videoView.isPlaying) {
            hideControlsHandler.postDelayed(hideControlsRunnable, AUTO_HIDE_DELAY_MS)
        }
    }

    private fun startProgressUpdates() {
        // Removing before posting keeps a single polling chain even after repeated calls.
        progressHandler.removeCallbacks(progressRunnable)
        progressHandler.post(progressRunnable)
    }

    // ─── System bars ─────────────────────────────────────────────

    private fun hideSystemBars() {
        isSystemBarVisible = false
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Bars shown by a swipe are transient and go away again by themselves.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars can reappear while focus is elsewhere, so they are hidden again on return when the
        // controls are hidden.
        if (hasFocus && !areControlsVisible) hideSystemBars()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!areControlsVisible) hideSystemBars()
    }

    // ─── Lifecycle ───────────────────────────────────────────────

    override fun onPause() {
        super.onPause()
        // The position is saved in both branches so onResume and onSaveInstanceState can restore
        // it. Before the video is prepared the restored or autoplay state is kept as it is.
        if (binding.videoView.isPlaying) {
            wasPlayingBeforePause = true
            savedPlaybackPosition = binding.videoView.currentPosition
            binding.videoView.pause()
            updatePlayPauseButton()
        } else if (mediaPlayer != null) {
            wasPlayingBeforePause = false
            savedPlaybackPosition = binding.videoView.currentPosition
        }
        // The poll and auto-hide stop while in the background; onResume restarts them only when
        // playback resumes.
        progressHandler.removeCallbacks(progressRunnable)
        hideControlsHandler.removeCallbacks(hideControlsRunnable)
    }

    override fun onResume() {
        super.onResume()
        if (!areControlsVisible) hideSystemBars()
        // Seeks to the position captured in onPause, or restored in onCreate, before deciding
        // whether to restart playback.
        if (savedPlaybackPosition > 0) {
            binding.videoView.seekTo(savedPlaybackPosition)
        }
        // Playback restarts only when it was playing before the pause, so a video the user paused
        // stays paused.
        if (wasPlayingBeforePause && !binding.videoView.isPlaying) {
            binding.videoView.start()
            updatePlayPauseButton()
            startProgressUpdates()
            resetControlsAutoHide()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // While playing, the live position is newer than the one last saved.
        val position = if (binding.videoView.isPlaying) {
            binding.videoView.currentPosition
        } else {
            savedPlaybackPosition
        }
        outState.putInt(KEY_PLAYBACK_POS, position)
        outState.putBoolean(
            KEY_WAS_PLAYING,
            binding.videoView.isPlaying || wasPlayingBeforePause
        )
    }

    override fun onDestroy() {
        // All pending runnables are dropped first so none of them touches the view after playback
        // stops.
        progressHandler.removeCallbacksAndMessages(null)
        hideControlsHandler.removeCallbacksAndMessages(null)
        hideIndicatorHandler.removeCallbacksAndMessages(null)
        try {
            binding.videoView.stopPlayback()
        } catch (e: Exception) {
            // Video view may already be released
        }
        super.onDestroy()
    }

    // ─── Helpers ──────────────────────────────────────────────────

    private fun formatTime(millis: Int): String {
        // Example: 3725000 ms is 3725 s and gives 01:02:05, and 65000 ms gives 01:05; a duration
        // of -1 gives 00:00.
        val totalSec = (millis / 1000).coerceAtLeast(0)
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", m, s)
        }
    }
}
