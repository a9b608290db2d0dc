// Tests of photo to video: choosing images from the folders, ordering them, the slideshow ffmpeg makes of them.
package com.jalmevan.animalvideo.maker

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import com.jalmevan.animalvideo.maker.classes.Constant
import host.DeviceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide decodes the real pixels, so thumbnails show which image they are
class PhotoToVideoTest {
    /**
     * Colours as 0xRRGGBB, for name() to match against. name() picks the entry with the smallest
     * sum of absolute differences over the blue, green and red bytes (shifts 0, 8, 16). For
     * example, 0xfe0102 is 1+1+2 = 4 from red and at least 250 from every other entry, so it is
     * "red".
     */
    private val palette = mapOf("red" to 0xff0000, "lime" to 0x00ff00, "blue" to 0x0000ff, "yellow" to 0xffff00,
            "white" to 0xffffff, "black" to 0)
    /**
     * A getter, so the storage directory is read again on each use instead of being captured once.
     */
    private val ext get() = Environment.getExternalStorageDirectory()

    @Before
    fun reset() {
        // imagesSelected and isPhototovideo live outside the activities and outlast one test. They
        // are reset here so each test starts with no selection and with the flag false that
        // photoToVideoFromHome expects to become true.
        ImageSelectActviity.imagesSelected!!.clear()
        Constant.isPhototovideo = false
    }

    /** Images [name to colour] under external storage, each 10 s newer than the one before. */
    private fun images(vararg files: Pair<String, String>) = files.mapIndexed { i, (p, c) ->
        makeImage(File(ext, p), c, 64, 48).apply { setLastModified(1_600_000_000_000 + i * 10_000L) }.path
    }

    /**
     * Advances the paused main looper's clock by 100 ms and runs everything due by then, such as
     * click handlers' posted work.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * The !! fails the test if position i has no bound, laid-out holder.
     */
    private fun RecyclerView.item(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun RecyclerView.tap(i: Int) = item(i).performClick().also { settle() }

    /** The palette colour nearest to [rgb]. */
    private fun name(rgb: Int) = palette.minByOrNull { (_, c) ->
        (0..16 step 8).sumOf { Math.abs((c shr it and 255) - (rgb shr it and 255)) } }!!.key

    /** Asserts the colours of the thumbnails [id] in [rv]'s items, in adapter order, once Glide has shown them. */
    private fun assertThumbs(colours: List<String>, rv: RecyclerView, id: Int) {
        // A lambda, so every call reads the current drawables again. An item whose ImageView has
        // no BitmapDrawable yet gives null. A loaded one gives the palette name of its centre
        // pixel.
        val shown = { (0 until rv.adapter!!.itemCount).map { (rv.item(it).findViewById<ImageView>(id).drawable as? BitmapDrawable)
                ?.bitmap?.let { b -> name(b.getPixel(b.width / 2, b.height / 2)) } } }
        // A timeout is swallowed here so that the assertEquals below fails instead, showing the
        // expected and the actual colour lists rather than only "condition not met".
        runCatching { waitUntil(10_000) { shown() == colours } }
        assertEquals(colours, shown())
    }

    /** Long-presses item [from] of [rv] and drags it onto item [to], as ItemTouchHelper sees a finger. */
    private fun drag(rv: RecyclerView, from: Int, to: Int) {
        // Every event gets this same downTime, so down, moves and up form one gesture.
        val down = SystemClock.uptimeMillis()
        // left, right, top and bottom are in the RecyclerView's coordinates, so the point is the
        // centre of item v as rv sees it, shifted vertically by dy.
        fun send(action: Int, v: View, dy: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                action, (v.left + v.right) / 2f, (v.top + v.bottom) / 2f + dy, 0))
        send(MotionEvent.ACTION_DOWN, rv.item(from), 0f)
        // Waits past the long-press timeout (plus 100 ms) with the finger still down, so the long
        // press is detected before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Three moves onto the target's centre, offset 3 px in the direction of travel: signum
        // gives +1 when dragging down and -1 when dragging up. Settling after each move lets every
        // step be handled before the next.
        repeat(3) { send(MotionEvent.ACTION_MOVE, rv.item(to), Math.signum(to - from + 0f) * 3); settle() }
        send(MotionEvent.ACTION_UP, rv.item(to), 0f)
        settle()
    }

    /**
     * The number label of each item, in adapter order.
     */
    private fun numbers(rv: RecyclerView) =
            (0 until rv.adapter!!.itemCount).map { rv.item(it).findViewById<TextView>(R.id.textNumber).text.toString() }

