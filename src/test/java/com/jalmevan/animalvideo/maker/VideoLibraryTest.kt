// Tests of the video editor (albums, an album's videos), My Work and the video view, run from the home screen on real videos.
package com.jalmevan.animalvideo.maker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.google.android.gms.ads.InterstitialAd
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoLibraryTest {
    /**
     * Set in host() before each test.
     */
    private lateinit var root: File

    @Before
    fun host() {
        DeviceHost.install()
        root = Environment.getExternalStorageDirectory()
        // isPhototovideo outlasts one test. videoEditorOpensAlbumThenItsVideosThenPreview sets it
        // to true and expects the app to turn it back to false.
        Constant.isPhototovideo = false
    }

    /** A 2 s video at [path] under storage, added [t] s after a fixed time (MediaStore's date_added). */
    private fun video(path: String, t: Long) = makeVideo(File(root, path), 2, audio = false)
            .apply { setLastModified((1_600_000_000 + t) * 1000) }

    /** The activity [from] started (of class [cls]), created, started and resumed. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
        // Taking the started intent also removes it. The class check comes first, so opening the
        // wrong screen fails with both class names.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The list [id] once its AsyncTask has filled it. */
    private fun list(a: Activity, id: Int): RecyclerView =
            a.findViewById<RecyclerView>(id).also { rv -> waitUntil { rv.adapter != null && rv.childCount > 0 } }

    /** Every row of [rv] bound, the texts of its [ids] joined by "|". */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView, vararg ids: Int): List<String> {
        // The unchecked cast lets createViewHolder and bindViewHolder be called with a plain
        // ViewHolder.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a new holder for every adapter position instead of reading laid-out
        // children, so rows that are off screen are included too.
        return (0 until a.itemCount).map { p ->
            val h = a.createViewHolder(rv, a.getItemViewType(p)).also { a.bindViewHolder(it, p) }
            ids.joinToString("|") { h.itemView.findViewById<TextView>(it).text.toString() }
        }
    }

    /** Home, then "my work". */
    private fun openMyWork(): ActivityController<MyWorkActivity> {
        val home = launch()
        home.findViewById<View>(R.id.btn_my_work).performClick()
        return next(home, MyWorkActivity::class.java)
    }

    /** The video [name] tapped in My Work: its video view. */
    private fun openVideo(myWork: MyWorkActivity, name: String): VideoViewActivity {
        val rv = list(myWork, R.id.rv_mywork)
        // indexOf gives -1 for a name that is not listed, and tapRow then fails on its !!.
        tapRow(rv, rows(rv, R.id.tv_name).indexOf(name))
        return next(myWork, VideoViewActivity::class.java).get()
    }

    /**
     * Counts the MediaStore video rows whose _data column equals path. use closes the cursor.
     */
    private fun mediaRows(path: String) = RuntimeEnvironment.getApplication().contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), "_data=?", arrayOf(path), null)!!.use { it.count }

    @Test
    fun videoEditorOpensAlbumThenItsVideosThenPreview() {
        // Times are m1 100, c1 200, c2 300, m2 400 and c3 500. Camera's newest video (500) is
        // newer than Movies' newest (400), so Camera is listed first. Inside Camera the order is
        // c3, c2, c1, newest first.
        video("Movies/m1.mp4", 100); video("Movies/m2.mp4", 400)
        video("DCIM/Camera/c1.mp4", 200); video("DCIM/Camera/c2.mp4", 300)
        val c3 = video("DCIM/Camera/c3.mp4", 500)
        // Set to true so the last line can check that opening a video clears it.
        Constant.isPhototovideo = true
        val home = launch()
        home.findViewById<View>(R.id.btn_video_editor).performClick()
        val albums = next(home, AlbumActivity::class.java).get()
        val rvAlbums = list(albums, R.id.rv_Album_list)
        assertEquals(listOf("Camera|3 videos ", "Movies|2 videos "), rows(rvAlbums, R.id.tv_albumName, R.id.tv_video_count))

        tapRow(rvAlbums, 0)
        val videos = next(albums, VideoListActivity::class.java).get()
        val rvVideos = list(videos, R.id.rv_video_list)
        assertEquals(listOf("c3.mp4", "c2.mp4", "c1.mp4"), rows(rvVideos, R.id.tv_name))

        tapRow(rvVideos, 0)
        val preview = shadowOf(videos).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(c3.path, preview.getStringExtra("Videopath"))
        assertEquals(false, Constant.isPhototovideo)
    }

    @Test
    fun myWorkListsSavedVideosAndOpensOne() {
        video("$SAVED/VideoOverGif_1000.mp4", 100); video("$SAVED/VideoOverGif_2000.mp4", 200)
        val myWork = openMyWork().get()
        val rv = list(myWork, R.id.rv_mywork)
        val names = rows(rv, R.id.tv_name)
        // The names are sorted because this test does not fix the order of the list.
        assertEquals(listOf("VideoOverGif_1000.mp4", "VideoOverGif_2000.mp4"), names.sorted())

        tapRow(rv, 1)
        val view = shadowOf(myWork).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, view.component!!.className)
        // The expected path is built from the name the list shows in row 1, whatever order the
        // rows come in.
        assertEquals(File(root, "$SAVED/" + names[1]).path, view.getStringExtra("videopath"))
    }

    @Test
    fun videoViewPlaysSharesDeletesAndGoesHome() {
        video("$SAVED/VideoOverGif_1000.mp4", 100)
        val gone = video("$SAVED/VideoOverGif_2000.mp4", 200)
        val myWorkScreen = openMyWork()
        val myWork = myWorkScreen.get()
        var view = openVideo(myWork, gone.name)

        // A tap pauses and shows the play icon; another plays again.
        val vv = view.findViewById<VideoView>(R.id.videoview)
        // The shadow records the URI the VideoView was given, here the file's path.
        assertEquals(gone.path, shadowOf(vv).videoURIString)
        assertTrue(vv.isPlaying)
        // tap() dispatches a real down and up, then idles past the single-tap wait so the tap is
        // handled.
        tap(vv)
        assertFalse(vv.isPlaying)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_play).visibility)
        tap(vv)
        assertTrue(vv.isPlaying)

        view.findViewById<View>(R.id.rel_share).performClick()
        val chooser = shadowOf(view).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/mp4", send.type)
        // The shared stream is the file Uri of the video being viewed.
        assertEquals(Uri.fromFile(gone), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Delete asks: No keeps the video; Yes removes the file and its row and closes.
        view.findViewById<View>(R.id.rel_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_no).performClick()
        assertTrue(gone.exists())
        assertFalse(view.isFinishing)
        view.findViewById<View>(R.id.rel_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_btn_yes).performClick()
        assertFalse(gone.exists())
        // The MediaStore row goes together with the file.
        assertEquals(0, mediaRows(gone.path))
        assertTrue(view.isFinishing)

        val rv = myWork.findViewById<RecyclerView>(R.id.rv_mywork)
        val before = rv.adapter!!
        val jobs = mutableListOf<Runnable>()
        // Background jobs of AsyncTasks are collected here instead of being run.
        ShadowPausedAsyncTask.overrideExecutor { jobs += it }
        myWorkScreen.pause().resume() // back on My Work: it lists again
        // single() also checks that resuming queued exactly one task. Running it on the test
        // thread does only the background part. Its result reaches the grid when the main looper
        // runs, which is what waitUntil then does.
        jobs.single().run() // the new list is read while the grid still shows the old one, which stays as it was
        assertEquals(2, before.itemCount)
        waitUntil { rv.adapter !== before }
        assertEquals(listOf("VideoOverGif_1000.mp4"), rows(rv, R.id.tv_name))

        view = openVideo(myWork, "VideoOverGif_1000.mp4")
        view.findViewById<View>(R.id.rel_home).performClick()
        assertTrue(view.isFinishing)
        // The home button closes the video view and My Work as well.
        assertTrue(myWork.isFinishing)
    }

    @Test
    fun albumsAreKeyedByNameAndMissingFilesLeftOut() {
        // a (100) and c (200) are in DCIM/Camera, and b (300) is in Backup/Camera. Both folders
        // are named Camera, so they count as one album of 3 videos.
        video("DCIM/Camera/a.mp4", 100); video("Backup/Camera/b.mp4", 300)
        val c = video("DCIM/Camera/c.mp4", 200)
        val old = video("Old/old.mp4", 400)
        mediaRows(old.path) // indexed, as the media scanner would have; its row outlives the file
        old.delete()
        val home = launch()
        home.findViewById<View>(R.id.btn_video_editor).performClick()
        val albums = next(home, AlbumActivity::class.java).get()
        val rv = list(albums, R.id.rv_Album_list)
        // Old is not listed because its file no longer exists, even though its MediaStore row
        // remains.
        assertEquals(listOf("Camera|3 videos "), rows(rv, R.id.tv_albumName, R.id.tv_video_count))

        // c is deleted after the album count is shown. The album's list then holds only b (300)
        // and a (100), newest first.
        c.delete()
        tapRow(rv, 0)
        val videos = next(albums, VideoListActivity::class.java).get()
        assertEquals(listOf("b.mp4", "a.mp4"), rows(list(videos, R.id.rv_video_list), R.id.tv_name))
    }

    @Test
    fun myWorkListsOnlyPlayableSavedWorkAndBackIconCloses() {
        video("$SAVED/VideoOverGif_1000.mp4", 100)
        // A file with a saved-work name that is not a video.
        File(root, "$SAVED/VideoOverGif_2000.mp4").writeText("not a video")
        // The temp output and a video outside the saved-work folder are made as well. My Work
        // lists neither of them.
        video(Constant.folderName + "/.temp/Img_video.mp4", 200); video("Movies/m.mp4", 300)
        val myWork = openMyWork().get()
        assertEquals(listOf("VideoOverGif_1000.mp4"), rows(list(myWork, R.id.rv_mywork), R.id.tv_name))

        myWork.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(myWork.isFinishing)
        // The back icon finishes the screen and starts nothing.
        assertNull(shadowOf(myWork).nextStartedActivity)
    }

    /** An interstitial that has loaded, as the ad service would hand it over; [show] only notes the call. */
    private class LoadedAd : InterstitialAd(RuntimeEnvironment.getApplication()) {
        var shown = false
        override fun isLoaded() = true
        override fun show() { shown = true }
    }

    @Test
    fun backShowsALoadedInterstitialBeforeLeaving() {
        val path = video("$SAVED/VideoOverGif_1000.mp4", 100).path
        // isfolder is shared state, and it is set before the video view is created.
        Constant.isfolder = false // the video view as opened after saving
        // AlbumActivity is built directly, My Work is opened from home, and the video view gets
        // its path through the videopath extra.
        val screens = listOf(Robolectric.buildActivity(AlbumActivity::class.java).setup().get(), openMyWork().get(),
                Robolectric.buildActivity(VideoViewActivity::class.java, Intent().putExtra("videopath", path)).setup().get())
        for (screen in screens) {
            val ad = LoadedAd()
            // Each screen class has its own ad_mob_interstitial, so the field is set through a
            // smart cast per type.
            when (screen) {
                is AlbumActivity -> screen.ad_mob_interstitial = ad
                is MyWorkActivity -> screen.ad_mob_interstitial = ad
                is VideoViewActivity -> screen.ad_mob_interstitial = ad
            }
            screen.onBackPressed()
            assertTrue(screen.javaClass.simpleName, ad.shown)
            assertFalse(screen.javaClass.simpleName, screen.isFinishing) // it leaves when the ad is closed
        }
    }

    private companion object {
        /**
         * The saved-work folder, relative to external storage.
         */
        const val SAVED = Constant.folderName + "/SavedWork"
    }
}
