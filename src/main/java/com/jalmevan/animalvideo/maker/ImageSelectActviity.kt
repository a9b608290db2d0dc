/*
 * Lets the user pick images from the device's MediaStore album by album, collects their file paths
 * in a static list, and opens the edit screen once enough are chosen. On creation it reads album
 * names with one cover path each and lists them. It loads the first album's images into a
 * three-column grid, and tapping an album reloads that grid. Tapping a grid image appends its path
 * to imagesSelected, updates the static count view and rebuilds the horizontal selected-images
 * strip. Leaving through back or the dialog clears the selection, sometimes after an interstitial
 * ad that is reloaded on every resume according to stored consent and remove-ads flags.
 */
package com.jalmevan.animalvideo.maker

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.appizona.yehiahd.fastsave.FastSave
import com.jalmevan.animalvideo.maker.adapter.BucketsAdapter
import com.jalmevan.animalvideo.maker.adapter.MediaAdapter
import com.jalmevan.animalvideo.maker.adapter.SelectedImageAdapter
import com.jalmevan.animalvideo.maker.classes.ItemClickListener_Bucket
import com.jalmevan.animalvideo.maker.classes.ItemClickListener_Media
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.File

class ImageSelectActviity : AppCompatActivity(), ItemClickListener_Bucket, ItemClickListener_Media {

    internal var is_back = true
    // Renamed getter so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title: String? = null
    internal var clear: Button? = null


    var pushanim: Animation? = null

    /**
     * Column 0 is the album name and column 1 the file path; getPicBuckets reads them by these
     * indices.
     */
    private val projection = arrayOf("bucket_display_name", "_data")
    /**
     * Only index 1, the file path, is read by getPictures; the display name is fetched but unused
     * there.
     */
    private val projection2 = arrayOf("_display_name", "_data")

    /**
     * bucketNames and bitmapList are parallel: entry i of bitmapList is the cover path for album
     * i, and both are handed together to BucketsAdapter.
     */
    private var bucketNames = ArrayList<String>()
    private val bitmapList = ArrayList<String>()

    var recyclerView: RecyclerView? = null
    var Albumdetail_recyclerView: RecyclerView? = null
    var Selected_img_listview: RecyclerView? = null
    var imgAdapter: SelectedImageAdapter? = null

    var mAdapter: BucketsAdapter? = null

