/*
 * Gets the device's location, turns it into an address through FetchAddressIntentService, and lets
 * the user continue to MainActivity with that address stored as the city. Allow runs getLocation,
 * which requests the fine-location permission if needed. It then tries the last known location and
 * otherwise checks location settings before asking for live updates, possibly through a system
 * resolution dialog. Both paths store latitude and longitude, set mLastLocation and start the
 * service. The service reports back through AddressResultReceiver. displayAddressOutput shows the
 * address and swaps Allow for Next, and Next saves the city and the LOCATIONALLOW flag before
 * replacing the task with MainActivity.
 */
package com.dalvatix.khabriya.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.services.FetchAddressIntentService
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities

import kotlinx.android.synthetic.main.activity_location_screen.*

class LocationScreen : BaseActivity() {

    // Assigned only in createAndCheckLocationRequest. requestLocationUpdate reads it and is
    // reached only after that method has run.
    private lateinit var mLocationRequest: LocationRequest
    // Read by startIntentService. Each path sets it immediately before starting the service.
    private var mLastLocation: Location? = null
    // These request codes route results back through onRequestPermissionsResult and
    // onActivityResult.
    private val LOCATION_PERMISSION = 1001
    private val REQUEST_CHECK_SETTINGS = 10001
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    // Created with a null Handler, so results are not delivered on the main thread. That is why
    // displayAddressOutput wraps its UI work in runOnUiThread.
    private lateinit var mResultReceiver: AddressResultReceiver

    // Removes itself on the first delivered batch, so one update request yields one address
    // lookup. Every location in that batch still runs the body.
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            for (location in locationResult.locations) {
                mLastLocation = location
                mFusedLocationClient.removeLocationUpdates(this)
                // Coordinates are stored as strings by concatenation, for example 12.97 becomes
                // "12.97".
                MySharedPreferences.getInstance(this@LocationScreen).saveLat("" + location.latitude)
                MySharedPreferences.getInstance(this@LocationScreen)
                    .saveLong("" + location.longitude)
                progress.visibility = View.VISIBLE
                startIntentService()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_screen)
        Utilities.changeStatusBarColor(this)
        mResultReceiver = AddressResultReceiver(null)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this@LocationScreen)
        btn_Allow.setOnClickListener {
            getLocation()
        }


        btn_Next.setOnClickListener {
            // The trim removes spaces and control characters. A blank result blocks navigation and
            // shows an error on the field instead.
            if (tv_actLocation.text.toString().trim { it <= ' ' } != "") {
                MySharedPreferences.getInstance(this@LocationScreen)
                    .saveCity(tv_actLocation.text.toString().trim { it <= ' ' })
                MySharedPreferences.getInstance(this@LocationScreen)
                    .put(MySharedPreferences.Key.LOCATIONALLOW, "yes")

                val intent = Intent(this@LocationScreen, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            } else {
                tv_actLocation.error = getString(R.string.please_allow_location)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. Allow is only ever disabled in this class and is never
        // re-enabled.
        val playServicesAvailable = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this)
        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            btn_Allow.isEnabled = false
        }
    }

    private fun getLocation() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Without the permission, the flow resumes from onRequestPermissionsResult once it is
        // granted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, perms, LOCATION_PERMISSION
            )
        } else {
            // lastLocation yields null when no cached fix exists. That case falls back to checking
            // settings and requesting fresh updates.
            mFusedLocationClient.lastLocation.addOnSuccessListener(this) { location ->
                if (location != null) {
                    mLastLocation = location
                    MySharedPreferences.getInstance(this@LocationScreen)
                        .saveLat("" + location.latitude)
                    MySharedPreferences.getInstance(this@LocationScreen)
                        .saveLong("" + location.longitude)
                    progress.visibility = View.VISIBLE
                    startIntentService()
                } else {
                    createAndCheckLocationRequest()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_PERMISSION -> {
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.location_permission_denied),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    private fun createAndCheckLocationRequest() {

        // Asks for high-accuracy updates every 10 s, and no faster than every 5 s.
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = 10 * 1000 // 10 seconds

        mLocationRequest.fastestInterval = 5 * 1000 // 5 seconds

        mLocationRequest.priority =
            LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> =
            client.checkLocationSettings(builder.build())
        task.addOnSuccessListener(this) { locationSettingsResponse ->
            requestLocationUpdate()
        }
        // Only resolvable failures show the system dialog, and its outcome arrives in
        // onActivityResult with REQUEST_CHECK_SETTINGS. Other failures end the flow silently.
        task.addOnFailureListener(this) { e ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(
                        this@LocationScreen,
                        REQUEST_CHECK_SETTINGS
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    private fun requestLocationUpdate() {
        if (checkSelfPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION
            )
        }
        // With a null Looper, callbacks run on the calling thread's looper, which here is the main
        // thread.
        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback, null /* Looper */
        )

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> {

                // RESULT_OK means the user accepted the settings change, so live updates are
                // requested. Any other result only shows a toast.
                if (resultCode == Activity.RESULT_OK) {
                    requestLocationUpdate()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.location_request_not_setisfied),
                        Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }
    }

    // Hands the service the result receiver and the location under fixed extra names. The receiver
    // is the only path by which the address returns to this screen.
    private fun startIntentService() {

        val intent = Intent(
            this,
            FetchAddressIntentService::class.java
        )
        intent.putExtra(
            "CURRENT_LOCATION_RECEIVER",
            mResultReceiver
        )
        intent.putExtra(
            "CURRENT_LOCATION_LOCATION_DATA_EXTRA",
            mLastLocation
        )
        startService(intent)
    }

    inner class AddressResultReceiver(handler: Handler?) :
        ResultReceiver(handler) {
        /**
         * resultCode is not inspected. A missing "result_data_key" entry falls back to "India".
         */
        override fun onReceiveResult(
            resultCode: Int,
            resultData: Bundle
        ) {
            //Get the result/address string based on the resultCode
            val address =
                resultData.getString("result_data_key")
                    ?: "India"
            displayAddressOutput(address)
        }
    }

    private fun displayAddressOutput(addressText: String) {
        // Hides the progress indicator, shows the address and swaps Allow for Next. It also stores
        // the address as the city, which Next later overwrites with the trimmed field text.
        runOnUiThread {
            progress.visibility = View.GONE
            tv_actLocation.text = addressText
            btn_Allow.visibility = View.GONE
            btn_Next.visibility = View.VISIBLE
            MySharedPreferences.getInstance(this@LocationScreen).saveCity(addressText)
        }
    }
}
