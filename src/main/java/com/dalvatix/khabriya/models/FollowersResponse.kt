package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The entries of followers are non-null, so the list can be used as it is.
 */
data class FollowersResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("followers") val followers: ArrayList<FollowersItem>? = null
)
