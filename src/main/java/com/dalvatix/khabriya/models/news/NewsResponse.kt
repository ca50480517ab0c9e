package com.dalvatix.khabriya.models.news

import com.google.gson.annotations.SerializedName

/**
 * One news article. image and title default to "" so a row always has text to show.
 */
data class NewsResponse(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("pub_date") val pubDate: String? = null,
    @SerializedName("analytics_id") val analyticsId: String? = null,
    @SerializedName("tag_id") val tag_id: Int? = null,
    @SerializedName("source_id") val sourceID: Int? = null
)
