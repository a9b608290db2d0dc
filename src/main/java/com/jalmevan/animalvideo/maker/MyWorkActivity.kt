/*
 * Lists the user's saved videos in a two-column grid, opens a tapped one in VideoViewActivity, and
 * shows a Facebook native banner plus an AdMob interstitial. On every resume a background task
 * queries MediaStore for videos under the app's SavedWork folder, builds a fresh list, and then
 * shows either the grid or the empty view. Admobconsent checks the stored remove-ads, network, EEA
 * and consent flags before AdsProcess loads any ads. Item taps and back presses both go through
 * showInterstitialAd. They set onBackAd first, and BackScreen later reads it to either finish or
 * open the player, directly or from the interstitial's close callback.
 */
package com.jalmevan.animalvideo.maker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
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

import com.angel.video.photo.adapter.MyWorkAdapter
import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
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

class MyWorkActivity : AppCompatActivity() {

    /**
     * Assigned only in loadFBNativeBanner when the unit is first inflated, so reading either field
     * before that throws.
     */
    lateinit var mAdChoicesContainer: RelativeLayout
    lateinit var mAdView: LinearLayout
    /**
     * The banner ad of the latest request; each load destroys the previous one, and onAdLoaded
     * compares against this field to ignore stale callbacks.
     */
    var fb_native_banner_ad: NativeBannerAd? = null
    /**
     * The AdChoices icon currently in the container, removed before the next ad's icon is added.
     */
    internal var mAdChoicesView: AdChoicesView? = null

    var hud: KProgressHUD? = null
    var iv_back: ImageView? = null
    var rv_mywork: RecyclerView? = null
    var list_empty: LinearLayout? = null
    /**
     * Decides what BackScreen does: true finishes the activity, false opens s_path in the player.
     * It is set before showInterstitialAd because the interstitial's close callback reads it
     * later.
     */
    var onBackAd: Boolean = false
    /**
     * Replaced, not cleared, on each background load; the click listener indexes this list by
     * adapter position.
     */
    var vid_dataArrayList = ArrayList<VideoData>()
    var myworkadpt: MyWorkAdapter? = null
    companion object {
        /**
         * Static handle to the running screen, set in initView and cleared in onDestroy only while
         * it still points at this instance.
         */
        var myworkactivity: AppCompatActivity? = null
        var myWorkActivity: MyWorkActivity? = null


    }

    /**
     * Set on each item tap before BackScreen runs with onBackAd false; reading it before any tap
     * throws.
     */
    lateinit var s_path : String;
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null

