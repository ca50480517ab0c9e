package com.dalvatix.khabriya.models.preference

import com.google.gson.annotations.SerializedName

/**
 * One chosen news category, shown as a tab: categoryID is what the news call filters by.
 */
data class ModelHomeTabs(
    @SerializedName("title") val title: String = "",
    @SerializedName("category_id") val categoryID: String = ""
)
