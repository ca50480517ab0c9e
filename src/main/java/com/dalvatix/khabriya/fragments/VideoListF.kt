/*
 * Hosts a three-tab screen whose tabs swap child fragments inside the viewPager container through
 * the child fragment manager. onCreateView binds the views, shows the first tab and wires the tab,
 * search and profile clicks. onViewCreated and onResume then load the signed-in user's avatar.
 * Search and profile clicks open the login screen while no profile token is stored.
 */
package com.dalvatix.khabriya.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile
import com.dalvatix.khabriya.activity.GlobalSearchActivity
import com.dalvatix.khabriya.activity.LoginScreen
import com.dalvatix.khabriya.fragments.home.HomeFragment
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.RoundishImageView
import com.dalvatix.khabriya.utils.SharedPrefranceHelper
import com.dalvatix.khabriya.utils.Utilities

class VideoListF :  RootFragment() {
    lateinit var tabLayout: TabLayout
    lateinit var  iv_profile:RoundishImageView
    lateinit var ivSearchIcon: ImageView
/**
 * Set only when a profile token is stored; the profile click reads it only in that same case.
 */
lateinit var profileObj : LoginResponse

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView, so iv_profile is already bound. The URL here is the stored
        // avatar value alone, while onResume joins a base URL with the profile's avatar path.
        if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
            profileObj = MySharedPreferences.getInstance(requireContext()).profileData!!
            Log.d("TAG", "onCreate: ${Gson().toJson(profileObj)}")
            // The default user image shows while loading and if the load fails.
            Glide.with(this).
            applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.placeholderuser).
            error(R.drawable.placeholderuser)).
            load(SharedPrefranceHelper(requireContext()).getValue(SharedPrefranceHelper.avatar)).into(iv_profile)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_video_list_, container, false)
        Utilities.changeStatusBarBlackColor(requireActivity())
        tabLayout = v.findViewById(R.id.videoTabs)
        iv_profile = v.findViewById(R.id.iv_profile)
        ivSearchIcon = v.findViewById(R.id.ivSearchIcon)

        // Tab 0's fragment is added by hand because the listener is attached after the tabs are
        // added. This add is not put on the back stack. The animations are set first, as they
        // apply only to the operations that follow.
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.in_from_right,
                R.anim.out_to_left,
                R.anim.in_from_left,
                R.anim.out_to_right
            )
            .add(R.id.viewPager, HomeFragment())
            .commit()


        // Adding the first tab selects it, so tab 0 starts selected without any listener call.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.general)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.classified)))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions follow the addTab order: 0 news, 1 general, 2 classified. Each
                // selection builds a new fragment, so a tab's earlier state is not kept.
                when (tab.position) {
                    0 -> {
                        moveToFragment(HomeFragment())
                    }
                    1 -> {
                        moveToFragment(GeneralFragment())
                    }
                    2 -> moveToFragment(ClassifiedFragment())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        ivSearchIcon.setOnClickListener {
            // With no stored profile token, the login screen opens instead of search.
            if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                openLoginPage()
            } else {
                val searchIntent = Intent(requireContext(), GlobalSearchActivity::class.java)
                startActivity(searchIntent)
            }
        }

        iv_profile.setOnClickListener {
            if (MySharedPreferences.getInstance(requireContext()).profileToken == "") {
                openLoginPage()
            } else {
                    // Passes the user's own id under the key ID; a null id becomes the text null
                    // through toString.
                    val intent = Intent(requireContext(), ActivityOtherUserProfile::class.java).putExtra("ID",profileObj.data?.id.toString())
                    startActivity(intent)
            }
        }
        return v
    }

    /**
     * Replaces whatever child sits in viewPager and pushes the swap on the child back stack, so
     * popping that stack brings back the previous tab's fragment.
     */
    private fun moveToFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.viewPager, fragment).addToBackStack(null)
            .commit()
    }

    fun openLoginPage(){
        startActivity(Intent(requireContext(), LoginScreen::class.java))
    }

    override fun onResume() {
        super.onResume()
        // If another tab was selected, this fires onTabSelected and shows a new HomeFragment. If
        // tab 0 is already selected, only the empty onTabReselected runs.
        tabLayout.selectTab(tabLayout.getTabAt(0))

        // Reloads the profile on each resume, so a sign-in made on the login screen shows its
        // avatar on return.
        if (MySharedPreferences.getInstance(requireContext()).profileToken != "") {
            profileObj = MySharedPreferences.getInstance(requireContext()).profileData!!
            Log.d("TAG", "onCreate: ${Gson().toJson(profileObj)}")
            Glide.with(this).
            applyDefaultRequestOptions( RequestOptions().placeholder(R.drawable.placeholderuser).
            error(R.drawable.placeholderuser)).
            load(SharedPrefranceHelper(requireContext()).getValue(SharedPrefranceHelper.videoAndPicUrl)+profileObj.data?.avatar).into(iv_profile)
        }


    }
}
