/*
 * One entry of the list getTvLanguageList returns; its field is nullable.
 */
package com.dalvatix.khabriya.models.tv

import com.google.gson.annotations.SerializedName

data class TvLanguageModel(
    @SerializedName("insert_language") val insert_language: String? = null
)
