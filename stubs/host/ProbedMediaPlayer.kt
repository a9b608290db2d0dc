// Host stand-in for Robolectric: a MediaPlayer whose video width and height are those ffprobe reads from its file (Robolectric's are 0).
package host

import android.media.MediaPlayer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer

@Implements(MediaPlayer::class)
class ProbedMediaPlayer : ShadowMediaPlayer() {
    @Implementation
    override fun getVideoWidth() = Ffprobe.videoSize(DeviceHost.file(dataSource))[0]

    @Implementation
    override fun getVideoHeight() = Ffprobe.videoSize(DeviceHost.file(dataSource))[1]
}
