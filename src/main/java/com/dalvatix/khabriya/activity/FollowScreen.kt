/*
 * Shows a user's followers and following lists in two tabs, filling one container with a fragment
 * that gets the user id from the launching intent. onCreate reads the extras and titles the
 * toolbar, and it builds the tabs only when a "from" extra is present. setUpTabs picks the first
 * fragment from that extra, and later tab picks go through moveToFragment, which swaps the
 * container's fragment for a new one with the same id. Back sends the user to MainActivity with
 * flags that clear the task.
 */
package com.dalvatix.khabriya.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.FollowersFragment
import com.dalvatix.khabriya.fragments.FollowingFragment
import com.dalvatix.khabriya.utils.Utilities

class FollowScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.changeStatusBarColor(this)
        setContentView(R.layout.activity_follow_screen)
        val userName = intent.getStringExtra("userName")
        // A missing "id" extra becomes the text "null" here, since toString on a null String?
        // gives that, and that text is what the fragments receive.
        val id = intent.getStringExtra("id").toString()
        val from = intent.getStringExtra("from")
        Log.d("TAG", "onCreate: $userName $id $from")
        findViewById<Toolbar>(R.id.toolbar).title = userName
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Without a "from" extra no tabs are made and no fragment is added, so the screen shows
        // only the toolbar.
        if (from != null) {
            setUpTabs(from,id)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // MainActivity is started in a fresh task with CLEAR_TASK and NEW_TASK, so the screens
        // below this one are removed rather than returned to.
        val intent = Intent(this@FollowScreen, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    fun setUpTabs(from:String, id:String){
        findViewById<TabLayout>(R.id.followTabs).addTab(findViewById<TabLayout>(R.id.followTabs).newTab().setText(getString(R.string.followers)))
        findViewById<TabLayout>(R.id.followTabs).addTab(findViewById<TabLayout>(R.id.followTabs).newTab().setText(getString(R.string.following)))
        // "Follow" and any value other than "Following" open on the Followers tab with
        // FollowersFragment, and only "Following" opens on tab 1. The first fragment is added, not
        // replaced, because the container starts empty.
        if (from == "Follow"){
            findViewById<TabLayout>(R.id.followTabs).selectTab(findViewById<TabLayout>(R.id.followTabs).getTabAt(0))
            val followerfragment: Fragment = FollowersFragment()
            val bundle = Bundle();
            bundle.putString("id", id);
            followerfragment.setArguments(bundle)
            supportFragmentManager.beginTransaction().add(R.id.followViewPager, followerfragment).commit()
        } else if (from == "Following") {
            findViewById<TabLayout>(R.id.followTabs).selectTab(findViewById<TabLayout>(R.id.followTabs).getTabAt(1))
            val followingfragment: Fragment = FollowingFragment()
            val bundle = Bundle();
            bundle.putString("id", id);
            followingfragment.setArguments(bundle);
            supportFragmentManager.beginTransaction().add(R.id.followViewPager, followingfragment).commit()
        } else {
            findViewById<TabLayout>(R.id.followTabs).selectTab(findViewById<TabLayout>(R.id.followTabs).getTabAt(0))
            val followerfragment: Fragment = FollowersFragment()
            val bundle = Bundle();
            bundle.putString("id", id);
            followerfragment.setArguments(bundle)
            supportFragmentManager.beginTransaction().add(R.id.followViewPager, followerfragment).commit()
        }
        // The listener is attached after the first selectTab call, so that first pick does not
        // fire onTabSelected and add a second fragment. From here on, each switch builds a new
        // fragment.
        findViewById<TabLayout>(R.id.followTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        val fragment: Fragment = FollowersFragment()
                        moveToFragment(fragment,id)
                    }
                    1 -> {
                        val fragment: Fragment = FollowingFragment()
                        moveToFragment(fragment,id)
                    }
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

/**
 * Gives the new fragment the same "id" argument the first one got, then replaces whatever the
 * container holds, so only one list is shown at a time.
 */
private fun moveToFragment(fragment: Fragment, id: String) {
    val bundle = Bundle()
    bundle.putString("id", id)
    fragment.arguments = bundle
    supportFragmentManager.beginTransaction().replace(R.id.followViewPager, fragment).commit()
}
}
