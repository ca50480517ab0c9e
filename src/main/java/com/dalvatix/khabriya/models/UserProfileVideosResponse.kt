package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * One page of a user's videos. The list and its entries may be null.
 */
data class UserProfileVideosResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("videos") val videos: ArrayList<AllVideosItem?>? = null
)
