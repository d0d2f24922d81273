/*
 * The start on this machine: Robolectric is the app's host here, so this runs MainActivity in it,
 * as the launcher would, and saves a picture of the first screen. Run by the README's start
 * command (mvn -B test -Dtest=StartMainActivity -Dsurefire.failIfNoSpecifiedTests=false).
 */
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.example.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartMainActivity {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.screenshot", "start-screen.png")).absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started; its first screen is saved in $out")
    }
}
