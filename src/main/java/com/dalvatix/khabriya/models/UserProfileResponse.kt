/*
 * Wraps a profile reply that also lists the user's videos; unlike the details reply, its "user"
 * key maps to User rather than UserData.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
	@field:SerializedName("isfollowing")
	val isfollowing: Boolean? = null,

	@field:SerializedName("success")
	val success: Boolean? = null,

	@field:SerializedName("videos")
	val videos: ArrayList<AllVideosItem>? = null,

	@field:SerializedName("user")
	val user: User? = null
)
