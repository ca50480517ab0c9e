/*
 * Gson fills a lone success flag, left null when the reply omits it.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class ReportVideoResponse(
	@SerializedName("success") val success: Boolean? = null
)
