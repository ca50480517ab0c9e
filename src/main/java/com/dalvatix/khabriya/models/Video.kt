package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The video a push notification points to; same JSON names as AllVideosItem.
 */
data class Video(
    @SerializedName("url") val url: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("verified") val verified: Boolean? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("location") val location: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("likes") val likes: Int? = null,
    @SerializedName("views") val views: Int? = null
)
