/*
 * Shows a list of videos as full-size rows, each with its own player set up through Kohii plus the
 * poster's avatar, name, title, age, counts, like state and badge. onBindViewHolder binds the
 * media URL to the row's player view, and the Controller callbacks then start playback and wire
 * tap-to-pause on the video area. The last playback set up is kept in the shared playable and
 * playbacks fields so stopPlayer can pause it from outside. Callers swap the whole list with
 * notifyAdapter, which rebinds every row.
 */
package com.dalvatix.khabriya.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.Player
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.home.PlayerViewHolder
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.Utilities

import java.util.ArrayList

import kohii.v1.core.Playable
import kohii.v1.core.Playback
import kohii.v1.exoplayer.Kohii

class Home_Adapter(
        private val kohii: Kohii, var context: Context,
        var dataList: ArrayList<AllVideosItem>, private val listener: PlayerViewHolder.OnItemClickListener,
        ) :
        RecyclerView.Adapter<PlayerViewHolder>() {
    /**
     * Shared by all rows and overwritten by each setupRenderer call, so it always refers to the
     * row whose renderer was set up most recently.
     */
    lateinit var playable: Playable
    lateinit var playbacks: Playback

    /**
     * Replaces the list reference rather than copying it, and refreshes all rows at once.
     */
    fun notifyAdapter(items: ArrayList<AllVideosItem>) {
        this.dataList = items
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewtype: Int): PlayerViewHolder {
        // Inflated without a parent, so the layout params are set by hand below; MATCH_PARENT on
        // both axes makes each row fill the whole list.
        val v: View =
                LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.item_home_layout, null)
        val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        )
        v.layoutParams = layoutParams
        return PlayerViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Call only after some row's setupRenderer has run, since reading either lateinit field before
     * it is assigned throws.
     */
    fun stopPlayer() {
        if (playable.isPlaying) playbacks.manager.pause(playable)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        val data = dataList[position]

        // The full media address is MEDIA_URL followed by the item's relative url.
        val binder = kohii.setUp(RetrofitClient.MEDIA_URL + data.url)

        binder.with {
            // Adding the position keeps the tag distinct when the same video url appears at two
            // positions.
            tag = RetrofitClient.MEDIA_URL + data.url + "+" + position
            preload = true
            repeatMode = Player.REPEAT_MODE_ONE
            artworkHintListener = object : Playback.ArtworkHintListener {
                override fun onArtworkHint(
                        playback: Playback,
                        shouldShow: Boolean,
                        position: Long,
                        state: Int
                ) {

                }

            }
            // A Controller to manage the attached Playback's Renderer (on Video Surface).
            controller = object : Playback.Controller {
                // Runs when a renderer is attached: it records this playback as the current one,
                // starts it at once, and lets a tap on the video area toggle between pause and
                // play.
                override fun setupRenderer(playback: Playback, renderer: Any?) {
                    val playable = playback.playable ?: return
                    this@Home_Adapter.playable = playable
                    playbacks = playback
                    playback.manager.play(playable)
                    holder.rl_videoView.setOnClickListener {
                        if (playable.isPlaying) {
                            playback.manager.pause(playable)
                        } else
                            playback.manager.play(playable)
                    }
                }

                // Removes the tap toggle so a detached playback can no longer be started from this
                // row.
                override fun teardownRenderer(playback: Playback, renderer: Any?) {
                    holder.rl_videoView.setOnClickListener(null)
                }

                // Returning true from this and kohiiCanPause lets Kohii start and pause this
                // playback itself.
                override fun kohiiCanStart(): Boolean {
                    return true
                }

                override fun kohiiCanPause(): Boolean {
                    return true
                }
            }
        }
        binder.bind(holder.playerView)
        // Keep the ViewHolder from being recycled while it holds a playback
        holder.setIsRecyclable(false)

        // Any exception while filling the row is printed and logged, and fields not yet set keep
        // whatever the holder already showed.
        try {
            holder.bind(context, position, data, listener)
            Glide.with(context)
                    .applyDefaultRequestOptions(
                            RequestOptions()
                                    .error(R.drawable.placeholderuser)
                                    .placeholder(R.drawable.placeholderuser)
                    )
                    .load(RetrofitClient.MEDIA_URL + data.avatar)
                    .into(holder.ivUserImage)
            holder.txtUserName.text = data.displayName
            holder.tvDescription.text = data.title

            Utilities.getTimeAgoViewPager(data.createdAt, holder.tvDate)

            // A null count turns into the text "null", which is shown as "0"; for example, likes =
            // 12 shows "12".
            if (data.likes.toString() == "null" || data.likes.toString() == null) {
                holder.tv_totalLike.text = "0"
            } else {
                holder.tv_totalLike.text = data.likes.toString()
            }
            Log.e("COUNT VALUE:", "" + data.displayName)
            Log.e("COUNT VALUE:", "" + data.views)

            if (data.views.toString() == "null" || data.views.toString() == null) {
                holder.tv_totalViews.text = "0"
            } else {
                holder.tv_totalViews.text = "" + data.views
            }
            if (data.statsLikes != false && data.statsLikes != null) {
                holder.like.visibility = View.VISIBLE
                holder.iv_unlike.visibility = View.GONE
            } else {
                holder.iv_unlike.visibility = View.VISIBLE
                holder.like.visibility = View.GONE
            }
            // This check runs after the statsLikes one and sets both icons again, so is_liked
            // alone decides what is shown: is_liked = 1 shows the liked icon, and anything else,
            // null included, shows the unliked one.
            if (data.is_liked!=null && data.is_liked==1) {
                holder.like.visibility = View.VISIBLE
                holder.iv_unlike.visibility = View.GONE
            } else {
                holder.like.visibility = View.GONE
                holder.iv_unlike.visibility = View.VISIBLE
            }


            // Only verified users get a badge, chosen by level: 0 shows the round verified icon, 2
            // the blue tick and 1 the golden mic; any other level, or a null level, hides it.
            if (data.verified == true && data.level != null && data.level == 0) {
                holder.iv_verified.visibility = View.VISIBLE
                holder.iv_verified.setImageResource(R.drawable.ic_round_verified_24)
            } else if (data.verified == true && data.level != null && data.level == 2) {
                holder.iv_verified.visibility = View.VISIBLE
                holder.iv_verified.setImageResource(R.drawable.ic_blue_tick)
            } else if (data.verified == true && data.level != null && data.level == 1) {
                holder.iv_verified.visibility = View.VISIBLE
                holder.iv_verified.setImageResource(R.drawable.golden_mic)
            } else {
                holder.iv_verified.visibility = View.GONE
            }

            holder.tvLocation.text = data.location
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("TAG", "onBindViewHolder: " + Unit)
        }
    }
}
