package com.dalvatix.khabriya.models

import com.google.gson.annotations.SerializedName

/**
 * One transaction of the rewards history. createdAt is "yyyy-MM-dd'T'HH:mm:ss…" and status holds
 * one of "pending", "SUCCESS", "complete", "ERROR", "REVERSED".
 */
data class DataItem(
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("status") val status: String? = null
)
