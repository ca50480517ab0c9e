package com.dalvatix.khabriya.network

/**
 * The servers the app can talk to; path is added to the server base URL.
 */
enum class LocalEnvironment(val path: String) {
    LIVE(""),
    STAGING("staging/")
}
