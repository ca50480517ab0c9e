package com.dalvatix.khabriya.models.bankInfo

import com.google.gson.annotations.SerializedName

/**
 * The saved beneficiary; details holds the last digits of the account number.
 */
data class BankData(
    @SerializedName("bene_id") val beneId: String? = null,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: Int? = null,
    @SerializedName("details") val details: String? = null
)
