/*
 * Base fragment that attaches with the context LocaleHelper.onAttach returns, and adds
 * FLAG_ACTIVITY_REORDER_TO_FRONT to every startActivity(Intent) call, bringing an existing
 * activity forward.
 */
package com.dalvatix.khabriya.fragments

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dalvatix.khabriya.utils.LocaleHelper

open class RootFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(LocaleHelper.onAttach(context))
    }

    override fun startActivity(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        super.startActivity(intent)
    }

}
