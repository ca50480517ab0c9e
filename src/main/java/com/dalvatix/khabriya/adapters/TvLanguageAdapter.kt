/*
 * Shows one card per TV language entry with its insert_language text. Taps on a card are forwarded
 * to the AdapterClick callback as the row's position, and the caller looks the entry up in its own
 * list.
 */
package com.dalvatix.khabriya.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.tv.TvLanguageModel

class TvLanguageAdapter(
    var mData: ArrayList<TvLanguageModel>,
    var mClick: AdapterClick
) : RecyclerView.Adapter<TvLanguageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tv_language, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        holder.txtName.text = mData[position].insert_language

        // The position captured at bind time is passed, not the item, so the receiver must index
        // the same list this adapter shows.
        holder.llMain.setOnClickListener {
            mClick.openDialog(position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returning the position gives every row its own view type, so holders are not shared between
     * rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView
        var llMain: CardView

        init {
            txtName = itemView.findViewById(R.id.txtName)
            llMain = itemView.findViewById(R.id.llMain)
        }
    }

    interface AdapterClick{
        fun openDialog(position: Int)
    }
}
