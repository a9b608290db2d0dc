/*
 * Shows a privacy policy page in a full-screen WebView and puts a loading dialog over it while
 * each page loads. onCreate sets up the WebView and loads the URL from AngelHelper.
 * MyWebViewClient opens each followed link in the same view, shows the dialog when a page starts
 * and dismisses it when the page finishes. Pressing back dismisses any dialog before the activity
 * finishes.
 */
package com.jalmevan.animalvideo.maker

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.quaranor.notifiydialer.AngelHelper

class PrivacyPolicyActivity : Activity() {

    /**
     * Assigned in onCreate, before the client or any other code can reach it.
     */
    lateinit var webView: WebView

    /**
     * Holds the most recently created loading dialog. It is replaced on each page start and still
     * holds the dismissed dialog afterwards.
     */
    private var loading_dialog: Dialog? = null
    internal var dialog_message = "Fetching Privacy & Policy"
    private var loading_dialog_message: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_privacy_policy)

        webView = findViewById(R.id.webView)
        webView.webViewClient = MyWebViewClient()
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen. The zoom settings below let the user zoom back in.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.loadUrl(AngelHelper.privacy_policy_url)
    }

    private inner class MyWebViewClient : WebViewClient() {
        // Keep every navigation inside this WebView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true tells the WebView that the app has handled the URL, so no other app
            // is asked to open it.
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            ShowLoadingDialog(dialog_message)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DismissLoadingDialog()
        }
    }

    private fun ShowLoadingDialog(message: String) {
        // A page started before the last one finished replaces that one's dialog.
        DismissLoadingDialog()
        LoadingDialog(message)
    }

    fun LoadingDialog(message: String) {
        // A new Dialog is built on every call. The TransparentBackground style and dialog_loading
        // layout supply its look.
        loading_dialog = Dialog(this@PrivacyPolicyActivity, R.style.TransparentBackground)
        loading_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading_dialog!!.setContentView(R.layout.dialog_loading)

        loading_dialog_message = loading_dialog!!.findViewById(R.id.dialog_loading_txt_message)
        // The font is read from assets each time a dialog is built.
        val typeface: Typeface? = Typeface.createFromAsset(assets, AngelHelper.roboto_font_path)
        loading_dialog_message!!.typeface = typeface
        loading_dialog_message!!.text = message

        loading_dialog!!.show()
    }

    /**
     * Does not clear the field. Dismissing a dialog that is already closed has no effect, so
     * repeated calls are harmless.
     */
    private fun DismissLoadingDialog() {
        if (loading_dialog != null)
            loading_dialog?.dismiss()
    }

    override fun onBackPressed() {
        BackScreen()
    }

    internal fun BackScreen() {
        // Closes the dialog first so that it is not left attached to the window of the finishing
        // activity.
        DismissLoadingDialog()
        finish()
    }
}
