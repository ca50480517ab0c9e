package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The list and each of its entries may be null, so check both before use.
 */
data class FollowingResponse(
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("following")
    val following: ArrayList<FollowingItem?>? = null
)
