package com.obdaren

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start: MainActivity on Robolectric, a screenshot of each tab in target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        StandIn.start()
        // setup() takes the activity through create, start and resume, so onCreate's tab, banner
        // and update-check work has run.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        listOf(R.id.nav_home to "home", R.id.nav_storage to "storage", R.id.nav_settings to "settings", R.id.nav_about to "about")
            .forEach { (item, name) ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
                // Runs the fragment transaction the selection posted, so the new tab shows before
                // drawing.
                shadowOf(Looper.getMainLooper()).idle()
                val view = activity.window.decorView
                // Sized from the decor view's laid-out size, which the configured screen
                // qualifiers fix.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screenshot-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
    }
}
