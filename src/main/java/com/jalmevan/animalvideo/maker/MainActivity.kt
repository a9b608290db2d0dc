/*
 * Runs the app's home screen: it wires the navigation and settings buttons to their activities,
 * loads the FFmpeg binary and offers an in-app purchase that removes ads. One stored flag, read
 * through FastSave under AngelHelper.REMOVE_ADS_KEY, steers most paths. While it is false,
 * onCreate stores the push token and schedules a morning and an evening alarm, and each onResume
 * runs Admobconsent, which passes online, EEA and consent checks before AdsProcess and
 * loadUnifiedNativeAd fill the native ad slot. A finished purchase sets the flag and hides the ad
 * layouts, onPause releases the current native ad, and onBackPressed picks an exit screen from the
 * same stored flags.
 */
package com.jalmevan.animalvideo.maker

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.angel.video.photo.firebase.EveningReceiver
import com.angel.video.photo.firebase.MorningReceiver
import com.angel.video.photo.firebase.MyFireBaseMessagingService
import com.appizona.yehiahd.fastsave.FastSave
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.util.Calendar

import rb.exit.nativelibrary.MyExitView

/**
 * Implements KinAppListener so that billingManager reports purchase outcomes to onPurchaseFinished
 * and readiness to onBillingReady.
 */
class MainActivity : AppCompatActivity(), KinAppManager.KinAppListener {


    lateinit var btn_video_editor: ImageView
    lateinit var btn_photo_video: ImageView
    lateinit var btn_my_work: ImageView
    lateinit var iv_ad: ImageView
    lateinit var iv_settings: ImageView
    var is_eea_user = false

    //Native Ad Section
    lateinit var rel_native_ad: RelativeLayout
    //Static Ads
    lateinit var rel_static_ads: RelativeLayout

    //Native Ad Section
    var unified_native_ad: UnifiedNativeAd? = null
    /**
     * Rebuilt on every loadUnifiedNativeAd call, so it holds only the most recent request.
     */
    var native_ad_request: AdRequest? = null

    /**
     * Created during property initialisation with this activity and the key from AngelHelper; it
     * is bound in onCreate before any purchase can be started from the dialog.
     */
    private val billingManager = KinAppManager(this, AngelHelper.In_App_Public_Key)


