/*
 * Shows image folders as a grid or list of named thumbnails and reports which one the user taps.
 * bucketNames and bitmapList are parallel lists read at the same position. Every holder rebuilds
 * the shared Glide RequestOptions that onBindViewHolder uses. A tap is passed to the registered
 * listener, the tapped position is recorded, and all rows are redrawn.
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
import com.bumptech.glide.request.RequestOptions
import com.jalmevan.animalvideo.maker.R
import com.jalmevan.animalvideo.maker.classes.ItemClickListener_Bucket

/**
 * bitmapList holds file paths. It needs at least as many entries as bucketNames, because the item
 * count comes from bucketNames.
 */
class BucketsAdapter(private val bucketNames: List<String>, private val bitmapList: List<String>, private val context: Context) : RecyclerView.Adapter<BucketsAdapter.MyViewHolder>() {
    var SelectedBucket: Int = 0
    private var clickListener: ItemClickListener_Bucket? = null
    /**
     * Set in each MyViewHolder init. Since a holder always exists before it is bound, this is set
     * before onBindViewHolder reads it.
     */
    lateinit var requestOptions: RequestOptions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.album_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.title.text = bucketNames[position]

        Glide.with(context).applyDefaultRequestOptions(requestOptions).load("file://" + bitmapList[position]).into(holder.thumbnail)
    }

    override fun getItemCount(): Int {
        return bucketNames.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var title: TextView
        var thumbnail: ImageView

        init {
            title = view.findViewById(R.id.title)
            thumbnail = view.findViewById(R.id.image)
            itemView.setOnClickListener(this)
            // Each new holder replaces the shared options with a launcher-icon placeholder, a
            // 300x300 target size and a center crop.
            requestOptions = RequestOptions()
            requestOptions.placeholder(R.mipmap.ic_launcher)
            requestOptions.override(300, 300)
            requestOptions.centerCrop()

        }

        override fun onClick(view: View) {
            // Without a listener, taps do nothing, not even a change to SelectedBucket.
            if (clickListener != null) {
                clickListener!!.onClick(view, adapterPosition)

                SelectedBucket = adapterPosition

                // Redraws every row, not just the old and new selections.
                notifyDataSetChanged()
            }
        }

    }

    fun setClickListener(itemClickListener: ItemClickListener_Bucket) {
        this.clickListener = itemClickListener
    }
}