    lateinit var fb_ad_layout: RelativeLayout
    var fb_inflater: LayoutInflater? = null
    var isAdViewAdded: Boolean = false//to avoid banner ad views get added multiple times
    /**
     * requestWindowFeature must run before setContentView. initListner dereferences rv_mywork and
     * iv_back, so it has to follow initObject, which looks those views up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_mywork)

        initView()
        initObject()
        initListner()



    }
    private fun initListner() {
        // Tap positions index vid_dataArrayList, which matches the adapter's list because both
        // come from the same load.
        rv_mywork!!.addOnItemTouchListener(RecyclerItemClickListener(this@MyWorkActivity, rv_mywork!!, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Constant.isfolder = true
                onBackAd = false
                s_path = vid_dataArrayList.get(position).videoPath!!
                // With the remove-ads flag unset (default false) the interstitial is tried first,
                // and its close callback continues to BackScreen.
                if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
                    showInterstitialAd()

                } else {
                    BackScreen()
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {


            }
        }))
        // The on-screen back icon follows the same path as onBackPressed but skips the
        // interstitial and finishes at once.
        iv_back!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                onBackAd = true
                BackScreen()
            }
        })

    }

    private fun initObject() {
        rv_mywork = findViewById(R.id.rv_mywork)
        list_empty = findViewById(R.id.list_empty)
        iv_back = findViewById(R.id.iv_back)

    }

    /**
     * Only builds the cancellable loading HUD; GetMyWorkData shows and dismisses it around each
     * load.
     */
    private fun initView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Getting video list...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        myworkactivity = this
    }

    /**
     * Runs on the AsyncTask worker thread. It returns true only when at least one matching video
     * has a positive duration, and leaves the result in vid_dataArrayList.
     */
    private fun getVideoList(): Boolean {

        System.gc()
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE)

        var videoPath = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + Constant.folderName + "/SavedWork" + File.separator).absolutePath

        val file = File(videoPath);
        // A new list each time, so repeated resumes do not append duplicates and the adapter
        // shown keeps its own list until onPostExecute builds a new one.
        this.vid_dataArrayList = ArrayList()

        // The LIKE pattern wraps the folder path in %, so any DATA path containing it matches. For
        // example, ".../SavedWork/a.mp4" matches, and so does ".../SavedWork2/b.mp4". A null sort
        // order leaves row order to the provider.
        val vCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA), MediaStore.Video.Media.DATA + " LIKE ? ",
                arrayOf("%" + file.absolutePath.toString() + "%"), null)

        // An empty result leaves vid_dataArrayList empty because it was replaced above.
        if (vCursor!!.count <= 0) {
            // The cursor is closed on both exits so it is not leaked across repeated resumes.
            vCursor.close()
            return false
        }
        // Stick the cursor at first position
        vCursor.moveToFirst()
        // Walks exactly count rows, advancing once per iteration after reading the current row.
        for (index in 0 until vCursor.count) {

            val tmpInfo = VideoData()
            // Columns are looked up by name; DATA appears twice in the projection, and
            // getColumnIndex returns one of them, both holding the same path.
            tmpInfo.videoId = vCursor.getInt(vCursor.getColumnIndex(MediaStore.Video.Media._ID))
            tmpInfo.videoName = vCursor.getString(vCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
            tmpInfo.videoPath = vCursor.getString(vCursor.getColumnIndex(MediaStore.Video.Media.DATA))!!
            tmpInfo.duration = vCursor.getLong(vCursor.getColumnIndex(MediaStore.Video.Media.DURATION))
            // Rows whose duration is zero or less are left out, so three rows with durations 5000,
            // 0 and 1200 give a list of two.
            if (tmpInfo.duration > 0) {
                this.vid_dataArrayList.add(tmpInfo)
            }



            vCursor.moveToNext()
        }
        vCursor.close()
        // False when every row was skipped, so the empty-list message shows then too.
        return this.vid_dataArrayList.size > 0
    }

    /**
     * Builds a new adapter, layout manager and animator on every call, so each reload shows the
     * newly built list. The grid has two columns and scrolls vertically.
     */
    private fun populateRecyclerView() {
        list_empty!!.visibility = View.GONE
        rv_mywork!!.visibility = View.VISIBLE
        myworkadpt = MyWorkAdapter(this@MyWorkActivity, vid_dataArrayList)

        val mgr = GridLayoutManager(this@MyWorkActivity, 2, GridLayoutManager.VERTICAL, false)
        rv_mywork!!.layoutManager = mgr
        rv_mywork!!.itemAnimator = DefaultItemAnimator()
        rv_mywork!!.adapter = myworkadpt
        myworkadpt!!.notifyDataSetChanged()
    }

    /**
     * Inner so the task can reach the activity's views and list; doInBackground runs off the main
     * thread, and onPreExecute and onPostExecute run on it.
     */
    private inner class GetMyWorkData : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg params: Void): Boolean? {
            return getVideoList()
        }

        override fun onPreExecute() {
            hud!!.show()

            super.onPreExecute()
        }

        @SuppressLint("ShowToast")
        override fun onPostExecute(result: Boolean) {

            // The HUD is dismissed first on both outcomes, so it never stays up after a load.
            hud!!.dismiss()

            if (!result) {
                list_empty!!.visibility = View.VISIBLE
                rv_mywork!!.visibility = View.GONE

            } else {
                list_empty!!.visibility = View.GONE
                rv_mywork!!.visibility = View.VISIBLE
                // populateRecyclerView sets the same visibilities again and then attaches a new
                // adapter over the fresh list.
                populateRecyclerView()

            }
        }


    }

    /**
     * Reloads the list every time the screen returns, for example after the player closes, and
     * re-runs the ad checks. onResume already runs on the main thread, so the runOnUiThread block
     * runs at once.
     */
    override fun onResume() {
        super.onResume()
        GetMyWorkData().execute()
        runOnUiThread {
            Admobconsent()
        }

    }

    /**
     * Hides the ad area when ads are removed or the device is offline. For an EEA user without
     * stored consent it only starts the consent process, and in every other case it hands over to
     * AdsProcess. Example: ads on, online, EEA, consent unset means no ads are loaded on this
     * pass.
     */
    fun Admobconsent() {
        if (FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        } else {
            if (AngelClass.isOnline(this@MyWorkActivity)) {
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()

                    } else {
                        AngelClass.doConsentProcess(this@MyWorkActivity, this@MyWorkActivity)
                    }

                } else {
                    AdsProcess()
                }

            } else {
                fb_ad_layout = findViewById(R.id.ad_layout)
                fb_ad_layout.visibility = View.GONE
            }
        }
    }
    /**
     * Ads load only when the Play Store user flag is true; otherwise the ad area is hidden.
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
    /**
     * Makes a new interstitial on each call, replacing the old reference. The request carries the
     * "npa" = "1" extras only when the non-personalized flag is set.
     */
    fun loadAd() {
        try {


            val extras = Bundle()
            extras.putString("npa", "1")


            if (FastSave.getInstance().getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                interstitial_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {

                interstitial_adRequest = AdRequest.Builder().build()
            }

            ad_mob_interstitial = InterstitialAd(this@MyWorkActivity)
            ad_mob_interstitial?.setAdUnitId(AngelHelper.ad_mob_interstitial_id)
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            ad_mob_interstitial?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {

                }

                override fun onAdFailedToLoad(error: Int) {


                }

                override fun onAdOpened() {
                    super.onAdOpened()

                }

                // Closing the ad resumes the navigation picked before showInterstitialAd, using
                // the onBackAd and s_path values set at that time.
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
     * Can run on every resume. The banner unit view is inflated and attached at most once, while a
     * new NativeBannerAd is requested each time.
     */
    fun loadFBNativeBanner() {

        fb_ad_layout = this@MyWorkActivity.findViewById<RelativeLayout>(R.id.ad_layout)
        fb_ad_layout.visibility = View.VISIBLE
        fb_inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated until it is attached; later loads bind their ads to the attached unit.
        if (!isAdViewAdded) {
            mAdView = fb_inflater!!.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }
        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad = NativeBannerAd(this@MyWorkActivity, AngelHelper.fb_native_banner_id)
        // Set an AdListener for the NativeBannerAd to be able to listen to banner ad's lifecycle
        // events.
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {

            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // loadFBNativeBanner runs on every resume and replaces fb_native_banner_ad, so a
                // load callback from an earlier request is ignored.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }
                if (!isAdViewAdded) {
                    isAdViewAdded = true
                    fb_ad_layout.addView(mAdView)
                }

                // Unregister last ad
                fb_native_banner_ad!!.unregisterView()

                // Add this ad's AdChoices icon in place of the one before
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView = AdChoicesView(this@MyWorkActivity, fb_native_banner_ad, true)
                mAdChoicesContainer.addView(mAdChoicesView, 0)

                // The icon is added but its container stays hidden.
                mAdChoicesContainer.visibility = View.GONE

                // Inflating Native Banner Ad
                NativeBannerInflateAd(fb_native_banner_ad!!, mAdView, this@MyWorkActivity)

                // Registering a touch listener on the Native Banner Ad
                fb_native_banner_ad!!.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                        when (motionEvent.action) {
                            MotionEvent.ACTION_DOWN -> if (view.getId() != R.id.native_ad_call_to_action) {
                            }
                        }
                        return false
                    }
                })

            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onMediaDownloaded(ad: Ad) {
            }
        })

        // request to load an ad.
        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }
    /**
     * Copies the ad's text into the unit's views and registers the unit for interaction, passing
     * the icon view and only the call-to-action button as clickable.
     */
    private fun NativeBannerInflateAd(nativeBannerAd: NativeBannerAd, adView: View, context: Context) {
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val adIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)


        // Setting the Text
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // between ads.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation


        // You can use the following to specify the clickable areas.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(adView, adIconView, clickableViews)
    }


    /**
     * Does not call super; leaving depends on BackScreen finishing, either directly or after the
     * interstitial closes.
     */
    override fun onBackPressed() {
        onBackAd = true

        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            showInterstitialAd()

        } else {
            BackScreen()
        }
    }

    /**
     * Shows a loaded interstitial and defers navigation to its close callback. If the ad is
     * missing or not yet loaded, it navigates immediately.
     */
    private fun showInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial?.isLoaded()!!) {
                ad_mob_interstitial?.show()
            } else {

                BackScreen()

            }
        } else {
            BackScreen()
        }

    }

    private fun BackScreen() {
        if (onBackAd) {
            finish()
        } else {

            // The player is started on top without finishing this screen, so returning triggers
            // onResume and a fresh list load.
            startActivity(Intent(this@MyWorkActivity, VideoViewActivity::class.java).putExtra("videopath",  s_path))
        }
    }

    /**
     * Releases the current banner ad. The static handle is cleared only if no newer instance has
     * replaced it.
     */
    override fun onDestroy() {
        super.onDestroy()
        fb_native_banner_ad?.destroy()
        if (myworkactivity === this) myworkactivity = null
    }
}
