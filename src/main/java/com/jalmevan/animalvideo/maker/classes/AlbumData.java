package com.jalmevan.animalvideo.maker.classes;

/**
 * One video album (MediaStore bucket): its id, name, the path of its newest video and its video count.
 */
public class AlbumData {
    private int albumId;
    private String albumName;
    private String albumPath;
    private int album_count;

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public int getAlbum_count() {
        return album_count;
    }

    public void setAlbum_count(int album_count) {
        this.album_count = album_count;
    }
}
