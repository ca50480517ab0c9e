/*
 * Lets a fragment report whether it consumed a back press.
 */
package com.dalvatix.khabriya.fragments.RelateToFragment_OnBack

interface OnBackPressListener {
    fun onBackPressed(): Boolean
}
