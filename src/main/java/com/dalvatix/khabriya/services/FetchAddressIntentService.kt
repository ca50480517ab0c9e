@file:Suppress("DEPRECATION")

package com.dalvatix.khabriya.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import java.io.IOException
import java.util.Locale

/**
 * Turns the Location in "CURRENT_LOCATION_LOCATION_DATA_EXTRA" into the name of its city with
 * Android's Geocoder, off the main thread, and sends it to the ResultReceiver in
 * "CURRENT_LOCATION_RECEIVER" under "result_data_key". When no city is found the result carries
 * no name, so the receiver uses its own fallback.
 */
class FetchAddressIntentService : IntentService("FetchAddressIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val receiver = intent?.getParcelableExtra<ResultReceiver>(RECEIVER) ?: return
        val location = intent.getParcelableExtra<Location>(LOCATION_DATA_EXTRA)
        val city = location?.let { findCity(it) }
        val resultData = Bundle()
        if (city != null) {
            resultData.putString(RESULT_DATA_KEY, city)
        }
        receiver.send(if (city != null) SUCCESS_RESULT else FAILURE_RESULT, resultData)
    }

    private fun findCity(location: Location): String? {
        if (!Geocoder.isPresent()) return null
        val addresses: List<Address>? = try {
            Geocoder(this, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            Log.e(TAG, "Geocoder unavailable", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid location ${location.latitude}, ${location.longitude}", e)
            null
        }
        val address = addresses?.firstOrNull() ?: return null
        return address.locality ?: address.subAdminArea ?: address.adminArea
    }

    companion object {
        private const val TAG = "FetchAddressService"
        private const val RECEIVER = "CURRENT_LOCATION_RECEIVER"
        private const val LOCATION_DATA_EXTRA = "CURRENT_LOCATION_LOCATION_DATA_EXTRA"
        private const val RESULT_DATA_KEY = "result_data_key"
        private const val SUCCESS_RESULT = 0
        private const val FAILURE_RESULT = 1
    }
}
