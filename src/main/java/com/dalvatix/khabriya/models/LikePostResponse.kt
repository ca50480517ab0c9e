/*
 * Gson model of a reply with a nullable data payload and success flag.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class LikePostResponse(
    @SerializedName("data") val data: Data? = null,
    @SerializedName("success") val success: Boolean? = null
)
