package com.jalmevan.animalvideo.maker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cunoraz.gifview.library.GifView
import com.jalmevan.animalvideo.maker.R

/**
 * Shows a row of animated GIFs, each captioned with an animal name. GifList holds GIF resource
 * ids, and the name comes from animal_name at the same position. The item count comes from
 * GifList.
 */
class GifListAdapter(mcontex: Context, GifList: IntArray) : RecyclerView.Adapter<GifListAdapter.VideoHolder>() {

    var mcontex = mcontex
    private val inflater: LayoutInflater
    private val GifList: IntArray
    /**
     * Thirteen captions, indexed by row position. GifList therefore needs no more than thirteen
     * entries.
     */
    var animal_name = arrayOf("Monkey", "Dog", "Tiger", "Rabbit", "Leopard", "Sheep", "Meerkat", "Snake", "Deer", "Cow", "Zebra", "Cat", "Elephant")

    init {
        inflater = LayoutInflater.from(this.mcontex)
        this.GifList = GifList

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {

        val view = inflater.inflate(R.layout.item_gif, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: GifListAdapter.VideoHolder, position: Int) {

        // Sets the GIF for this row. When a holder is recycled, it gets the resource for its new
        // position.
        holder.gifview.setGifResource(GifList[position])
        holder.gifview.isPlaying
        holder.txt_name.text = animal_name[position]
    }

    override fun getItemCount(): Int {
        return GifList.size
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var gifview: GifView

        var txt_name: TextView

        init {
            gifview = itemView.findViewById(R.id.gif1)
            txt_name = itemView.findViewById(R.id.txt_name)

        }
    }
}
