/*
 * Nests RewardsData under "data" beside a success flag; either may be null.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class RewardsResponse(
	@SerializedName("data") val data: RewardsData? = null,
	@SerializedName("success") val success: Boolean? = null
)
