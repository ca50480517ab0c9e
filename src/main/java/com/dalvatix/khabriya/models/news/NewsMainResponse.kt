package com.dalvatix.khabriya.models.news

import com.google.gson.annotations.SerializedName

/**
 * One page of news articles; an empty list means no more pages.
 */
data class NewsMainResponse(
    @SerializedName("news") private val news: ArrayList<NewsResponse>? = null
) {
    fun getNewsResponseArrayList(): ArrayList<NewsResponse>? = news
}
