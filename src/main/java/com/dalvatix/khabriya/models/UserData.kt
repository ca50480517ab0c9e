/*
 * Describes one user record as Gson reads it from JSON, with each property bound to its JSON key
 * through @SerializedName on the backing field. It holds no logic of its own, and
 * UserProfileDetailsResponse nests it under the "user" key.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps null (or
 * 0 for level) when a key is absent. Properties typed Any? hold whatever Gson's generic reader
 * yields, such as a Double for a JSON number.
 */
data class UserData(

	@field:SerializedName("lng")
	val lng: Any? = null,

	@field:SerializedName("user_name")
	val userName: String? = null,

	@field:SerializedName("verified")
	val verified: Boolean? = null,

	@field:SerializedName("language")
	val language: String? = null,

	@field:SerializedName("avatar")
	val avatar: String? = null,

	@field:SerializedName("display_name")
	val displayName: String? = null,

	@field:SerializedName("reset_password_token")
	val resetPasswordToken: String? = null,

	@field:SerializedName("createdAt")
	val createdAt: String? = null,

	@field:SerializedName("password")
	val password: Any? = null,

	@field:SerializedName("followers")
	val followers: String? = null,

	@field:SerializedName("new_phone")
	val newPhone: Any? = null,

	@field:SerializedName("phone")
	val phone: String? = null,

	@field:SerializedName("role_id")
	val roleId: Int? = null,

	@field:SerializedName("followings")
	val followings: String? = null,

	@field:SerializedName("location")
	val location: String? = null,

	@field:SerializedName("disabled")
	val disabled: Boolean? = null,

	@field:SerializedName("reset_password_expires")
	val resetPasswordExpires: Any? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("email")
	val email: String? = null,

	@field:SerializedName("lat")
	val lat: Any? = null,

	@field:SerializedName("status")
	val status: Int? = null,

	@field:SerializedName("level")
	val level: Int? = 0,

	@field:SerializedName("updatedAt")
	val updatedAt: String? = null,

	@field:SerializedName("about")
	val about: String? = null
)
