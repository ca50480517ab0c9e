/*
 * Shows the splash layout for one second and then routes the user based on stored settings.
 * onCreate selects the network environment from PrefsUrl, applies the stored locale if there is
 * one, and starts the timer. When the delay ends, an empty language code leads to
 * SelectLangActivity. A LOCATIONALLOW value of "yes" in any letter case leads to MainActivity, and
 * any other value leads to LocationScreen.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.network.EnvironmentConfig
import com.dalvatix.khabriya.network.LocalEnvironment
import com.dalvatix.khabriya.utils.LocaleHelper
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.PrefsUrl
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities

class SplashActivity : BaseActivity() {
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private val SPLASH_DISPLAY_LENGTH: Long = 1000
    private var prefsUrl: PrefsUrl? = null

    /** Routes to language selection, the main screen or the location screen after a short delay. */
    private fun startTimer() {
        // The Handler is bound to mainLooper, so the routing block runs on the UI thread once the
        // delay ends.
        Handler(mainLooper).postDelayed({
            if (SharedPrefranceHelper(this@SplashActivity).getValue(SharedPrefranceHelper.languageLocale).isNullOrEmpty()) {
                val mainIntent = Intent(this@SplashActivity, SelectLangActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainIntent.putExtra("from", "splash")
                startActivity(mainIntent)
                finish()
            } else {
                // The comparison ignores case, so "Yes" and "YES" also lead to MainActivity.
                if (MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.LOCATIONALLOW).equals("yes", true)) {
                    Log.i("MainActivity", "" + MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.CATEGORIES_CHOSEN))
                        val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(mainIntent)

                        finish()
                } else {
                    // Unlike the other two routes, this intent adds no task flags, so only
                    // finish() removes the splash from the back stack.
                    val mainIntent = Intent(this@SplashActivity, LocationScreen::class.java)
                    startActivity(mainIntent)
                    finish()
                }

            }
        }, SPLASH_DISPLAY_LENGTH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        environmentSet()
        Utilities.changeStatusBarColor(this@SplashActivity)
        setContentView(R.layout.activity_splash)

        // setLocale is called only when a code is stored. With no code, the timer sends the user
        // to SelectLangActivity to choose one.
        if (!TextUtils.isEmpty(
                SharedPrefranceHelper(
                    this@SplashActivity
                ).getValue(SharedPrefranceHelper.languageLocale)
            )
        ) {
            LocaleHelper.setLocale(
                this@SplashActivity,
                SharedPrefranceHelper(this@SplashActivity).getValue(SharedPrefranceHelper.languageLocale)
            )
        }
        startTimer()
    }

    /**
     * Reads Khabriya_Env with "live" as the default. "staging" selects STAGING, while "live" or a
     * missing key selects LIVE. Any other value leaves EnvironmentConfig unchanged.
     */
    private fun environmentSet() {
        prefsUrl = PrefsUrl(this)
        if (prefsUrl?.getString("Khabriya_Env", "live") == "staging") {
            EnvironmentConfig.setEnvironment(LocalEnvironment.STAGING)
        } else if (prefsUrl?.getString("Khabriya_Env", "live") == "live") {
            EnvironmentConfig.setEnvironment(LocalEnvironment.LIVE)

        }
    }
}
