/*
 * Shows one saved bank beneficiary with the pending withdrawal amount, and lets the user either
 * send the withdrawal to it or remove it. onCreate copies the launch extras into fields, fills the
 * labels and wires the buttons. Transfer builds a body from bene_id, amount and points and calls
 * transferBankData; remove asks for confirmation first and then calls removeBank. Both requests
 * run asynchronously through Retrofit with the stored profile token, show the progress bar, and
 * end in a dialog or a toast, and a confirmed success dialog closes the activity.
 */
package com.dalvatix.khabriya.activity.bankDetailModule

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.BaseActivity
import com.dalvatix.khabriya.models.bankInfo.BankRemoveResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankAlreadyAddedActivity : BaseActivity() {

    /**
     * These fields are set only from the intent in onCreate; the Int ones become 0 when the intent
     * lacks that extra, while the String ones stay null.
     */
    var user_id: Int? = null
    var id: Int? = null
    var details: String? = null
    var fee: String? = null
    var bene_id: String? = null
    var withdrawal_amount: String? = null
    var withdrawal_points: Int? = null
    var name: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_bank_already_added)

        if (intent != null) {
            withdrawal_amount = intent.getStringExtra("withdrawal_amount")
            withdrawal_points = intent.getIntExtra("withdrawal_points",0)
            fee = intent.getStringExtra("fee")
            bene_id = intent.getStringExtra("bene_id")
            name = intent.getStringExtra("name")
            user_id = intent.getIntExtra("user_id",0)
            id = intent.getIntExtra("id",0)
            details = intent.getStringExtra("details")

            // Only the supplied digits follow a fixed mask, so details "1234" displays as "****
            // **** **** 1234".
            findViewById<TextView>(R.id.tvAccountNumber).text = "**** **** **** "+details
            findViewById<TextView>(R.id.tvAccountName).text = name
            // For withdrawal_amount "500" the label reads "Rs 500 to your account."
            findViewById<TextView>(R.id.tvAmountData).text = "Rs "+withdrawal_amount+" to your account."
        }

        findViewById<TextView>(R.id.btnRemove).setOnClickListener {

            showRemoveDialog()
        }



        findViewById<ImageView>(R.id.iv_back).setOnClickListener {

            finish()

        }

        findViewById<LinearLayout>(R.id.transfer_btn).setOnClickListener {
            // While the progress bar shows, a request is under way: a second tap sends nothing.
            if (findViewById<ProgressBar>(R.id.progress).visibility == View.VISIBLE) return@setOnClickListener

            // The amount goes as a string and the points as a number, as read from the extras.
            val jsonObject = JsonObject()
            jsonObject.addProperty("bene_id",bene_id)
            jsonObject.addProperty("withdraw_amount",withdrawal_amount)
            jsonObject.addProperty("withdraw_points",withdrawal_points)

            transferBankData(jsonObject)
        }

    }

    /**
     * Both request callbacks end here. With click true, confirming finishes the activity; with
     * click false, confirming clears Variables.screenUpdate and the dialog just closes.
     */
    private fun errorDialog(message: String, click: Boolean) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes),
                        { dialog, id ->
                            if (click) {
                                finish()
                            } else {
                                Variables.screenUpdate = false
                            }
                        })


        val alert = builder.create()
        alert.show()
    }

    /**
     * Follows the same click rule as errorDialog but uses a custom layout and appends "!!", so
     * "Failed" displays as "Failed!!".
     */
    private fun showAlert(message: String, click: Boolean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.alert_error_alert)
        dialog.findViewById<TextView>(R.id.tv_error).text = "$message!!"
        dialog.findViewById<LinearLayout>(R.id.okay_btn).setOnClickListener {
            if (click) {
                dialog.dismiss()
                finish()
            } else {
                Variables.screenUpdate = false
                dialog.dismiss()
            }
        }
        dialog.show()
    }


    /**
     * "No" only dismisses; only "Yes" sends a removal request, whose body carries bene_id alone.
     */
    private fun showRemoveDialog() {

        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.remove_bank_message))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.no)
            ) { dialog, id ->
            }
            .setPositiveButton(getString(R.string.yes),
                { dialog, id ->

                    val jsonObject = JsonObject()
                    jsonObject.addProperty("bene_id",bene_id)
                    removeBank(jsonObject)

                })
        val alert = builder.create()
        alert.show()

    }


    private fun transferBankData(jsonobject: JsonObject) {
        // The progress bar stays visible until a response or a failure arrives. Every path hides it.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // The !! asserts that the client and the returned call exist; a null in either throws at
        // once instead of sending anything.
        val call = RetrofitClient.instance_VERSION!!.payment(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken, jsonobject)

        call!!.enqueue(object : Callback<BankRemoveResponse> {
            override fun onResponse(call: Call<BankRemoveResponse>, response: Response<BankRemoveResponse>) {
                try {
                    if (response.isSuccessful) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // Comparing with true means a missing body or a null success flag takes
                        // the else branch and shows the message with click false.
                        if (response.body()?.success==true) {
                            // The flag is raised only after a successful transfer, before the
                            // dialog that finishes the activity.
                            Variables.screenUpdate = true
                            errorDialog(response.body()?.message.toString(),true)
                        }
                        else {
                            errorDialog(response.body()?.message.toString(),false)
                        }
                    } else {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // A non-2xx reply shows no dialog: its error body is parsed and its
                        // message toasted, and the activity stays open.
                        val errorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, errorBody.message, Toast.LENGTH_LONG).show()
                    }

                }
                catch (e: Exception) {
                    // Covers exceptions thrown while handling the reply, such as from parsing the
                    // error body, and toasts the exception text.
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // Reached when no HTTP reply arrives at all, for example on a network error; a fixed
            // string resource is shown instead of any server text.
            override fun onFailure(call: Call<BankRemoveResponse>, t: Throwable){
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                t.printStackTrace()
                Toast.makeText(applicationContext, getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
            }
        })
    }



    /**
     * Same flow as transferBankData but against removeBeneficiary; on success it leaves
     * Variables.screenUpdate untouched.
     */
    private fun removeBank(jsonobject: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val call = RetrofitClient.instance_VERSION!!.removeBeneficiary(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this).profileToken, jsonobject)

        call!!.enqueue(object : Callback<BankRemoveResponse> {
            override fun onResponse(call: Call<BankRemoveResponse>, response: Response<BankRemoveResponse>) {
                try {
                    if (response.isSuccessful) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // Success leads to errorDialog with click true, so confirming closes this
                        // screen.
                        if (response.body()?.success==true) {
                            errorDialog(response.body()?.message.toString(),true)
                        }
                        else {
                            errorDialog(response.body()?.message.toString(),false)
                        }
                    } else {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // As with the transfer, a non-2xx reply only toasts the parsed error
                        // message.
                        val errorBody = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(applicationContext, errorBody.message, Toast.LENGTH_LONG).show()
                    }

                }
                catch (e: Exception) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<BankRemoveResponse>, t: Throwable){
                // Hides the progress bar and toasts the same fixed message the transfer uses on
                // failure.
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                t.printStackTrace()
                Toast.makeText(applicationContext, getString(R.string.error_no_stories), Toast.LENGTH_LONG).show()
            }
        })
    }
}
