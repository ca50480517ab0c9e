/*
 * Gson-mapped response holding an avatar payload and success flag, null when absent.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class AvatarResponse(
    @SerializedName("data")
    val data: AvatarData? = null,
    @SerializedName("success")
    val success: Boolean? = null
)
