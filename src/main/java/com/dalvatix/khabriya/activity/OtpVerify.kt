/*
 * Verifies a six-digit one-time code in one of two modes chosen by the launching Intent:
 * confirming a phone-number change when a "newPhone" extra is present, or logging in with
 * "mobileNo" otherwise. onCreate asks the server to send the code through changePhone or sendOtp,
 * wires the change-number and resend links, then calls textWatcher with the mode flag. Submit
 * joins the six boxes and routes to verifyOtpChange or verifyOtp, which save the returned profile
 * through MySharedPreferences and open the next screen. A 60-second countdown from timer() gates
 * the resend link, while isNewUser, appVersion and codeName are filled in before submit needs
 * them.
 */
package com.dalvatix.khabriya.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings.Secure
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.OnKeyListener
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.Toast

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.ModelProfileObj
import com.dalvatix.khabriya.models.SendOtpResponse
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import com.dalvatix.khabriya.utils.showToast

import android.app.AlertDialog
import kotlinx.android.synthetic.main.activity_otp_verify.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class OtpVerify : BaseActivity() {
    /**
     * Holds the running countdown so that both verify success paths can cancel it; onCreate always
     * starts one, so it is set before any submit can succeed.
     */
    var timer: CountDownTimer? = null
    /**
     * Number shown on screen and used for verification; in change mode it holds the new number
     * without the +91 prefix.
     */
    var mobileNo: String = ""
    var oldPhone: String = ""
    var newPhone: String = ""
    /**
     * Stays false unless sendOtp's response reports success with a non-null isNew; verifyOtp reads
     * it to pick EditProfile or MainActivity.
     */
    var isNewUser: Boolean = false
    /**
     * Filled by appVersionFetch; stays empty if the package lookup fails.
     */
    var appVersion: String = ""
    /**
     * Default label of release plus UNKNOWN; appVersionFetch replaces the suffix with the matching
     * VERSION_CODES name, e.g. release "11" on SDK 30 becomes "11 : R".
     */
    var codeName : String = "" + Build.VERSION.RELEASE + " :  UNKNOWN"

    /**
     * Assigned only when a verify response reports success, just before it is saved.
     */
    lateinit var profileObj: LoginResponse
    var referral: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_otp_verify)
        // The presence of "newPhone" alone selects change mode; any other Intent is treated as a
        // login.
        if (intent != null) {
            if (intent.hasExtra("newPhone")) {
                mobileNo = intent.getStringExtra("newPhone").toString()
                oldPhone = intent.getStringExtra("oldPhone").toString()
                newPhone = intent.getStringExtra("newPhone").toString()
                // Requests a code for the change, sending the old number as given and the new one
                // with +91 prepended.
                changePhone(oldPhone, "+91$newPhone")
                // Hands the old number back to ChangeNumberActivity and closes this screen so a
                // new number can be entered.
                tv_changePhone.setOnClickListener {
                    val i = Intent(this, ChangeNumberActivity::class.java).putExtra(
                        "number",
                        oldPhone.toString()
                    )
                    startActivity(i)
                    finish()
                }
                // Resend hides the link, starts a fresh 60-second countdown and repeats the same
                // change request.
                tvResendCode.setOnClickListener {
                    tv_timer.visibility = VISIBLE
                    ll_tvResend.visibility = GONE
                    timer()
                    changePhone(oldPhone, "+91$newPhone")

                }
                textWatcher(true)
            } else {
                // A missing extra becomes the text "null" here, because toString() is applied to
                // the nullable result.
                mobileNo = intent.getStringExtra("mobileNo").toString()
                // If referralCode is absent, an empty code is sent with the verification.
                referral = intent.getStringExtra("referralCode") ?: ""
                sendOtp(mobileNo)
                tv_changePhone.setOnClickListener {
                    // Sets the shared navigation flag to 1 before reopening LoginScreen and
                    // closing this screen.
                    Variables.navigationHandle = 1
                    startActivity(Intent(this@OtpVerify, LoginScreen::class.java))
                    finish()
                }
                tvResendCode.setOnClickListener {
                    tv_timer.visibility = VISIBLE
                    ll_tvResend.visibility = GONE
                    timer()
                    sendOtp(mobileNo)
                }
                textWatcher(false)
            }
        }
        // Runs after the code request is enqueued but before the user can submit, so verifyOtp
        // sends the filled-in version values.
        appVersionFetch()

        // In change mode this shows the new number without its prefix.
        tvOtpDesc.text = getString(R.string.check_your_messages) + " " + mobileNo
        timer()

    }

    /**
     * isChange only decides which verify call submit makes; the listeners move focus forward as
     * digits are typed and backward on delete.
     */
    fun textWatcher(isChange: Boolean) {

        // Typing one digit in a box moves focus to the next box; box six has no next box.
        et_otp_one.addTextChangedListener(GenericTextWatcher(et_otp_one, et_otp_two))
        et_otp_two.addTextChangedListener(GenericTextWatcher(et_otp_two, et_otp_three))
        et_otp_three.addTextChangedListener(GenericTextWatcher(et_otp_three, et_otp_four))
        et_otp_four.addTextChangedListener(GenericTextWatcher(et_otp_four, et_otp_five))
        et_otp_five.addTextChangedListener(GenericTextWatcher(et_otp_five, et_otp_six))
        et_otp_six.addTextChangedListener(GenericTextWatcher(et_otp_six, null))
        et_otp_one.setOnKeyListener(GenericKeyEvent(et_otp_one, null))
        et_otp_two.setOnKeyListener(GenericKeyEvent(et_otp_two, et_otp_one))
        et_otp_three.setOnKeyListener(GenericKeyEvent(et_otp_three, et_otp_two))
        et_otp_four.setOnKeyListener(GenericKeyEvent(et_otp_four, et_otp_three))
        et_otp_five.setOnKeyListener(GenericKeyEvent(et_otp_five, et_otp_four))
        et_otp_six.setOnKeyListener(GenericKeyEvent(et_otp_six, et_otp_five))

        // The checks run in box order and stop at the first empty box, so only one toast is shown
        // per tap.
        btn_submit.setOnClickListener {

            when {
                et_otp_one.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                et_otp_two.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                et_otp_three.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                et_otp_four.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                et_otp_five.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                et_otp_six.text.toString().isEmpty() -> {
                    Toast.makeText(this, getString(R.string.field_is_empty), Toast.LENGTH_SHORT)
                        .show()
                }
                else -> {
                    // Each trimmed digit is appended in order, e.g. boxes 1,2,3,4,5,6 give
                    // "123456".
                    val otp =
                        et_otp_one.text.toString().trim() + et_otp_two.text.toString()
                            .trim() + et_otp_three.text.toString()
                            .trim() + et_otp_four.text.toString()
                            .trim() + et_otp_five.text.toString()
                            .trim() + et_otp_six.text.toString().trim()

                    // The device's ANDROID_ID is only sent in login mode.
                    val deviceID =
                        Secure.getString(
                            contentResolver,
                            Secure.ANDROID_ID
                        )

                    if (isChange) {
                        // The +91 prefix is added again here because mobileNo holds the bare
                        // number.
                        verifyOtpChange(otp, "+91${mobileNo}")
                    } else {
                        verifyOtp(otp, mobileNo, referral, deviceID)
                    }

                }
            }
        }

    }


    /**
     * Reads the device identifier from TelephonyManager; the permission lint check is suppressed,
     * so the caller must already hold the phone-state permission.
     */
    @SuppressLint("MissingPermission")
    fun unquieId(): String {
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.deviceId
    }


    /**
     * Moves focus forward: when an edit leaves exactly one character in boxes one through five,
     * nextView is focused. Box six matches no branch, so its null nextView is never dereferenced,
     * and clearing a box moves nothing.
     */
    class GenericTextWatcher(
        private val currentView: View,
        private val nextView: View?
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            when (currentView.id) {
                R.id.et_otp_one -> if (text.length == 1) nextView!!.requestFocus()
                R.id.et_otp_two -> if (text.length == 1) nextView!!.requestFocus()
                R.id.et_otp_three -> if (text.length == 1) nextView!!.requestFocus()
                R.id.et_otp_four -> if (text.length == 1) nextView!!.requestFocus()
                R.id.et_otp_five -> if (text.length == 1) nextView!!.requestFocus()
            }
        }

    }

    /**
     * Moves focus backward: a delete key-down on an empty box other than the first clears the
     * previous box, focuses it and consumes the event. For example, pressing delete in an empty
     * box three clears box two and puts the cursor there. Any other key returns false, so the
     * EditText handles it normally, and the first box is excluded so its null previousView is
     * never used.
     */
    class GenericKeyEvent(
        private val currentView: EditText,
        private val previousView: EditText?
    ) : OnKeyListener {
        override fun onKey(
            p0: View?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                && currentView.id != R.id.et_otp_one && currentView.text.isEmpty()
            ) {
                //If current is empty then previous EditText's number will also be deleted
                previousView!!.setText(null)
                previousView.requestFocus()
                return true
            }
            return false
        }

    }


    fun timer() {
        // secondsLeft starts at 60 and drops by one per tick, so the first tick shows "Time Left : 00:60".
        var secondsLeft = 60
        // A 60000 ms countdown with 1000 ms ticks is stored in the field so a successful
        // verification can cancel it; when it finishes it swaps the countdown for the resend link.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(p0: Long) {
                tv_timer.text = "Time Left : 00:$secondsLeft"
                secondsLeft--
            }

            override fun onFinish() {
                tv_timer.visibility = GONE
                ll_tvResend.visibility = VISIBLE
                cancel()
            }
        }.start()
    }

    /**
     * If the package lookup throws, the exception is only printed and appVersion keeps its earlier
     * value.
     */
    fun appVersionFetch() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = pInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Uses reflection over the public VERSION_CODES constants; each one equal to SDK_INT
        // overwrites codeName, so the last match wins, and with no match the UNKNOWN label stays.
        val fields = Build.VERSION_CODES::class.java.fields
        fields.filter { it.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT }
            .forEach { codeName = "" + Build.VERSION.RELEASE + " : ${it.name}" }
    }

    /**
     * Sends the stored profile token with the prefixed number and the code; the button is hidden
     * behind the progress view until a callback restores it.
     */
    fun verifyOtpChange(otp: String, mobile: String) {
        btn_submit.visibility = GONE
        progress_verify.visibility = VISIBLE

        val call = RetrofitClient.instance_VERSION!!.verifyNewOtp(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this@OtpVerify).profileToken,
            mobile, otp
        )
        call!!.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                try {
                    btn_submit.visibility = VISIBLE
                    progress_verify.visibility = GONE
                    // Three outcomes: a success flag, a body whose success is not true, and a
                    // non-2xx response parsed by Utilities.getErrorBody.
                    if (response.isSuccessful) {
                        if (response.body()!!.success == true) {
                            timer!!.cancel()
                            showToast(
                                this@OtpVerify, getString(R.string.number_changed)
                            )
                            // Only the profile data is saved here; the stored token is left as it
                            // was, unlike in verifyOtp.
                            profileObj = response.body()!!
                            MySharedPreferences.getInstance(this@OtpVerify)
                                .saveProfileData(profileObj)
                            val intent = Intent(
                                this@OtpVerify,
                                ActivityOtherUserProfile::class.java
                            )
                            // The id is passed as text, so a null data field gives the extra
                            // "null".
                            intent.putExtra("ID", "${profileObj.data?.id}")
                            startActivity(intent)
                            finish()

                        } else {
                            // When success is not true, the server message is shown in a dialog if
                            // there is one; otherwise nothing is shown.
                            response.body()!!.message?.let {
                                errorDialog(
                                    it
                                )
                            }
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            applicationContext,
                            error.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            // On a network failure the button comes back and the error is only logged, with no
            // message to the user.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                btn_submit.visibility = VISIBLE
                progress_verify.visibility = GONE
                t.printStackTrace()
            }
        })
    }



    /**
     * The code is sent as an Int, so "012345" goes out as 12345; a non-digit character throws
     * before the request is made.
     */
    fun verifyOtp(otp: String, mobile: String, referralCode: String, deviceId: String) {
        btn_submit.visibility = GONE
        progress_verify.visibility = VISIBLE
        val call: Call<LoginResponse>? = RetrofitClient.instance_VERSION!!.verifyOtp(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            mobile,
            otp.toInt(), referralCode,
            deviceId,
            appVersion,
            codeName
        )
        call!!.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                try {
                    btn_submit.visibility = VISIBLE
                    progress_verify.visibility = GONE
                    if (response.isSuccessful) {
                        if (response.body()!!.success == true) {
                            timer!!.cancel()
                            profileObj = response.body()!!
                            MySharedPreferences.getInstance(this@OtpVerify)
                                .saveProfileData(profileObj)
                            // The token is stored with a "Bearer " prefix, and later calls read it
                            // back through profileToken.
                            MySharedPreferences.getInstance(this@OtpVerify)
                                .saveProfileToken("Bearer ${profileObj.token}")
                            // isNewUser comes from the earlier sendOtp response; if that response
                            // hasn't arrived or failed, the user goes to MainActivity.
                            if (isNewUser) {
                                startActivity(
                                    Intent(this@OtpVerify, EditProfile::class.java)
                                        .putExtra("isNewUser", isNewUser)
                                )
                                finish()
                            } else {
                                val intent = Intent(this@OtpVerify, MainActivity::class.java)
                                intent.putExtra("from", "profile")
                                // Assigning flags replaces any existing ones before the others are
                                // added; CLEAR_TASK together with NEW_TASK starts MainActivity in
                                // a fresh task with no login screens behind it.
                                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            response.body()!!.message?.let {
                                errorDialog(
                                    it
                                )
                            }
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            applicationContext,
                            error.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                btn_submit.visibility = VISIBLE
                progress_verify.visibility = GONE
                t.printStackTrace()
            }
        })
    }


    /**
     * Shows the server message in a cancelable dialog whose button only closes it.
     */
    private fun errorDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg).setCancelable(true)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
            }
        val alertDialog = builder.create()
        alertDialog.show()
    }


    /**
     * Only a failure flag has an effect: success false shows the message and closes the screen,
     * while success true leaves the user here to enter the code. Non-2xx messages are toasted, and
     * network failures are only logged.
     */
    private fun changePhone(oldPhone: String, newPhone: String) {
        val call = RetrofitClient.instance_VERSION!!.changePhone(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION,
            MySharedPreferences.getInstance(this@OtpVerify).profileToken,
            oldPhone,
            newPhone
        )
        call!!.enqueue(object : Callback<ModelProfileObj> {
            override fun onResponse(
                call: Call<ModelProfileObj>,
                response: Response<ModelProfileObj>
            ) {
                try {
                    if (response.isSuccessful) {
                        if (!response.body()!!.success) {
                            showToast(
                                this@OtpVerify, response.body()!!.message
                            )
                            finish()
                        }
                    } else {
                        val error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            applicationContext,
                            error.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ModelProfileObj>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    /**
     * The response status isn't checked: a null body or null isNew throws and is caught, leaving
     * isNewUser false. Setting isNewUser is the only effect of a successful reply.
     */
    fun sendOtp(mobile: String) {
        val call: Call<SendOtpResponse>? = RetrofitClient.instance_VERSION!!.sendOTP(
            RetrofitClient.VIDEOS_CURRENT_API_VERSION, mobile
        )
        call!!.enqueue(object : Callback<SendOtpResponse> {
            override fun onResponse(
                call: Call<SendOtpResponse>,
                response: Response<SendOtpResponse>
            ) {
                try {
                    if (response.body()!!.success == true) {
                        isNewUser = response.body()!!.isNew!!
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<SendOtpResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    /**
     * Shows the message in a dialog with an OK button that dismisses it.
     */
    private fun showAlert(msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(msg)
            .setNegativeButton(getString(R.string.ok)
            ) { dialog, _ -> dialog.dismiss() }.show()

    }

}
