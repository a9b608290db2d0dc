// Replacement for the libffmpeg library: thrown by loadBinary when ffmpeg cannot be started at all.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
