// Test support shared by the tests: real media files made with ffmpeg, waiting on the main looper, the start of the app.
package com.jalmevan.animalvideo.maker

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import host.DeviceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Runs `ffmpeg args...` and fails the test when it fails. */
private fun ffmpeg(file: File, vararg args: String): File {
    file.parentFile!!.mkdirs()
    val p = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args + file.path)
            .redirectErrorStream(true).start()
    val out = p.inputStream.bufferedReader().readText()
    assertEquals(out, 0, p.waitFor())
    return file
}

/** Runs [cmd] (ffmpeg, ffprobe), fails the test when it fails, and returns its standard output. */
fun run(vararg cmd: String): ByteArray {
    val p = ProcessBuilder(*cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val out = p.inputStream.readBytes()
    assertEquals(cmd.joinToString(" "), 0, p.waitFor())
    return out
}

/** An image of one [color] (an ffmpeg colour name or 0xRRGGBB), [w]x[h], format from [file]'s extension. */
fun makeImage(file: File, color: String = "red", w: Int = 320, h: Int = 240) =
        ffmpeg(file, "-f", "lavfi", "-i", "color=c=$color:s=${w}x$h", "-frames:v", "1")

/** A video of [seconds] s (test pattern, 320x240), with a sine tone as its audio track when [audio]. */
fun makeVideo(file: File, seconds: Int, audio: Boolean = true) = ffmpeg(file,
        "-f", "lavfi", "-i", "testsrc=d=$seconds:s=320x240:r=25",
        *(if (audio) arrayOf("-f", "lavfi", "-i", "sine=d=$seconds") else arrayOf()), "-pix_fmt", "yuv420p")

/** Idles the main looper until [cond] holds (AsyncTasks, ffmpeg callbacks); fails after [deadlineMs]. */
fun waitUntil(deadlineMs: Long = 60_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + deadlineMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $deadlineMs ms")
        Thread.sleep(10)
    }
}

/** A finger's tap (down, up) on [v] at ([x], [y]), then the main looper run past the single-tap wait. */
fun tap(v: View, x: Float = v.width / 2f, y: Float = v.height / 2f) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}

/** A tap on row [pos] of [rv]. */
fun tapRow(rv: RecyclerView, pos: Int) {
    val row = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    tap(rv, row.left + row.width / 2f, row.top + row.height / 2f)
}

/** The app from its start: host stand-ins, then MainActivity (after MyApplication) created, started and resumed. */
fun launch(): MainActivity {
    DeviceHost.install()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}
