package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * avatar is the stored file name of the new profile picture.
 */
data class AvatarData(
    @SerializedName("avatar") val avatar: String? = null
)
