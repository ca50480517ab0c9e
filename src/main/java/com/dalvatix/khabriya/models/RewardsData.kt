/*
 * Gson maps a rewards payload here; amount is a number while withdrawal_amount and fee arrive as
 * strings, so callers must parse them.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class RewardsData(
	@SerializedName("amount") val amount: Double? = null,
	@SerializedName("points") val points: Int? = null,
	@SerializedName("withdrawal_amount") val withdrawal_amount: String? = null,
	@SerializedName("withdrawal_points") val withdrawal_points: Int? = null,
	@SerializedName("fee") val fee: String? = null
)
