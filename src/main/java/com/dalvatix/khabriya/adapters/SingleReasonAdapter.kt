/*
 * Lists reason strings, and a tapped row reports its reason back to the hosting screen. Each row's
 * click checks whether the activity is a SingleVideoPlayList and, only then, calls reasonVideo
 * with the row text and the adapter's id. Under any other activity the tap does nothing.
 */
package com.dalvatix.khabriya.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.SingleVideoPlayList

class SingleReasonAdapter(var mData: List<String>, var id: String, var activity: Activity) :
    RecyclerView.Adapter<SingleReasonAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName = itemView.findViewById<TextView>(R.id.txtName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleReasonAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reason, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: SingleReasonAdapter.ViewHolder, position: Int) {
        holder.txtName.text = mData[position]
        holder.itemView.setOnClickListener {
            // The type check lets the adapter run under any Activity, and only a
            // SingleVideoPlayList host reacts to the tap.
            if (activity is SingleVideoPlayList){
                (activity as SingleVideoPlayList).reasonVideo(mData[position], id)
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position
    }

}
