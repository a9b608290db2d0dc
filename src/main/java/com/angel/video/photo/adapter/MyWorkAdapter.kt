package com.angel.video.photo.adapter

import android.content.Context

import com.jalmevan.animalvideo.maker.adapter.VideoListAdapter
import com.jalmevan.animalvideo.maker.classes.VideoData

import java.util.ArrayList

/**
 * The saved videos of My Work: the same item_video cells as the album's video list.
 */
class MyWorkAdapter(mcontex: Context, VideoList: ArrayList<VideoData>) : VideoListAdapter(mcontex, VideoList)
