package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON body of a non-2xx reply.
 */
data class ErrorBody(
    @SerializedName("message") val message: String? = null
)
