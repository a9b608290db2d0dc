/*
 * Callback contract for image and video progress as float values, then the finished video's file
 * path.
 */
package com.jalmevan.animalvideo.maker.classes;

public interface OnProgressReceiver {
    void onImageProgressFrameUpdate(float percent);

    void onProgressFinish(String videoFilePath);

    void onVideoProgressFrameUpdate(float percent);
}
