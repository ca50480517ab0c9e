/*
 * Gson maps a reply's success flag and code string here; missing fields stay null.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class ReferralCodeResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("code") val code: String? = null
)
