/*
 * Reply to ApiInterface.addBeneficiary; either field is null when absent.
 */
package com.dalvatix.khabriya.models.bankInfo

import com.google.gson.annotations.SerializedName

data class BankAddedResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null
)
