// Tests of the frame preview (job 5) and the frame video creation (job 6): PreviewActivity on real videos, with Debian's ffmpeg.
package com.jalmevan.animalvideo.maker

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.jalmevan.animalvideo.maker.classes.Constant
import host.Ffprobe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Robolectric runs the app's screens, while the ffmpeg and ffprobe command-line tools make the
 * input videos and measure the outputs, so the checks look at real streams and pixels.
 */
@RunWith(RobolectricTestRunner::class)
class FramePreviewTest {
    private lateinit var folder: File

    /**
     * csv=p=0 prints one line per stream with only the values, comma-separated. Fields a stream
     * lacks come out empty, so an audio stream asked for width and height gives "aac,audio,,", and
     * callers trim the trailing commas.
     */
    private fun probe(file: File, entries: String) =
            String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.path)).trim().lines()

    /** RGB of the first frame of [file], scaled to 720x480, at (576, 320): inside the landscape GIFs' shape. */
    private fun pixel(file: File) = run("ffmpeg", "-v", "error", "-i", file.path, "-frames:v", "1",
            "-vf", "scale=720:480,crop=1:1:576:320", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").map { it.toInt() and 255 }

    /** The home screen, then PreviewActivity on [video] as the opening screen starts it. */
    private fun open(photo: Boolean, video: (File) -> Unit): PreviewActivity {
        launch()
        folder = File(Environment.getExternalStorageDirectory(), Constant.folderName)
        // A slideshow is read from the app's hidden .temp folder, while a chosen video lives in
        // Movies next to the app folder, not inside it.
        val file = if (photo) File(folder, ".temp/Img_video.mp4") else File(folder.parentFile, "Movies/clip.mp4")
        file.parentFile!!.mkdirs()
        video(file)
        // Set in every open before the activity is built, so a value left in the static field by
        // an earlier test does not carry over.
        Constant.isPhototovideo = photo
        return Robolectric.buildActivity(PreviewActivity::class.java, Intent().putExtra("Videopath", file.path)).setup().get()
    }

    /** ImageEditActivity's slideshow of 3 images: 5 s each, 720x480, no audio track. */
    private fun openPhotoPreview() = open(true) {
        // The lavfi color source gives 15 s of solid blue with no audio, matching three 5 s
        // images; -y overwrites a file left from before.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=720x480:d=15", "-pix_fmt", "yuv420p", it.path)
    }

    /** The list's row at [pos], scrolled into view. */
    private fun row(p: PreviewActivity, pos: Int): View {
        // A RecyclerView binds only rows near the screen. The row is scrolled to, and the looper
        // runs for 100 ms so layout can finish; without that, findViewHolderForAdapterPosition
        // returns null.
        p.gif_list!!.scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return p.gif_list!!.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tapFrame(p: PreviewActivity, pos: Int) { row(p, pos); tapRow(p.gif_list!!, pos) }

    private fun name(p: PreviewActivity, pos: Int) = row(p, pos).findViewById<TextView>(R.id.txt_name).text.toString()

    private fun raw(p: PreviewActivity, id: Int) = p.resources.openRawResource(id).use { it.readBytes() }

    private fun clickDialog(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    @Test
    fun framePreviewShowsTheGifAndPlaysTheAnimalsSoundWithTheVideo() {
        val p = openPhotoPreview()
        val video = p.videoview!!
        assertEquals(Uri.parse(File(folder, ".temp/Img_video.mp4").path).toString(), shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
        tap(video)
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, p.iv_play!!.visibility)
        tap(video)
        assertTrue(video.isPlaying)
        assertEquals(13, p.gif_list!!.adapter!!.itemCount)
        assertEquals("Tiger", name(p, 2))

        tapFrame(p, 2)
        assertEquals(View.VISIBLE, p.gif_view!!.visibility)
        waitUntil { p.gif_view!!.drawable is GifDrawable }
        // Frame 2 writes its GIF under the resource's number, frame4.gif, but its sound under the
        // list position, sounds/2.mp3. The sound resource tiger4 is the frame's name lower-cased
        // plus the GIF's number.
        assertTrue(File(folder, "GIF/frame4.gif").readBytes().contentEquals(raw(p, R.drawable.frame4)))
        assertTrue(File(folder, "sounds/2.mp3").readBytes().contentEquals(raw(p, R.raw.tiger4)))
        waitUntil { p.media != null }
        assertTrue(p.media!!.isPlaying)
        assertTrue(video.isPlaying)
        assertEquals(0, video.currentPosition)
        assertTrue(Ffprobe.durationMs(File(folder, "audio.mp3")) >= 15_000)

        // At the video's end both start again together.
        val first = p.media
        // The completion callback is called by hand to stand for the video ending; a different
        // MediaPlayer must then be playing.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertTrue(video.isPlaying)
        assertNotSame(first, p.media)
        assertTrue(p.media!!.isPlaying)

        p.onBackPressed()
        clickDialog(R.id.rel_btn_yes)
        assertTrue(p.isFinishing)
    }

    @Test
    fun frameVideoOverlaysTheGifWithTheJoinedSound() {
        val p = openPhotoPreview()
        p.iv_done!!.performClick() // no frame yet: nothing to make
        assertEquals("Please select a frame first", ShadowToast.getTextOfLatestToast())
        tapFrame(p, 2)
        waitUntil { p.media != null }
        p.onBackPressed()
        clickDialog(R.id.rel_btn_no)
        assertFalse(p.isFinishing)

        p.iv_done!!.performClick()
        clickDialog(R.id.rel_btn_yes)
        waitUntil { shadowOf(p).peekNextStartedActivity() != null }
        val next = shadowOf(p).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, next.component!!.className)
        // The result comes back in the lower-case "videopath" extra, unlike the "Videopath" extra
        // PreviewActivity was opened with.
        val out = File(next.getStringExtra("videopath")!!)
        assertTrue(out.name, out.parentFile == File(folder, "SavedWork") && out.name.matches(Regex("VideoOverGif_\\d+\\.mp4")))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.path))
        assertTrue(p.isFinishing)

        assertEquals(listOf("h264,video,720,480", "aac,audio"),
                probe(out, "stream=codec_name,codec_type,width,height").map { it.trimEnd(',') })
        // Within 100 ms of 15 s: the output follows the video's length even though audio.mp3 may
        // run longer.
        assertEquals(15_000.0, Ffprobe.durationMs(out).toDouble(), 100.0)
        // Where the GIF's shape is, the output shows the GIF, not the plain video.
        val gif = pixel(File(folder, "GIF/frame4.gif"))
        val shown = pixel(out)
        // Each RGB channel may differ by up to 30, to allow for the GIF's palette and for video
        // compression.
        for (c in 0..2) assertEquals("$gif $shown", gif[c].toDouble(), shown[c].toDouble(), 30.0)
        assertNotEquals(pixel(File(folder, ".temp/Img_video.mp4")), shown)
    }

    @Test
    fun eachFrameBringsItsOwnGifNameAndSound() {
        val p = open(false) { makeVideo(it, 2) }
        for (i in 0 until 13) {
            // GIF file names are taken before the tap so the one new file can be picked out;
            // single() fails if a tap writes none or more than one.
            val before = File(folder, "GIF").list()?.toSet() ?: setOf()
            tapFrame(p, i)
            val gif = File(folder, "GIF").list()!!.single { it !in before }
            val n = gif.removePrefix("frame").removeSuffix(".gif")
            // n is the number in frame<n>.gif, and the portrait array's entry at the same position
            // must be frame<n>_1. For example, position 2 gives frame4.gif and frame4_1.
            assertEquals("frame${n}_1", p.resources.getResourceEntryName(p.framArray_port[i]))
            val sound = name(p, i).lowercase() + n
            val id = p.resources.getIdentifier(sound, "raw", p.packageName)
            // getIdentifier returns 0 when no raw resource has that name, for example "tiger4" for
            // Tiger with n = 4. The file sounds/<i>.mp3 must match that resource byte for byte.
            assertTrue(sound, id != 0 && File(folder, "sounds/$i.mp3").readBytes().contentEquals(raw(p, id)))
        }
        // A video's own audio is kept: the GIF shows, no sound is joined.
        assertEquals(View.VISIBLE, p.gif_view!!.visibility)
        assertNull(p.media)
        assertFalse(File(folder, "audio.txt").exists() || File(folder, "audio.mp3").exists())
    }

    @Test
    fun aPortraitVideoGetsThePortraitFrame() {
        // testsrc at 240x320 is taller than wide, so the portrait frame and its frame4_1.gif are
        // used.
        val p = open(false) { run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=d=2:s=240x320", it.path) }
        tapFrame(p, 2)
        assertEquals(p.framArray_port[2], p.selected_gif)
        assertTrue(File(folder, "GIF/frame4_1.gif").exists())
    }

    @Test
    fun theLastFramesSoundIsRepeatedToCoverTheVideo() {
        val p = openPhotoPreview()
        for (pos in intArrayOf(0, 5)) {
            tapFrame(p, pos)
            waitUntil { p.media != null }
            val sound = File(folder, "sounds/$pos.mp3")
            val one = Ffprobe.durationMs(sound).toDouble()
            // These are the whole copies needed to cover 15 s. For example, a 4,000 ms sound gives
            // ceil(3.75) = 4 lines in audio.txt and about 16,000 ms of audio.mp3.
            val copies = Math.ceil(15_000 / one).toInt()
            // audio.txt is a concat list that repeats one sound; it is rewritten for each frame
            // chosen, not appended to.
            assertEquals(List(copies) { "file '${sound.path}'" }, File(folder, "audio.txt").readLines())
            assertEquals(copies * one, Ffprobe.durationMs(File(folder, "audio.mp3")).toDouble(), 50.0)
        }
    }

    @Test
    fun videoModeOutputKeepsTheVideosAudioAndLength() {
        val p = open(false) { makeVideo(it, 3) }
        tapFrame(p, 0)
        p.iv_done!!.performClick()
        clickDialog(R.id.rel_btn_yes)
        waitUntil { shadowOf(p).peekNextStartedActivity() != null }
        val out = File(shadowOf(p).nextStartedActivity.getStringExtra("videopath")!!)
        // 3 s at -r 60; the audio stream is the video's own, copied.
        assertEquals("mpeg4,video,320,240,180", probe(out, "stream=codec_name,codec_type,width,height,nb_frames")[0])
        assertEquals(3_000.0, Ffprobe.durationMs(out).toDouble(), 50.0)
        // Hashes the decoded audio samples, so equal hashes show that the input's audio is
        // unchanged in the output.
        val audio = { f: File -> String(run("ffmpeg", "-v", "error", "-i", f.path, "-map", "0:a", "-f", "md5", "-")) }
        assertEquals(audio(File(folder.parentFile, "Movies/clip.mp4")), audio(out))
    }
}
