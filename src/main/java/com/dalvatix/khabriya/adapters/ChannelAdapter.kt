package com.dalvatix.khabriya.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.tv.ChannelModel

/**
 * Lists live channels by name in the grid cell that the language list uses. A tap reports only the
 * row index, and the caller resolves it against its own list.
 */
class ChannelAdapter(
    var context: Context,
    var mData: ArrayList<ChannelModel>,
    var mClick: AdapterClick
) : RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_tv_language, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        holder.txtName.text = mData[position].name

        holder.llMain.setOnClickListener {
            mClick.openDialog(position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var llMain: CardView = itemView.findViewById(R.id.llMain)
    }

    /**
     * Implemented by the host to react to a channel tap.
     */
    interface AdapterClick {
        fun openDialog(position: Int)
    }
}
