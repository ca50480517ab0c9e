package com.dalvatix.khabriya.models.tv

import com.google.gson.annotations.SerializedName

/**
 * One live channel; stream_url is the HLS address and id is passed on as a string.
 */
data class ChannelModel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_url") val stream_url: String? = null
)
