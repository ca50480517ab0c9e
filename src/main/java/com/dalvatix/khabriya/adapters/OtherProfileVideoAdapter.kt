/*
 * Shows a grid or list of video thumbnails and reports taps back through the AdapterClick
 * interface with the tapped position. Each row loads its thumbnail from MEDIA_URL plus the item's
 * thumbnail path, with a placeholder for loading and errors, and shows a processing label for some
 * items. The owner replaces the whole list through notifyAdapter.
 */
package com.dalvatix.khabriya.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.network.RetrofitClient

import java.util.ArrayList

class OtherProfileVideoAdapter(
        var context: Context, var mData: ArrayList<AllVideosItem>,
        var mClick: AdapterClick
) : RecyclerView.Adapter<OtherProfileVideoAdapter.ViewHolder>() {


    fun notifyAdapter(items: ArrayList<AllVideosItem>) {
        mData = items
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_video_profile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Glide.with(context)
                .applyDefaultRequestOptions(
                        RequestOptions()
                                .error(R.drawable.place_video)
                                .placeholder(R.drawable.place_video)
                )
                .load(RetrofitClient.MEDIA_URL + mData.get(position).thumbnail)
                .into(holder.ivThumb)

        // The processing label shows only when fileId is exactly "101"; a null fileId or any other
        // value hides it.
        if (mData.get(position).fileId != null) {
            if (mData.get(position).fileId.equals("101")) {
                holder.tvProcessing.visibility = View.VISIBLE
            } else {
                holder.tvProcessing.visibility = View.GONE
            }
        } else {
            holder.tvProcessing.visibility = View.GONE
        }


        // The position is captured at bind time, so the callback reports the index the row had
        // when it was last bound.
        holder.itemView.setOnClickListener {
            mClick.openVideo(position)
            Log.d("TAG", "onBindViewHolder: " + position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Every position gets its own view type, so rows are never reused across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Implemented by the owner to open the video at the given index in the current list.
     */
    interface AdapterClick {
        fun openVideo(position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivThumb: ImageView
        var tvProcessing: TextView

        init {
            ivThumb = itemView.findViewById(R.id.ivThumb)
            tvProcessing = itemView.findViewById(R.id.tvProcessing)
        }
    }
}
