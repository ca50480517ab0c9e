/*
 * Shows the signed-in user's referral code and lets them share it through a chooser, send it on
 * WhatsApp, or copy it. onCreate requests the code with the stored profile token; a successful
 * reply stores it in refferalCode and shows it in edReferralCode. The share, WhatsApp and copy
 * handlers all return early while the code is null, so their order against the asynchronous reply
 * does not matter. onResume closes the screen whenever Variables.screenUpdate is true.
 */
package com.dalvatix.khabriya.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.ErrorBody
import com.dalvatix.khabriya.models.ReferralCodeResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables

import kotlinx.android.synthetic.main.activity_referral_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("PLUGIN_WARNING")
class ReferralScreen : BaseActivity() {
    /**
     * Null until getReferralCode succeeds; until then share and copy do nothing.
     */
    var refferalCode: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_referral_screen)

        // The request starts before the listeners are set, and the null checks inside them keep
        // early taps harmless.
        getReferralCode()

        iv_back.setOnClickListener {
            finish()
        }

        tvShare.setOnClickListener {
            if (refferalCode == null) return@setOnClickListener
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "khabriya")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT ,
                    "Hey! " +
                            "I have downloaded Khabriya app and earning money while watching latest news. " +
                            "Please use my referral code : $refferalCode" +
                            "\n\nTo download app: " +
                            "\nhttp://appdownload.example/get"
                )
                // The chooser lets the user pick any app that handles plain text; any exception is
                // swallowed with no message.
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {

            }

        }

        btn_share.setOnClickListener {
            if (refferalCode == null) return@setOnClickListener
            // Unlike the chooser, this path also closes the screen once WhatsApp opens.
            shareWhatsApp(this,refferalCode)

        }

        frameCopy.setOnClickListener {
            if (refferalCode == null) return@setOnClickListener
            copyToClipboard(refferalCode)
        }
    }


    override fun onResume() {
        super.onResume()
        // The check runs on every resume, including the first one right after onCreate, so the
        // flag being true at launch closes the screen at once.
        if (Variables.screenUpdate == true)
        finish()
    }

    fun shareWhatsApp(mContext: Context, message: String?) {

        val str = "Hey! I have downloaded Khabriya app and earning money while watching latest news. Please use my referral code : $message\n\nTo download app: \nhttp://appdownload.example/get"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, str)
        try {
            mContext.startActivity(intent)
            (mContext as Activity).finish()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(mContext, getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG).show()
        }
    }

    fun copyToClipboard(copyText: String?) {

        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "url" is just the clip's label; the content is the referral code.
        val clip: ClipData = ClipData.newPlainText("url", copyText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, getString(R.string.code_copied), Toast.LENGTH_SHORT).show()
    }

    fun getReferralCode(){
        // Both !! throw synchronously if the client or call is null, before any callback runs.
        val call: Call<ReferralCodeResponse> = RetrofitClient
            .instance_payment!!
            .getReferralCode(
                MySharedPreferences.getInstance(this).profileToken
            )!!
        call.enqueue(object : Callback<ReferralCodeResponse> {
            override fun onResponse(
                call: Call<ReferralCodeResponse>,
                response: Response<ReferralCodeResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        // A 2xx reply with no body leaves the code null, so the field shows empty
                        // text and the three buttons stay inactive.
                        refferalCode = response.body()?.code
                        Log.e("refferalCode:", "" + refferalCode)
                        edReferralCode.setText(refferalCode)
                    } else {
                        // The error body is parsed for its message; if parsing throws, the catch
                        // below shows the exception message instead.
                        val obj: ErrorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, obj.message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ReferralCodeResponse>, t: Throwable) {
                // On a network failure the code field stays empty and refferalCode stays null.
                t.printStackTrace()
                Toast.makeText(applicationContext, getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
            }
        })
    }

}
