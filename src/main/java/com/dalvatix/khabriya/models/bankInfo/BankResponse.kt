package com.dalvatix.khabriya.models.bankInfo

import com.google.gson.annotations.SerializedName

/**
 * flagValue is true when a beneficiary is saved; data then holds it.
 */
data class BankResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("flag_value") val flagValue: Boolean? = null,
    @SerializedName("data") val data: BankData? = null
)
