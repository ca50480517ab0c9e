/*
 * Feeds a RecyclerView that mixes looping video rows with banner-ad rows, building the row type
 * from each AllVideosItem in dataList. For video rows, onBindViewHolder binds the item's media URL
 * to the row's player through the shared Kohii instance, fills in the text, icons and counts, and
 * wires taps to the host fragment. The host is checked at run time against HomeFragment,
 * ClassifiedFragment and GeneralFragment, and every tap action first checks for a stored profile
 * token, opening the login page when it is empty. Ad rows instead get a fresh Ad Manager banner
 * request each time they are bound.
 */
package com.dalvatix.khabriya.fragments.home

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.ClassifiedFragment
import com.dalvatix.khabriya.fragments.GeneralFragment
import com.dalvatix.khabriya.fragments.RelateToFragment_OnBack.AdsMobViewHolder
import com.dalvatix.khabriya.fragments.RelateToFragment_OnBack.AdsViewHolder
import com.dalvatix.khabriya.models.AllVideosItem
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import kohii.v1.core.Binder
import kohii.v1.core.Playback
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.MediaItem

/**
 * Adapter over a caller-owned list of videos; kohii is the shared playback manager every row binds
 * through, fragment is the host whose concrete type decides which callbacks run, and listener is
 * handed to each video holder on bind. With a host of any other type, rows still bind and play,
 * but view counting and all tap actions do nothing.
 */
