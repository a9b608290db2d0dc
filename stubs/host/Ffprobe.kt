// Host stand-in for Robolectric: ffprobe reads a media file's duration and video size, for the MediaStore provider and MediaPlayer.
package host

import java.io.File

object Ffprobe {
    /** Duration of [file] in ms (0 when ffprobe finds none). */
    fun durationMs(file: File): Long {
        val out = probe(file, "-show_entries", "format=duration", "-of", "default=noprint_wrappers=1:nokey=1")
        return ((out.toDoubleOrNull() ?: 0.0) * 1000).toLong()
    }

    /** Width and height of the first video stream of [file] (0, 0 when ffprobe finds none). */
    fun videoSize(file: File): List<Int> {
        val size = probe(file, "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0")
                .split(",").mapNotNull { it.toIntOrNull() }
        return if (size.size == 2) size else listOf(0, 0)
    }

    /** What `ffprobe -v error [args] file` prints, trimmed. */
    private fun probe(file: File, vararg args: String): String {
        val p = ProcessBuilder(listOf("ffprobe", "-v", "error") + args + file.path).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return out
    }
}
