/*
 * Robolectric tests of PlayerActivity's playback screen. launch opens it on a small file, and
 * prepare makes playback begin with a chosen duration. touch, doubleTap and drag build
 * MotionEvents at fractions of the touch overlay and dispatch them to the window. Tests advance
 * the main looper with idleFor to reach timed behaviour such as hiding the controls and the
 * indicators. Positions are read from the VideoView in milliseconds, so seeks, skips and restored
 * state can be compared exactly.
 */
package com.obdaren.player

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.obdaren.R
import com.obdaren.ui.player.PlayerActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Passing null leaves the path extra out entirely; the default argument writes a fresh clip on
     * every call and passes its path.
     */
    private fun launch(path: String? = clip().path): ActivityController<PlayerActivity> {
        val intent = Intent(context, PlayerActivity::class.java)
        path?.let { intent.putExtra(PlayerActivity.EXTRA_VIDEO_PATH, it) }
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    /**
     * Writes 16 bytes, so the file exists at the path the activity is given.
     */
    private fun clip() = File(context.filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }

    /** ShadowVideoView never prepares: hand the activity's listener a player, as VideoView would. */
    private fun prepare(a: PlayerActivity, durationMs: Int = 60_000): MediaPlayer {
        val video = shadowOf(a.findViewById<VideoView>(R.id.videoView))
        // The duration is set before the listener runs, so the total the activity shows matches
        // it: the default 60 000 ms shows as 01:00.
        video.setDuration(durationMs)
        return MediaPlayer().also { video.onPreparedListener.onPrepared(it) }
    }

    /**
     * A short findViewById wrapper; the view type comes from the call site or is given explicitly.
     */
    private fun <T : View> PlayerActivity.v(id: Int) = findViewById<T>(id)
    private fun PlayerActivity.video() = shadowOf(v<VideoView>(R.id.videoView))
    private fun PlayerActivity.pos() = v<VideoView>(R.id.videoView).currentPosition
    private fun PlayerActivity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The resource id the button's current drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private fun ImageButton.icon() = shadowOf(drawable).createdFromResId

    /** Sends one touch event to the activity's window, at a fraction of the overlay's size. */
    private fun PlayerActivity.touch(action: Int, fx: Float, fy: Float, down: Long, at: Long) {
        val overlay = v<View>(R.id.touchOverlay)
        // The coordinates are the overlay's size times the given fractions; for example, 0.2 of a
        // 1000 px wide overlay gives x 200.
        val ev = MotionEvent.obtain(down, at, action, overlay.width * fx, overlay.height * fy, 0)
        dispatchTouchEvent(ev)
        // recycle returns the event to the pool once it has been dispatched.
        ev.recycle()
    }

    private fun PlayerActivity.doubleTap(fx: Float) {
        // Two 50 ms taps that start 150 ms apart, both 0.3 of the way down; fx alone decides which
        // side is tapped.
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, fx, 0.3f, t, t)
        touch(MotionEvent.ACTION_UP, fx, 0.3f, t, t + 50)
        touch(MotionEvent.ACTION_DOWN, fx, 0.3f, t + 150, t + 150)
        touch(MotionEvent.ACTION_UP, fx, 0.3f, t + 150, t + 200)
    }

    private fun PlayerActivity.drag(fx: Float, fromY: Float, toY: Float) {
        // A press, five evenly spaced moves 20 ms apart, and a release at 120 ms; from 0.65 to
        // 0.35 the moves pass 0.59, 0.53, 0.47, 0.41 and 0.35.
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, fx, fromY, t, t)
        for (i in 1..5) touch(MotionEvent.ACTION_MOVE, fx, fromY + (toY - fromY) * i / 5, t, t + 20L * i)
        touch(MotionEvent.ACTION_UP, fx, toY, t, t + 120)
    }

    @Test
    fun playsAFileWithPlayPauseAndTenSecondSkips() {
        val a = launch().get()
        // The title shows only the file name, not its full path.
        assertEquals("clip.mp4", a.text(R.id.tvVideoTitle))
        assertEquals(clip().path, a.video().videoPath)
        prepare(a)
        assertTrue(a.v<VideoView>(R.id.videoView).isPlaying)
        assertEquals("01:00", a.text(R.id.tvTotalDuration))
        val playPause = a.v<ImageButton>(R.id.btnPlayPause)
        assertEquals(R.drawable.ic_pause, playPause.icon())

        // Two forward skips from 0 reach 20 000 ms, shown as 00:20, and the forward indicator
        // appears; one rewind then lands on 10 000, and the seek bar follows.
        a.v<View>(R.id.btnForward10).performClick()
        a.v<View>(R.id.btnForward10).performClick()
        assertEquals(20_000, a.pos())
        assertEquals("00:20", a.text(R.id.tvCurrentTime))
        assertEquals(View.VISIBLE, a.v<View>(R.id.forwardIndicatorLayout).visibility)
        a.v<View>(R.id.btnRewind10).performClick()
        assertEquals(10_000, a.pos())
        assertEquals(10_000, a.v<SeekBar>(R.id.seekBar).progress)

        // Pause swaps the icon to play, and a second click resumes playback.
        playPause.performClick()
        assertFalse(a.v<VideoView>(R.id.videoView).isPlaying)
        assertEquals(R.drawable.ic_play_arrow, playPause.icon())
        playPause.performClick()
        assertTrue(a.v<VideoView>(R.id.videoView).isPlaying)
    }

    @Test
    fun skipsStopAtTheEndsAndDoubleTapSeeksBySide() {
        val a = launch().get()
        // With a 25 000 ms clip the skips clamp: rewinding from 0 stays at 0, and three forward
        // skips stop at 25 000 instead of 30 000.
        prepare(a, durationMs = 25_000)
        a.v<View>(R.id.btnRewind10).performClick()
        assertEquals(0, a.pos())
        repeat(3) { a.v<View>(R.id.btnForward10).performClick() }
        assertEquals(25_000, a.pos())

        // A double tap on the left side seeks back 10 s to 15 000. A double tap in the centre does
        // nothing. The right side seeks forward to the clamped 25 000.
        a.doubleTap(0.2f)
        assertEquals(15_000, a.pos())
        assertEquals(View.VISIBLE, a.v<View>(R.id.rewindIndicatorLayout).visibility)
        a.doubleTap(0.5f)
        assertEquals(15_000, a.pos())
        a.doubleTap(0.8f)
        assertEquals(25_000, a.pos())
        // One second later, both seek indicators are hidden again.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, a.v<View>(R.id.rewindIndicatorLayout).visibility)
        assertEquals(View.GONE, a.v<View>(R.id.forwardIndicatorLayout).visibility)
    }

    @Test
    fun seekBarDragSeeksAndKeepsControlsUpWhileHeld() {
        val a = launch().get()
        prepare(a, durationMs = 100_000)
        val bar = a.v<SeekBar>(R.id.seekBar)
        // Touches go to the window, so the x for a fraction comes from the bar's window position
        // plus its padded track; 0.75 of the track maps to about 75 000 of 100 000 ms.
        val loc = IntArray(2).also { bar.getLocationInWindow(it) }
        val y = loc[1] + bar.height / 2f
        val left = loc[0] + bar.paddingLeft.toFloat()
        val track = (bar.width - bar.paddingLeft - bar.paddingRight).toFloat()
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float, at: Long) =
            MotionEvent.obtain(t, at, action, left + track * f, y, 0).also { a.dispatchTouchEvent(it) }
        send(MotionEvent.ACTION_DOWN, 0.5f, t)
        send(MotionEvent.ACTION_MOVE, 0.75f, t + 20)
        // While the thumb is held, the controls stay up past their hide delay and the bar moves,
        // but the player is not sought yet and stays at 0.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, a.v<View>(R.id.controlsLayout).visibility)
        assertEquals(75_000f, bar.progress.toFloat(), 500f)
        assertEquals(0, a.pos())
        // Release seeks the player to the bar's value, and the hide timer runs again, hiding the
        // controls 3 s later.
        send(MotionEvent.ACTION_UP, 0.75f, t + 40)
        assertEquals(bar.progress, a.pos())
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, a.v<View>(R.id.controlsLayout).visibility)
    }

    @Test
    fun controlsHideAfterThreeSecondsOnlyWhilePlayingAndATapBringsThemBack() {
        val a = launch().get()
        val controls = a.v<View>(R.id.controlsLayout)
        prepare(a)
        // The controls are still visible at 2 900 ms and gone by 3 100 ms after prepare starts
        // playback.
        looper.idleFor(Duration.ofMillis(2_900))
        assertEquals(View.VISIBLE, controls.visibility)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, controls.visibility)

        val t = SystemClock.uptimeMillis()
        // A single tap in the centre brings the controls back within 400 ms.
        a.touch(MotionEvent.ACTION_DOWN, 0.5f, 0.3f, t, t)
        a.touch(MotionEvent.ACTION_UP, 0.5f, 0.3f, t, t + 50)
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, controls.visibility)
        // Once paused, the controls no longer hide, even after 5 s.
        a.v<View>(R.id.btnPlayPause).performClick()
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, controls.visibility)
    }

    @Test
    fun muteAndSpeedReachThePlayerAndTheirButtons() {
        val a = launch().get()
        val mute = a.v<ImageButton>(R.id.btnMute)
        // Mute works before any player exists; prepare then applies the muted state, so the
        // player's volume is 0.
        mute.performClick()
        assertEquals(R.drawable.ic_volume_off, mute.icon())
        assertEquals("Muted", ShadowToast.getTextOfLatestToast())
        val player = shadowOf(prepare(a))
        assertEquals(0f, player.leftVolume, 0f)
        // Unmuting swaps the icon back and sets the player's volume back to 1.
        mute.performClick()
        assertEquals(R.drawable.ic_volume_up, mute.icon())
        assertEquals(1f, player.rightVolume, 0f)

        val speed = a.v<TextView>(R.id.btnSpeed)
        // Five clicks walk the cycle 1.25, 1.50, 2.0, 0.75 and back to 1.0, each shown on the
        // button; the toast names the speed set last.
        val labels = (1..5).map { speed.performClick(); speed.text.toString() }
        assertEquals(listOf("1.25x", "1.50x", "2.0x", "0.75x", "1.0x"), labels)
        assertEquals("Speed 1.0x", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullscreenButtonTogglesTheSystemBars() {
        val a = launch().get()
        val bars = android.view.WindowInsets.Type.systemBars()
        // The bars count as shown only if every system bar type is among the window's requested
        // visible types.
        fun barsShown() = a.window.insetsController!!.requestedVisibleTypes and bars == bars
        // The player starts with the bars hidden; the button shows them with an "Exit fullscreen"
        // toast, and the next click hides them again.
        assertFalse(barsShown())
        a.v<View>(R.id.btnFullscreen).performClick()
        assertTrue(barsShown())
        assertEquals("Exit fullscreen", ShadowToast.getTextOfLatestToast())
        a.v<View>(R.id.btnFullscreen).performClick()
        assertFalse(barsShown())
        assertEquals("Fullscreen", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun verticalDragsSetBrightnessOnTheLeftAndVolumeOnTheRight() {
        // Brightness starts at 51 of Android's 0 to 255 range, which is 0.2, and music volume
        // starts at 0.
        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 51)
        val audio = context.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val a = launch().get()

        a.drag(0.05f, 0.65f, 0.35f)
        // A drag over 0.3 of the height moves a level by 0.4 of its range: brightness goes from
        // 0.2 to 0.6.
        assertEquals(0.6f, a.window.attributes.screenBrightness, 0.01f)
        assertEquals("60%", a.text(R.id.tvBrightnessText))
        // Drags on the left side leave the volume untouched.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        repeat(2) { a.drag(0.95f, 0.7f, 0.25f) }
        // Two upward drags of 0.45 each would add more than the full range, so the volume clamps
        // at max.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals("100%", a.text(R.id.tvVolumeText))
        a.drag(0.95f, 0.25f, 0.55f)
        // The same 0.3-high drag downward lowers the volume by round(0.4 × max) from max, and
        // brightness stays at 0.6.
        assertEquals(max - Math.round(max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(0.6f, a.window.attributes.screenBrightness, 0.01f)
        assertEquals(View.VISIBLE, a.v<View>(R.id.volumeIndicatorLayout).visibility)
        // One second after the last drag, the volume and brightness indicators are both hidden.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, a.v<View>(R.id.volumeIndicatorLayout).visibility)
        assertEquals(View.GONE, a.v<View>(R.id.brightnessIndicatorLayout).visibility)
    }

    @Test
    fun positionAndPlayStateSurviveRecreation() {
        val controller = launch()
        prepare(controller.get())
        repeat(3) { controller.get().v<View>(R.id.btnForward10).performClick() }
        // recreate destroys and rebuilds the activity, which keeps the 30 000 ms position both
        // before and after the new prepare, and playback resumes.
        controller.recreate()
        var a = controller.get()
        assertEquals(30_000, a.pos())
        prepare(a)
        assertTrue(a.v<VideoView>(R.id.videoView).isPlaying)
        assertEquals(30_000, a.pos())

        a.v<View>(R.id.btnPlayPause).performClick()
        // Paused before the recreation, the player comes back paused at the same position.
        controller.recreate()
        a = controller.get()
        prepare(a)
        assertFalse(a.v<VideoView>(R.id.videoView).isPlaying)
        assertEquals(30_000, a.pos())
    }

    @Test
    fun noVideoOrAMissingFileToastsAndCloses() {
        // Without the path extra, or with a path to no file, the activity finishes at once and
        // shows a toast.
        val none = launch(path = null).get()
        assertTrue(none.isFinishing)
        assertEquals("No video specified", ShadowToast.getTextOfLatestToast())
        val missing = launch(path = File(context.filesDir, "gone.mp4").path).get()
        assertTrue(missing.isFinishing)
        assertEquals("Video file not found", ShadowToast.getTextOfLatestToast())
    }
}