    @Test
    fun photoToVideoFromHome() {
        val home = launch()
        // Modification times rise by 10 s per argument, so Gifs/e.gif is newest and Trip/a.jpg
        // oldest. Pets/d.png (index 3) is newer than any Trip image, which puts Pets first. Its
        // cover is yellow because x.gif is skipped. Trip's cover is c.jpg, which is blue.
        val (red, lime, blue) = images("Trip/a.jpg" to "red", "Trip/b.png" to "lime", "Trip/c.jpg" to "blue",
                "Pets/d.png" to "yellow", "Pets/x.gif" to "white", "Gifs/e.gif" to "white")
        home.findViewById<View>(R.id.btn_photo_video).performClick()
        // Builds the image-selection screen from the intent the home button started, then runs it
        // through create, start and resume.
        val select = Robolectric.buildActivity(ImageSelectActviity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        settle()
        // Folders newest first, each with its newest image as cover; the GIFs count for neither.
        val folders = select.findViewById<RecyclerView>(R.id.recycler_view_album)
        assertEquals(listOf("Pets", "Trip"), (0..1).map { folders.item(it).findViewById<TextView>(R.id.title).text })
        assertThumbs(listOf("yellow", "blue"), folders, R.id.image)
        folders.tap(1)
        val images = select.findViewById<RecyclerView>(R.id.recycler_view_albumdeatil)
        // Trip's images newest first: c (blue, +20 s), b (lime, +10 s), a (red, +0 s).
        assertThumbs(listOf("blue", "lime", "red"), images, R.id.image)
        // Taps them in list order, so imagesSelected becomes the paths of c, b and a.
        for (i in 0..2) images.tap(i)
        assertEquals("3", select.findViewById<TextView>(R.id.tvImageCount).text)
        assertThumbs(listOf("blue", "lime", "red"), select.findViewById(R.id.RVSelected_img_list), R.id.ivThumb)

        select.findViewById<View>(R.id.fab_done).performClick()
        val edit = Robolectric.buildActivity(ImageEditActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()
        settle()
        val grid = edit.findViewById<RecyclerView>(R.id.crvVideoAlbum)
        // With two columns, item 2 is directly below item 0, so the drag below goes straight down.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // [c, b, a] with c moved to the end gives [b, a, c]. That is lime, red, blue, as the next
        // line checks against the paths destructured above.
        drag(grid, 0, 2) // the first image, down onto the third
        assertEquals(listOf(lime, red, blue), ImageSelectActviity.imagesSelected)
        assertEquals(listOf("1", "2", "3"), numbers(grid))
        assertThumbs(listOf("lime", "red", "blue"), grid, R.id.ivThumb)

        edit.findViewById<View>(R.id.iv_done).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_yes).performClick()
        // After Yes, the latest dialog is the progress dialog.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        var preview: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in preview when first
        // seen. Polling it again would give null.
        waitUntil { shadowOf(edit).nextStartedActivity?.also { preview = it } != null }
        assertFalse(progress.isShowing)
        val video = File(ext, "AnimalVideoMaker/.temp/Img_video.mp4")
        assertEquals(PreviewActivity::class.java.name, preview!!.component!!.className)
        assertEquals(video.path, preview!!.getStringExtra("Videopath"))
        assertTrue(Constant.isPhototovideo!!)
        assertEquals(setOf(video.path), ShadowMediaScannerConnection.getSavedPaths())
        // With p=0 and s=, ffprobe prints "720,480" for the video stream and "15.000000" for the
        // format, on separate lines. Joining the lines gives the expected string: three images at
        // 5 s each make 15 s.
        assertEquals("720,480,15.000000", String(run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:s=,", video.path)).trim().replace("\n", ","))
        // Each image 5 s, in the dragged order, fading out over its last second (the first one starts without a fade in).
        assertEquals(listOf("lime", "lime", "black", "red", "blue"), listOf(0.1, 2.5, 4.8, 7.5, 12.5).map { s ->
            val p = run("ffmpeg", "-v", "error", "-ss", "$s", "-i", video.path, "-frames:v", "1", "-vf", "scale=1:1",
                    "-f", "rawvideo", "-pix_fmt", "rgb24", "-").map { it.toInt() and 255 }
            // scale=1:1 leaves one rgb24 pixel, which is three bytes. Masking with 255 turns the
            // signed bytes into 0..255 before they are packed into 0xRRGGBB. For example, bytes
            // (-1, 0, 0) become 0xff0000, which is "red".
            name(p[0] shl 16 or (p[1] shl 8) or p[2])
        })
        // Once the preview starts, both the edit screen and the selection screen are finishing.
        assertTrue(edit.isFinishing)
        assertTrue(select.isFinishing)
    }

    /** The selection screen opened as the home button opens it, on one folder of three images and a GIF. */
    private fun selectScreen(): ImageSelectActviity {
        DeviceHost.install()
        images("Cam/a.jpg" to "red", "Cam/b.png" to "lime", "Cam/c.jpg" to "blue", "Cam/z.gif" to "white")
        // The maxSelection extra is 20, matching the upper bound that done() enforces in
        // doneTakesThreeToTwentyImagesAndTheStripTakesThemOut.
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageSelectActviity::class.java).putExtra("maxSelection", 20)
        // Cam is the only folder with images, and the tests use its image list without choosing a
        // folder first.
        return Robolectric.buildActivity(ImageSelectActviity::class.java, intent).setup().get().also { settle() }
    }

    @Test
    fun doneTakesThreeToTwentyImagesAndTheStripTakesThemOut() {
        val select = selectScreen()
        val images = select.findViewById<RecyclerView>(R.id.recycler_view_albumdeatil)
        val strip = select.findViewById<RecyclerView>(R.id.RVSelected_img_list)
        val count = select.findViewById<TextView>(R.id.tvImageCount)
        // Returns the activity started by the done button, or null when it started none. Reading
        // it also removes it, so each call sees only its own start.
        fun done() = select.findViewById<View>(R.id.fab_done).performClick().let { shadowOf(select).nextStartedActivity }
        assertThumbs(listOf("blue", "lime", "red"), images, R.id.image) // the GIF is not listed

        images.tap(0); images.tap(1); images.tap(2)
        // Removing strip item 1 takes out lime, the second image tapped.
        strip.item(1).findViewById<View>(R.id.ivRemove).performClick(); settle()
        assertThumbs(listOf("blue", "red"), strip, R.id.ivThumb)
        assertEquals("2", count.text)
        // Two images are refused: no activity starts and a toast is shown instead.
        assertNull(done())
        assertEquals("Please Select images between 2-20 to create video for better quality", ShadowToast.getTextOfLatestToast())
        select.findViewById<View>(R.id.btnClear).performClick(); settle()
        assertEquals(0, strip.adapter!!.itemCount)
        assertEquals("0", count.text)

        // The taps go to index 1, 2, 0, 1, … so the same image is chosen more than once and the
        // count reaches 21. For example, at n = 3 there are three selections and done opens
        // ImageEditActivity. At n = 21 it is refused again.
        for (n in 1..21) {
            images.tap(n % 3)
            // Counting the toasts before done() means a rise afterwards shows that this press
            // produced a toast.
            val toasts = ShadowToast.shownToastCount()
            val next = done()
            // The message "$n" names the failing iteration.
            assertEquals("$n", n in 3..20, next?.component?.className == ImageEditActivity::class.java.name)
            assertEquals("$n", n !in 3..20, ShadowToast.shownToastCount() > toasts)
        }
        // The 21st tap is still added to the selection, even though done refuses it.
        assertEquals("21", count.text)
    }

    @Test
    fun backWithASelectionAsksFirst() {
        val select = selectScreen()
        select.onBackPressed()
        assertTrue(select.isFinishing) // nothing chosen: leaves at once

        // Builds a fresh selection screen. The images are written again, and the -y option lets
        // ffmpeg overwrite the existing files.
        val again = selectScreen()
        again.findViewById<RecyclerView>(R.id.recycler_view_albumdeatil).tap(0)
        again.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_no).performClick()
        assertFalse(again.isFinishing)
        again.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_yes).performClick()
        assertTrue(again.isFinishing)
        assertEquals(0, ImageSelectActviity.imagesSelected!!.size) // a later visit starts with none
    }

