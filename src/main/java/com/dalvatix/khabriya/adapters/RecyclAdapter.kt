package com.dalvatix.khabriya.adapters

import android.app.Activity
import android.graphics.Typeface
import com.dalvatix.khabriya.models.news.NewsResponse

/**
 * The news of one category (FragmentHome): the same rows as the search results, in the default
 * typeface. A card tap opens DetailActivity, and the share text sends the item's detail link
 * through WhatsApp.
 */
class RecyclAdapter(
    newsList: List<NewsResponse>,
    context: Activity,
    categoryName: String,
    category: String,
    search: Boolean
) : RecyclAdapterSearch(newsList, Typeface.DEFAULT, context, categoryName, category, search)
