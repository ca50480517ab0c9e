/*
 * Gson reads "videos" into a mutable AllVideosItem list beside a nullable success flag.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class SavedVideoResponse(
	@SerializedName("success") val success: Boolean? = null,
	@SerializedName("videos") val videos: ArrayList<AllVideosItem>? = null
)
