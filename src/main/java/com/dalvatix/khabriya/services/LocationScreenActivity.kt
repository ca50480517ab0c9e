package com.dalvatix.khabriya.services

import com.dalvatix.khabriya.activity.LocationScreen

/** The location screen that SplashActivity starts is the tree's LocationScreen. */
typealias LocationScreenActivity = LocationScreen
