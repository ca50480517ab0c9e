/*
 * Holds one recycler row with two banner ad views, looked up once when the holder is built so
 * binding code can load ads without searching the view tree again.
 */
package com.dalvatix.khabriya.fragments.RelateToFragment_OnBack

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.dalvatix.khabriya.R

class AdsMobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val adViewHomeItem : AdView = itemView.findViewById(R.id.adViewHomeItem)
    val adManagerAdView: AdManagerAdView = itemView.findViewById(R.id.adManagerAdView)
}
