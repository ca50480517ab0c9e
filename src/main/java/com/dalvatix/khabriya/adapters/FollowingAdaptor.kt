/*
 * Shows a list of followed users in a RecyclerView, each row with avatar, user and display names,
 * a verified badge and a pair of Follow/Following buttons. onBindViewHolder fills a row from mData
 * and attaches its listeners. Tapping a button swaps which of the two is visible, replaces that
 * item in mData with a copy carrying the new flag, and then calls changeFollowingStatus, which
 * posts the change to the server while the shared LoadingDialog is shown. Tapping anywhere else on
 * the row closes the current screen and opens that user's profile.
 */
package com.dalvatix.khabriya.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile
import com.dalvatix.khabriya.loader.LoadingDialog
import com.dalvatix.khabriya.models.BaseModel
import com.dalvatix.khabriya.models.FollowingItem
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.RoundishImageView
import com.dalvatix.khabriya.utils.Utilities

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context is used for Glide, toasts and starting activities, and it must be an Activity because a
 * row tap casts it to one; mData is edited in place when a follow button is tapped.
 */
class FollowingAdaptor(
    var context: Context, var mData: ArrayList<FollowingItem>
) : RecyclerView.Adapter<FollowingAdaptor.ViewHolder>() {

    /**
     * Each view is looked up once per holder in the following_item layout, and binding only sets
     * values on these references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_user: RoundishImageView = itemView.findViewById(R.id.iv_user)
        var tv_username: TextView = itemView.findViewById(R.id.tv_username)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_following: TextView = itemView.findViewById(R.id.tv_following)
        var tv_follow: TextView = itemView.findViewById(R.id.tv_follow)
        var iv_verified: ImageView = itemView.findViewById(R.id.iv_verified)
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Holds the status passed to the most recent changeFollowingStatus call.
     */
    var isFollowing = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.following_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_username.text = mData[position].userName
        holder.tv_name.text = mData[position].displayName

        // The !! throws if an item has a null isfollowing, so every item must carry the flag;
        // exactly one of tv_following and tv_follow ends up visible.
        val isfollowing = mData[position].isfollowing!!
        if (isfollowing) {
            holder.tv_following.visibility = View.VISIBLE
            holder.tv_follow.visibility = View.GONE
        } else {
            holder.tv_follow.visibility = View.VISIBLE
            holder.tv_following.visibility = View.GONE
        }

        // The badge icon depends on level only when verified is true: 0 gives the round verified
        // icon, 2 the blue tick and 1 the golden mic; verified true with level 3, or verified
        // false with level 0, hides the badge.
        val level = mData[position].level
        if (mData[position].verified != null && mData[position].verified!! == true && level != null && level == 0) {
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.ic_round_verified_24)
        } else if (mData[position].verified != null && mData[position].verified!! == true && level != null && level == 2) {
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.ic_blue_tick)
        } else if (mData[position].verified != null && mData[position].verified!! == true && level != null && level == 1) {
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.golden_mic)
        } else {
            holder.iv_verified.visibility = View.GONE
        }
        // The row's views and its item in mData flip before the request returns, so a rebind shows
        // the new status.
        holder.tv_follow.setOnClickListener(View.OnClickListener {
            holder.tv_follow.visibility = View.GONE
            holder.tv_following.visibility = View.VISIBLE
            // copy keeps every other field of the item, and position is the value captured when
            // this row was bound.
            mData[position] = mData[position].copy(isfollowing = true)
            // The item's id is sent as a string and becomes follower_id in the request body.
            changeFollowingStatus(true, mData[position].id.toString())
        })

        holder.tv_following.setOnClickListener(View.OnClickListener {
            holder.tv_following.visibility = View.GONE
            holder.tv_follow.visibility = View.VISIBLE
            mData[position] = mData[position].copy(isfollowing = false)
            changeFollowingStatus(false, mData[position].id.toString())
        })

        // The placeholder is shown while the image loads and again if the load fails; the URL is
        // MEDIA_URL followed by the avatar path.
        Glide.with(context)
            .applyDefaultRequestOptions(
                RequestOptions().placeholder(R.drawable.placeholderuser).error(R.drawable.placeholderuser)
            )
            .load(RetrofitClient.MEDIA_URL + mData[position].avatar)
            .into(holder.iv_user)

        // Finishes the current activity, then starts the profile screen with the user id under the
        // "ID" extra.
        holder.itemView.setOnClickListener {
            (context as Activity).finish()
            context.startActivity(
                Intent(context, ActivityOtherUserProfile::class.java).putExtra(
                    "ID", mData[position].id.toString()
                )
            )
        }
    }

    /**
     * Builds a JSON body with follower_id and follow, shows the loader, and enqueues the call
     * asynchronously; both callbacks dismiss the loader, so LoadingDialog.loader must already be
     * set or the !! throws.
     */
    private fun changeFollowingStatus(status: Boolean, id: String) {
        isFollowing = status
        LoadingDialog.loader!!.showLoader(context)
        val body = JsonObject()
        body.addProperty("follower_id", id)
        body.addProperty("follow", status)

        val call = RetrofitClient.instance_VERSION!!.changeFollowingStatus(body)
        call!!.enqueue(object : Callback<BaseModel?> {
            override fun onResponse(call: Call<BaseModel?>, response: Response<BaseModel?>) {
                try {
                    LoadingDialog.loader!!.dismissLoader()
                    // A successful body is not read; only a failed response produces a toast,
                    // whose message is parsed from the error body.
                    if (!response.isSuccessful) {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // A network failure only dismisses the loader and logs the stack trace, with no
            // message shown to the user.
            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                LoadingDialog.loader!!.dismissLoader()
                t.printStackTrace()
            }
        })
    }
}
