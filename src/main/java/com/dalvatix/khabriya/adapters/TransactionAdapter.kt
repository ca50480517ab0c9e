/*
 * Binds a list of transaction records into RecyclerView rows. Each row shows a reformatted date, a
 * rupee amount with a plus sign, and a localized status label. onCreateViewHolder inflates the row
 * layout, the ViewHolder caches its three text views once, and onBindViewHolder reads the record
 * at the position and picks the label and colour from keywords in its status. The context field
 * supplies the status strings. mData is read directly on every bind, so the list belongs to the
 * caller.
 */
package com.dalvatix.khabriya.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.DataItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.text.contains

class TransactionAdapter(
    var context: Context,
    var mData: ArrayList<DataItem>,
) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_history, parent, false)
        return ViewHolder(v)
    }

    /**
     * Status keywords are matched case-sensitively and in this order, so a status containing both
     * "pending" and "SUCCESS" shows as pending. Pending, ERROR and REVERSED colour both label and
     * amount red, while SUCCESS and complete colour them green. A null status sets neither label
     * text nor colour, and an unmatched status shows its raw text without any colour change.
     */
    override fun onBindViewHolder(holder: TransactionAdapter.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tv_date.text = parseTimeStamp(mData[position].createdAt)
        // The plus sign is added whatever the status, so an amount of 250 becomes "+ ₹250" even
        // for a reversed entry.
        holder.tv_amount.text = "+ \u20B9" + mData[position].amount
        if (mData[position].status != null){
            if (mData[position].status!!.contains("pending")){
                holder.tv_status.text =    context.getString(R.string.pending)
                holder.tv_status.setTextColor(Color.parseColor("#C72122"))
                holder.tv_amount.setTextColor(Color.parseColor("#C72122"))
            } else if (mData[position].status!!.contains("SUCCESS")) {
                holder.tv_status.text =    context.getString(R.string.success)
                holder.tv_status.setTextColor(Color.parseColor("#018A07"))
                holder.tv_amount.setTextColor(Color.parseColor("#018A07"))
            } else if (mData[position].status!!.contains("complete")) {
                holder.tv_status.text =    context.getString(R.string.complete)
                holder.tv_status.setTextColor(Color.parseColor("#018A07"))
                holder.tv_amount.setTextColor(Color.parseColor("#018A07"))
            } else if (mData[position].status!!.contains("ERROR")) {
                holder.tv_status.text =    context.getString(R.string.failed)
                holder.tv_status.setTextColor(Color.parseColor("#C72122"))
                holder.tv_amount.setTextColor(Color.parseColor("#C72122"))
            } else if (mData[position].status!!.contains("REVERSED")) {
                holder.tv_status.text =    context.getString(R.string.reversed)
                holder.tv_status.setTextColor(Color.parseColor("#C72122"))
                holder.tv_amount.setTextColor(Color.parseColor("#C72122"))
            } else {
                holder.tv_status.text =    mData[position].status
            }
        }

    }

    /**
     * Reformats a timestamp shaped like yyyy-MM-ddTHH:mm:ss into MM-dd-yyyy. Both formats use the
     * default locale and time zone, so the calendar day is kept without shifting. Parsing can stop
     * after the seconds, so trailing fractions or zone text are ignored. A null or unparseable
     * input is caught and returned unchanged, with null becoming an empty string.
     */
    fun parseTimeStamp(utcTime: String?): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val requiredFormat = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault())
        try {
            val date: Date = sdf.parse(utcTime)
            return requiredFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            return if (utcTime == null) "" else utcTime
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * row at the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_date: TextView
        var tv_amount: TextView
        var tv_status: TextView


        init {
            tv_date = itemView.findViewById<View>(R.id.tv_date) as TextView
            tv_amount = itemView.findViewById(R.id.tv_amount)
            tv_status = itemView.findViewById(R.id.tv_status)
        }
    }
}
