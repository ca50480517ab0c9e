/*
 * Lists users from a global search, showing their names, avatar, a verified badge and a single
 * follow status label. Binding styles that label from isfollowing. Tapping the label passes the
 * opposite status and the row position to GlobalSearchActivity.changeFollowingStatus, and tapping
 * the row opens the user's profile with back_handle set.
 */
package com.dalvatix.khabriya.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.dalvatix.khabriya.activity.GlobalSearchActivity
import com.dalvatix.khabriya.models.UsersItems
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.RoundishImageView

import java.util.ArrayList

class GlobalFollowerFollowingAdapter(
    var context: Context, var mData: ArrayList<UsersItems>
) : RecyclerView.Adapter<GlobalFollowerFollowingAdapter.ViewHolder>() {

    /**
     * Views come from the global_search_item layout and are looked up once per holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_user: RoundishImageView = itemView.findViewById(R.id.iv_user)
        var tv_username: TextView = itemView.findViewById(R.id.tv_username)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_status: TextView = itemView.findViewById(R.id.tv_status)
        var iv_verified: ImageView = itemView.findViewById(R.id.iv_verified)
    }

    /**
     * Every position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.global_search_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_username.text = mData[position].userName
        holder.tv_name.text = mData[position].displayName

        // The !! requires a non-null flag. Following shows the string resource on following_bg
        // with black text; otherwise the literal "Follow" appears on follow_bg with white text.
        val isfollowing = mData[position].isfollowing!!
        if (isfollowing) {
            holder.tv_status.text = context.getString(R.string.following)
            holder.tv_status.setBackgroundResource(R.drawable.following_bg)
            holder.tv_status.setTextColor(Color.parseColor("#000000"))
        } else {
            holder.tv_status.text = "Follow"
            holder.tv_status.setBackgroundResource(R.drawable.follow_bg)
            holder.tv_status.setTextColor(Color.parseColor("#ffffff"))
        }

        // The badge is shown only when verified is true, and level is not consulted here.
        if (mData[position].verified != null && mData[position].verified!!) {
            holder.iv_verified.visibility = View.VISIBLE
        } else {
            holder.iv_verified.visibility = View.GONE
        }

        Glide.with(context)
            .applyDefaultRequestOptions(
                RequestOptions().placeholder(R.drawable.placeholderuser).error(R.drawable.placeholderuser)
            )
            .load(RetrofitClient.MEDIA_URL + mData[position].avatar)
            .into(holder.iv_user)

        // Unlike FollowingAdaptor, this leaves the current screen open and passes back_handle as
        // true along with the ID.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, ActivityOtherUserProfile::class.java).putExtra(
                    "ID", mData[position].id.toString()
                ).putExtra("back_handle", true)
            )
        }

        // context must be a GlobalSearchActivity. The adapter changes neither mData nor the label
        // itself, so the new state appears only after the data changes and the row is rebound; a
        // null flag counts as not following and requests a follow.
        holder.tv_status.setOnClickListener {
            if (mData[position].isfollowing != null && mData[position].isfollowing!!) {
                (context as GlobalSearchActivity).changeFollowingStatus(false, position)
            } else {
                (context as GlobalSearchActivity).changeFollowingStatus(true, position)
            }
        }
    }

}
