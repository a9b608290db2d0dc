/*
 * Lists the device's video albums and opens the videos of a tapped album, while showing a banner
 * ad and an interstitial ad gated by saved preferences. onCreate binds the views, builds a
 * progress HUD and starts a background task that queries the media store for distinct album names,
 * newest first, and counts each album's videos with a second query; the list is then filled on the
 * main thread. Each resume re-runs the ad gating: stored flags for ad removal, network, consent
 * region and store origin decide whether the ads load or the ad layout is hidden. Back navigation
 * shows a loaded interstitial first and finishes when it closes; otherwise it finishes at once.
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
import android.util.Log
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

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.jalmevan.animalvideo.maker.adapter.AlbumListAdapter
import com.jalmevan.animalvideo.maker.classes.AlbumData
import com.jalmevan.animalvideo.maker.classes.Constant
import com.jalmevan.animalvideo.maker.classes.RecyclerItemClickListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.kaopiz.kprogresshud.KProgressHUD
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.File

class AlbumActivity : AppCompatActivity() {
    companion object {
        /**
         * Shared across instances; onDestroy clears it only while it still points at the instance
         * being destroyed, so an older instance's destruction cannot wipe a newer one's reference.
         */
        var albumactivity: AppCompatActivity? = null
    }

    /**
     * Filled on the background thread by getVideoBuckets, then handed to the adapter; the click
     * handler indexes it by row position, so its order is the displayed order.
     */
    private var AlbumArraylist = java.util.ArrayList<AlbumData>()

    lateinit var iv_back: ImageView
    lateinit var txt_empty_text: TextView

    lateinit var rv_Album_list: RecyclerView
    var albumAdapter: AlbumListAdapter? = null

    var hud: KProgressHUD? = null

    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    var fb_native_banner_ad: NativeBannerAd? = null
    var fb_inflater: LayoutInflater? = null
    /**
     * Guards adding mAdView to fb_ad_layout once; mAdView is inflated again on every
     * loadFBNativeBanner call until the first onAdLoaded sets this.
     */
    var isAdViewAdded = false
    lateinit var fb_ad_layout: RelativeLayout
    lateinit var mAdChoicesContainer: RelativeLayout
    lateinit var mAdView: LinearLayout
    internal var mAdChoicesView: AdChoicesView? = null

    /**
     * The index order matters: projection[0], [1] and [2] are read as album id, album name and
     * file path in getVideoBuckets, and getCount reads projection[2].
     */
    private val projection = arrayOf(
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.DATA
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws when content
        // is already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_album)
        // This holds the most recently created instance until that instance is destroyed.
        albumactivity = this

        initViews()

        initObjects()

        initListeners()


    }

    private fun initViews() {
        iv_back = findViewById(R.id.iv_back)
        rv_Album_list = findViewById(R.id.rv_Album_list)
        txt_empty_text = findViewById(R.id.txt_empty_text)

    }

    private fun initObjects() {
        // Emptied before the task refills it, so the adapter never sees leftover entries.
        AlbumArraylist.clear()

        // Shown in FillAlbumTask.onPreExecute and dismissed in onPostExecute; it must exist before
        // the task starts because onPreExecute dereferences it with !!.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        FillAlbumTask().execute()

    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // The tapped row's album name is passed under Constant.EXTRA_ALBUM_NAME; position maps
        // straight into AlbumArraylist because the adapter wraps that same list.
        rv_Album_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@AlbumActivity,
                rv_Album_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val intent =
                            Intent(this@AlbumActivity, VideoListActivity::class.java)
                        intent.putExtra(
                            Constant.EXTRA_ALBUM_NAME,
                            AlbumArraylist.get(position).getAlbumName()
                        )
                        startActivity(intent)
                    }

                    // Long presses are accepted and do nothing.
                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Builds a fresh adapter and layout manager on each call, so calling it again rebinds the
     * whole list rather than updating rows.
     */
    private fun populateRecyclerView() {
        txt_empty_text.visibility = View.GONE
        rv_Album_list.visibility = View.VISIBLE
        albumAdapter = AlbumListAdapter(this@AlbumActivity, AlbumArraylist)
        val mLayoutManager = LinearLayoutManager(this)
        rv_Album_list.layoutManager = mLayoutManager
        rv_Album_list.itemAnimator = DefaultItemAnimator()
        rv_Album_list.setAdapter(albumAdapter)
        albumAdapter!!.notifyDataSetChanged()
    }

    /**
     * Results come sorted by DATE_ADDED ascending and are walked from the last row back, so the
     * first row seen for an album is its newest video whose file exists. Album names are the key,
     * so two buckets sharing a display name become one entry. Any exception is logged and
     * swallowed, leaving the entries added so far.
     */
    private fun getVideoBuckets() {
        try {
            // Walk videos from newest to oldest, keeping one entry per album name
            val cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Video.Media.DATE_ADDED
            )
            val albumNames = HashSet<String>()

            if (cursor.moveToLast()) {
                do {
                    // Ends the walk early when the worker thread is interrupted, keeping only the
                    // albums already added.
                    if (Thread.interrupted()) {
                        return
                    }

                    val albumId =
                        cursor.getInt(cursor.getColumnIndex(projection[0]))
                    val albumName =
                        cursor.getString(cursor.getColumnIndex(projection[1]))
                    val albumPath =
                        cursor.getString(cursor.getColumnIndex(projection[2]))

                    // Example: album "Camera" with videos added at times 1 and 5, the newer one
                    // deleted from disk: the time-5 row fails the exists check, the time-1 row
                    // passes, and its id and path become the album's.
                    if (File(albumPath).exists() && !albumNames.contains(albumName)) {
                        val albumData = AlbumData()
                        albumData.setAlbumId(albumId)
                        albumData.setAlbumName(albumName)
                        albumData.setAlbumPath(albumPath)
                        albumNames.add(albumName)
                        // Issues one extra media-store query for each new album.
                        albumData.setAlbum_count(getCount(albumName))
                        AlbumArraylist.add(albumData)
                    }
                } while (cursor.moveToPrevious())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error:", e.toString())
        }
    }

    /**
     * Counts rows whose BUCKET_DISPLAY_NAME equals bucket, passed as a selection argument; unlike
     * getVideoBuckets it does not check that files exist, so the count includes rows whose file is
     * gone. Paths are collected only to be counted, and any exception yields 0.
     */
    fun getCount(bucket: String): Int {
        var path_list = ArrayList<String>()
        try {
            var cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", arrayOf(bucket),
                MediaStore.Video.Media.DATE_ADDED
            )
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                path_list.add(cursor.getString(cursor.getColumnIndex(projection[2])))
            }
            cursor.close()

        } catch (e: Exception) {
            e.toString()
            return 0
        }

        return path_list.size;
    }

    /**
     * An inner class, so it holds the activity; onPreExecute and onPostExecute run on the main
     * thread and doInBackground on a worker thread.
     */
    private inner class FillAlbumTask : AsyncTask<Void, Void?, Boolean>() {

        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Boolean? {
            getVideoBuckets()
            // Returns true whether or not any album was found or an error was caught, so
            // onPostExecute always takes the list branch.
            return true
        }

        @SuppressLint("ShowToast")
        override fun onPostExecute(result: Boolean) {
            hud!!.dismiss()
            if (result) {
                txt_empty_text.visibility = View.GONE
                rv_Album_list.visibility = View.VISIBLE
                populateRecyclerView()
            } else {
                txt_empty_text.visibility = View.VISIBLE
                rv_Album_list.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume already runs on the main thread, where runOnUiThread executes the block
        // immediately.
        runOnUiThread { Admobconsent() }
    }

    /**
     * Decision order: ads removed or device offline hides the ad layout; a user flagged as in the
     * consent region without a stored consent goes to the consent process and loads no ads on this
     * resume; everyone else goes on to AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            if (AngelClass.isOnline(this@AlbumActivity)) {
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance()
                            .getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)
                    ) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(
                            this@AlbumActivity,
                            this@AlbumActivity
                        )
                    }
                } else {
                    AdsProcess()
                }
            } else {
                // fb_ad_layout is lateinit, so each hiding branch looks it up before use instead
                // of relying on an earlier assignment.
                fb_ad_layout =
                    findViewById(R.id.ad_layout)
                fb_ad_layout.setVisibility(View.GONE)
            }
        } else {
            fb_ad_layout =
                findViewById(R.id.ad_layout)
            fb_ad_layout.setVisibility(View.GONE)
        }
    }

    /**
     * Both ads load only when the store-origin flag is set; otherwise the ad layout is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(
                AngelHelper.GOOGLE_PLAY_STORE_USER_KEY,
                false
            )
        ) {
            loadFBNativeBanner()
            loadAd()
        } else {
            fb_ad_layout =
                findViewById(R.id.ad_layout)
            fb_ad_layout.setVisibility(View.GONE)
        }
    }

    /**
     * Each call creates a new interstitial that replaces the previous one. The "npa" extra is
     * attached only when the non-personalized flag is set; closing the shown ad finishes the
     * activity, which completes the back navigation started in onBackPressed.
     */
    fun loadAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            if (FastSave.getInstance().getBoolean(
                    AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY,
                    false
                )
            ) {
                interstitial_adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            } else {
                interstitial_adRequest = AdRequest.Builder().build()
            }

            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial?.adUnitId =
                AngelHelper.ad_mob_interstitial_id
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            ad_mob_interstitial?.adListener = object : AdListener() {
                override fun onAdLoaded() {}
                override fun onAdFailedToLoad(i: Int) {}

                override fun onAdOpened() {
                    super.onAdOpened()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    BackScreen()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the ad layout, prepares the banner view on first use and starts a fresh banner load;
     * the view is bound only in onAdLoaded.
     */
    fun loadFBNativeBanner() {
        fb_ad_layout =
            findViewById(R.id.ad_layout)
        fb_ad_layout.setVisibility(View.VISIBLE)
        fb_inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with attachToRoot false so that onAdLoaded can add it exactly once;
        // once added, later loads bind their ads to it.
        if (!isAdViewAdded) {
            mAdView = fb_inflater!!.inflate(
                R.layout.fb_native_banner_ad_unit,
                fb_ad_layout,
                false
            ) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }
        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad =
            NativeBannerAd(this@AlbumActivity, AngelHelper.fb_native_banner_id)
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
                // Callbacks from any ad other than the current fb_native_banner_ad are ignored.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }
                // Inflate Native Banner Ad into Container
                if (!isAdViewAdded) {
                    isAdViewAdded = true

                    fb_ad_layout.addView(mAdView)
                }
                // Detaches any earlier registration before NativeBannerInflateAd registers the
                // view again.
                fb_native_banner_ad!!.unregisterView()

                // Add this ad's Ad Choices icon in place of the one before
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView = AdChoicesView(
                    this@AlbumActivity,
                    fb_native_banner_ad!!,
                    true
                )
                // Inserted at index 0 so it sits before any other child of the container.
                mAdChoicesContainer.addView(mAdChoicesView, 0)
                // The container stays hidden, so the choices view is attached but not displayed.
                mAdChoicesContainer.setVisibility(View.GONE)
                NativeBannerInflateAd(
                    fb_native_banner_ad!!,
                    mAdView,
                    this@AlbumActivity
                )
                // Returns false so the touch is never consumed; an ACTION_DOWN on the
                // call-to-action button matches its branch, which does nothing.
                fb_native_banner_ad!!.setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        when (view.id) {
                            R.id.native_ad_call_to_action -> {

                            }
                        }
                    }
                    false
                }
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }

        })

        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    /**
     * Copies the ad's texts into the banner layout and registers it; INVISIBLE rather than GONE
     * keeps the button's space when the ad has no call to action.
     */
    private fun NativeBannerInflateAd(
        nativeBannerAd: NativeBannerAd,
        adView: View,
        context: Context
    ) {

        val adTitle: TextView =
            adView.findViewById(R.id.native_ad_title)
        val adSocialContext: TextView =
            adView.findViewById(R.id.native_ad_social_context)
        val sponsoredLabel: TextView =
            adView.findViewById(R.id.native_ad_sponsored_label)
        val adIconView: AdIconView =
            adView.findViewById(R.id.native_icon_view)
        val nativeAdCallToAction: Button =
            adView.findViewById(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        // Setting the Text.
        adTitle.text = nativeBannerAd.advertiserName
        adSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation


        // Only the call-to-action button is clickable.
        val clickableViews: MutableList<View> =
            ArrayList()
        clickableViews.add(nativeAdCallToAction)
        // adIconView is passed as the icon target, and only the entries of clickableViews respond
        // to taps.
        nativeBannerAd.registerViewForInteraction(
            adView,
            adIconView,
            clickableViews
        )
    }

    /**
     * Also reached from the back icon. super is never called, so leaving always goes through
     * BackScreen, directly or after the interstitial closes.
     */
    override fun onBackPressed() {
        if (!FastSave.getInstance().getBoolean(
                AngelHelper.REMOVE_ADS_KEY,
                false
            )
        ) {
            showInterstitialAd()
        } else {
            BackScreen()
        }
    }

    /**
     * Finishes at once when no interstitial was created or it has not finished loading; otherwise
     * it shows the ad and finishing waits for onAdClosed.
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
        // Releases the current banner ad; earlier ones were released in loadFBNativeBanner before
        // being replaced.
        fb_native_banner_ad?.destroy()
        if (albumactivity === this) albumactivity = null
    }
}
