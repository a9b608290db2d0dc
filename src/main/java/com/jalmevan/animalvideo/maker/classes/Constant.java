package com.jalmevan.animalvideo.maker.classes;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Constant {

    /**
     * The app's folder on external storage; its .temp, GIF, sounds and SavedWork folders live in it.
     */
    public static final String folderName = "AnimalVideoMaker";

    public static final String EXTRA_ALBUM_NAME = "album_name";

    /**
     * True when PreviewActivity works on a slideshow made from photos, false for a chosen video.
     */
    public static Boolean isPhototovideo = false;

    /**
     * True when the video was opened from My Work.
     */
    public static Boolean isfolder;

    /**
     * Asks the media scanner to index the file at path, so MediaStore lists it.
     */
    public static void notifyMediaScannerService(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Asks the media scanner to index the app's folder again.
     */
    public static void resetExternalStorageMedia(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
    }
}
