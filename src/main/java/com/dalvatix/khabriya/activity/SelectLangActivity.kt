/*
 * Lets the user choose one of six app languages and stores the choice as a locale code under
 * SharedPrefranceHelper.languageLocale. onCreate gives each radio button a click listener that
 * writes its code ("en", "pa", "hi", "or", "gu" or "bn") and checks that button while unchecking
 * the other five. It then restores the checked button from the stored code, or writes "en" when
 * nothing is stored. Pressing btn_Allow restarts SplashActivity in a fresh task, and
 * SplashActivity reads the same stored code to decide where to go next.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.utils.SharedPrefranceHelper

class SelectLangActivity : BaseActivity() {
    var radioGroup: RadioGroup? = null

    private var button: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_lang)
        // Because the cast is nullable, radioGroup becomes null instead of throwing if the layout
        // has no view with id rg.
        radioGroup = findViewById<View>(R.id.rg) as RadioGroup?
        findViewById<View>(R.id.rb_english).setOnClickListener {
            // Each listener makes a new SharedPrefranceHelper for its single write. The stored
            // code, not the radio state, is what SplashActivity reads later.
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "en"
            )
            // Clearing the other five buttons by hand keeps exactly one checked without relying on
            // the RadioGroup. A new language therefore needs a line in every listener, in the
            // restore chain and in the default branch.
            findViewById<RadioButton>(R.id.rb_english).isChecked = true
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false
        }
        findViewById<View>(R.id.rb_punjabi).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_english).isChecked = false
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = true
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "pa"
            )
        }
        findViewById<View>(R.id.rb_hindi).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_english).isChecked = false
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = true
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "hi"
            )
        }
        findViewById<View>(R.id.rb_oriya).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_english).isChecked = false
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = true
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "or"
            )
        }
        findViewById<View>(R.id.rb_gujrati).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_english).isChecked = false
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = true
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "gu"
            )
        }
        findViewById<View>(R.id.rb_bengali).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_english).isChecked = false
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = true
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "bn"
            )
        }
        // A stored code selects the button to check. For example, a stored "gu" falls through the
        // chain to rb_gujrati. A code that matches none of the six leaves the buttons as the
        // layout declares them and leaves the stored value unchanged.
        if (!TextUtils.isEmpty(
                SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale)
            )
        ) {
            // Each branch reads the preference again through a new helper. Buttons are only set to
            // checked here, never cleared, so the other five keep their layout state.
            if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "en"
            ) {
                findViewById<RadioButton>(R.id.rb_english).isChecked = true
            } else if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "hi"
            ) {
                findViewById<RadioButton>(R.id.rb_hindi).isChecked = true
            } else if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "or"
            ) {
                findViewById<RadioButton>(R.id.rb_oriya).isChecked = true
            } else if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "gu"
            ) {
                findViewById<RadioButton>(R.id.rb_gujrati).isChecked = true
            } else if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "pa"
            ) {
                findViewById<RadioButton>(R.id.rb_punjabi).isChecked = true
            } else if (SharedPrefranceHelper(
                    this@SelectLangActivity
                ).getValue(SharedPrefranceHelper.languageLocale) == "bn"
            ) {
                findViewById<RadioButton>(R.id.rb_bengali).isChecked = true
            }
        } else {
            // No language stored yet: default to English
            SharedPrefranceHelper(this@SelectLangActivity).setValue(
                SharedPrefranceHelper.languageLocale,
                "en"
            )
            // The "en" written just above makes the store non-empty. SplashActivity therefore
            // skips this screen on its next run, even if the user leaves without pressing
            // btn_Allow.
            findViewById<RadioButton>(R.id.rb_english).isChecked = true
            findViewById<RadioButton>(R.id.rb_punjabi).isChecked = false
            findViewById<RadioButton>(R.id.rb_hindi).isChecked = false
            findViewById<RadioButton>(R.id.rb_oriya).isChecked = false
            findViewById<RadioButton>(R.id.rb_gujrati).isChecked = false
            findViewById<RadioButton>(R.id.rb_bengali).isChecked = false


        }

        // Confirming starts SplashActivity with CLEAR_TASK together with NEW_TASK, which empties
        // the current task so that Back cannot return here. Splash then applies the newly stored
        // locale and routes onward.
        findViewById<View>(R.id.btn_Allow).setOnClickListener {
            val mainIntent = Intent(this@SelectLangActivity, SplashActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(mainIntent)
            finish()
        }

    }


}
