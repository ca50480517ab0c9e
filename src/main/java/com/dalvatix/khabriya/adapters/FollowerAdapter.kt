/*
 * Shows a list of FollowersItem entries as rows, each with an avatar, user name, display name, a
 * follow-state label and an optional badge. onCreateViewHolder inflates follower_item, ViewHolder
 * looks up its views once, and onBindViewHolder fills them from mData at that position. Tapping a
 * row closes the hosting screen and opens ActivityOtherUserProfile for that follower. The context
 * passed in is used for strings, image loading and navigation, so it must be an Activity.
 */
package com.dalvatix.khabriya.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile
import com.dalvatix.khabriya.models.FollowersItem
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.RoundishImageView

class FollowerAdapter(var context: Context,
    var mData: ArrayList<FollowersItem>
) : RecyclerView.Adapter<FollowerAdapter.ViewHolder>() {
    /**
     * Holds the row's views, found once at creation so binding does not search the layout again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_user: RoundishImageView
        var tv_username: TextView
        var tv_name: TextView
        var tv_follow: TextView
        var iv_verified: ImageView

        init {
            iv_user = itemView.findViewById(R.id.iv_user)
            tv_username = itemView.findViewById(R.id.tv_username)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_follow = itemView.findViewById(R.id.tv_follow)
            iv_verified = itemView.findViewById(R.id.iv_verified)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowerAdapter.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.follower_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: FollowerAdapter.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.tv_username.text = mData[position].userName
        holder.tv_name.text = mData[position].displayName
        // isfollowing must be non-null here, since the !! assertion throws on null.
        if(mData[position].isfollowing!!){
            holder.tv_follow.text = context.getString(R.string.following)
        }else{
            holder.tv_follow.text = context.getString(R.string.follow)
        }
        // The badge shows only when verified is true and level is 0, 2 or 1, each with its own
        // drawable; for example, verified true with level 3, or verified false at any level, hides
        // it with GONE.
        if (mData[position].verified == true&&mData[position].level ==0) {
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.ic_round_verified_24)
        } else if (mData[position].verified == true&&mData[position].level ==2){
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.ic_blue_tick)
        }  else if (mData[position].verified == true&&mData[position].level ==1){
            holder.iv_verified.visibility = View.VISIBLE
            holder.iv_verified.setImageResource(R.drawable.golden_mic)
        } else {
            holder.iv_verified.visibility = View.GONE
        }


        // The avatar path is appended to MEDIA_URL, and placeholderuser is shown while loading and
        // if the load fails.
        Glide.with(context)
            .applyDefaultRequestOptions(
                RequestOptions()
                    .placeholder(R.drawable.placeholderuser)
                    .error(R.drawable.placeholderuser)
            )
            .load(RetrofitClient.MEDIA_URL +mData.get(position).avatar)
            .into(holder.iv_user)

        // The hosting Activity is finished before the profile starts, and the follower id is sent
        // as a string under the "ID" extra. The cast fails if context is not an Activity.
        holder.itemView.setOnClickListener {
            (context as Activity).finish()
            val intent = Intent(context, ActivityOtherUserProfile::class.java)
            intent.putExtra("ID", mData[position].id.toString())
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
