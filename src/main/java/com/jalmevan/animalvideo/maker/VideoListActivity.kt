/*
 * Lists the videos of one MediaStore album, passed by name in the launching intent, and opens a
 * preview screen for the video the user taps. An AsyncTask runs getVideos off the main thread to
 * fill VideoArraylist, and its onPostExecute builds the RecyclerView adapter from that list. Each
 * onResume runs the ad flow: stored flags and the online state decide between hiding the ad area,
 * starting the consent process, or loading both a native banner and an interstitial. When ads are
 * not removed, a tap stores the path in s_Path and shows the interstitial if it has loaded;
 * NextScreen then runs either at once or when the ad is closed.
 */
package com.jalmevan.animalvideo.maker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.jalmevan.animalvideo.maker.adapter.VideoListAdapter
import com.jalmevan.animalvideo.maker.classes.Constant
import com.jalmevan.animalvideo.maker.classes.RecyclerItemClickListener
import com.jalmevan.animalvideo.maker.classes.VideoData
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.kaopiz.kprogresshud.KProgressHUD
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.File
import java.util.ArrayList
import java.util.HashSet

import android.view.MotionEvent

class VideoListActivity : AppCompatActivity() {

    companion object {
        /**
         * Set to the most recently created instance in onCreate, until that instance is destroyed.
         */
        var videoListactivity: AppCompatActivity? = null
    }

    /**
     * AdChoices view currently in mAdChoicesContainer, kept so the next loaded ad can remove it
     * before adding its own.
     */
    internal var mAdChoicesView: AdChoicesView? = null

    /**
     * Replaced by a new instance on each loadAd call, so only the interstitial requested on the
     * latest resume can be shown.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null

    var fb_native_banner_ad: NativeBannerAd? = null
    var fb_inflater: LayoutInflater? = null
    /**
     * Bucket display name from the intent extra, matched exactly by the MediaStore query;
     * doInBackground needs it to be non-null.
     */
    var SelectedAlbum: String? = null
    /**
     * Turns true only once a banner has loaded and mAdView is attached to fb_ad_layout.
     */
    var isAdViewAdded: Boolean = false

    private lateinit var VideoArraylist: ArrayList<VideoData>
    private lateinit var videolistadapter: VideoListAdapter
    lateinit var hud: KProgressHUD

    lateinit var fb_ad_layout: RelativeLayout

    lateinit var mAdView: LinearLayout
    lateinit var mAdChoicesContainer: RelativeLayout

    lateinit var iv_back: ImageView

    lateinit var txt_empty_text: TextView

    lateinit var rv_video_list: RecyclerView


    /**
     * Set on each item tap and read by NextScreen, which may run later from the interstitial's
     * onAdClosed, so it holds the last tapped video.
     */
    lateinit var s_Path: String



