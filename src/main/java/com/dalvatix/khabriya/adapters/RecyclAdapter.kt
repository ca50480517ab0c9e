package com.dalvatix.khabriya.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.DetailActivity
import com.dalvatix.khabriya.models.ViewModel
import com.dalvatix.khabriya.models.news.NewsResponse
import com.dalvatix.khabriya.utils.RoundishImageView
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.loadImageDefault

import java.io.Serializable

/**
 * Binds the news of one category into recycler_row. A card tap opens DetailActivity, and the share
 * text sends the item's detail link through WhatsApp.
 */
class RecyclAdapter(
    private var mNewsList: List<NewsResponse>,
    var mContext: Activity,
    private var categoryName: String,
    private var category: String,
    var search: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected inner class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.country_photo)
        var textView: TextView = itemView.findViewById(R.id.country_name)
        var tvDate: TextView = itemView.findViewById(R.id.tv_date)
        var sharewhats: TextView = itemView.findViewById(R.id.whatsappShare)
        var card_view: View = itemView.findViewById(R.id.card_view)
        var mainLogo: RoundishImageView = itemView.findViewById(R.id.mainLogo)
        var posted_by_tv: TextView = itemView.findViewById(R.id.posted_by_tv)
    }

    /**
     * Replaces the list and both category values together, then redraws every row. FragmentHome
     * passes the list it appends each page to.
     */
    fun notifyAdapter(items: List<NewsResponse>, categoryName: String, category: String) {
        this.category = category
        mNewsList = items
        this.categoryName = categoryName
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.recycler_row, parent, false)
        return NewsHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val response = mNewsList[position]
        val filepath = response.image
        holder as NewsHolder

        // An empty image path shows the default image instead of requesting a load.
        if (filepath.isEmpty()) {
            holder.imageView.loadImageDefault()
        } else {
            loadImage(filepath, mContext, holder.imageView)
        }
        // A missing or empty logo hides the badge; holders are reused, so both branches set it.
        if (response.logo.isNullOrEmpty()) {
            holder.mainLogo.visibility = View.GONE
        } else {
            holder.mainLogo.visibility = View.VISIBLE
            Glide.with(mContext)
                .load(response.logo)
                .placeholder(R.drawable.placeholdernews)
                .error(R.drawable.placeholdernews)
                .into(holder.mainLogo)
        }
        holder.posted_by_tv.text = response.name

        // Titles may carry HTML markup, so tags and entities are rendered rather than shown raw.
        holder.textView.text = Html.fromHtml(response.title)

        holder.sharewhats.setOnClickListener {
            shareWhatsApp(detailLink(response))
        }

        holder.card_view.setOnClickListener {
            val viewModel = ViewModel(
                response.title,
                filepath,
                "",
                response.name,
                "",
                "",
                "",
                response.content,
                detailLink(response),
                response.pubDate,
                response.logo,
                analyticsId = response.analyticsId
            )
            // openDetailActivity sends this as the "category" extra.
            category = "" + response.tag_id
            openDetailActivity(response.sourceID, viewModel, response.id)
        }

        // Writes a relative time derived from pubDate into tvDate.
        Utilities.getTimeAgo(response.pubDate, holder.tvDate)
    }

    override fun getItemCount(): Int {
        return mNewsList.size
    }

    private fun detailLink(response: NewsResponse): String {
        return "https://news.example/detail/" + response.id
    }

    fun loadImage(image: String?, activity: Context, imageView: ImageView) {
        Glide.with(activity)
            .load(image)
            .centerCrop()
            .placeholder(R.drawable.placeholdernews)
            .error(R.drawable.placeholdernews)
            .into(imageView)
    }

    //open detail activity with News-article data response
    fun openDetailActivity(integer: Int?, viewModel: ViewModel?, postid: Int) {
        mContext.startActivity(
            Intent(mContext, DetailActivity::class.java)
                .putExtra("cover_image", viewModel?.image)
                .putExtra("title", viewModel?.title)
                .putExtra("link", viewModel?.link)
                .putExtra("content", viewModel?.content)
                .putExtra("date", viewModel?.date)
                .putExtra("AUTHOR", (integer) as Serializable?)
                .putExtra("POSTIDSTRING", postid)
                .putExtra("logo_image", viewModel?.logo)
                .putExtra("AUTHORNAME", viewModel?.authorName)
                .putExtra("category", category)
                .putExtra("name", viewModel?.authorName)
        )
    }

    //creating share whatsapp option
    fun shareWhatsApp(message: String) {
        val text =
            "I found this news on khabriya app :" + message + "\n Download Khabriya app to read the latest news in your language."
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            mContext.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.whatsapp_not_installed),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
