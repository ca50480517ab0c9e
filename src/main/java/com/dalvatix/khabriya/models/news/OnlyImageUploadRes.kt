package com.dalvatix.khabriya.models.news

import com.google.gson.annotations.SerializedName

/**
 * Where and with which token the raw image upload is sent.
 */
data class OnlyImageUploadRes(
    @SerializedName("uploadUrl") val uploadUrl: String? = null,
    @SerializedName("authorizationToken") val authorizationToken: String? = null
)
