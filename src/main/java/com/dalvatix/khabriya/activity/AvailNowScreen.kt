/*
 * Offers withdrawal options for an amount passed in through intent extras. When the bank option is
 * chosen, it asks the payment backend for the user's beneficiary before moving on. The extras read
 * in onCreate are stored in fields and forwarded unchanged to the next screen. bankAPI shows a
 * progress bar and enqueues a Retrofit call authorized by the stored profile token, and its
 * callback opens one of two bank screens depending on the response. A banner ad is loaded at
 * creation and paused, resumed and destroyed with the activity lifecycle.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.bankDetailModule.BankAlreadyAddedActivity
import com.dalvatix.khabriya.activity.bankDetailModule.BankDetailsActivity
import com.dalvatix.khabriya.models.ErrorBody
import com.dalvatix.khabriya.models.bankInfo.BankResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AvailNowScreen : BaseActivity() {
    /**
     * These fields hold the intent extras and are passed on as-is by bankAPI; fee and
     * withdrawal_amount stay null when their extra is absent.
     */
    var fee: String? = null
    var withdrawal_amount: String? = null
    var withdrawal_points: Int? = null
    lateinit var rewards: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_avail_now_screen)

        if (intent != null){
        // Calling toString on a missing extra yields the text "null" rather than a null value.
        rewards = intent.getStringExtra("rewards").toString()
            withdrawal_amount = intent.getStringExtra("withdrawal_amount")
            // Falls back to 0 when the extra is absent.
            withdrawal_points = intent.getIntExtra("withdrawal_points", 0)
            fee = intent.getStringExtra("fee")
        }



        findViewById<ImageView>(R.id.iv_back).setOnClickListener {

            finish()


        }

        // The bank option goes through the backend first, because the screen opened next depends
        // on whether a beneficiary is already on file.
        findViewById<Button>(R.id.btn_bank).setOnClickListener {
          bankAPI()
        }

        findViewById<Button>(R.id.btn_Upi).setOnClickListener {

           // The UPI option only shows an alert and starts no flow.
           SharedPrefranceHelper.alert(this, getString(R.string.payment_is_not_wallet), R.color.app_color)
        }

        findViewById<Button>(R.id.btn_transaction).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    TransactionHistory::class.java
                ).putExtra("rewards", rewards.toString())
            )
        }

        val adView = findViewById<AdView>(R.id.ad_view)
        loadBannerAd(adView)
    }

    /**
     * Installs a listener that only logs, then requests a banner; a failed load is logged and not
     * retried here.
     */
    private fun loadBannerAd(adView: AdView) {
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {

                super.onAdLoaded()
                Log.e("AvailNowScreen", "AvailNowScreen")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                val error = String.format("domain: %s, code: %d, message: %s",
                    loadAdError.domain, loadAdError.code, loadAdError.message)
                Log.e("HomeAdapter",
                    ("The banner ad failed to load with error: " + error
                            + ". Attempting to load the next banner ad in the items list."))
            }
        }

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }
  /**
   * Shows the progress bar, then enqueues an asynchronous beneficiary lookup whose result decides
   * which bank screen opens.
   */
  private fun bankAPI(){
      findViewById<ProgressBar>(R.id.progress).visibility=View.VISIBLE

      val call = RetrofitClient.getInstance_payment()!!.getListBeneficiary(
          MySharedPreferences.getInstance(
              this@AvailNowScreen
          ).getProfileToken()
          )!!
          call.enqueue(object : Callback<BankResponse?> {
          override fun onResponse(
              call: Call<BankResponse?>,
              response: Response<BankResponse?>
          ) {
              try {
                  // Non-successful responses fall to the else branch, and every path, including
                  // the catch, hides the progress bar so the spinner does not outlive the request.
                  if (response.isSuccessful) {
                      findViewById<ProgressBar>(R.id.progress).visibility=View.GONE

                      val resource = response.body()

                      // A null body, or success other than true, opens nothing and leaves the user
                      // on this screen.
                      if (resource?.success == true) {
                          // When flagValue is true, the beneficiary's ids, name and details travel
                          // with the withdrawal extras; a false or null flag sends the user to
                          // BankDetailsActivity with only the withdrawal extras.
                          if (resource.flagValue==true){
                              startActivity(Intent(this@AvailNowScreen,
                                  BankAlreadyAddedActivity::class.java).putExtra("withdrawal_amount", withdrawal_amount).putExtra("withdrawal_points", withdrawal_points).putExtra("fee", fee)
                                  .putExtra(
                                      "bene_id",
                                      resource.data?.beneId
                                  )
                                  .putExtra(
                                      "user_id",
                                      resource.data?.userId
                                  )
                                  .putExtra("name", resource.data?.name)
                                  .putExtra("id", resource.data?.id)
                                  .putExtra(
                                      "details",
                                      resource.data?.details
                                  )
                              )
                          }else{
                              startActivity(Intent(this@AvailNowScreen,
                                  BankDetailsActivity::class.java).putExtra("withdrawal_amount", withdrawal_amount).putExtra("withdrawal_points", withdrawal_points).putExtra("fee", fee))

                          }


                                }

                  } else {
                      findViewById<ProgressBar>(R.id.progress).visibility=View.GONE

                      // Utilities.getErrorBody parses the error payload, and its message becomes
                      // the toast text.
                      val resource: ErrorBody =
                          Utilities.getErrorBody(response.errorBody())
                              Toast.makeText(
                              getApplicationContext(),
                              resource.message,
                              Toast.LENGTH_LONG
                          ).show()
                  }
              } catch (e: Exception) {findViewById<ProgressBar>(R.id.progress).visibility=View.GONE
                  // Exceptions raised while handling the response are caught here so the callback
                  // does not crash, and their message is shown as a toast.
                  e.printStackTrace()
                    Toast.makeText(getApplicationContext(), e.message, Toast.LENGTH_LONG).show()
              }
          }

          // Transport failures hide the progress bar and tell the user.
          override fun onFailure(call: Call<BankResponse?>, t: Throwable) {
              findViewById<ProgressBar>(R.id.progress).visibility=View.GONE
              t.printStackTrace()
              Toast.makeText(getApplicationContext(), getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
          }
      })

    }


    override fun onResume() {
        super.onResume()
        // Resumes the banner alongside the activity; onPause and onDestroy pause and destroy it in
        // turn.
        findViewById<AdView>(R.id.ad_view).resume()
        // When the shared screenUpdate flag is set, this screen closes itself on return instead of
        // staying on the stack.
        if (Variables.screenUpdate){
            this@AvailNowScreen.finish()
        }
    }

    override fun onPause() {
        findViewById<AdView>(R.id.ad_view).pause()

        super.onPause()
    }

    override fun onDestroy() {
        findViewById<AdView>(R.id.ad_view).destroy()

        super.onDestroy()
    }
}