    /**
     * The order matters, because getVideos reads columns by index into this array: id, display
     * name, file path, duration.
     */
    private val projection2 = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_list)
        videoListactivity=this
        initViews()
        // Starts the background load, so the views must already be found because onPostExecute
        // writes to them.
        initObjects()
        initListeners()
    }

    private fun initViews() {
        iv_back=findViewById(R.id.iv_back)
        rv_video_list=findViewById(R.id.rv_video_list)
        txt_empty_text=findViewById(R.id.txt_empty_text)
    }

    private fun initListeners() {

        iv_back.setOnClickListener { BackScreen() }

        // The handler reads VideoArraylist, which initObjects has already created, so a tap before
        // loading finishes sees an empty list and does nothing.
        rv_video_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_video_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                if ( VideoArraylist.size > 0 ) {
                    val data = VideoArraylist[position]

                    Constant.isPhototovideo = false
                    s_Path = data.videoPath

                    // With ads removed the preview opens at once; otherwise showInterstitialAd
                    // decides whether the ad or the preview comes first.
                    if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
                        showInterstitialAd()
                    } else {
                        NextScreen()
                    }
                }
            }
            override fun onItemLongClick(view: View?, position: Int) {
            }
        }))

    }

    private fun initObjects() {
        VideoArraylist = ArrayList<VideoData>()
        SelectedAlbum = intent?.getStringExtra(Constant.EXTRA_ALBUM_NAME)

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)

        // The HUD is created before this line because the task's onPreExecute shows it at once.
        GetVideoTask().execute()
    }

    private fun BackScreen() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        fb_native_banner_ad?.destroy()
        // Clears the shared reference only when it still points to this instance, so a newer
        // activity that is already registered is left alone.
        if (videoListactivity === this) videoListactivity = null
    }


    private fun populateRecyclerView() {

        // An album whose rows all point to missing files gives an empty list here and shows the
        // empty text.
        if (VideoArraylist.size == 0) {
            txt_empty_text.visibility = View.VISIBLE
            rv_video_list.visibility = View.GONE
        } else {
            txt_empty_text.visibility = View.GONE
            rv_video_list.visibility = View.VISIBLE


            // A new adapter is built over the list that getVideos has already filled, so it sees
            // every loaded item.
            videolistadapter = VideoListAdapter(this, VideoArraylist)
            val mLayoutManager = LinearLayoutManager(this)
            rv_video_list.layoutManager = mLayoutManager
            rv_video_list.itemAnimator = DefaultItemAnimator()
            rv_video_list.adapter = videolistadapter
            videolistadapter.notifyDataSetChanged()

        }
    }

    /**
     * Runs on the AsyncTask's worker thread and appends to VideoArraylist, which the UI thread
     * reads only after onPostExecute.
     */
    fun getVideos(bucket: String) {

        // DATE_ADDED sorts in ascending order, so rows added at 100, 200 and 300 are visited as
        // 300, 200, 100 by the backward walk below, which puts the newest first.
        val cur = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection2, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " =?", arrayOf(bucket), MediaStore.Video.Media.DATE_ADDED)
        val mediaList = HashSet<String>()

        // Walk from newest to oldest, skipping missing files and duplicate paths
        if (cur.moveToLast()) {
            do {
                // An interrupted load stops early and leaves the cursor open with whatever items
                // were already added.
                if (Thread.interrupted()) {
                    return
                }
                val id = cur.getInt(cur.getColumnIndex(projection2[0]))
                val name = cur.getString(cur.getColumnIndex(projection2[1]))
                val videoPath = cur.getString(cur.getColumnIndex(projection2[2]))
                val duration = cur.getLong(cur.getColumnIndex(projection2[3]))

                val file = File(videoPath)

                // When two rows share a path, only the first one visited, which is the newer, is
                // kept.
                if (file.exists() && !mediaList.contains(videoPath)) {
                    mediaList.add(videoPath)

                    val videoData = VideoData()
                    videoData.videoId = id
                    videoData.videoName = name
                    videoData.videoPath = videoPath
                    videoData.duration = duration
                    VideoArraylist.add(videoData)
                }
            } while (cur.moveToPrevious())
        }
        cur.close()
    }

    override fun onBackPressed() {
        BackScreen()
    }

    override fun onResume() {
        super.onResume()
        // onResume already runs on the main thread, so this posts nothing extra and calls
        // Admobconsent right away.
        runOnUiThread { Admobconsent() }
    }

    fun Admobconsent() {

        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            if (AngelClass.isOnline(this)) {
                // Users flagged as EEA get ads only once consent has been stored; otherwise the
                // consent flow runs and no ad is loaded on this resume.
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(this,this)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                // Offline or ad-free, the ad area is hidden and neither ad is requested.
                fb_ad_layout = findViewById(R.id.ad_layout)
                fb_ad_layout.visibility = View.GONE
            }
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        }

    }

    /**
     * Both ad types load only for users flagged as Play Store users, and the banner is started
     * first.
     */
    private fun AdsProcess() {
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
            // Attached only when non-personalized ads are requested, as the AdMob network extra
            // for that choice.
            extras.putString("npa", "1")

            interstitial_adRequest = if (FastSave.getInstance().getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                AdRequest.Builder()
                        .build()
            }

            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial?.setAdUnitId(AngelHelper.ad_mob_interstitial_id)
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            // The listener is set right after loadAd; onAdClosed is the only callback that moves
            // on, opening the preview once the user closes the ad.
            ad_mob_interstitial?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    NextScreen()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called on every qualifying resume, so a new banner request is made each time the activity
     * comes to the foreground.
     */
    fun loadFBNativeBanner() {

        fb_ad_layout = findViewById(R.id.ad_layout)
        fb_ad_layout.visibility = View.VISIBLE

        fb_inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated until it is attached; later loads bind their ads to the attached unit.
        if (!isAdViewAdded) {
            mAdView  = fb_inflater!!.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }

        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad = NativeBannerAd(this, AngelHelper.fb_native_banner_id)
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {

            override fun onMediaDownloaded(ad: Ad) {}

            override fun onError(ad: Ad, adError: AdError) {}

            override fun onAdLoaded(ad: Ad) {
                // Loads started on earlier resumes may still call back; only the current ad may
                // bind to the shared views.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }

                if (!isAdViewAdded) {
                    isAdViewAdded = true
                    fb_ad_layout.addView(mAdView)
                }

                // Clears any earlier binding of this ad before NativeBannerInflateAd registers the
                // view again.
                fb_native_banner_ad!!.unregisterView()

                // Each ad's AdChoices view takes index 0 of its container, in place of the one before.
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView = AdChoicesView(this@VideoListActivity, fb_native_banner_ad, true)
                mAdChoicesContainer.addView(mAdChoicesView, 0)

                // The AdChoices view is added but its container stays hidden.
                mAdChoicesContainer.visibility = View.GONE
                NativeBannerInflateAd(fb_native_banner_ad!!, mAdView, this@VideoListActivity)

                fb_native_banner_ad!!.setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (view.id == R.id.native_ad_call_to_action) {
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the ad's own click handling
                    // still gets the event.
                    return@setOnTouchListener false
                }

            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}


        })
        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    /**
     * Fills the banner unit's text views from the loaded ad and registers the unit, with only the
     * call-to-action button as a clickable view.
     */
    private fun NativeBannerInflateAd(nativeBannerAd: NativeBannerAd, adView: View, context: Context) {

        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)

        val iconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = nativeBannerAd.getAdCallToAction()
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.getSponsoredTranslation()

        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)

        nativeBannerAd.registerViewForInteraction(adView, iconView, clickableViews)
    }

    /**
     * Falls back to opening the preview directly when no interstitial was requested or it has not
     * loaded yet, so a tap always leads somewhere.
     */
    private fun showInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial!!.isLoaded) {
                ad_mob_interstitial!!.show()
            } else {
                NextScreen()
            }
        } else {
            NextScreen()
        }
    }

    /**
     * Passes the last tapped path under the "Videopath" key.
     */
    private fun NextScreen() {

        val intent = Intent(this, PreviewActivity::class.java)
        intent.putExtra("Videopath", s_Path)
        startActivity(intent)
    }

    private inner class GetVideoTask : AsyncTask<Void, Void, Boolean>() {

        override fun onPreExecute() {
            hud.show()
            super.onPreExecute()
        }

        /**
         * Always reports success once getVideos returns, even when that call ends early or adds
         * nothing.
         */
        override fun doInBackground(vararg params: Void): Boolean? {
            getVideos(SelectedAlbum!!)
            return true
        }

        @SuppressLint("ShowToast")
        override fun onPostExecute(result: Boolean) {

            // The HUD is dismissed before the result is shown, so a cancelled HUD does not stop
            // the list from appearing.
            hud.dismiss()

            if (result) {
                txt_empty_text.visibility = View.GONE
                rv_video_list.visibility = View.VISIBLE

                // populateRecyclerView sets the final visibility again from the list size,
                // replacing the two lines above when the list is empty.
                populateRecyclerView()
            } else {
                txt_empty_text.visibility = View.VISIBLE
                rv_video_list.visibility = View.GONE
            }

        }
    }
}
