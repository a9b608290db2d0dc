// Test that the app starts: the home screen with its buttons and icons, FFmpeg loaded.
package com.jalmevan.animalvideo.maker

import android.view.View
import android.widget.TextView
import host.DeviceHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * launch() also calls DeviceHost.install, so it runs twice in homeScreenOpensWithFfmpegLoaded.
     */
    @Before
    fun host() = DeviceHost.install()

    @Test
    fun homeScreenOpensWithFfmpegLoaded() {
        val home = launch()
        // isShown is true only if the view and every ancestor are visible and attached. The
        // resource entry name is the assertion message, so a failure names the hidden view.
        for (id in intArrayOf(R.id.btn_video_editor, R.id.btn_photo_video, R.id.btn_my_work, R.id.iv_ad, R.id.iv_setting)) {
            assertTrue(home.resources.getResourceEntryName(id), home.findViewById<View>(id).isShown)
        }
        assertNotNull(MainActivity.ffmpeg)
        // Checks every dialog shown so far. The ?. is there because a dialog may have no
        // android.R.id.message view, and such a dialog does not match.
        assertFalse(ShadowDialog.getShownDialogs().any {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == "Device Not Supported"
        })
        assertFalse(home.isFinishing)
    }
}
