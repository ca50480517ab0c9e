package com.dalvatix.khabriya.models.bankInfo

import com.google.gson.annotations.SerializedName

/**
 * Reply to a withdrawal or to removing the beneficiary.
 */
data class BankRemoveResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null
)
