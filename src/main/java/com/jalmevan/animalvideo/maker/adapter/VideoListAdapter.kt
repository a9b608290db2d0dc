/*
 * Binds each VideoData of the given list to an item_video row. Glide draws a frame from the file
 * at videoPath as the thumbnail, and the name goes under it. Item count and positions come
 * straight from the list, so a caller that changes it must notify the adapter. The class is open
 * so MyWorkAdapter can reuse it unchanged.
 */
package com.jalmevan.animalvideo.maker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalmevan.animalvideo.maker.R
import com.jalmevan.animalvideo.maker.classes.VideoData

import java.util.ArrayList

/**
 * One item_video cell per video: a thumbnail taken from the video file and its name. Keeps the
 * passed list itself, like AlbumListAdapter.
 */
open class VideoListAdapter(mcontex: Context, private val VideoList: ArrayList<VideoData>) : RecyclerView.Adapter<VideoListAdapter.VideoHolder>() {

    var mcontex = mcontex
    /**
     * The inflater keeps the constructor's context; assigning mcontex later changes only the
     * context Glide loads with.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mcontex)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        return VideoHolder(inflater.inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val data = VideoList[position]
        Glide.with(mcontex).load(data.videoPath).into(holder.iv_thumb)
        holder.tv_name.text = data.videoName
    }

    override fun getItemCount(): Int {
        return VideoList.size
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_thumb: ImageView = itemView.findViewById(R.id.iv_thumb)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
    }
}
