/*
 * Gson-mapped config payload of URLs, version, reason, language and category lists, and reward
 * settings; every field is nullable and stays null when its JSON key is missing.
 */
package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

data class ConfigsData(
    @SerializedName("video_url")
    val videoUrl: String? = null,
    @SerializedName("reasons")
    val reasons: ArrayList<String>? = null,
    @SerializedName("languages")
    val languages: ArrayList<String>? = null,
    @SerializedName("announcement_url")
    val announcementUrl: String? = null,
    @SerializedName("categories")
    val categories: ArrayList<String>? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("media_url")
    val mediaUrl: String? = null,
    @SerializedName("points_threshold")
    val points_threshold: String? = null,
    @SerializedName("reward_status")
    val reward_status: String? = null,
    @SerializedName("thumbnail_url")
    val thumbnail_url: String? = null,
    @SerializedName("url")
    val url: String? = null
)
