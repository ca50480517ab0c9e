/*
 * Wraps a profile-details reply: a success flag, whether the viewer follows this user, a reward
 * count, and the nested UserData under "user".
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class UserProfileDetailsResponse(

	@field:SerializedName("isfollowing")
	val isfollowing: Boolean? = null,

	@field:SerializedName("success")
	val success: Boolean? = null,

	@field:SerializedName("rewards")
	val rewards: Int? = null,

	@field:SerializedName("user")
	val user: UserData? = null
)
