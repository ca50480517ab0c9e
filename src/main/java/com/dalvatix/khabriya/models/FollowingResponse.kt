package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The list may be null, so check it before use; its entries are non-null.
 */
data class FollowingResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("following")
    val following: ArrayList<FollowingItem>? = null
)
