/*
 * RecyclerView adapter that shows a grid of thumbnails for local image files, given as a list of
 * paths, and reports taps on them. Each view holder, when created, rebuilds the shared Glide
 * request options, and every bind uses them to load the file. Taps are passed to a listener
 * registered through setClickListener, if one is set.
 */
package com.jalmevan.animalvideo.maker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalmevan.animalvideo.maker.R
import com.jalmevan.animalvideo.maker.classes.ItemClickListener_Media

class MediaAdapter(private val bitmapList :List<String>, private val context: Context)
    : RecyclerView.Adapter<MediaAdapter.MyViewHolder>() {
    private var child_clickListener: ItemClickListener_Media? = null
    /**
     * Set only inside the MyViewHolder init, so it is ready by the time onBindViewHolder runs,
     * since RecyclerView creates a holder before binding it; each new holder replaces the previous
     * instance.
     */
    lateinit var requestOptions: RequestOptions

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.media_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context)
            .applyDefaultRequestOptions(requestOptions)
            .load("file://"+bitmapList[position])
            .into(holder.thumbnail)
    }

    override fun getItemCount(): Int {
        return bitmapList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var thumbnail: ImageView = view.findViewById(R.id.image)

        /**
         * Thumbnails use a 153 x 160 override with a centre crop, a launcher-icon placeholder and
         * no fade animation, and skip Glide's memory cache.
         */
        init {
            itemView.setOnClickListener(this)
            requestOptions = RequestOptions()
            requestOptions.placeholder(R.mipmap.ic_launcher)
            requestOptions.override(153, 160)
            requestOptions.dontAnimate()
            requestOptions.centerCrop()
            requestOptions.skipMemoryCache(true)
        }

        /**
         * Forwards the holder's current adapter position rather than a position captured at bind
         * time; taps do nothing until setClickListener has been called.
         */
        override fun onClick(view: View) {
            if (child_clickListener != null) {
                child_clickListener!!.onClick_child(view, adapterPosition)
            }
        }

    }

    fun setClickListener(itemClickListener: ItemClickListener_Media) {
        child_clickListener = itemClickListener
    }


}
