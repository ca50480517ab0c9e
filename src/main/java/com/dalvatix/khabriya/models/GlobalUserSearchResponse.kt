package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * The users list can be null when the reply leaves it out; its entries are non-null.
 */
data class GlobalUserSearchResponse(
    @SerializedName("success")
    val success: Boolean? = null,

    @SerializedName("users")
    val users: ArrayList<UsersItems>? = null
)
