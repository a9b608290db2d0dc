/*
 * Plays one video file, whose path comes in the "videopath" intent extra, in a full-screen
 * VideoView that loops, and lets the user pause it by tapping, share it, delete it or leave the
 * screen. onCreate binds the views, starts playback and then wires the listeners. The paused or
 * playing state is kept in stop_position and in the visibility of iv_play, and onPause and
 * onClickVideoPlayPause both update them. On every resume, Admobconsent reads stored flags to
 * decide whether to load a Facebook native banner and an AdMob interstitial or to hide the ad
 * area. A back press may show that interstitial, and closing the ad finishes the screen.
 */
package com.jalmevan.animalvideo.maker

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.jalmevan.animalvideo.maker.classes.Constant
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.File

/**
 * The lint check is silenced because the video's touch listener consumes every event without
 * calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class VideoViewActivity : AppCompatActivity() {
    //ad
    var fb_inflater: LayoutInflater? = null
    /**
     * AdChoices view of the most recently loaded banner, kept so that the next load can remove it
     * from its container before adding its own.
     */
    internal var mAdChoicesView: AdChoicesView? = null
    /**
     * Inflated only while isAdViewAdded is false, so once the unit is attached every later load
     * fills the same view.
     */
    lateinit var mAdView: LinearLayout
    var interstitial_adRequest: AdRequest? = null

    /**
     * loadAd replaces this on each call, so each resume swaps in a new interstitial. While it is
     * null, showInterstitialAd closes the screen directly.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var fb_native_banner_ad: NativeBannerAd? = null
    /**
     * Becomes true only in onAdLoaded, after mAdView is added to fb_ad_layout, so the unit is
     * attached at most once.
     */
    var isAdViewAdded = false
    /**
     * Looked up again by each ad path that uses it. onAdLoaded depends on loadFBNativeBanner
     * having set it before the ad finishes loading.
     */
    lateinit var fb_ad_layout: RelativeLayout
    lateinit var mAdChoicesContainer: RelativeLayout

    //ui
    lateinit var videoview: VideoView
    lateinit var rel_home: RelativeLayout
    lateinit var rel_delete: RelativeLayout
    lateinit var iv_back: ImageView
    /**
     * Play overlay: visible while the video is paused, gone while it plays.
     */
    var iv_play: ImageView? = null
    /**
     * Playback position in milliseconds, saved when playback pauses and sought to when it resumes.
     */
    var stop_position: Int = 0

    lateinit var rel_share: RelativeLayout


    lateinit var video_input: String
    /**
     * Rebuilt on every delete click instead of being reused.
     */
    lateinit var deletedialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_video_view)


        // Order matters: initobject and initlistener both use the views that initview looks up.
        initview()
        initobject()
        initlistener()
    }


    private fun initview() {
        videoview = findViewById(R.id.videoview)
        rel_home = findViewById(R.id.rel_home)
        rel_delete = findViewById(R.id.rel_delete)
        iv_back = findViewById(R.id.iv_back)
        iv_play = findViewById(R.id.iv_play)
        rel_share = findViewById(R.id.rel_share)
    }

    private fun initlistener() {
        // Closes this screen and also MyWorkActivity whenever its static reference is non-null.
        rel_home.setOnClickListener {
            MyWorkActivity.myworkactivity?.finish()
            finish()
        }
        rel_delete.setOnClickListener {
            // Pausing through onClickVideoPlayPause records the position and shows the play icon,
            // so a tap can resume playback if the user answers no.
            if (videoview.isPlaying) {
                onClickVideoPlayPause()
            }
            deleteDialog()
        }
        rel_share.setOnClickListener {
            share()
        }
        iv_back.setOnClickListener {
            BackScreen()
        }
    }

    private fun initobject() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        video_input = intent!!.getStringExtra("videopath")
        videoview.setVideoURI(Uri.parse(video_input))
        videoview.start()
        iv_play!!.visibility = View.GONE

        // Restarting on completion makes the video loop until the user pauses it.
        videoview.setOnCompletionListener {
            videoview.start()
        }

        videoview.setOnErrorListener { player, what, extra -> videoview.resume()
            false }

        // Every touch goes to the detector and is consumed. Only a confirmed single tap, handled
        // by SimpleGesture, toggles playback.
        var detector = GestureDetector(applicationContext, SimpleGesture())
        videoview.setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
            true
        }


    }

    /**
     * Toggles playback and keeps the overlay in step. Pausing stores the current position and
     * resuming seeks back to it. After onPause has paused the video at 4000 ms, for example, the
     * next tap takes the else branch and restarts at 4000 ms.
     */
    private fun onClickVideoPlayPause() {
        if (videoview.isPlaying) {
            iv_play!!.visibility = View.VISIBLE
            stop_position = videoview.currentPosition
            videoview.pause()
        } else {
            iv_play!!.visibility = View.GONE
            videoview.seekTo(stop_position)
            videoview.start()
        }
    }

    private fun share() {
        if (videoview.isPlaying) {
            videoview.pause()
        }

        try {
            var sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.setType("video/mp4")
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo")
            sharingIntent.putExtra(
                Intent.EXTRA_STREAM, Uri.parse("file://" + video_input)
            )
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "video")
            startActivity(Intent.createChooser(sharingIntent, "Where to Share?"))
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Shows a confirmation dialog. Yes deletes the file, finishes the activity and dismisses the
     * dialog. No only dismisses it, leaving playback paused with the play icon showing.
     */
    private fun deleteDialog() {
        deletedialog = Dialog(this@VideoViewActivity, R.style.DialogAnimation)
        deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deletedialog.setContentView(R.layout.dialog_delete)

        val dialog_clear_txt_header =
            deletedialog.findViewById<TextView>(R.id.dialog_clear_txt_header)
        val dialog_clear_txt_message =
            deletedialog.findViewById<TextView>(R.id.dialog_clear_txt_message)
        val rel_btn_yes =
            deletedialog.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val rel_btn_no =
            deletedialog.findViewById<RelativeLayout>(R.id.rel_btn_no)

        rel_btn_yes.setOnClickListener(View.OnClickListener {
            deleteTmpFile(video_input)
            finish()
            deletedialog.dismiss()
        })
        rel_btn_no.setOnClickListener(View.OnClickListener { deletedialog.dismiss() })
        deletedialog.show()
    }


    /**
     * The MediaStore row matching the DATA path is removed only when the file is deleted. The
     * media scanner is notified in either case.
     */
    fun deleteTmpFile(path: String) {

        val file = File(path)
        // File.delete returns false instead of throwing when the file is missing or can't be
        // removed. That result decides both the MediaStore removal and the toast text.
        val deleted = file.delete()
        if (deleted) {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // Matches rows whose DATA column equals the path exactly, with the path passed as a
            // selection argument.
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA + " =?", arrayOf<String>(path))
        }
        Constant.notifyMediaScannerService(this@VideoViewActivity, path)
        Toast.makeText(this@VideoViewActivity, if (deleted) "Video Deleted Successfully!" else "Video could not be deleted!", Toast.LENGTH_SHORT)
            .show()

    }

    /**
     * The position is saved before pausing so that the next tap resumes from the same spot. The
     * icon is shown even if the video was already paused.
     */
    override fun onPause() {
        stop_position = videoview.currentPosition
        if (videoview.isPlaying) {
            videoview.pause()
        }
        iv_play!!.visibility = View.VISIBLE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad checks and loads repeat each time the screen returns to
        // the foreground.
        runOnUiThread { Admobconsent() }
    }

    /**
     * Hides the ad area when ads are removed or the device is offline. An EEA user with no stored
     * consent goes to AngelClass.doConsentProcess, and everyone else goes to AdsProcess. For
     * example, online with the EEA flag true and the consent flag false, only the consent process
     * runs and no ad loads on this resume.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            if (AngelClass.isOnline(this@VideoViewActivity)) {
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance()
                            .getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)
                    ) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(this@VideoViewActivity, this@VideoViewActivity)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                fb_ad_layout = findViewById(R.id.ad_layout)
                fb_ad_layout.visibility = View.GONE
            }
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        }
    }

    private fun AdsProcess() {
        // A missing key counts as false, and in that case both ads are skipped and the ad area is
        // hidden.
        if (FastSave.getInstance().getBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
            loadAd()
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        }
    }

    fun loadAd() {
        try {
            val extras = Bundle()
            // The "npa" value of "1" asks AdMob for non-personalized ads. The bundle is attached
            // only when the stored flag asks for that.
            extras.putString("npa", "1")
            if (FastSave.getInstance()
                    .getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
            ) {
                interstitial_adRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                interstitial_adRequest = AdRequest.Builder().build()
            }
            ad_mob_interstitial = InterstitialAd(this@VideoViewActivity)
            ad_mob_interstitial?.setAdUnitId(AngelHelper.ad_mob_interstitial_id)
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            // The listener only acts on close: onAdClosed finishes the screen, which completes a
            // back press that opened the ad.
            ad_mob_interstitial?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdFailedToLoad(i: Int) {
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    BackScreen()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the ad area visible, creates a fresh native banner ad and starts loading it. The view
     * work waits for onAdLoaded, which attaches mAdView the first time and rebinds it to the new
     * ad.
     */
    fun loadFBNativeBanner() {
        fb_ad_layout = findViewById(R.id.ad_layout)
        fb_ad_layout.visibility = View.VISIBLE
        fb_inflater =
            this@VideoViewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated until it is attached; later loads bind their ads to the attached unit.
        if (!isAdViewAdded) {
            mAdView =
                fb_inflater!!.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }
        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad = NativeBannerAd(
            this@VideoViewActivity,
            AngelHelper.fb_native_banner_id
        )
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {
                // Ignores a callback from an ad that a later resume has already replaced, so only
                // the current ad gets bound to the view.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }
                if (!isAdViewAdded) {
                    isAdViewAdded = true
                    fb_ad_layout.addView(mAdView)
                }
                // The ad's earlier view registration is cleared before NativeBannerInflateAd
                // registers mAdView again.
                fb_native_banner_ad!!.unregisterView()
                // Each ad's AdChoices view takes index 0 of its container, in place of the one before.
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView =
                    AdChoicesView(
                        this@VideoViewActivity,
                        fb_native_banner_ad!!,
                        true
                    )
                mAdChoicesContainer.addView(mAdChoicesView, 0)
                // The AdChoices view is added but its container is kept hidden.
                mAdChoicesContainer.setVisibility(View.GONE)
                NativeBannerInflateAd(fb_native_banner_ad!!, mAdView, this@VideoViewActivity)
                fb_native_banner_ad!!.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                        if (event!!.getAction() == MotionEvent.ACTION_DOWN) {
                            val id = view!!.id
                            if (id != R.id.native_ad_call_to_action) {
                            }
                        }
                        return false
                    }

                })
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })
        // Loading is asynchronous. The ad is bound only when onAdLoaded runs.
        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    /**
     * Fills the title, social context, sponsored label and call-to-action texts from the loaded
     * ad. It then registers adView with the icon view, listing only the call-to-action button as
     * clickable.
     */
    private fun NativeBannerInflateAd(
        nativeAd: NativeBannerAd,
        adView: View,
        c: Context
    ) { // Create native UI using the ad metadata.
        val nativeAdTitle =
            adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext =
            adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel =
            adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView: AdIconView =
            adView.findViewById(R.id.native_icon_view)
        val nativeAdCallToAction =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = nativeAd.getAdCallToAction()
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeAd.getAdvertiserName()
        nativeAdSocialContext.text = nativeAd.getAdSocialContext()

        sponsoredLabel.text = nativeAd.getSponsoredTranslation()

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)

        // Register the CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )
    }

    /**
     * When Constant.isfolder is true, the screen closes directly. Otherwise, unless ads were
     * removed, the interstitial is tried first.
     */
    override fun onBackPressed() {
        if (Constant.isfolder == true) {
            BackScreen()
        } else if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            showInterstitialAd()
        } else {
            BackScreen()
        }
    }

    /**
     * Shows the interstitial only when it has loaded, and its onAdClosed then calls BackScreen. A
     * null or not-yet-loaded ad closes the screen at once.
     */
    private fun showInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial!!.isLoaded) {
                ad_mob_interstitial!!.show()
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    private fun BackScreen() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the native banner ad of the last resume when the activity is destroyed.
        fb_native_banner_ad?.destroy()
    }
    /**
     * Turns a confirmed single tap on the video into a play or pause toggle.
     */
    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }



    }


    companion object {
        var videoViewActivity: VideoViewActivity? = null
    }


}
