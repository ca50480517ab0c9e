/*
 * Gson maps "is_new" to isNew beside success, both null when absent.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class SendOtpResponse(
	@SerializedName("is_new") val isNew: Boolean? = null,
	@SerializedName("success") val success: Boolean? = null
)
