/*
 * Shows a list of news search results in a RecyclerView and opens each story in DetailActivity or
 * shares its link to WhatsApp. notifyAdapter swaps in a new result list and labels, then redraws
 * every row. onBindViewHolder fills one row from a NewsResponse: the cover image, the source logo,
 * the source name, the HTML title and the relative date. It also wires two click handlers. A card
 * tap first overwrites the adapter's category field with the item's tag_id, and then
 * openDetailActivity reads that field into the intent, so the order of those two steps matters.
 */
package com.dalvatix.khabriya.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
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
 * The category and categoryName labels are replaced by notifyAdapter, and category is also
 * overwritten on every card tap.
 */
open class RecyclAdapterSearch(
    private var mNewsList: List<NewsResponse>,
    var mRegularTypeface: Typeface,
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

        init {
            // The typeface is applied once, when the holder is created, so it carries over to
            // every item later bound to the reused holder.
            textView.setTypeface(mRegularTypeface)
        }
    }

    /**
     * Replaces the whole data set and calls notifyDataSetChanged, so every visible row is rebound
     * rather than only the changed ones.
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
        // Runs the adapter's recycle hook on the holder before it is filled with the new item.
        onViewRecycled(holder)
        val response = mNewsList[position]
        var filepath = ""

        filepath = response.image
        // An empty image path shows the default image through loadImageDefault; any other path is
        // loaded by Glide with a placeholder.
        if (filepath.isEmpty()) {
            (holder as NewsHolder).imageView.visibility = View.VISIBLE
            holder.imageView!!.loadImageDefault()

        } else {
            (holder as NewsHolder).imageView.visibility = View.VISIBLE
            loadImage(filepath, mContext, holder.imageView)
        }
        // A blank logo, compared ignoring case, hides the logo view, so rows without a source logo
        // close up that space.
        if (response.logo.equals("", true)) {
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

        // The title is parsed as HTML, so markup and entities in the feed title render as styled
        // text rather than raw tags.
        holder.textView.text = Html.fromHtml(response.title)

        holder.sharewhats.setOnClickListener {

            // The shared message carries the article's detail link, built from response.id.
            shareWhatsApp("https://news.example/detail/" + response.id)

        }

        holder.card_view.setOnClickListener {
            // The ViewModel is built inside the click handler, so it uses the filepath and
            // response captured for this row when it was bound.
            var viewModel = ViewModel(
                response.title,
                filepath,
                "",
                response.name,
                "",
                "",
                "",
                response.content,
                "https://news.example/detail/${response.id}",
                response.pubDate,
                response?.logo,
                analyticsId = response.analyticsId
            )
            // Stores the tapped item's tag_id as text, and openDetailActivity then sends this
            // value as the "category" extra.
            category = "" + response.tag_id
            openDetailActivity(
                response.sourceID,
                viewModel,
                response.id
            )
        }

        Utilities.getTimeAgo(response.pubDate, holder.tvDate)
    }

    override fun getItemCount(): Int {
        return mNewsList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, so any holder can be reused for any position.
        return 1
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
    fun openDetailActivity(sourceId: Int?, viewModel: ViewModel?, postid: Int) {
        // DetailActivity receives the article fields as separate string extras; AUTHOR carries the
        // source id and POSTIDSTRING carries the numeric post id.
        mContext.startActivity(
            Intent(mContext, DetailActivity::class.java)
                .putExtra("cover_image", viewModel?.image)
                .putExtra("title", viewModel?.title)
                .putExtra("link", viewModel?.link)
                .putExtra("content", viewModel?.content)
                .putExtra("date", viewModel?.date)
                .putExtra("AUTHOR", (sourceId) as Serializable?)
                .putExtra("POSTIDSTRING", postid)
                .putExtra("logo_image", viewModel?.logo)
                .putExtra("AUTHORNAME", viewModel?.authorName)
                .putExtra("category", category)
                .putExtra("name", viewModel?.authorName)
        )
    }

    /**
     * Passes the adapter's activity to the shared companion function, so rows and other callers
     * send the same message.
     */
    fun shareWhatsApp(message: String) = shareWhatsApp(mContext, message)

    companion object {
        //creating share whatsapp option
        fun shareWhatsApp(mContext: Activity, message: String) {
            val text =
                "I found this news on khabriya app :" + message + "\n Download Khabriya app to read the latest news in your language."
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/html"
            // Limiting the intent to the WhatsApp package means startActivity throws
            // ActivityNotFoundException when it is not installed, and that case is shown as a
            // toast.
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


}
