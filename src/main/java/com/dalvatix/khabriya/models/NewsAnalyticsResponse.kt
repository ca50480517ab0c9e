/*
 * Maps a JSON analytics reply through Gson. Every field is nullable and stays null when its key is
 * absent.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class NewsAnalyticsResponse(

	@field:SerializedName("lifeTime")
	val lifeTime: String? = null,

	@field:SerializedName("success")
	val success: Boolean? = null,

	@field:SerializedName("thisWeek")
	val thisWeek: String? = null,

	@field:SerializedName("today")
	val today: String? = null
)
