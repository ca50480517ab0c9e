package com.dalvatix.khabriya.models

/**
 * The user of a profile reply has the same shape as UserData.
 */
typealias User = UserData
