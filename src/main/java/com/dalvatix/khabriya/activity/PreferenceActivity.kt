package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.models.preference.ModelHomeTabs
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables
import com.dalvatix.khabriya.utils.showToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_preference.*

/**
 * Chooses the news categories, one tab each in NewsHomeF. The choices are the config's categories
 * (stored by MyApp); the chosen ones are stored as CATEGORIES_CHOSEN, a JSON list of ModelHomeTabs
 * whose category id is the category's name (the news call filters by it). Done goes back to
 * MainActivity on the news tab.
 */
class PreferenceActivity : BaseActivity() {
    val checkBoxes = ArrayList<CheckBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_preference)

        iv_back.setOnClickListener {
            finish()
        }

        // The categories chosen before start out checked.
        val chosen = MySharedPreferences.getInstance(this).getChosenCategories().map { it.categoryID }
        for (category in MySharedPreferences.getInstance(this).category) {
            val checkBox = CheckBox(this)
            checkBox.text = category
            checkBox.textSize = 16f
            checkBox.isChecked = chosen.contains(category)
            ll_categories.addView(checkBox)
            checkBoxes.add(checkBox)
        }

        btn_done.setOnClickListener {
            val list = ArrayList<ModelHomeTabs>()
            for (checkBox in checkBoxes) {
                if (checkBox.isChecked) {
                    list.add(ModelHomeTabs(checkBox.text.toString(), checkBox.text.toString()))
                }
            }
            if (list.isEmpty()) {
                showToast(getString(R.string.select_one_category))
            } else {
                MySharedPreferences.getInstance(this)
                    .put(MySharedPreferences.Key.CATEGORIES_CHOSEN, Gson().toJson(list))
                // 1 makes MainActivity show the news tab, with the new tabs, when it resumes.
                Variables.navigation = 1
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
