package com.dalvatix.khabriya.location

import android.location.Location

/**
 * Receives the outcome of one location request.
 */
interface LocationListnerInterface {
    /** isDialogBoxShow is passed through from the request: whether the fix should be shown to the user. */
    fun OnLocationSuccees(location: Location, isDialogBoxShow: Boolean)

    fun OnLocationFail(string: String)
}
