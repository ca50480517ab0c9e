/*
 * Gson-mapped response wrapping a ConfigsData payload and success flag, null when absent.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class ConfigResponse(
    @SerializedName("data")
    val data: ConfigsData? = null,
    @SerializedName("success")
    val success: Boolean? = null
)
