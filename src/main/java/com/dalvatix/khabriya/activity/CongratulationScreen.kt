/*
 * Shows the user's reward points and earned amount, both passed in through the intent, and links
 * to analytics, sharing, withdrawal, terms and transaction history. onCreate reads the extras,
 * formats the amount to two decimals for the message and the share text, and adds the points
 * threshold stored in SharedPrefranceHelper. The withdraw button compares that threshold with the
 * rewards and shows either an alert or AvailNowScreen, which gets the withdrawal extras passed on.
 * onResume closes the screen while Variables.screenUpdate is true.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import com.dalvatix.khabriya.utils.trackFirebase
import com.tyganeutronics.activator.shorten
import kotlinx.android.synthetic.main.activity_congratulation_screen.*
import java.math.BigDecimal
import java.text.DecimalFormat

class CongratulationScreen : BaseActivity() {
    /**
     * Set only inside the intent check in onCreate; the withdraw and history buttons read it
     * later.
     */
    lateinit var rewards: String
    lateinit var amount: String
    var withdrawal_amount: String? = null
    var withdrawal_points: Int? = null
    var fee: String? = null
    var dataShow: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_congratulation_screen)
        trackFirebase(this,"CongratulationScreen","CongratulationScreen")
        if (intent != null) {
            rewards = intent.getStringExtra("rewards").toString()
            amount = intent.getStringExtra("amount").toString()
            withdrawal_amount = intent.getStringExtra("withdrawal_amount")
            withdrawal_points = intent.getIntExtra("withdrawal_points", 0)
            fee = intent.getStringExtra("fee")

            // The "rewards" extra must be numeric text: a missing extra becomes "null", and
            // BigDecimal throws on that.
            val decimalValue = BigDecimal(rewards)
            val reward = decimalValue.shorten()
            // The "######0.00" pattern always gives two decimals and at least one integer digit:
            // "1234.5" becomes "1234.50", and "0.5" becomes "0.50".
            dataShow=decimalFormatTwoDigits.format(amount.toDouble())
             tv_point.text=rewards
            tv_earned.text=getString(R.string.your_earned_ruppees)+"\n" +
                    getString(R.string.afraid_to)+"\n" +
                    getString(R.string.is_bright)
            // The stored threshold is appended straight after the minimum-threshold string, with
            // no separator.
            tv_earned.text=getString(R.string.current_earned_amounr)+" "+dataShow +".\n" +
                    getString(R.string.keep_doing)+"\n" +
                    getString(R.string.future_bright)+"\n" +
                    getString(R.string.minimum_threshold)+SharedPrefranceHelper(this).getValue(SharedPrefranceHelper.points_threshold)

        }
        iv_back.setOnClickListener {
            finish()
        }
        btn_analytics.setOnClickListener {
            startActivity(Intent(this, CheckAnalyticsActivity::class.java))

        }
        btn_share.setOnClickListener {
            // Any exception while building or launching the share chooser is swallowed, and the
            // user sees nothing.
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "khabriya")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Yaay !! I have earned Rs." + dataShow + " on Khabriya App. You can also earn money by downloading Khabriya App. Khabriya offers news, videos and live tv on mobile phones. \n\n" +
                            "To download app: \n http://download.example/app")
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        btn_availNow.setOnClickListener {
            val threshold = SharedPrefranceHelper(this).getValue(SharedPrefranceHelper.points_threshold)
            // Both values are compared as integers, and equality still blocks withdrawal: with a
            // threshold of 500, rewards of 500 show the alert and 501 opens AvailNowScreen.
            if (threshold.toInt() >= rewards.toInt()) {
                SharedPrefranceHelper.alert(
                    this,
                    "Ohh ! You have not reached the minimum threshold to withdrawl money. Keep working to earn more points to withdraw money.",
                    R.color.app_color
                )
            } else {
                startActivity(
                    Intent(this, AvailNowScreen::class.java)
                        .putExtra("rewards", rewards)
                        .putExtra("withdrawal_amount", withdrawal_amount)
                        .putExtra("withdrawal_points", withdrawal_points)
                        .putExtra("fee", fee)
                )
            }
        }
        btn_terms.setOnClickListener {
            startActivity(
                Intent(this, CommunityHelp::class.java)
                    .putExtra(
                        "url",
                        "https://community.example/terms-and-conditions"
                    )
            )
        }
        btn_transaction.setOnClickListener {
            startActivity(
                Intent(this, TransactionHistory::class.java)
                    .putExtra("rewards", rewards)
            )
        }
    }

    /**
     * A new DecimalFormat is built on each access, so no formatter instance is shared between
     * calls.
     */
    val decimalFormatTwoDigits: DecimalFormat
        get() = DecimalFormat("######0.00")

    override fun onResume() {
        super.onResume()
        // The shared flag is checked on every return to this screen, and the screen closes
        // whenever it is true.
        if (Variables.screenUpdate) {
            finish()
        }
    }

}