    //Interstitial Ads
    var interstitial_adRequest: AdRequest? = null
    var ad_mob_interstitial: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        imageSelectActviity = this
        setview()
    }

    private fun setview() {
        setContentView(R.layout.activity_image_select)

        pushanim = AnimationUtils.loadAnimation(this, R.anim.viewpush)

        val fabDone = findViewById<ImageView>(R.id.fab_done)
        val ivBack = findViewById<ImageView>(R.id.iv_back)

        fabDone.setOnClickListener {

            fabDone.startAnimation(pushanim)

            // Only sizes 3 through 20 pass this test: with 2 selected the toast shows, with 3 the
            // edit screen opens.
            if (imagesSelected!!.size > 2 && imagesSelected!!.size < 21) {
                is_back = false
                Log.e("selecteimagesArraysize:", "" + imagesSelected!!.size)
                ImageEditScreen()
            } else {
                Toast.makeText(
                    this,
                    "Please Select images between 2-20 to create video for better quality",
                    Toast.LENGTH_LONG
                ).show()
            }

        }


        ivBack.setOnClickListener {
            AlertInfoDialog()
        }


        title = "Select Images"
        // The intent must carry extras or the !! throws. getInt gives 0 for a missing key, which
        // the next check turns into no limit.
        maxSelection = this.intent.extras!!.getInt("maxSelection")

        if (maxSelection == 0) {
            maxSelection = Integer.MAX_VALUE
        }
        mode = this.intent.extras!!.getInt("mode")

        selectionTitle = 0

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view_album)
        Albumdetail_recyclerView = findViewById<RecyclerView>(R.id.recycler_view_albumdeatil)
        Selected_img_listview = findViewById<RecyclerView>(R.id.RVSelected_img_list)

        tvImageCount = findViewById<TextView>(R.id.tvImageCount)

        clear = findViewById<Button>(R.id.btnClear)

        clear!!.setOnClickListener {

            // Clearing resets the shared list and the count to 0, and refreshes the strip only if
            // it has been built.
            if (imagesSelected!!.size > 0) {
                imagesSelected!!.clear()
                SetTitletext(0)
                if (imgAdapter != null) {
                    imgAdapter!!.notifyDataSetChanged()
                }
            }


        }
        // The count comes from the static list, which can still hold paths left from an earlier
        // instance because companion fields outlive the activity.
        SetTitletext(imagesSelected!!.size)

        // Order matters: buckets must be loaded before the adapter is built. getPictures fills
        // AlbumList before OpenGAllery copies it into mediaList. With no bucket, the list is
        // emptied instead and the gallery opens empty.
        getPicBuckets()
        populateRecyclerView()
        if (bucketNames.size > 0) getPictures(bucketNames[0]) else AlbumList.clear()
        OpenGAllery()


    }

    private fun arrayclear() {
        SetTitletext(0)
        bitmapList.clear()
        AlbumList.clear()
        bucketNames.clear()
        imagesSelected!!.clear()
    }


    /**
     * Queries every image ordered by date_added ascending and walks from the last row back, so
     * albums come newest first. The first path met for each album becomes its cover. GIF paths,
     * matched by substring in either case, and paths whose file is gone are skipped. Both lists
     * are replaced only after a full walk, so an interrupt leaves the previous lists as they were.
     */
    fun getPicBuckets() {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cur = contentResolver.query(uri, projection, null, null, "date_added")

        val count = cur!!.count
        val tempImageBucketArray = ArrayList<String>(count)

        //array list for the first image path of each bucket
        val tempFirstImageBitmapArray = ArrayList<String>(count)

        //have hash set for avoiding duplicate value
        val disFolderName = HashSet<String>()

        // Example: ascending rows A/1, B/2, A/3 are walked as A/3, B/2, A/1, giving albums [A, B]
        // with covers [3, 2]; A/1 is dropped because A is already in the set.
        if (cur.moveToLast()) {
            do {

                if (Thread.interrupted()) {
                    return
                }
                val bucket_name = cur.getString(cur.getColumnIndex(projection[0]))
                val picture_path = cur.getString(cur.getColumnIndex(projection[1]))

                if (!picture_path.contains(".gif") && !picture_path.contains(".GIF")) {

                    val fileName = File(picture_path)

                    if (fileName.exists()) {

                        if (!disFolderName.contains(bucket_name)) {
                            tempImageBucketArray.add(bucket_name)
                            tempFirstImageBitmapArray.add(picture_path)
                            disFolderName.add(bucket_name)
                        }

                    }
                }
            } while (cur.moveToPrevious())
        }
        cur.close()

        bucketNames.clear()
        bitmapList.clear()

        bucketNames.addAll(tempImageBucketArray)
        bitmapList.addAll(tempFirstImageBitmapArray)
    }


    private fun populatelist() {
        imgAdapter = SelectedImageAdapter(this@ImageSelectActviity)

        // Rebuilt with a new adapter on every selection tap and on resume, so the strip always
        // reflects the current static list.
        val mLayoutManager = LinearLayoutManager(this@ImageSelectActviity, LinearLayoutManager.HORIZONTAL, false)
        Selected_img_listview!!.layoutManager = mLayoutManager
        Selected_img_listview!!.itemAnimator = DefaultItemAnimator()
        Selected_img_listview!!.adapter = imgAdapter

    }

    private fun populateRecyclerView() {
        mAdapter = BucketsAdapter(bucketNames, bitmapList, this@ImageSelectActviity)
        // A grid with span 1 lays the albums out as a single column.
        val mLayoutManager = GridLayoutManager(this@ImageSelectActviity, 1)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        mAdapter!!.setClickListener(this)
        mAdapter!!.notifyDataSetChanged()
    }


    fun populateRecyclerView_child() {

        // The adapter is given the shared mediaList object, so OpenGAllery refills that same list
        // in place rather than assigning a new one.
        mediaAdapter = MediaAdapter(mediaList, applicationContext)

        val mLayoutManager = GridLayoutManager(applicationContext, 3)
        Albumdetail_recyclerView!!.layoutManager = mLayoutManager

        val itemAnimator = Albumdetail_recyclerView!!.itemAnimator
        // A zero change duration makes the notifyItemChanged on each tap redraw the cell without
        // the default cross-fade.
        itemAnimator!!.changeDuration = 0
        Albumdetail_recyclerView!!.adapter = mediaAdapter
        mediaAdapter!!.setClickListener(this@ImageSelectActviity)
    }


    /**
     * mediaList is a copy of AlbumList taken at this moment, so a later getPictures call changes
     * what the grid shows only after OpenGAllery runs again.
     */
    fun OpenGAllery() {
        mediaList.clear()
        mediaList.addAll(AlbumList)

        populateRecyclerView_child()
    }


    /**
     * Walks one album newest first, dropping missing files, GIFs and repeated paths.
     * Album_selected gets one false for each kept path, so its indices match AlbumList.
     * Album_selected is cleared at the start, before the walk.
     */
    fun getPictures(bucket: String) {
        Album_selected.clear()
        val disSelectedItemNames = HashSet<String>()

        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection2, "bucket_display_name =?", arrayOf(bucket), "date_added")

        val count = cursor!!.count

        val tempImageArry = ArrayList<String>(count)

        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return
                }
                val data = cursor.getString(cursor.getColumnIndex(projection2[1]))

                val fileName = File(data)

                if (fileName.exists() && !data.contains(".gif") && !data.contains(".GIF")) {
                    if (!disSelectedItemNames.contains(data)) {
                        tempImageArry.add(data)
                        disSelectedItemNames.add(data)
                        Album_selected.add(false)
                    }
                }
            } while (cursor.moveToPrevious())
        }
        cursor.close()
        AlbumList.clear()

        AlbumList.addAll(tempImageArry)

    }

    override fun onClick(view: View, position: Int) {
        // The position indexes bucketNames, in the same order the album adapter was built from.
        getPictures(bucketNames[position])
        OpenGAllery()
    }

    override fun onClick_child(view: View, position: Int) {
        // Each tap appends, so tapping the same image twice stores its path twice and the count
        // then includes the repeat.
        imagesSelected!!.add(mediaList[position])
        mediaAdapter!!.notifyItemChanged(position)
        selectionTitle = imagesSelected!!.size
        SetTitletext(selectionTitle)
        if (imagesSelected!!.size > 0) {
            populatelist()
        }

    }

    /**
     * Runs after onResume on each return, so the count and strip are refreshed again here.
     */
    override fun onPostResume() {
        super.onPostResume()

        if (selectionTitle > 0) {
            SetTitletext(selectionTitle)
        }
        if (imagesSelected!!.size > 0) {
            populatelist()
        }
    }


    /**
     * Emptying the shared selection before finishing lets the next opening of this screen start
     * with nothing chosen.
     */
    private fun BackScreen() {
        if (imagesSelected!!.size > 0) {
            imagesSelected!!.clear()
        }
        finish()
    }

    private fun ImageEditScreen() {
        val intent = Intent(this, ImageEditActivity::class.java)
        startActivity(intent)
    }

    private fun AlertInfoDialog() {

        val alertinfo = Dialog(this@ImageSelectActviity, R.style.DialogAnimation)
        alertinfo.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertinfo.setContentView(R.layout.dialog_info_alert)

        val heading: TextView
        val text_message: TextView
        val btn_yes: RelativeLayout
        val btn_no: RelativeLayout

        heading = alertinfo.findViewById(R.id.dialog_clear_txt_header)
        text_message = alertinfo.findViewById(R.id.dialog_clear_txt_message)
        btn_yes = alertinfo.findViewById(R.id.rel_btn_yes)
        btn_no = alertinfo.findViewById(R.id.rel_btn_no)


        btn_yes.setOnClickListener {
            alertinfo.dismiss()
            // Without the remove-ads flag, leaving goes through the interstitial. Every way out
            // ends in BackScreen, which also clears the selection.
            if (FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false) == false) {
                showInterstitialAd()
            } else {
                BackScreen()
            }

        }

        btn_no.setOnClickListener { alertinfo.dismiss() }

        alertinfo.show()
    }

    /**
     * On resume the count is restored from the shared list and the strip is rebuilt whenever
     * something is selected.
     */
    override fun onResume() {
        super.onResume()

        if (imagesSelected!!.size > 0) {
            selectionTitle = imagesSelected!!.size
            SetTitletext(selectionTitle)
            populatelist()
        }


        // onResume already runs on the main thread, where runOnUiThread calls Admobconsent at
        // once.
        runOnUiThread { Admobconsent() }

    }

    //Google Ad mob Consent
    fun Admobconsent() {

        if (FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false) == false) {

            if (AngelClass.isOnline(this))
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(this, this)
                    }

                } else {
                    AdsProcess()
                }

        }
    }

    private fun AdsProcess() {
        // Even after consent, an ad loads only when the Play Store user flag is stored as true.
        if (FastSave.getInstance().getBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadAd()
        }
    }

    /**
     * Builds a new InterstitialAd on each call and replaces the previous one. The stored
     * non-personalized flag adds the npa=1 extras bundle to the request. Of the listener
     * callbacks, only onAdClosed acts: it runs BackScreen, so closing the ad shown from the exit
     * dialog leaves the screen.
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

                ad_mob_interstitial = InterstitialAd(this)
                ad_mob_interstitial?.adUnitId = AngelHelper.ad_mob_interstitial_id
                ad_mob_interstitial?.loadAd(interstitial_adRequest)
                ad_mob_interstitial?.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        BackScreen()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {

                    }

                    override fun onAdLoaded() {


                    }

                    override fun onAdOpened() {
                        super.onAdOpened()


                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


    }


    /**
     * With nothing selected, back leaves at once with no dialog or ad.
     */
    override fun onBackPressed() {
        if (imagesSelected!!.size > 0) {
            AlertInfoDialog()
        } else {
            BackScreen()
        }
    }


    /**
     * If no ad object exists or the ad has not finished loading, the screen is left immediately so
     * the exit never waits on the ad.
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


    private fun backScreen() {
        finish()
    }

    /**
     * The static fields are nulled only if they still point at this instance, so a newer instance
     * created before this one is destroyed keeps its references.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The static views and this instance are let go with it; a new instance sets them again.
        if (imageSelectActviity === this) {
            imageSelectActviity = null
            tvImageCount = null
            mediaAdapter = null
        }
    }


    /**
     * These fields live for the whole process, not for one activity. The code here only ever
     * clears imagesSelected and never sets it to null, which the !! uses throughout depend on.
     */
    companion object {

        val EXTRA_FROM_PREVIEW = "extra_from_preview"

        var imageSelectActviity: ImageSelectActviity? = null
        /**
         * Holds one flag for each path that getPictures keeps, in the same order as AlbumList.
         */
        var Album_selected: MutableList<Boolean> = ArrayList()
        var imagesSelected: ArrayList<String>? = ArrayList()
        var maxSelection: Int = 0
        var mode: Int = 0
        var selectionTitle: Int = 0
        var tvImageCount: TextView? = null
        var mediaAdapter: MediaAdapter? = null

        var mediaList: MutableList<String> = ArrayList()
        var AlbumList: MutableList<String> = ArrayList()

        /**
         * Needs tvImageCount, which setview assigns. Calling this before setview runs, or after
         * onDestroy nulls the view, throws.
         */
        fun SetTitletext(count: Int) {
            tvImageCount!!.text = Integer.toString(count)
        }


    }

}
