package com.dalvatix.khabriya.utils

object ConstantsUrl {
    /** The Authorization value the TV stats call sends; the TV server accepts only this one. */
    const val TV_Authorization = "Bearer khabriya-tv-stats"
}
