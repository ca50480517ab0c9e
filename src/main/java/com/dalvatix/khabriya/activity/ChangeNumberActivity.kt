/*
 * Collects a new phone number next to the old one and hands both to OtpVerify as "oldPhone" and
 * "newPhone" extras. Each time the screen resumes, the old number is refilled from the launching
 * intent's "number" extra and the new-number field is cleared.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.showToast
import kotlinx.android.synthetic.main.activity_change_number.*

class ChangeNumberActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_number)
        tv_next.setOnClickListener {
            // Only the new number is checked for emptiness; the old number is forwarded as it
            // stands, even if empty.
            if (TextUtils.isEmpty(etChangeNumber.text.toString())) {
                showToast("Enter New Number")
            } else {
                startActivity(
                        Intent(
                                this,
                                OtpVerify::class.java
                        )
                                .putExtra("oldPhone", etOldContactNumber.text.toString().trim())
                                .putExtra("newPhone", etChangeNumber.text.toString().trim())
                )
                // Closing here means going back from OtpVerify skips this screen.
                finish()
            }
        }
        tv_cancel.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (intent != null) {
            // If the extra is missing, toString on the null value puts the text "null" in the
            // field.
            val number = intent.getStringExtra("number").toString()
            etOldContactNumber.setText(number)
            etChangeNumber.setText(null)
        }
    }
}
