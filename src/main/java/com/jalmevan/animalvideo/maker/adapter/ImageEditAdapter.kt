package com.jalmevan.animalvideo.maker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.jalmevan.animalvideo.maker.ImageSelectActviity
import com.jalmevan.animalvideo.maker.R

import java.util.Collections

/**
 * The selected images in slideshow order, each with its number; swap reorders the shared
 * selection itself, so the video follows the order shown.
 */
class ImageEditAdapter(mcontex: Context) : RecyclerView.Adapter<ImageEditAdapter.Holder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(mcontex)
    private val glide: RequestManager = Glide.with(mcontex)

    override fun getItemCount(): Int {
        return ImageSelectActviity.imagesSelected!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(inflater.inflate(R.layout.selected_image_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        glide.load(ImageSelectActviity.imagesSelected!![pos]).into(holder.ivThumb)
        holder.textNumber.text = (pos + 1).toString()
    }

    /**
     * Moves the dragged image from one place to the other, one neighbour exchange at a time, so
     * the list matches notifyItemMoved also when the target is a row away in the grid.
     */
    fun swap(from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) Collections.swap(ImageSelectActviity.imagesSelected!!, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(ImageSelectActviity.imagesSelected!!, i, i - 1)
        }
        notifyItemMoved(from, to)
    }

    inner class Holder(parent: View) : RecyclerView.ViewHolder(parent) {
        val ivThumb: ImageView = parent.findViewById(R.id.ivThumb)
        val textNumber: TextView = parent.findViewById(R.id.textNumber)

        init {
            textNumber.visibility = View.VISIBLE
            // Images are not removed on this screen.
            parent.findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
        }
    }
}
