package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * One page of a video feed; videos stays null when the key is absent.
 */
data class AllVideosResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("videos") val videos: ArrayList<AllVideosItem>? = null
)
