/*
 * Maps a JSON reply holding a success flag and one Video through Gson.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class NotiVidResponse(

	@field:SerializedName("success")
	val success: Boolean? = null,

	@field:SerializedName("video")
	val video: Video? = null
)