class HomeAdapter(
    private val kohii: Kohii,
    var dataList: ArrayList<AllVideosItem>,
    var fragment: Fragment, private val listener: PlayerViewHolder.OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Player slot kept on the adapter; playback for rows goes through Kohii bindings rather than
     * through this field.
     */
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder: 1 is a video
     * row, 2 a banner-ad row.
     */
    val ITEM_VIEW = 1
    val ITEM_VIEW_ADMOB = 2

    /**
     * Swaps in the given list by reference, so later changes the caller makes to that list are
     * seen by the adapter, then redraws every row, since no finer change is reported.
     */
    fun notifyAdapter(items: ArrayList<AllVideosItem>) {
        dataList = items
        notifyDataSetChanged()
    }

    /**
     * Inflates the video layout for ITEM_VIEW and for any unknown type, and the banner container
     * for ITEM_VIEW_ADMOB, so every type code maps to a holder.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        when (viewType) {
            ITEM_VIEW -> {

                val view = layoutInflater.inflate(
                    R.layout.item_home_layout,
                    viewGroup,
                    false
                )
                viewHolder = PlayerViewHolder(view)
            }
            ITEM_VIEW_ADMOB -> {
                val view = layoutInflater.inflate(
                    R.layout.banner_ad_container,
                    viewGroup,
                    false
                )
                viewHolder = AdsMobViewHolder(view)
            }
            else -> {
                val view = layoutInflater.inflate(
                    R.layout.item_home_layout,
                    viewGroup,
                    false
                )
                viewHolder = PlayerViewHolder(view)
            }
        }
        return viewHolder
    }


    override fun getItemCount(): Int {
        // Row count equals list size; ad placeholders count as rows too.
        return dataList!!.size
    }

    /**
     * A row is an ad only when its item has no id and it is not the first row; a null-id item at
     * position 0 is still given the video layout. Example: ids [5, null, 7] give types [1, 2, 1].
     */
    override fun getItemViewType(position: Int): Int {
        val item: AllVideosItem = dataList!!.get(position)
        return if (item.id == null && position > 0) {
            ITEM_VIEW_ADMOB
        } else {
            ITEM_VIEW
        }
    }

    override fun getItemId(position: Int): Long {
        // Uses the item's own id, so the value follows the item instead of its position; an entry
        // whose id is null makes the !! throw here.
        return dataList!!.get(position).id!!.toLong()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        onViewRecycled(viewHolder!!)


        // Video rows take the long path below; ad rows only trigger a banner load at the end.
        if (viewHolder is PlayerViewHolder) {
            val item: AllVideosItem = dataList!!.get(position)!!

            // Each bind of a video row, including rebinding the same position after scrolling
            // back, reports the item id to the host's getViews.
            if (fragment is HomeFragment) {
                (fragment as HomeFragment).getViews(item.id.toString())
            }else if (fragment is ClassifiedFragment) {
                (fragment as ClassifiedFragment).getViews(item.id.toString())
            }  else if (fragment is GeneralFragment) {
                (fragment as GeneralFragment).getViews(item.id.toString())
            }
            val holder: PlayerViewHolder = viewHolder
            // Lets the holder do its own setup with the context, position, item and click listener
            // before the fields below are filled in.
            viewHolder.bind(fragment.requireContext(), position, item, listener)


            // The playable address is the shared MEDIA_URL prefix joined to the item's relative
            // url.
            val media = MediaItem(
                Uri.parse(RetrofitClient.MEDIA_URL+item.url))
            val binder = Binder(kohii, media)

            val options = binder.options
            // The tag is the full URL plus '+' and the position, so the same video at two
            // positions gets two distinct tags; for example url "a.mp4" at position 3 gives
            // MEDIA_URL + "a.mp4+3".
            options.tag = RetrofitClient.MEDIA_URL+item.url+ '+'+position
            // Preloading readies the media before the row is active, and REPEAT_MODE_ONE loops the
            // single video indefinitely.
            options.preload = true
            options.repeatMode = Player.REPEAT_MODE_ONE
            // Returning true from both checks lets Kohii start and pause the playback on its own
            // as the row enters and leaves the active area.
            options.controller = object : Playback.Controller {
                override fun kohiiCanStart(): Boolean {
                    return true
                }

                override fun kohiiCanPause(): Boolean {
                    return true
                }

                // Runs when Kohii attaches a renderer: starts playback at once and installs the
                // tap-to-toggle handler on the video area, which reads the current playing state
                // at each tap.
                override fun setupRenderer(
                    playback: Playback,
                    renderer: Any?
                ) {

                    // Bail out when the playback has no playable yet, since there is nothing to
                    // play or toggle.
                    val playable = playback.playable ?: return
                    playback.manager.play(playable)

                    // Tapping the video toggles between play and pause
                    holder.rl_videoView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            if(playable.isPlaying){
                                playback.manager.pause(playable)
                            }else{
                                playback.manager.play(playable)
                            }
                        }

                    })


                }

                // Nothing is undone on teardown, so the tap listener stays on the view until the
                // next setupRenderer replaces it.
                override fun teardownRenderer(
                    playback: Playback,
                    renderer: Any?
                ) {
                }

            }
            // Attaching to the holder's player view is what makes Kohii manage this row; the
            // controller above takes effect from here.
            binder.bind(holder.playerView);


            Log.d("TAG", "onBindViewHolder: "+holder.video_player!!.currentPosition/1000)
            // Any exception while filling the row is only logged, so the fields after the failing
            // step keep whatever the recycled view showed before.
            try {
                // The placeholder image shows while loading and also replaces a failed load, such
                // as when the avatar path is missing.
                Glide.with(fragment.requireContext())
                    .applyDefaultRequestOptions(RequestOptions().error(R.drawable.placeholderuser).placeholder(R.drawable.placeholderuser))
                    .load(RetrofitClient.MEDIA_URL + item.avatar)
                    .into(holder.ivUserImage);

                holder.txtUserName.text = item.displayName
                holder.tvDescription.text = item.title

                // A null views value prints as "null", so either check sends it to "0"; a count of
                // 12 is shown as "12".
                if (item.views.toString() != "null" && item.views != null) {
                    holder.tv_totalViews.text = item.views.toString()
                } else {
                    holder.tv_totalViews.text = "0"
                }
                Log.e("Views:",""+item.views)

                // Receives the raw createdAt and the date view, and sets the relative time text
                // there.
                Utilities.getTimeAgoViewPager(item.createdAt, holder.tvDate)

                // Same null handling as the view count: a missing likes value shows "0".
                if (item.likes.toString() != "null" && item.likes != null) {
                    holder.tv_totalLike.text = item.likes.toString()
                } else {
                    holder.tv_totalLike.text = "0"
                }

                // Only an explicit true shows "Following"; false or null shows "Follow".
                if (item.isfollowing != null && item.isfollowing == true) {
                    holder.tvFollow.text = "Following"
                } else {
                    holder.tvFollow.text = "Follow"
                }

                // The more-options icon opens the host's report page with the item id and code, or
                // the login page when no profile token is stored; the same token check guards
                // every tap handler below.
                holder.ivMore.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            (fragment as HomeFragment).openReportPage(
                                item.id.toString(),
                                item.code!!
                            )
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            (fragment as ClassifiedFragment).openReportPage(
                                item.id.toString(),
                                item.code!!
                            )
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            (fragment as GeneralFragment).openReportPage(
                                item.id.toString(),
                                item.code!!
                            )
                        }
                    }
                }

                // Share builds a video link from the item's code and passes it with the context to
                // the host's shareWhatsApp.
                holder.ivShare.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            (fragment as HomeFragment).shareWhatsApp(
                                fragment.requireContext(),
                                " http://videos.example/video/${item.code}"
                            )
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            (fragment as ClassifiedFragment).shareWhatsApp(
                                fragment.requireContext(),
                                " http://videos.example/video/${item.code}"
                            )
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            (fragment as GeneralFragment).shareWhatsApp(
                                fragment.requireContext(),
                                " http://videos.example/video/${item.code}"
                            )
                        }
                    }
                }

                // Tapping the name opens the uploader's profile by userId; the avatar tap below
                // does exactly the same.
                holder.txtUserName.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            (fragment as HomeFragment).openProfile(item.userId.toString())
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            (fragment as ClassifiedFragment).openProfile(item.userId.toString())
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            (fragment as GeneralFragment).openProfile(item.userId.toString())
                        }
                    }
                }

                holder.ivUserImage.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            (fragment as HomeFragment).openProfile(item.userId.toString())
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            (fragment as ClassifiedFragment).openProfile(item.userId.toString())
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            (fragment as GeneralFragment).openProfile(item.userId.toString())
                        }
                    }
                }

                // Tapping the empty like icon swaps to the filled icon before sending "1" to the
                // host, so the icon changes at once without waiting for a reply. Only HomeFragment
                // also receives the like-count view to update.
                holder.iv_unlike.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {


                            holder.iv_unlike.visibility = View.GONE
                            holder.like.visibility = View.VISIBLE
                            (fragment as HomeFragment).likeVideos(item.id.toString(), "1", holder.tv_totalLike)
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            holder.iv_unlike.visibility = View.GONE
                            holder.like.visibility = View.VISIBLE
                            (fragment as ClassifiedFragment).likeVideos(item.id.toString(), "1")
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            holder.iv_unlike.visibility = View.GONE
                            holder.like.visibility = View.VISIBLE
                            (fragment as GeneralFragment).likeVideos(item.id.toString(), "1")
                        }
                    }
                }

                // The reverse of the handler above: swaps back to the empty icon and sends "0" for
                // the same item id.
                holder.like.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            holder.like.visibility = View.GONE
                            holder.iv_unlike.visibility = View.VISIBLE
                            (fragment as HomeFragment).likeVideos(item.id.toString(), "0", holder.tv_totalLike)
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            holder.like.visibility = View.GONE
                            holder.iv_unlike.visibility = View.VISIBLE
                            (fragment as ClassifiedFragment).likeVideos(item.id.toString(), "0")
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            holder.like.visibility = View.GONE
                            holder.iv_unlike.visibility = View.VISIBLE
                            (fragment as GeneralFragment).likeVideos(item.id.toString(), "0")
                        }
                    }
                }


                // Asks the host to set the opposite of the item's current follow state for this
                // position; the label text is not changed here and is only redrawn when the row is
                // bound again.
                holder.tvFollow.setOnClickListener {
                    if (fragment is HomeFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as HomeFragment).openLoginPage()
                        } else {
                            if (item.isfollowing != null && item.isfollowing == true) {
                                (fragment as HomeFragment).changeFollowingStatus(
                                    false,
                                    position
                                )
                            } else {
                                (fragment as HomeFragment).changeFollowingStatus(
                                    true,
                                    position
                                )
                            }
                        }
                    }else if (fragment is ClassifiedFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as ClassifiedFragment).openLoginPage()
                        } else {
                            if (item.isfollowing != null && item.isfollowing == true) {
                                (fragment as ClassifiedFragment).changeFollowingStatus(
                                    false,
                                    position
                                )
                            } else {
                                (fragment as ClassifiedFragment).changeFollowingStatus(
                                    true,
                                    position
                                )
                            }
                        }
                    }else if (fragment is GeneralFragment) {
                        if (MySharedPreferences.getInstance(fragment.requireContext()).getProfileToken() == "") {
                            (fragment as GeneralFragment).openLoginPage()
                        } else {
                            if (item.isfollowing != null && item.isfollowing == true) {
                                (fragment as GeneralFragment).changeFollowingStatus(
                                    false,
                                    position
                                )
                            } else {
                                (fragment as GeneralFragment).changeFollowingStatus(
                                    true,
                                    position
                                )
                            }
                        }
                    }
                }

                // Sets the like icons from statsLikes: any non-null, non-false value shows the
                // filled icon.
                if (item.statsLikes != null && item.statsLikes != false) {
                    holder.like.visibility = View.VISIBLE
                    holder.iv_unlike.visibility = View.GONE
                } else {
                    holder.iv_unlike.visibility = View.VISIBLE
                    holder.like.visibility = View.GONE
                }

                // is_liked() equal to 1 shows the filled like icon; null or any other value shows
                // the empty one, and this decides which icon is left showing.
                if (item.is_liked() != null && item.is_liked() == 1) {
                    holder.like.visibility = View.VISIBLE
                    holder.iv_unlike.visibility = View.GONE
                } else {
                    holder.like.visibility = View.GONE
                    holder.iv_unlike.visibility = View.VISIBLE

                }

                Log.e("level:",""+item.level)
                // For verified users the level picks the badge: 0 a round verified mark, 2 a blue
                // tick, 1 a golden mic. Unverified users, or any other level, get no badge.
                if (item.verified == true && item.level == 0) {
                    holder.iv_verified.visibility = View.VISIBLE
                    holder.iv_verified.setImageResource(R.drawable.ic_round_verified_24)
                } else if (item.verified == true && item.level == 2) {
                    holder.iv_verified.visibility = View.VISIBLE
                    holder.iv_verified.setImageResource(R.drawable.ic_blue_tick)
                } else if (item.verified == true && item.level == 1) {
                    holder.iv_verified.visibility = View.VISIBLE
                    holder.iv_verified.setImageResource(R.drawable.golden_mic)
                } else {
                    holder.iv_verified.visibility = View.GONE
                }


                // A missing location, or the literal text "null", is shown as "India"; any other
                // value is shown as it is.
                if (item.location == null) {
                    holder.tvLocation.text = "India"
                } else if (item.location == "null") {
                    holder.tvLocation.text = "India"
                } else {
                    holder.tvLocation.text = item.location
                }

            } catch (e: Exception) {
                Log.e("Exception:", "" + e.message)
            }


        } else if (viewHolder is AdsMobViewHolder) {
            // Ad rows request a new banner on every bind, so scrolling an ad row back into view
            // loads another ad.
            loadBannerAdsNew(viewHolder.adManagerAdView)
        }
    }

    /**
     * Loads a plain AdMob request into the holder's adViewHome, with no listener attached.
     */
    private fun loadNativeAds(holderValue: AdsViewHolder) {
        val adRequest: AdRequest =
            AdRequest.Builder().build()

        holderValue.adViewHome.loadAd(adRequest)
    }

    /**
     * Attaches a listener that logs success, or the error's domain, code and message on failure,
     * and then requests a standard AdMob banner.
     */
    private fun loadBannerAd(adView: AdView) {
        // Set an AdListener.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.e("HomeAdapter", "onAdLoaded")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Formats the failure with domain as text, code as an integer and message as text,
                // e.g. "domain: d, code: 3, message: m".
                val error = String.format(
                    "domain: %s, code: %d, message: %s",
                    loadAdError.domain,
                    loadAdError.code,
                    loadAdError.message
                )

                Log.e(
                    "HomeAdapter", "The banner ad failed to load with error: " + error
                            + ". Attempting to load the next banner ad in the items list."
                )
            }
        }

        // Load the banner ad.
        adView.loadAd(AdRequest.Builder().build())
    }


    /**
     * Sends a new Ad Manager request to the given view and then sets a listener whose callbacks
     * only write log lines.
     */
    private fun loadBannerAdsNew(mAdManagerAdView: AdManagerAdView) {
        val adRequest: AdManagerAdRequest =
            AdManagerAdRequest.Builder().build()

        mAdManagerAdView.loadAd(adRequest)


        // Each call replaces the view's listener, so only one logging listener is ever attached to
        // a reused ad view.
        mAdManagerAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("loadBannerAdsNew:", "onAdLoaded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                Log.e("loadBannerAdsNew:", "onAdFailedToLoad")
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.e("loadBannerAdsNew:", "onAdOpened")
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }
}
