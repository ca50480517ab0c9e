package com.dalvatix.khabriya.models

/** A row of the followers list: the same user row as the following list. */
typealias FollowersItem = FollowingItem
