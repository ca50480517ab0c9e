/*
 * Holds the views of one video feed row and wires them to a single click callback. The constructor
 * looks up every child view once, and bind then routes taps on the row and its controls to one
 * listener, together with the position and item passed to that bind. bind also makes sure the
 * holder has its own ExoPlayer and attaches it to playerView, so a recycled holder keeps the same
 * player.
 */
package com.dalvatix.khabriya.fragments.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.utils.RoundishImageView

class PlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    lateinit var video_player: SimpleExoPlayer
    val playerContainer: ViewGroup = view.findViewById(R.id.playerContainer)
    val rl_videoView: RelativeLayout = view.findViewById(R.id.rl_videoView)
    val playerView: PlayerView = view.findViewById(R.id.playerView)
    var is_user_stop_video = false
    /**
     * These are assigned once in init from the row layout, while the three views above are looked
     * up where they are declared.
     */
    var ivUserImage: RoundishImageView
    var txtUserName: TextView
    var tvDate: TextView
    var tvDescription: TextView
    var tv_totalViews: TextView
    var iv_unlike: ImageView
    var like: ImageView
    var ivShare: ImageView
    var ivMore: ImageView
    var tv_totalLike: TextView
    var iv_verified: ImageView
    var tvLocation: TextView
    var tvFollow: TextView

    init {
        ivUserImage = view.findViewById(R.id.ivUserImage)
        txtUserName = view.findViewById(R.id.txtUserName)
        tvDate = view.findViewById(R.id.tvDate)
        tvDescription = view.findViewById(R.id.tvDescription)
        tv_totalViews = view.findViewById(R.id.tv_totalViews)
        iv_unlike = view.findViewById(R.id.iv_unlike)
        like = view.findViewById(R.id.like)
        ivShare = view.findViewById(R.id.ivShare)
        ivMore = view.findViewById(R.id.ivMore)
        tv_totalLike = view.findViewById(R.id.tv_totalLike)
        iv_verified = view.findViewById(R.id.iv_verified)
        tvLocation = view.findViewById(R.id.tvLocation)
        tvFollow = view.findViewById(R.id.tvFollow)
    }

    /**
     * Each lambda captures postion and item from this call, so binding again replaces what the
     * next tap reports.
     */
    fun bind(context: Context, postion: Int, item: AllVideosItem?, listener: OnItemClickListener) {
        // Taps on clickable children below are handled by their own listeners and do not reach
        // this one.
        itemView.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }

        ivUserImage.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        txtUserName.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        tvDate.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        tvDescription.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        iv_unlike.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        like.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        ivShare.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        ivMore.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        tv_totalLike.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        tv_totalViews.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }
        // tvLocation and iv_verified get no listener in bind.
        tvFollow.setOnClickListener {
            listener.onItemClick(positon = postion, item = item, view = it)
        }

        // The first bind builds the holder's player and every bind attaches it to playerView.
        // video_player is set only here, so reading it before the first bind throws, as it is
        // lateinit.
        if (!::video_player.isInitialized) video_player = SimpleExoPlayer.Builder(context).build()
        // This runs on every bind, so a recycled holder reattaches the same player; no media item
        // is set or changed here.
        playerView.setPlayer(video_player)
    }

    /**
     * One callback serves every tap in the row, and implementers tell the actions apart by the
     * view they receive; item may be null because bind accepts a nullable item.
     */
    interface OnItemClickListener {
        fun onItemClick(positon: Int, item: AllVideosItem?, view: View?)
    }
}
