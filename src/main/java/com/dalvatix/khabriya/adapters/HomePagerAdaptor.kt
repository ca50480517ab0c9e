/*
 * Gives a ViewPager one FragmentHome page per entry of tabList, titled by that tab's title;
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
 */
package com.dalvatix.khabriya.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dalvatix.khabriya.activity.FragmentHome
import com.dalvatix.khabriya.models.preference.ModelHomeTabs

import java.util.ArrayList

class HomePagerAdaptor(manager: FragmentManager, var tabList: ArrayList<ModelHomeTabs>) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, handing
     * it the tab's categoryID and title.
     */
    override fun getItem(position: Int): Fragment {
        return FragmentHome().newInstance(tabList[position].categoryID, tabList[position].title)
    }

    override fun getCount(): Int {
        return tabList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabList[position].title
    }
}
