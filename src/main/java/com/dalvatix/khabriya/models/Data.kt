/*
 * Gson-mapped like state: is_liked fills totalLikes as an Int, and likes fills liked as a String.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("is_liked")
    val totalLikes: Int? = null,
    @SerializedName("likes")
    val liked: String? = null,
    @SerializedName("video_id")
    val videoId: String? = null
)
