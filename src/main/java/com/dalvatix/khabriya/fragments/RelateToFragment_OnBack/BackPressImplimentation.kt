package com.dalvatix.khabriya.fragments.RelateToFragment_OnBack

import androidx.fragment.app.Fragment

/**
 * Lets a parent fragment pass back presses on to its nested child fragments.
 */
class BackPressImplimentation(
        private val parentFragment: Fragment?
) : OnBackPressListener {
    override fun onBackPressed(): Boolean {
        // Returning false tells the caller the press was not consumed.
        if (parentFragment == null) return false

        val childFragmentManager = parentFragment.childFragmentManager
        // Only the first child fragment is asked. It must implement OnBackPressListener, or the
        // cast throws ClassCastException.
        if (childFragmentManager.backStackEntryCount == 0) {
            return false
        } else {
            // get the child Fragment
            val onBackPressListener = childFragmentManager.fragments[0] as OnBackPressListener
            // propagate onBackPressed() method call to the child Fragment
            if (!onBackPressListener.onBackPressed()) {
                // child Fragment was unable to handle the task
                // It could happen when the child Fragment is the last leaf of a chain
                // remove the child Fragment from parentFragment's childFragmentManager
                childFragmentManager.popBackStackImmediate()
            }
        }

        // A non-empty child back stack always consumes the press.
        return true
    }
}
