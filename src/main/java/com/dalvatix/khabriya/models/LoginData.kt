/*
 * Holds the profile fields that Gson reads from the data object of a LoginResponse; each is
 * nullable and defaults to null.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * Only id is read-only; every other field is var and can be changed after parsing.
 */
data class LoginData(

    @SerializedName("phone") var phone: String? = null,
    @SerializedName("user_name") var userName: String? = null,
    @SerializedName("location") var location: String? = null,
    @SerializedName("language") var language: String? = null,
    @SerializedName("id") val id: Int? = null,
    @SerializedName("avatar") var avatar: String? = null,
    @SerializedName("display_name") var displayName: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("about") var about: String? = null
)
