/*
 * Shows selected media as fixed square thumbnails loaded by Glide. Each cell is a plain ImageView
 * created in code with gridSize as both width and height, with no layout inflated. update swaps
 * the whole list and redraws every cell.
 */
package com.dalvatix.khabriya.adapters

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvatix.khabriya.R

class SelectedMediaRvAdapter(private var itemList: ArrayList<String>, private val gridSize: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MediaVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * The ImageView itself is the item view, which is why onBindViewHolder can cast
         * holder.itemView to ImageView.
         */
        val imageView = ImageView(parent.context)
        val layoutParams =
            RecyclerView.LayoutParams(gridSize, gridSize)
        imageView.layoutParams = layoutParams
        imageView.adjustViewBounds = true
        return MediaVH(imageView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // override(gridSize) decodes the image at the cell size, and centerCrop fills the square;
        // a solid placeholder colour shows while it loads.
        val imageOption =
            RequestOptions().override(gridSize).centerCrop()
                .placeholder(ColorDrawable(ContextCompat.getColor(holder.itemView.context, R.color.colorImagePlaceHolder)))
        Glide.with(holder.itemView.context).load(itemList[position]).apply(imageOption)
            .into(holder.itemView as ImageView)
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Keeps a reference to the given list and redraws every cell; the list is not copied.
     */
    fun update(list: ArrayList<String>){
        itemList = list
        notifyDataSetChanged()
    }
}
