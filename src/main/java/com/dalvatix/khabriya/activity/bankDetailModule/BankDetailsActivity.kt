/*
 * Collects a user's bank beneficiary details and sends them to the server. onCreate reads the
 * withdrawal extras, wires the back and save buttons, then loads the state list from the bundled
 * cities.json asset. That load runs as a chain: objList parses the asset, addState removes
 * duplicates and sorts, adapterSetting binds the spinner, and hideKeyBoard installs the listener
 * that records stateSelected. validationBankForm checks the fields in a fixed order and builds a
 * JSON body for addbankAPI. addbankAPI posts it asynchronously and shows the server's message in a
 * dialog that closes the screen on success.
 */
package com.dalvatix.khabriya.activity.bankDetailModule

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.BaseActivity
import com.dalvatix.khabriya.models.bankInfo.BankAddedResponse
import com.dalvatix.khabriya.network.ApiInterface
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.showToast
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankDetailsActivity : BaseActivity() {

    var fee: String? = null
    lateinit var rewards: String
    /**
     * Null until the spinner listener reports a selection; validation rejects a null or blank
     * value.
     */
    var stateSelected: String? = null
    var withdrawal_amount: String? = null
    var withdrawal_points: Int? = null
    /**
     * Holds one state per city entry, so the same state usually appears many times.
     */
    var listState: ArrayList<String> = ArrayList()
    /**
     * Deduplicated and sorted states; the spinner adapter is backed by this list, so spinner
     * positions index straight into it.
     */
    var arrayListStateFinal: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_bank_details)
        if (intent != null) {
            withdrawal_amount = intent.getStringExtra("withdrawal_amount")
            // getIntExtra falls back to 0 when the extra is absent, so this is never null after
            // this line.
            withdrawal_points = intent.getIntExtra("withdrawal_points", 0)
            fee = intent.getStringExtra("fee")
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            validationBankForm()
        }

        // Both lists start empty so the states parsed below are appended only once for this load.
        listState.clear()
        arrayListStateFinal.clear()
        objList()
    }


    //--------------------------ErrorDialog---------------------------------------------
    private fun errorDialog(message: String, click: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message).setCancelable(true)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                if (click) {
                    finish()
                }
            }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun isValidIFSCode(str: String): Boolean {
        // Needs exactly 11 characters: four uppercase letters, a literal 0, then six uppercase
        // letters or digits. For example "ABCD0123456" matches, but "abcd0123456" fails because
        // there is no case folding.
        val regex = "^[A-Z]{4}0[A-Z0-9]{6}$".toRegex()
        return str.trim { it <= ' ' }.matches(regex)
    }

    private fun getJson(): String? {
        var json: String? = null
        try {
            val inputStream: InputStream = assets.open("cities.json")
            // The whole asset is read in a single read into a buffer sized by available(); on an
            // IOException the method returns null instead.
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = String(buffer, charset)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null

        }
        return json
    }

    fun objList() {
        try {
            val obj = JSONObject(getJson())
            // Expects a top-level object whose "array" holds objects that each have a "name" and a
            // "state".
            val m_jArry: JSONArray = obj.getJSONArray("array")

            for (i in 0 until m_jArry.length()) {
                val jo_inside = m_jArry.getJSONObject(i)
                // The value is discarded, but a missing "name" still throws and aborts the whole
                // load.
                jo_inside.getString("name")
                val state_value = jo_inside.getString("state")

                listState.add(state_value)
            }

            addState()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun addState() {
        //Remove duplicate element from ArrayList
        val hashSet: HashSet<String> = HashSet(listState)
        arrayListStateFinal.addAll(
            ArrayList(hashSet)
        )
        // Uses natural String order, which is case-sensitive.
        arrayListStateFinal.sort()
        adapterSetting()
    }

    fun hideKeyBoard() {
        // Only installs the spinner selection listener; the keyboard is hidden later, inside the
        // callback, each time a state is picked.
        findViewById<Spinner>(R.id.spinner_state)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {

                // Valid because the adapter set in adapterSetting wraps this same list.
                stateSelected = arrayListStateFinal[position]
                val inputMethodManager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard if it is shown.
                inputMethodManager.hideSoftInputFromWindow(
                    findViewById<Spinner>(R.id.spinner_state).windowToken, 0
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

                // Resets the spinner prompt to the address label when nothing is selected.
                findViewById<Spinner>(R.id.spinner_state)?.prompt = getString(R.string.address)
            }
        }
    }

    private fun adapterSetting() {
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayListStateFinal)
        findViewById<Spinner>(R.id.spinner_state)?.adapter = adapter
        // The listener is attached only after the adapter exists, so positions always refer to a
        // populated list.
        hideKeyBoard()
    }

    //------------------------validationBankForm------------------------------------------
    private fun validationBankForm() {

        // Only the first matching branch runs, so each tap shows at most one toast, in field
        // order. The IFSC format is checked last, after every field is known to be non-empty.
        when {
            findViewById<TextInputEditText>(R.id.etAccountHolderName).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_account_holder_name)
                )
            }
            findViewById<TextInputEditText>(R.id.etEmail).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_email_address)
                )
            }
            findViewById<TextInputEditText>(R.id.etPhoneNumber).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_account_phone_number)
                )
            }
            findViewById<TextInputEditText>(R.id.etEnterAccountNumber).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_account_number)
                )
            }
            findViewById<TextInputEditText>(R.id.etReenterAccountNumber).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_reaccount_number)
                )
            }
            // Compares the trimmed texts exactly; a difference in spaces inside the number counts
            // as a mismatch.
            findViewById<TextInputEditText>(R.id.etReenterAccountNumber).text?.trim().toString()
                    != findViewById<TextInputEditText>(R.id.etEnterAccountNumber).text?.trim().toString() -> {
                showToast(
                    this,
                    getString(R.string.account_and_reaccount_not_matched)
                )
            }
            findViewById<TextInputEditText>(R.id.etIFSC).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_ifsc_code)
                )
            }

            findViewById<TextInputEditText>(R.id.etLocation).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_address)
                )
            }

            findViewById<TextInputEditText>(R.id.etCity).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_city_name)
                )
            }
            // The state comes from the spinner selection, not from a text field.
            stateSelected?.trim().isNullOrEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_state_name)
                )
            }
            findViewById<TextInputEditText>(R.id.etPinCode).text?.trim().toString().isEmpty() -> {
                showToast(
                    this,
                    getString(R.string.enter_pincode)
                )
            }
            !isValidIFSCode(findViewById<TextInputEditText>(R.id.etIFSC).text?.trim().toString()) -> {
                showToast(
                    this,
                    getString(R.string.wrong_ifsc_code)
                )
            }
            else -> {
                // Each value re-reads its field and trims it. The checks above have already
                // passed, so no field is empty here.
                val body = JsonObject().apply {
                    addProperty("name", "${findViewById<TextInputEditText>(R.id.etAccountHolderName).text?.trim()}")
                    addProperty("email", "${findViewById<TextInputEditText>(R.id.etEmail).text?.trim()}")
                    addProperty("phone", "${findViewById<TextInputEditText>(R.id.etPhoneNumber).text?.trim()}")
                    addProperty("bank_account", "${findViewById<TextInputEditText>(R.id.etEnterAccountNumber).text?.trim()}")
                    addProperty("ifsc", "${findViewById<TextInputEditText>(R.id.etIFSC).text?.trim()}")
                    addProperty("address1", "${findViewById<TextInputEditText>(R.id.etLocation).text?.trim()}")
                    addProperty("city", "${findViewById<TextInputEditText>(R.id.etCity).text?.trim()}")
                    addProperty("state", stateSelected)
                    addProperty("pincode", "${findViewById<TextInputEditText>(R.id.etPinCode).text?.trim()}")
                }
                addbankAPI(body)
            }
        }
    }

    //----------------------------addbankAPI--------------------------------------------
    private fun addbankAPI(body: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // The !! makes the call throw straight away if the client instance or the built call is
        // null.
        val apiInterface: ApiInterface = RetrofitClient.instance_VERSION!!
        // The profile token from shared preferences is sent together with the API version constant
        // and the body.
        val call: Call<BankAddedResponse> =
            apiInterface.addBeneficiary(
                RetrofitClient.VIDEOS_CURRENT_API_VERSION,
                MySharedPreferences.getInstance(this).profileToken, body
            )!!
        // enqueue runs the request off the calling thread; every branch below hides the progress
        // bar shown above.
        call.enqueue(object : Callback<BankAddedResponse> {

            override fun onResponse(
                call: Call<BankAddedResponse>,
                response: Response<BankAddedResponse>
            ) {
                try {
                    if (response.isSuccessful) {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        val data = response.body()
                        // Counts as success only when a body exists and its success flag is
                        // exactly true; the dialog then closes the screen when confirmed.
                        if (data != null && data.success == true) {
                            errorDialog(data.message.toString(), true)
                        } else {
                            // The user stays on the form to correct it; if the body is null, the
                            // message shown is the text "null".
                            errorDialog(data?.message.toString(), false)
                        }
                    } else {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // A non-2xx reply is parsed by Utilities.getErrorBody, and its message is
                        // shown as a long toast.
                        var error = Utilities.getErrorBody(response.errorBody())
                        Toast.makeText(
                            applicationContext,
                            error.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                } catch (e: Exception) {
                    // Any exception thrown while handling the reply still hides the progress bar
                    // and toasts the exception's message.
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    e.printStackTrace()
                    Toast.makeText(
                        applicationContext,
                        e.message,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

            // On a transport failure the progress bar is hidden and the error is only logged; the
            // user gets no message.
            override fun onFailure(call: Call<BankAddedResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                t.printStackTrace()
            }
        })
    }

    //------------------------------showAlert------------------------------------------------
    private fun showAlert(message: String, click: Boolean) {
        // Uses a custom layout instead of AlertDialog. The message gets "!!" appended, and click
        // decides whether confirming also closes the screen.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.alert_error_alert)
        dialog.findViewById<TextView>(R.id.tv_error).text = "$message!!"
        dialog.findViewById<LinearLayout>(R.id.okay_btn).setOnClickListener {

            if (click) {
                dialog.dismiss()
                finish()
            } else {
                dialog.dismiss()

            }
        }

        dialog.show()
    }
}
