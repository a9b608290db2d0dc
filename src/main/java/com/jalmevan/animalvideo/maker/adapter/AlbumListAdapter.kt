/*
 * Lists albums in a RecyclerView. Each AlbumData supplies one item_albumlist row showing the
 * album's name and its video count. Holders only look up their two TextViews, and onBindViewHolder
 * fills them by position from the list.
 */
package com.jalmevan.animalvideo.maker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalmevan.animalvideo.maker.R
import com.jalmevan.animalvideo.maker.classes.AlbumData

import java.util.ArrayList

class AlbumListAdapter(mcontex: Context, AlbumList: ArrayList<AlbumData>) : RecyclerView.Adapter<AlbumListAdapter.AlbumHolder>() {

    var mcontex = mcontex
    private val inflater: LayoutInflater
    /**
     * This is the caller's list itself, not a copy. Later changes to it show only after the
     * adapter is notified.
     */
    private val AlbumList: ArrayList<AlbumData>

    init {
        // Built once from the constructor context and reused to inflate every row.
        inflater = LayoutInflater.from(this.mcontex)
        this.AlbumList = AlbumList

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {

        val view = inflater.inflate(R.layout.item_albumlist, parent, false)
        return AlbumHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumListAdapter.AlbumHolder, position: Int) {

        val data = AlbumList.get(position)
        holder.tv_albumName.text = data.albumName
        // An album_count of 12 shows as "12 videos ", including the trailing space.
        holder.tv_video_count.text = data.album_count.toString() + " videos "

    }

    override fun getItemCount(): Int {
        return AlbumList.size
    }

    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tv_albumName: TextView

        internal var tv_video_count: TextView

        init {

            tv_albumName = itemView.findViewById(R.id.tv_albumName)
            tv_video_count = itemView.findViewById(R.id.tv_video_count)

        }
    }
}
