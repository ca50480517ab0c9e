/*
 * Holds one followed user's profile, read by Gson from a reply's "following" list, with each JSON
 * key mapped to a nullable field.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * level defaults to 0; the other fields default to null.
 */
data class FollowingItem(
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
