package com.dalvatix.khabriya.activity

import android.os.Bundle
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.PrefsUrl
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.showToast
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * Chooses the server environment, PrefsUrl "Khabriya_Env" ("live" or "staging"). SplashActivity
 * reads it, so the choice takes effect on the next start.
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_setting)

        // Unset means "live", as Splash reads it.
        if (PrefsUrl(this).getString("Khabriya_Env", "live") == "staging") {
            rb_staging.isChecked = true
        } else {
            rb_live.isChecked = true
        }

        iv_back.setOnClickListener {
            finish()
        }

        btn_save.setOnClickListener {
            PrefsUrl(this).setString("Khabriya_Env", if (rb_staging.isChecked) "staging" else "live")
            showToast(getString(R.string.setting_saved))
            finish()
        }
    }
}
