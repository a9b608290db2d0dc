package com.jalmevan.animalvideo.maker.classes;

/**
 * One video row from MediaStore.
 */
public class VideoData {
    public int videoId;
    public String videoName;
    public String videoPath;
    public long duration;
}
