package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * Reply to a video edit or upload.
 */
data class EditVideoResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null
)
