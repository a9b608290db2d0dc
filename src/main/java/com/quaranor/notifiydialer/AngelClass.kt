/*
 * Small helpers shared by screens: toasts, a network check, the ad-consent question and the exit
 * question. The two dialogs act only through their button callbacks, so the calls return as soon
 * as a dialog is shown. Consent answers are written to FastSave under AngelHelper keys.
 */
package com.quaranor.notifiydialer

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.widget.Toast

import com.appizona.yehiahd.fastsave.FastSave

object AngelClass {

    fun showSuccessToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showInfoToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, and that counts as offline,
        // like a known network that is not connected.
        return netInfo != null && netInfo.isConnected
    }

    /**
     * Asks an EEA user whether ads may be personalised. Either answer stores the choice and marks
     * consent as set, so every screen's Admobconsent goes on to its ads after that.
     */
    fun doConsentProcess(context: Context, activity: Activity) {
        // It is not cancelable, so back or a touch outside cannot close it; one of the two answers
        // is needed.
        AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("We show ads to keep this app free. May the ads you see be personalised to your interests?")
                .setCancelable(false)
                .setPositiveButton("Yes, personalised") { _, _ -> saveConsent(false) }
                .setNegativeButton("No, non-personalised") { _, _ -> saveConsent(true) }
                .show()
    }

    /**
     * nonPersonalised is true for the No answer and false for Yes.
     */
    private fun saveConsent(nonPersonalised: Boolean) {
        FastSave.getInstance().saveBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, nonPersonalised)
        FastSave.getInstance().saveBoolean(AngelHelper.ADS_CONSENT_SET_KEY, true)
    }

    /**
     * Only Yes finishes the given activity; No just closes the dialog.
     */
    fun ExitDialog(context: Context, activity: Activity) {
        AlertDialog.Builder(context)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes") { _, _ -> activity.finish() }
                .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                .show()
    }
}
