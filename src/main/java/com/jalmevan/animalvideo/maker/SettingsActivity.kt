/*
 * Settings screen with three links. The privacy policy opens PrivacyPolicyActivity inside the app,
 * while rate and more apps hand a URL to whichever app handles ACTION_VIEW. The views are looked
 * up once in onCreate after the layout is set, and the lateinit fields must not be read before
 * that.
 */
package com.jalmevan.animalvideo.maker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.quaranor.notifiydialer.AngelHelper

class SettingsActivity : AppCompatActivity() {

    lateinit var tv_privacy_policy: TextView
    lateinit var tv_rate_app: TextView
    lateinit var tv_more_apps: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Full screen hides the status bar on this screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_settings)

        // Assigned before any listener is set, since each listener is attached through these
        // fields.
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy)
        tv_rate_app = findViewById(R.id.tv_rate_app)
        tv_more_apps = findViewById(R.id.tv_more_apps)

        tv_privacy_policy.setOnClickListener {
            startActivity(Intent(this@SettingsActivity, PrivacyPolicyActivity::class.java))
        }
        tv_rate_app.setOnClickListener {
            // rate_url ends at "id=", so the package name completes it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AngelHelper.rate_url + packageName)))
        }
        tv_more_apps.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AngelHelper.more_url)))
        }
    }
}
