package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * count is the video's view total after the view was recorded.
 */
data class ViewsVideoResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("count") val count: Int? = null
)
