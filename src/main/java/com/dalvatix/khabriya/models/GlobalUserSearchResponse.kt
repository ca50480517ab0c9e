package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The users list and each of its entries can be null when the reply leaves them out.
 */
data class GlobalUserSearchResponse(
    @SerializedName("success")
    val success: Boolean? = null,

    @SerializedName("users")
    val users: ArrayList<UsersItems?>? = null
)
