/*
 * Builds the news home screen: a tab strip over a ViewPager with one page for each category the
 * saved preferences list as chosen. onCreateView applies the status bar colour, stores the saved
 * profile token in RetrofitClient.API_TOKEN_HEADER, reads the chosen categories, adds a tab for
 * each and hands the same list to HomePagerAdaptor. Tab taps move the pager, and
 * setupWithViewPager keeps the strip and pager in step.
 */
package com.dalvatix.khabriya.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.adapters.HomePagerAdaptor
import com.dalvatix.khabriya.models.preference.ModelHomeTabs
import com.dalvatix.khabriya.network.RetrofitClient
import com.dalvatix.khabriya.utils.MySharedPreferences
import com.dalvatix.khabriya.utils.Utilities
import com.dalvatix.khabriya.utils.Variables

/**
 * Home screen with one tab and page per chosen news category.
 */
class NewsHomeF : RootFragment() {
    lateinit var vpHome: ViewPager
    lateinit var tabLayout: TabLayout
    var adapterViewPager: HomePagerAdaptor? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_news_home_, container, false)
        Utilities.changeStatusBarColor(requireActivity())

        tabLayout = rootView.findViewById(R.id.tabLayout)
        vpHome = rootView.findViewById(R.id.vpHome)

        // Written before the pager adapter is created here, from the token saved in preferences.
        RetrofitClient.API_TOKEN_HEADER =
            MySharedPreferences.getInstance(requireContext()).profileToken

        // Only logs the saved category string when it is not blank; the tab list itself comes from
        // getChosenCategories below.
        if (!MySharedPreferences
                .getInstance(requireContext())
                .getString(MySharedPreferences.Key.CATEGORIES_CHOSEN).isNullOrBlank()
        ) {
            Log.d(
                "MainActivity", ""
                        + MySharedPreferences
                    .getInstance(requireContext())
                    .getString(MySharedPreferences.Key.CATEGORIES_CHOSEN)
            )
            MySharedPreferences
                .getInstance(requireContext())
                .getString(MySharedPreferences.Key.CATEGORIES_CHOSEN)
        }

        val lst: ArrayList<ModelHomeTabs> = ArrayList<ModelHomeTabs>()
        lst.addAll(
            MySharedPreferences
                .getInstance(requireContext()).getChosenCategories())

        // Tabs follow the order getChosenCategories returns; an empty list gives no tabs and no
        // pages.
        for (data: ModelHomeTabs in lst) {
            tabLayout.addTab(
                tabLayout.newTab().setText(
                    data.title
                )
            );
        }

        // One page per chosen category tab
        adapterViewPager =
            HomePagerAdaptor(
                childFragmentManager,
                lst
            )
        // The adaptor was built with childFragmentManager, so its pages are child fragments kept
        // and restored with this fragment.
        vpHome.setAdapter(adapterViewPager)
        tabLayout.setupWithViewPager(vpHome)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab and page positions match because both come from the same list.
                vpHome.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


        Variables.navigation = 1

        return rootView
    }

    override fun onResume() {
        super.onResume()
        val lst: ArrayList<ModelHomeTabs> = ArrayList<ModelHomeTabs>()
        lst.addAll(MySharedPreferences
            .getInstance(requireContext()).getChosenCategories())
    }

}
