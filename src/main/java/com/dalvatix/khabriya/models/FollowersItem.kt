package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * Same shape as FollowingItem: level stays 0 when the key is absent.
 */
data class FollowersItem(
    @SerializedName("isfollowing")
    val isfollowing: Boolean? = null,

    @SerializedName("user_name")
    val userName: String? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("verified")
    val verified: Boolean? = null,

    @SerializedName("avatar")
    val avatar: String? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("level")
    val level: Int? = 0
)
