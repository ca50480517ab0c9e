/*
 * Serves as the base for the app's screens: it passes each screen's context through LocaleHelper,
 * sends uncaught crashes back to the splash screen, and adjusts every startActivity call.
 */
package com.dalvatix.khabriya.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.dalvatix.khabriya.utils.LocaleHelper

import kotlin.system.exitProcess

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each onCreate replaces the process-wide handler, so the most recently created screen
        // installs it.
        super.onCreate(savedInstanceState)
        // On any uncaught crash, relaunch the splash screen and kill the process
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            (Log.e(
                "Error",
                Thread.currentThread().stackTrace[2].toString() + "   " + e.localizedMessage
            ))
            val mStartActivity = Intent(applicationContext, SplashActivity::class.java)
            startActivity(mStartActivity)
            exitProcess(0)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun startActivity(intent: Intent) {
        // REORDER_TO_FRONT brings an already running instance of the target activity forward
        // instead of stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        super.startActivity(intent)
    }
}
