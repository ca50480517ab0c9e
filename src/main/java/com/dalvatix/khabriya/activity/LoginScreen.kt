/*
 * Collects a 10-digit mobile number and an optional referral code, hands both to OtpVerify, and
 * then closes itself. Back navigation depends on the shared Variables.navigationHandle flag. When
 * the flag is 1 the screen just closes; otherwise the overridden back handler restarts
 * MainActivity in a cleared task.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import kotlinx.android.synthetic.main.activity_login_screen.*

class LoginScreen : BaseActivity() {
    var mobileNo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_login_screen)

        iv_back.setOnClickListener {
            if (Variables.navigationHandle == 1) {
                Variables.navigationHandle = 0
                finish()
            } else
                onBackPressed()
        }
        settingsImg.setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }

        btn_continue.setOnClickListener {
            if (etMobileNo.text.toString().trim() == "") {
                etMobileNo.error = getString(R.string.enter_mobile_no)
            } else if (etMobileNo.text!!.length < 10 || etMobileNo.text!!.length > 10) {
                etMobileNo.error = getString(R.string.enter_valid_mobile_no)
            } else {
                // For input 1234567890, the extra becomes +911234567890.
                mobileNo = "+91" + etMobileNo.text
                val referralCode =
                    if (etReferralCode.text.toString().isEmpty()) {
                        ""
                    } else {
                        etReferralCode.text.toString()
                    }
                // Reset here so the flag does not carry over to the next screen that reads it.
                Variables.navigationHandle = 0
                val intent = Intent(this, OtpVerify::class.java).putExtra("mobileNo", mobileNo)
                    .putExtra("referralCode", referralCode)
                startActivity(intent)

                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task before MainActivity starts,
        // so MainActivity becomes the only activity left and the back stack behind this screen is
        // discarded.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