    @Test
    fun withNoImagesTheScreenOpensEmpty() {
        DeviceHost.install()
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageSelectActviity::class.java).putExtra("maxSelection", 20)
        // The counts are checked right after setup, without settling the looper.
        val select = Robolectric.buildActivity(ImageSelectActviity::class.java, intent).setup().get()
        assertEquals(0, select.findViewById<RecyclerView>(R.id.recycler_view_album).adapter!!.itemCount)
        assertEquals(0, select.findViewById<RecyclerView>(R.id.recycler_view_albumdeatil).adapter!!.itemCount)
    }

    @Test
    fun dragUpReordersAndBackFromTheGridOpensNothing() {
        DeviceHost.install()
        // These files sit directly in external storage and have rising modification times.
        val paths = images("a.jpg" to "red", "b.jpg" to "lime", "c.jpg" to "blue", "d.jpg" to "yellow")
        // The selection is put in place directly, so ImageEditActivity is built without any
        // intent.
        ImageSelectActviity.imagesSelected!!.addAll(paths)
        val edit = Robolectric.buildActivity(ImageEditActivity::class.java).setup().get()
        settle()
        val grid = edit.findViewById<RecyclerView>(R.id.crvVideoAlbum)
        drag(grid, 2, 0) // the third image up onto the first
        // Moving the third of [a, b, c, d] up to the front gives [c, a, b, d].
        assertEquals(listOf(paths[2], paths[0], paths[1], paths[3]), ImageSelectActviity.imagesSelected)
        assertEquals(listOf("1", "2", "3", "4"), numbers(grid))

        edit.onBackPressed()
        assertTrue(edit.isFinishing)
        // Pressing back finishes the edit screen and starts no other screen.
        assertNull(shadowOf(edit).nextStartedActivity)
    }
}
