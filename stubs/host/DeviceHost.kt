// Host stand-in for Robolectric: installs the device parts Robolectric lacks (MediaStore, MediaPlayer durations, one mounted storage tree).
package host

import android.net.Uri
import android.os.Environment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

object DeviceHost {
    /** Called by the launcher and at the start of every test (Robolectric resets all of it after each test). */
    fun install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        ShadowMediaPlayer.setMediaInfoProvider { ds -> ShadowMediaPlayer.MediaInfo(Ffprobe.durationMs(file(ds)).toInt(), 0) }
        // A second install in the same test keeps the provider (and its rows) already there.
        val client = RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("media")
        if (client.use { it?.localContentProvider } !is MediaStoreProvider) {
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        }
    }

    /** The file a MediaPlayer was given, by path or file: URI. */
    fun file(ds: DataSource): File {
        val key = ReflectionHelpers.getField<String>(ds, "dataSource")
        return File(if (key.startsWith("file:")) Uri.parse(key).path!! else key)
    }
}
