package com.dalvatix.khabriya.models

/**
 * A news article as handed to the detail screen.
 */
data class ViewModel(
    val title: String? = null,
    val image: String? = null,
    val subTitle: String? = null,
    val authorName: String? = null,
    val authorImage: String? = null,
    val categoryName: String? = null,
    val videoUrl: String? = null,
    val content: String? = null,
    val link: String? = null,
    val date: String? = null,
    val logo: String? = null,
    val analyticsId: String? = null
)
