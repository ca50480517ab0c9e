package com.dalvatix.khabriya.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A spinner in a dialog that the user cannot dismiss, shown while a request runs. One shared
 * instance, loader, serves the whole app.
 */
class LoadingDialog {
    private var dialog: Dialog? = null

    /** Shows the spinner over the screen of context (an Activity), replacing one still shown. */
    fun showLoader(context: Context) {
        dismissLoader()
        val progressDialog = Dialog(context)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(ProgressBar(context))
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setCancelable(false)
        progressDialog.show()
        dialog = progressDialog
    }

    fun dismissLoader() {
        val shown = dialog ?: return
        dialog = null
        try {
            if (shown.isShowing) shown.dismiss()
        } catch (e: IllegalArgumentException) {
            // The screen it was shown on is already gone, and its window with it.
        }
    }

    companion object {
        var loader: LoadingDialog? = LoadingDialog()
    }
}
