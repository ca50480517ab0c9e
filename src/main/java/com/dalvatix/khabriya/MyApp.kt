/*
 * Application subclass that, at process start, applies the saved locale to the base context,
 * initializes Mobile Ads and the iZooto push SDK, and requests remote configuration. The
 * configuration response is copied into RetrofitClient's static fields and into two preference
 * stores. iZooto reports tokens and notification events back to this same object. An opened
 * notification's JSON is parsed and routed to one of four activities by its "type" value. A
 * companion helper reports whether the active network uses Wi-Fi, cellular or VPN transport.
 */
package com.dalvatix.khabriya

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import android.widget.Toast

import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds
import com.izooto.NotificationHelperListener
import com.izooto.Payload
import com.izooto.TokenReceivedListener
import com.izooto.iZooto
import com.dalvatix.khabriya.activity.DetailActivity
import com.dalvatix.khabriya.activity.MainActivity
import com.dalvatix.khabriya.activity.NotiFicationVideoPlay
import com.dalvatix.khabriya.activity.TvStreamingNewActivity
import com.dalvatix.khabriya.models.ConfigResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.LocaleHelper
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.SharedPrefranceHelper

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyApp : MultiDexApplication(), TokenReceivedListener, NotificationHelperListener  {

    /**
     * Set in onCreate. It is a member field, not a companion one, so getInstance is reachable only
     * through an existing MyApp reference.
     */
    private var instance: MyApp?=null
    fun getInstance(): MyApp? {
        return instance
    }
    /**
     * The locale is applied before super attaches the context, so resources resolved through this
     * application use the saved language.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    /**
     * A system configuration change can replace the locale, so the stored language is applied
     * again after super handles it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))
    }

    override fun onCreate() {
        super.onCreate()
        instance = this;
        // The completion callback is empty, so the initialization result is ignored.
        MobileAds.initialize(this) {}

        // This object is registered as both the token listener and the notification listener, so
        // the SDK delivers its events to the overrides below.
        iZooto.initialize(this)
            .setTokenReceivedListener(this)
            .setNotificationReceiveListener(this)
            .build()

        iZooto.setFirebaseAnalytics(true)
        iZooto.setIcon(R.mipmap.ic_stat_khabriya_logo)
        // enqueue returns at once, so onCreate finishes before any configuration value arrives.
        getConfigs(this)
    }


    /**
     * Sends the current API version, the app's versionName and the platform "android". A
     * successful body overwrites RetrofitClient statics and persists copies through
     * MySharedPreferences and SharedPrefranceHelper.
     */
    fun getConfigs(context: Context) {
        // If the package lookup throws, the request is sent with version left as this initial
        // value.
        var version = ""
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val call: Call<ConfigResponse?>? =
            RetrofitClient.instance_VERSION
                ?.getConfigs(
                    RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                    version, "android"
                )
        call!!.enqueue(object : Callback<ConfigResponse?> {
            override fun onResponse(
                call: Call<ConfigResponse?>,
                response: Response<ConfigResponse?>
            ) {
                try {
                    // Non-2xx responses are dropped without feedback; only a body with success not
                    // true shows the toast.
                    if (response.isSuccessful) {
                        if (response.body()!!.success == true) {
                            // A missing URL or version leaves the previous value unchanged.
                            response.body()!!.data?.version?.let { RetrofitClient.VIDEOS_CURRENT_API_VERSION = it }
                            // URLs are stored with a slash appended, so a value v becomes "v/"
                            // before relative paths are joined to it.
                            response.body()!!.data?.videoUrl?.let { RetrofitClient.VIDEOS_PLAYING_URL = "$it/" }
                            response.body()!!.data?.mediaUrl?.let { RetrofitClient.MEDIA_URL = "$it/" }
                            MySharedPreferences.getInstance(context).saveLanguage(response.body()!!.data?.languages)
                            MySharedPreferences.getInstance(context).saveCategory(

                                    response.body()!!.data?.categories
                            )
                            // reasons is force-unwrapped. If it is absent, the throw lands in the
                            // outer catch, which skips every preference write below while keeping
                            // the assignments made above.
                            RetrofitClient.REASON = response.body()!!.data?.reasons!!
                            response.body()!!.data?.videoUrl?.let { SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.videoAndPicUrl, "$it/") }

                            response.body()!!.data?.version?.let { SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.version, it) }

                            response.body()!!.data?.mediaUrl?.let { SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.media_url, "$it/") }

                            // A missing value is stored as the text "null", because toString on a
                            // null Kotlin receiver returns that string.
                            SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.points_threshold, response.body()!!.data?.points_threshold.toString())

                            SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.thumbnail_url, response.body()!!.data?.thumbnail_url.toString())
                            Log.e("config", "thumbnail_url: "+ RetrofitClient.VIDEOS_PLAYING_URL+response.body()!!.data?.thumbnail_url)

                            Log.d("config", "onResponse: " + RetrofitClient.CATEGORY + " " + RetrofitClient.REASON)
                        } else {
                            Toast.makeText(applicationContext, "Failed", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from the !! unwraps or the preference writes are only printed;
                    // the callback never retries.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ConfigResponse?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * The push token is only logged here and is not persisted.
     */
    override fun onTokenReceived(token: String?) {
        // access token when will be generated
        Log.e("iZooto onTokenReceived",token!!)
    }

    override fun onNotificationReceived(payload: Payload?) {
      // get notification object
        Log.e("iZooto Received",payload!!.fetchURL)

    }

    /**
     * The data is JSON whose "additionalData" field holds a nested JSON string. The url, id, type
     * and code values are each read from that nested object, and a missing key leaves that value
     * empty.
     */
    override fun onNotificationOpened(data: String?) {
// get click event data as JSON string

        Log.e("iZooto Opened",data!!)
        var notificationURL = ""
        var id = ""
        var code = ""
        var notificationType = ""
        try {
            // If data is not valid JSON or lacks additionalData, the outer catch clears the
            // fields. Type is then empty, and the notification routes to MainActivity.
            val objectInfo = JSONObject(data)
            Log.e("NotificationOpened data",objectInfo.getString("additionalData")+"")

            //getting additionalData item as key,value pair
            val additionalData = JSONObject(objectInfo.getString("additionalData"))

            // Each key has its own try, so one missing key does not discard the others that were
            // present.
            try {
                notificationURL = additionalData.getString("url")
            } catch (e: java.lang.Exception) {
                notificationURL = ""
            }
            try {
                id = additionalData.getString("id")
            } catch (e: java.lang.Exception) {
                id = ""
            }
            try {
                notificationType = additionalData.getString("type")
            } catch (e: java.lang.Exception) {
                notificationType = ""
            }
            try {
                code = additionalData.getString("code")
            } catch (e: java.lang.Exception) {
                code = ""
            }
            Log.e("NotificationOpened Type",notificationType + "")
            Log.e("NotificationOpened URL",notificationURL + "")
            Log.e("Notification Video",code + "")
            Log.e("NotificationOpened",objectInfo.toString() + "")
            Log.e("NotificationOpened id:",id+"")
        } catch (e: java.lang.Exception) {
            code = ""
            notificationURL = ""
            notificationType = ""
        }

        // For example, type "video" opens the player with code as the "url" extra. Type "tv"
        // passes the url field instead. An empty type opens MainActivity, and any other type, such
        // as "news", opens DetailActivity with the url, the id and category "3".
        when (notificationType) {
            "video" -> {
                val intentVideoPlay = Intent(this, NotiFicationVideoPlay::class.java)
                intentVideoPlay.putExtra("url", code)
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                // Application context. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
                // of the activity forward instead of stacking a new one.
                intentVideoPlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intentVideoPlay)
            }
            "tv" -> {
                val intentVideoPlay = Intent(this, TvStreamingNewActivity::class.java)
                intentVideoPlay.putExtra("url", notificationURL)
                intentVideoPlay.putExtra("Notification", "")
                intentVideoPlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intentVideoPlay)
            }
            "" -> {
                val intent = Intent(this@MyApp, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
            else -> {
                val intentDetailPlay = Intent(this@MyApp, DetailActivity::class.java)
                intentDetailPlay.putExtra("notification", notificationURL)
                intentDetailPlay.putExtra("category", "3")
                intentDetailPlay.putExtra("customModel", notificationURL)
                intentDetailPlay.putExtra("id", id)
                intentDetailPlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intentDetailPlay)
            }
        }
    }



    companion object{
         /**
          * Delegates unchanged to checkIfHasNetwork.
          */
         fun hasNetwork(context: Context): Boolean {
            return checkIfHasNetwork(context)
        }

        /**
         * Only the transport type is checked, not whether the network reaches the internet. A
         * Wi-Fi link without internet access still returns true.
         */
        fun checkIfHasNetwork(context: Context): Boolean {
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and above query NetworkCapabilities of activeNetwork; older devices fall back
            // to the deprecated NetworkInfo type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //check for Internet status
                val capabilities = conn.getNetworkCapabilities(conn.activeNetwork)
                // A null result means there is no active network.
                if (capabilities == null) {
                    return false
                } else {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true
                    } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                }
            } else {
                //Check for Internet status in Older Devices
                val activeNetwork = conn.activeNetworkInfo
                if (activeNetwork == null) {
                    return false
                } else {
                    // Other types, such as ethernet or Bluetooth, match no branch and reach the
                    // final false.
                    when (activeNetwork.type) {
                        ConnectivityManager.TYPE_WIFI -> return true
                        ConnectivityManager.TYPE_MOBILE -> return true
                        ConnectivityManager.TYPE_VPN -> return true
                    }
                }
            }
            return false
        }
    }

}
