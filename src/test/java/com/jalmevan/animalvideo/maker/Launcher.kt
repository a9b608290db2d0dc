// The app's start under Robolectric: launches MainActivity and saves its screen as target/home-screen.png (run with -Dtest=Launcher).
package com.jalmevan.animalvideo.maker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val home = launch()
        // Runs the main-looper tasks that were queued during start-up, so the screen is drawn as
        // it looks once those tasks are done.
        shadowOf(Looper.getMainLooper()).idle()
        val dm = home.resources.displayMetrics
        // The bitmap has the display's full pixel size, so the whole window fits in the capture.
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        home.window.decorView.draw(Canvas(bitmap))
        // Uses the build.dir system property when it is set, or else "target" under the working
        // directory. The path is made absolute so the printed location is complete.
        val png = File(System.getProperty("build.dir") ?: "target", "home-screen.png").absoluteFile
        // PNG is lossless, so the quality argument of 100 has no effect on the pixels saved.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen: $png")
    }
}
