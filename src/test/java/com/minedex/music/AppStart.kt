/*
 * Runs the whole app once under Robolectric and writes a picture of the first screen it reaches.
 * HostRule starts the stub API and the service before the activity launches. The test then lets
 * the main looper and the network threads run for a while, and draws the window's decor view into
 * a bitmap.
 */
package com.minedex.music

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start here, where Robolectric is its host (see README): launches MainActivity against
 * the stub API and saves the screen to target/screen.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule val host = HostRule()

    @Test fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            repeat(100) {
                // A hundred steps of 20 ms of looper time plus 10 ms of real sleep give the main
                // thread 2 s of its clock, and give replies on other threads about 1 s to arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(10)
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // With the configured 360 by 640 dp at xhdpi, which is two pixels per dp, the
                // bitmap is 720 by 1280.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Native graphics mode makes draw paint real pixels. The path is relative to the
                // working directory, and PNG ignores the quality value.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
