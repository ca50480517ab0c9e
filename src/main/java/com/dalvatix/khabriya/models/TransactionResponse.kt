/*
 * Gson reads "data" into a read-only DataItem list beside a success flag; both may be null.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class TransactionResponse(
	@SerializedName("data") val data: List<DataItem>? = null,
	@SerializedName("success") val success: Boolean? = null
)
