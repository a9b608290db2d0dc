/*
 * Adapter for the strip of already chosen images, backed directly by the static
 * ImageSelectActviity.imagesSelected list rather than a copy. Binding loads each path with one
 * Glide RequestManager made at construction, and wires a remove button that edits that shared
 * list. After a removal, the adapter refreshes itself and pushes the new count to the activity's
 * title, so the list, the adapter and the title stay in step.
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
import com.bumptech.glide.RequestManager
import com.jalmevan.animalvideo.maker.ImageSelectActviity
import com.jalmevan.animalvideo.maker.R
import com.jalmevan.animalvideo.maker.classes.OnItemClickListner

class SelectedImageAdapter(internal var mcontex: Context) : RecyclerView.Adapter<SelectedImageAdapter.Holder>() {
    internal val TYPE_BLANK = 1
    internal var TYPE_IMAGE = 0
        private set


    private val inflater: LayoutInflater
    private val glide: RequestManager
    private var clickListner: OnItemClickListner<Any>? = null


    init {
        inflater = LayoutInflater.from(mcontex)
        glide = Glide.with(mcontex)
    }

    /**
     * Positions at or past the end of the list return an empty string instead of throwing an index
     * exception.
     */
    fun getItem(pos: Int): String {

        if (ImageSelectActviity.imagesSelected!!.size <= pos) {
            return ""
        } else {

            return ImageSelectActviity.imagesSelected!![pos]
        }

    }

    override fun getItemCount(): Int {
        return ImageSelectActviity.imagesSelected!!.size
    }

    /**
     * The root view is made visible again on every bind, because holders are recycled.
     */
    override fun onBindViewHolder(holder: Holder, pos: Int) {
        holder.parent.visibility = View.VISIBLE
        val imagePath = getItem(pos)
        glide.load(imagePath).into(holder.ivThumb)
        holder.ivRemove.visibility = View.VISIBLE
        holder.ivRemove.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                try {
                    // The position comes from the bind call, so it can be out of date; the catch
                    // keeps a stale index from crashing the tap handler.
                    ImageSelectActviity.imagesSelected!!.removeAt(pos)
                    // A full refresh rebinds every row, so each remove listener captures its new
                    // position.
                    notifyDataSetChanged()
                    // The title tracks the list size, so removing one image from a list of 5 sets
                    // it to 4.
                    ImageSelectActviity.selectionTitle = ImageSelectActviity.imagesSelected!!.size
                    ImageSelectActviity.SetTitletext(ImageSelectActviity.selectionTitle)
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): Holder {
        val v = inflater.inflate(R.layout.selected_image_item, parent, false)
        val holder = Holder(v)
        if (getItemViewType(pos) == TYPE_BLANK) {
            v.visibility = View.INVISIBLE
        } else {
            v.visibility = View.VISIBLE
        }
        return holder
    }

    inner class Holder constructor(internal var parent: View) : RecyclerView.ViewHolder(parent) {
        val ivThumb: ImageView
        val ivRemove: ImageView
        val textNumber: TextView

        init {
            textNumber= parent.findViewById(R.id.textNumber)
            // The number badge is hidden for every row in this adapter.
            textNumber.visibility = View.INVISIBLE
            ivThumb = parent.findViewById(R.id.ivThumb)
            ivRemove = parent.findViewById(R.id.ivRemove)


        }

        fun onItemClick(view: View, item: Any) {
            if (clickListner != null) {
                clickListner!!.onItemClick(view, item)
            }
        }
    }
}
