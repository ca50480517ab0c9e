/*
 * Gson model of a login reply: a nullable success flag, message, token and the user's LoginData,
 * all defaulting to null.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("data") val data: LoginData? = null,
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("message") val message: String? = null
)
