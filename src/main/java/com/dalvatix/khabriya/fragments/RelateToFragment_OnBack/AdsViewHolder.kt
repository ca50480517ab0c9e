/*
 * Holds one recycler row's single banner ad view, found once when the holder is created.
 */
package com.dalvatix.khabriya.fragments.RelateToFragment_OnBack

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.dalvatix.khabriya.R

class AdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val adViewHome : AdView = itemView.findViewById(R.id.adViewHome)
}