    /**
     * SUCCESS and ALREADY_OWNED lead to the same end state, with the flag persisted and both ad
     * containers hidden. INVALID_PURCHASE, INVALID_SIGNATURE and CANCEL are only logged, so ads
     * stay as they were. The purchase argument may be null and is not read.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                Log.e("purchase", "success");
                //Here We will Make The Boolean of Removing Ads True
                AngelClass.showSuccessToast(this, "Ads removed successfully!")
                // The persisted flag is what onCreate, Admobconsent and onBackPressed check, so
                // ads stay off after the app restarts.
                FastSave.getInstance().saveBoolean(AngelHelper.REMOVE_ADS_KEY, true)
                // hide ads layout
                rel_native_ad = findViewById(R.id.ad_layout)
                rel_native_ad.visibility = View.GONE
                rel_static_ads = findViewById(R.id.static_layout)
                rel_static_ads.visibility = View.GONE

            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                Log.e("purchase", "owned");
                AngelClass.showInfoToast(this, "Item already purchased!")

                FastSave.getInstance().saveBoolean(AngelHelper.REMOVE_ADS_KEY, true)
                // hide ads layout
                rel_native_ad = findViewById(R.id.ad_layout)
                rel_native_ad.visibility = View.GONE
                rel_static_ads = findViewById(R.id.static_layout)
                rel_static_ads.visibility = View.GONE
            }
            KinAppPurchaseResult.INVALID_PURCHASE -> {
                Log.e("purchase", "invalid");
            }
            KinAppPurchaseResult.INVALID_SIGNATURE -> {
                Log.e("purchase", "signature");
            }
            KinAppPurchaseResult.CANCEL -> {
                Log.e("purchase", "Cancel");
            }
            else -> {
            }
        }
    }


    /**
     * Shared by every instance: ffmpeg keeps one FFmpeg object across activity recreations, and
     * mainActivity points at the most recently created MainActivity, which is passed to AngelClass
     * calls.
     */
    companion object {
        var ffmpeg: FFmpeg? = null
        var mainActivity: MainActivity? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        // Assigned before any listener can run, so the mainActivity!! uses in Admobconsent and
        // onBackPressed find it set.
        mainActivity = this

        MyExitView.init(this)


        // Binds the billing manager with this activity as listener, so purchase results reach
        // onPurchaseFinished.
        billingManager.bind(this)

        // Only while ads are not removed: store the push token and schedule the daily reminders
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)){
            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            // Passing the activity scopes the listener to its lifecycle. If the token request
            // fails, nothing is stored and no alarms are scheduled on this launch.
            firebaseInstanceId.getInstanceId().addOnSuccessListener( this ,
                    object : OnSuccessListener<InstanceIdResult> {
                        override fun onSuccess(result: InstanceIdResult) {
                            val newToken = result.getToken()
                            Log.e("newToken", newToken)
                            FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN,newToken)
                            // This runs on every onCreate while ads are on, but setRepeating with
                            // an equal PendingIntent replaces the earlier alarm, so alarms do not
                            // pile up.
                            MorningTask()
                            EveningTask()
                        }
                    } )
        }


        btn_video_editor = findViewById(R.id.btn_video_editor)
        btn_photo_video = findViewById(R.id.btn_photo_video)
        btn_my_work = findViewById(R.id.btn_my_work)
        iv_ad = findViewById(R.id.iv_ad)
        iv_settings = findViewById(R.id.iv_setting)

        // Runs on every onCreate; the FFmpeg object itself is reused through the companion field.
        loadFFMpegBinary()


        // The blink animation draws attention to the remove-ads icon, and viewPush gives each
        // navigation button press feedback before its activity opens.
        val blinkAnimation = AnimationUtils.loadAnimation(applicationContext,
                R.anim.blink);
        val viewPush = AnimationUtils.loadAnimation(applicationContext,
                R.anim.viewpush);
        iv_ad.startAnimation(blinkAnimation)

        btn_video_editor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_video_editor.startAnimation(viewPush)
                startActivity(Intent(this@MainActivity, AlbumActivity::class.java))
            }
        })
        btn_photo_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_photo_video.startAnimation(viewPush)
                // Passes 20 under the "maxSelection" extra to the image picker.
                startActivity(Intent(this@MainActivity, ImageSelectActviity::class.java).putExtra("maxSelection", 20))
            }
        })
        btn_my_work.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btn_my_work.startAnimation(viewPush)
                startActivity(Intent(this@MainActivity, MyWorkActivity::class.java))
            }
        })

        iv_settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val settings_intent = Intent(this@MainActivity, SettingsActivity::class.java)
                startActivity(settings_intent)
            }
        })

        iv_ad.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the icon opens a confirmation dialog instead of starting the purchase
                // directly.
                ConformPurchaseDialog()
            }
        })


    }

    /**
     * Reuses the dialog_rate layout and overwrites its texts. Buy starts the in-app purchase for
     * AngelHelper.remove_ads_sku and then dismisses the dialog. An exception from purchase is only
     * printed, so the dialog still closes. Cancel just dismisses.
     */
    private fun ConformPurchaseDialog() {
        val conformDialog = Dialog(this, R.style.TransparentBackground)
        conformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        conformDialog.setContentView(R.layout.dialog_rate)
        val btn_yes = conformDialog
                .findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = conformDialog
                .findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = conformDialog
                .findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = conformDialog
                .findViewById<TextView>(R.id.dialog_conform_txt_message)

        // The typeface is created from assets each time the dialog opens and applied to all four
        // views.
        val custom_font = Typeface.createFromAsset(assets, AngelHelper.roboto_font_path)
        btn_yes.setTypeface(custom_font)
        btn_no.setTypeface(custom_font)
        txt_header.setTypeface(custom_font)
        txt_message.setTypeface(custom_font)

        txt_header.setText("Conform Your In-App Purchase")
        txt_message.setText("With purchasing this item all ads from application will be removed.")
        btn_yes.setText("Buy")
        btn_no.setText("Cancel")

        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    billingManager.purchase(this@MainActivity, AngelHelper.remove_ads_sku, KinAppProductType.INAPP)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                conformDialog.dismiss()
            }
        })
        btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                conformDialog.dismiss()
            }
        })
        conformDialog.show()
    }


    /**
     * Creates the FFmpeg instance only when the shared field is null, then asks it to load its
     * binary. Both a load failure and FFmpegNotSupportedException lead to the dialog that ends the
     * activity. Any other exception is only logged, and the app keeps running.
     */
    private fun loadFFMpegBinary() {

        try {
            if (ffmpeg == null) {
                Log.d("FFMPEG TAG", "ffmpeg : era nulo")
                ffmpeg = FFmpeg.getInstance(this)
            }
            ffmpeg!!.loadBinary(object : LoadBinaryResponseHandler() {

                override fun onFailure() {
                    showUnsupportedExceptionDialog()
                }

                override fun onSuccess() {
                    Log.d("FFMPEG TAG", "ffmpeg : correct Loaded")
                }
            })
        } catch (e: FFmpegNotSupportedException) {
            showUnsupportedExceptionDialog()
        } catch (e: Exception) {
            Log.d("FFMPEG TAG", "EXception no controlada : $e")
        }
    }

    /**
     * Non-cancelable, so back or an outside tap cannot dismiss it. Its only button finishes the
     * activity.
     */
    private fun showUnsupportedExceptionDialog() {
        AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> this@MainActivity.finish() }
                .create()
                .show()

    }

    /**
     * Builds today at 09:00:00.000 and moves it one day ahead if that moment has passed. At 10:30
     * the first alarm fires tomorrow at 9:00, and at 8:00 it fires today at 9:00. After that it
     * repeats every day with RTC_WAKEUP, which wakes the device.
     */
    fun MorningTask(){
        // Set the alarm to start at 9:00 a.m.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 9)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // If that time has already passed today, start tomorrow
        if (Calendar.getInstance().after(calendar)){
            calendar.add(Calendar.DATE, 1);
        }
        val intent = Intent(this, MorningReceiver::class.java)
        // EveningTask uses the same request code, but the receiver classes differ, so the intents
        // don't match and the two PendingIntents stay separate.
        val pending_intent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Set the alarm here.
        val alarm_manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pending_intent)
    }

    /**
     * Same scheme as MorningTask at 18:00. At 19:00 the first alarm is tomorrow at 18:00. At
     * exactly 18:00:00.000 the current time is not after the target, so the alarm is set for now.
     */
    fun EveningTask(){
        // Set the alarm to start at 6:00 p.m.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 18)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // If that time has already passed today, start tomorrow
        if (Calendar.getInstance().after(calendar)){
            calendar.add(Calendar.DATE, 1);
        }
        val intent = Intent(this, EveningReceiver::class.java)
        val pending_intent = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Set the alarm here.
        val alarm_manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pending_intent)
    }

    /**
     * Re-running the ad flow on each resume pairs with onPause, which discards the previous native
     * ad.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread { Admobconsent() }

    }

    /**
     * Decision order: ads removed means both layouts are hidden. Offline means both are hidden.
     * Online and not EEA goes to AdsProcess. Online EEA with consent already stored goes to
     * AdsProcess. Online EEA without stored consent hands off to AngelClass.doConsentProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            // If Ads Are Not Already Removed Purhase We will Check About Ads.
            // Now First check about if user is online or not!
            if (AngelClass.isOnline(this)) {
                // if user is online than we will check if he/she is eea user or not.
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    // eea user: ads need the user's consent
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        // yes now we have already set user consent according to there choice
                        AdsProcess()
                    } else {
                        // no now we need to get user consent according to there interest
                        // now we pass activity and context to AngelClass method and do rest of work there
                        AngelClass.doConsentProcess(this, mainActivity!!)
                    }
                } else {
                    // if not eea user directly go with ads.
                    AdsProcess()
                }
            } else {
                // we don't have interent so only app will run but ads will not be shown
                rel_native_ad = findViewById(R.id.ad_layout)
                // Both containers are hidden, so the screen shows no empty ad space while offline.
                rel_native_ad.visibility = View.GONE
                rel_static_ads = findViewById(R.id.static_layout)
                rel_static_ads.visibility = View.GONE
            }
        } else {
            // Ads Are Removed so no need to show anything
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
            rel_static_ads = findViewById(R.id.static_layout)
            rel_static_ads.visibility = View.GONE
        }
    }

    /**
     * Only the native container is ever hidden here; the static ad layout is left as it is for
     * users who are not marked as store users.
     */
    private fun AdsProcess() {
        // native ads are shown only to Google Play Store users
        if (FastSave.getInstance().getBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            // we will show google native ads here
            // Create ad request
            loadUnifiedNativeAd()

        } else {
            // don't show native ads hide layout
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.visibility = View.GONE
        }
    }


    /**
     * The ad is requested with the id from AngelHelper. When it arrives, a fresh native_ad_unified
     * view is inflated, filled by PopulateUnifiedNativeAdView and placed into native_ad_layout.
     */
    fun loadUnifiedNativeAd() {
        // loading native ad now create a new adloader builder object
        val builder = AdLoader.Builder(this, AngelHelper.ad_mob_native_ad_id)
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                val frameLayout = findViewById<FrameLayout>(R.id.native_ad_layout)
                val adView = layoutInflater.inflate(R.layout.native_ad_unified, null) as UnifiedNativeAdView
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Clearing first keeps exactly one ad view in the slot when a new ad replaces an
                // older one.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
        })

        // native video ads start muted
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        // The loader is built after these options are set, so they apply to every ad it loads.
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        // creating an adlistener object for the events of native ads
        val nativeAdLoadListener = object : AdListener() {}
        // also get the adlistner of the loader builder
        val adLoader = builder.withAdListener(nativeAdLoadListener).build()
        // extras asking for non personalized ads
        val extras = Bundle()
        // This bundle is attached only when the stored non-personalised preference is true;
        // otherwise a plain request is sent.
        extras.putString("npa", "1")
        // after this requst your customized adrequest and proceed toward loading ad
        if (FastSave.getInstance().getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
            // yes user want to recieve non personalize ads
            native_ad_request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        } else {
            // No user don't want non personalize ads
            native_ad_request = AdRequest.Builder().build()
        }

        // loading ad request finally!
        adLoader.loadAd(native_ad_request)

    }

    /**
     * Stores the ad in unified_native_ad so onPause and onDestroy can release it, registers each
     * asset view with the UnifiedNativeAdView, and fills them. Missing icons are removed with
     * GONE, while other missing assets use INVISIBLE and keep their space. Body, store and price
     * are hidden at the end whatever the ad holds, so only headline, icon, rating, advertiser,
     * call-to-action and media remain visible.
     */
    private fun PopulateUnifiedNativeAdView(unifiedNativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        unified_native_ad = unifiedNativeAd
        val vc = unified_native_ad!!.getVideoController()

        vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})

        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        val starView = adView.findViewById<RatingBar>(R.id.ad_stars)
        val priceView = adView.findViewById<TextView>(R.id.ad_price)
        val storeView = adView.findViewById<TextView>(R.id.ad_store)
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        val ad_call_to_action_button = adView.findViewById<Button>(R.id.ad_call_to_action)

        adView.iconView = iconView
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.setStarRatingView(starView)
        adView.setPriceView(priceView)
        adView.setStoreView(storeView)
        adView.setAdvertiserView(advertiserView)
        adView.setCallToActionView(ad_call_to_action_button)
        adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
        val media_adview = adView.findViewById<ImageView>(R.id.ad_image)
        // The static image view is hidden because images and video are shown through the
        // registered MediaView.
        media_adview.visibility = View.GONE

        headlineView.text = unifiedNativeAd.headline
        bodyView.text = unifiedNativeAd.body
        ad_call_to_action_button.text = unifiedNativeAd.callToAction

        val icon = unifiedNativeAd.icon

        if (icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(icon.drawable)
            iconView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            priceView.visibility = View.INVISIBLE
        } else {
            priceView.visibility = View.VISIBLE
            priceView.text = unifiedNativeAd.price
        }

        if (unifiedNativeAd.store == null) {
            storeView.visibility = View.INVISIBLE
        } else {
            storeView.visibility = View.VISIBLE
            storeView.text = unifiedNativeAd.store
        }

        if (unifiedNativeAd.starRating == null) {
            starView.visibility = View.INVISIBLE
        } else {
            // The ad gives the rating as a Double, and RatingBar takes a Float.
            starView.rating = unifiedNativeAd.starRating!!.toFloat()
            starView.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.advertiser == null) {
            advertiserView.visibility = View.INVISIBLE
        } else {
            advertiserView.text = unifiedNativeAd.advertiser
            advertiserView.visibility = View.VISIBLE
        }
        // Rating and advertiser show as set above; hide body, store and price
        bodyView.visibility = View.GONE
        storeView.visibility = View.GONE
        priceView.visibility = View.GONE
        // Finally attach the native ad to the view
        adView.setNativeAd(unifiedNativeAd)
    }


    /**
     * The null check makes this a no-op when no ad has loaded. Clearing both the field and the
     * container leaves onDestroy nothing to release unless a new ad loaded after the last pause.
     */
    override fun onPause() {
        super.onPause()
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...")
            // The ad is released and taken off the screen on every pause. onResume then runs
            // Admobconsent, which loads a new one while ads are not removed and the device is online.
            unified_native_ad!!.destroy()
            unified_native_ad = null
            findViewById<FrameLayout>(R.id.native_ad_layout).removeAllViews()
        }
    }

    /**
     * Releases any ad that is still held at teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            unified_native_ad!!.destroy()
        }
    }

    /**
     * The first argument to OpenExitScreen is always false in that branch, since it is only
     * reached when ads are not removed. The stored EEA, consent and non-personalised flags are
     * passed through with the native ad id. When offline or after the purchase,
     * AngelClass.ExitDialog is used instead.
     */
    override fun onBackPressed() {
        val ads_removed = FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)
        // Now we will check if Ads Has Alread been Removed Or Not
        if (!ads_removed) {
            if (AngelClass.isOnline(this)) {
                // go with exit dialog ads
                MyExitView.OpenExitScreen(ads_removed,
                        FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false),
                        FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false),
                        FastSave.getInstance().getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false), AngelHelper.ad_mob_native_ad_id)
            } else {
                // No Internet available Show Custom Exit Dialog
                AngelClass.ExitDialog(this, mainActivity!!)
            }
        } else {
            // Ads have been Purchased Show Custom Exit Dialog
            AngelClass.ExitDialog(this, mainActivity!!)
        }
    }

    /**
     * No work waits on readiness; a purchase is attempted whenever the user taps Buy.
     */
    override fun onBillingReady() {
    }


}
