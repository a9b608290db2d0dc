/*
 * Shows the images picked on the selection screen in a two-column grid where they can be dragged
 * into a new order, and on confirmation encodes them into a fading slideshow video with FFmpeg.
 * Control runs from the done button to a confirm dialog, then to create_fad_effect_video, which
 * builds the argument list and hands it to execFFmpegBinary. On success, loadPreview clears the
 * shared selection and either shows an interstitial or calls BackScreen directly; BackScreen opens
 * the preview with savedpath. Each resume also refreshes the grid and runs the consent check that
 * decides whether the native banner and interstitial load. The image list itself lives in
 * ImageSelectActviity.imagesSelected, and its order after dragging is the order of the video.
 */
package com.jalmevan.animalvideo.maker

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.jalmevan.animalvideo.maker.adapter.ImageEditAdapter
import com.jalmevan.animalvideo.maker.classes.Constant
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.File

class ImageEditActivity : AppCompatActivity() {


    /**
     * Grid of the selected images; it is hidden and replaced by list_empty when the selection is
     * empty.
     */
    private var rvSelectedImages: RecyclerView? = null
    internal var iv_back: ImageView? = null
    internal var iv_done: ImageView? = null
    private var imageEditAdapter: ImageEditAdapter? = null
    internal var list_empty: LinearLayout? = null
    /**
     * Assigned by findViewById in whichever ad branch runs, so each branch looks it up before
     * touching it.
     */
    lateinit var fb_ad_layout:RelativeLayout
    /**
     * Created in the encoder's onStart callback; the failure, success and finish callbacks all
     * dismiss it and rely on onStart having run first.
     */
    var video_creation_dialog: Dialog? = null

    var  fb_inflater:LayoutInflater ?= null
    lateinit var mAdView: LinearLayout
    /**
     * Becomes true once mAdView has been added to fb_ad_layout, so later resumes reuse the
     * attached unit instead of inflating and adding another.
     */
    var isAdViewAdded = false
    var fb_native_banner_ad: NativeBannerAd?=null
    /**
     * The AdChoices view of the most recently loaded banner; it is swapped out on each load.
     */
    internal var mAdChoicesView: AdChoicesView? = null
    lateinit var mAdChoicesContainer:RelativeLayout

    // Admob Interstitial Ad
    var ad_mob_interstitial: InterstitialAd? = null
    /**
     * Built in loadAd, with non-personalized extras when the stored flag asks for them.
     */
    var interstitial_adRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_image_edit)
        setview()
    }
    /**
     * bindView must run before init, because init dereferences the bound views with !!.
     */
    private fun setview() {
        // Stored in the companion object, so it can be reached without an instance of this screen.
        shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        bindView()
        init()
    }

    private fun bindView() {
        rvSelectedImages = findViewById(R.id.crvVideoAlbum)
        list_empty = findViewById(R.id.list_empty)
        iv_done = findViewById(R.id.iv_done)
        iv_back = findViewById(R.id.iv_back)

    }

    /**
     * Chooses between the grid and the empty view by the size of the shared selection, which must
     * already be non-null. With 3 images, the grid shows a row of 2 and then a row of 1.
     */
    private fun init() {

        if (ImageSelectActviity.imagesSelected!!.size > 0) {
            rvSelectedImages!!.visibility = View.VISIBLE
            list_empty!!.visibility = View.GONE

            val lManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
            imageEditAdapter = ImageEditAdapter(this)
            rvSelectedImages!!.layoutManager = lManager
            rvSelectedImages!!.itemAnimator = DefaultItemAnimator()
            rvSelectedImages!!.adapter = imageEditAdapter

            // The drag helper is attached only when the grid is shown.
            val ith = ItemTouchHelper(_ithCallback)
            ith.attachToRecyclerView(rvSelectedImages)
        } else {
            rvSelectedImages!!.visibility = View.GONE
            list_empty!!.visibility = View.VISIBLE
        }


        iv_done!!.setOnClickListener { CreationConfirmDialog() }

        iv_back!!.setOnClickListener {
            finish()
        }


    }

    /**
     * Draws overlayBitmap centered on a copy of bitmap1. The result has the size and config of
     * bitmap1. For a 720x480 base and a 200x100 overlay, the margins are 360-100=260 and
     * 240-50=190. If the overlay is larger than the base, the margins go negative and the overlay
     * is cropped at the edges.
     */
    fun bitmapOverlayToCenter(bitmap1: Bitmap, overlayBitmap: Bitmap): Bitmap {
        val bitmap1Width = bitmap1.width
        val bitmap1Height = bitmap1.height
        val bitmap2Width = overlayBitmap.width
        val bitmap2Height = overlayBitmap.height

        val marginLeft = (bitmap1Width * 0.5 - bitmap2Width * 0.5).toFloat()
        val marginTop = (bitmap1Height * 0.5 - bitmap2Height * 0.5).toFloat()

        val finalBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.config)
        val canvas = Canvas(finalBitmap)
        // An identity Matrix draws the base unscaled at the origin.
        canvas.drawBitmap(bitmap1, Matrix(), null)
        canvas.drawBitmap(overlayBitmap, marginLeft, marginTop, null)
        return finalBitmap
    }

    internal var _ithCallback: ItemTouchHelper.Callback = callbackObj()

    /**
     * Supports reordering by drag only. No swipe flags are returned, so onSwiped is never invoked.
     */
    inner class callbackObj : ItemTouchHelper.Callback() {

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // When the drag ends, the whole grid is refreshed so every holder rebinds to its
            // position after the swaps.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                imageEditAdapter!!.notifyDataSetChanged()
            }

        }

        // Swaps the two adapter entries for each step of the drag. min_pos keeps the lowest index
        // any move has touched; it starts at Integer.MAX_VALUE, so the first move always sets it.
        // Dragging from 3 to 1 sets it to 1.
        override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
            imageEditAdapter!!.swap(viewHolder.adapterPosition, target.adapterPosition)
            if (min_pos > Math.min(fromPos, toPos)) {
                min_pos = Math.min(fromPos, toPos)
            }
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // All four directions are allowed because items in a two-column grid move both
            // sideways and vertically.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.START or ItemTouchHelper.END)

        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        // Returning true accepts every hover over a target as a move, which triggers onMoved where
        // the actual swap happens.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

    }

    /**
     * The confirm dialog is dismissed before encoding starts, so it does not sit under the
     * progress dialog.
     */
    private fun CreationConfirmDialog() {
        val creationdialog = Dialog(this, R.style.DialogAnimation)
        creationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        creationdialog.setContentView(R.layout.dialog_create_video)
        val tv_header = creationdialog.findViewById<TextView>(R.id.dialog_clear_txt_header)
        val tv_content = creationdialog.findViewById<TextView>(R.id.dialog_clear_txt_message)
        val btn_OK = creationdialog.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val btn_Cancel = creationdialog.findViewById<RelativeLayout>(R.id.rel_btn_no)
        btn_OK.setOnClickListener {
            creationdialog.dismiss()
            create_fad_effect_video()
        }
        btn_Cancel.setOnClickListener { creationdialog.dismiss() }
        creationdialog.show()
    }

    /**
     * Absolute path of the output video. It is set before encoding and read by the success handler
     * and by BackScreen for the preview intent.
     */
    var  savedpath: String?= null
    /**
     * The output goes into a hidden .temp folder under the public folder, and any earlier
     * Img_video.mp4 is deleted so each run overwrites it. If the folder neither exists nor can be
     * created, nothing happens and the user sees no message.
     */
    private fun create_fad_effect_video() {
        val folder = Environment.getExternalStoragePublicDirectory(Constant.folderName)
        if (folder.exists() || folder.mkdir()) {
            val tempFile = File(folder, ".temp")
            if (!tempFile.exists()) {
                tempFile.mkdir()
            }
            val videoFile = File(tempFile, "Img_video.mp4")
            if (videoFile.exists()) {
                videoFile.delete()
            }

            savedpath = videoFile.getAbsolutePath()
            val command:  ArrayList<String>  = ArrayList()

            // Each image becomes its own input, looped as a still for 5 seconds. Input numbers
            // follow the list order, which is the order set by dragging.
            for (i in 0 until ImageSelectActviity.imagesSelected!!.size) {
                command.add("-loop")
                command.add("1")
                command.add("-t")
                command.add("5")
                command.add("-i")
                command.add(ImageSelectActviity.imagesSelected!![i])

            }
            command.add("-filter_complex")
            var scale_values = ""
            var concat_inputs = ""

            // Each input is scaled to fit inside 720x480 with its aspect ratio kept, padded to
            // center it, given square pixels, and faded out over its last second (start 4,
            // duration 1). Every input but the first also fades in over its first second, so the
            // video opens on a fully visible image.
            for (i in ImageSelectActviity.imagesSelected!!.indices) {
                if (i == 0) {
                    scale_values = scale_values +
                            "[" + i + ":v]scale=720:480:force_original_aspect_ratio=decrease,pad=720:480:(ow-iw)/2:(oh-ih)/2,setsar=1,fade=t=out:st=4:d=1[v" + i + "];"
                } else {
                    scale_values = scale_values + "[" + i + ":v]scale=720:480:force_original_aspect_ratio=decrease,pad=720:480:(ow-iw)/2:(oh-ih)/2,setsar=1,fade=t=in:st=0:d=1,fade=t=out:st=4:d=1[v" + i + "];"

                }
            }
            for (i in ImageSelectActviity.imagesSelected!!.indices) {
                concat_inputs = concat_inputs + "[v" + i + "]"
            }
            // For two images the filter ends in "[v0][v1]concat=n=2:v=1:a=0,format=yuv420p[v]",
            // which joins them into a silent 10-second stream in a widely playable pixel format.
            command.add(scale_values + concat_inputs + "concat=n=" + ImageSelectActviity.imagesSelected!!.size.toString() + ":v=1:a=0,format=yuv420p[v]")
            // Only the filtered stream is written. faststart moves the index to the front of the
            // file so playback can begin before the whole file is read.
            command.add("-map")
            command.add("[v]")
            command.add("-preset")
            command.add("ultrafast")
            command.add("-crf")
            command.add("20")
            command.add("-q:v")
            command.add("3")
            command.add("-movflags")
            command.add("+faststart")
            command.add(savedpath!!)
            execFFmpegBinary(command.toTypedArray())
        }

    }

    /**
     * Runs the shared encoder instance held by MainActivity, which must already be set. If a
     * command is already running, the exception is swallowed, so no dialog appears and nothing is
     * produced.
     */
    private fun execFFmpegBinary(command: Array<String>) {
        try {
            MainActivity.ffmpeg!!.execute(command, object : ExecuteBinaryResponseHandler() {
                // After a failure, onFinish still runs and dismisses the same dialog again.
                override fun onFailure(s: String?) {
                    Log.d("FFMEG TAG", "FAILED with output : " + s!!)
                    Toast.makeText(this@ImageEditActivity, "Video Creation Failed", Toast.LENGTH_SHORT).show()
                    video_creation_dialog!!.dismiss()
                }

                // The new file is registered with the media scanner before loadPreview moves on to
                // the preview.
                override fun onSuccess(s: String?) {
                    Log.e("FFMEG TAG", "SUCCESS with output : " + s!!)
                    video_creation_dialog!!.dismiss()
                    Toast.makeText(this@ImageEditActivity, "Video Created successFully", Toast.LENGTH_SHORT).show()
                    Constant.notifyMediaScannerService(this@ImageEditActivity, savedpath!!)
                    loadPreview()
                }

                override fun onProgress(s: String?) {
                    Log.d("FFMEG TAG", "progress : " + s!!)
                }

                // The progress dialog is created here, so the dismiss calls in the other callbacks
                // depend on this callback running first.
                override fun onStart() {
                    Log.e("FFMEG TAG", "Started command : ffmpeg " + command)
                    VideoCreationDialog()
                }

                override fun onFinish() {
                    Log.e("FFMEG TAG", "Finished command : ffmpeg " + command)
                    video_creation_dialog!!.dismiss()
                }
            })
        } catch (e: FFmpegCommandAlreadyRunningException) {
            // do nothing for now
        }

    }

    /**
     * Each call creates a new Dialog and replaces the field. It is not cancelable, so the user
     * cannot back out while encoding runs.
     */
    fun VideoCreationDialog() {

        video_creation_dialog = Dialog(this, R.style.AppCompatAlertDialogStyle)
        video_creation_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogView = layoutInflater.inflate(R.layout.dialog_video_creation_process, null)
        video_creation_dialog!!.setContentView(dialogView)
        video_creation_dialog!!.setCancelable(false)
        video_creation_dialog!!.show()
    }



    /**
     * Finishes the selection screen and empties the shared selection, so the next session starts
     * clean. Setting onBackAd to false makes BackScreen open the preview instead of only
     * finishing. Closing the interstitial also calls BackScreen, so both branches end on the
     * preview.
     */
    private fun loadPreview() {

        if (ImageSelectActviity.imageSelectActviity != null) {
            ImageSelectActviity.imageSelectActviity!!.finish()
        }
        if (ImageSelectActviity.imagesSelected!!.size > 0) {
            ImageSelectActviity.imagesSelected!!.clear()
        }
        Constant.isPhototovideo = true

        onBackAd = false
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            showInterstitialAd()
        } else {
            BackScreen()
        }
    }
    /**
     * True means BackScreen only closes this screen; it becomes false once a video has been made.
     */
    var onBackAd=true
    /**
     * Ads are checked and requested again on every resume, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        if (imageEditAdapter != null) {
            imageEditAdapter!!.notifyDataSetChanged()
        }
        // The static reference lets other screens reach the current instance until it is destroyed.
        imageEditActivity = this

        runOnUiThread { Admobconsent()  }

    }

    /**
     * Ads removed or no connection hides the ad area. For an EEA user without stored consent, the
     * consent process runs and no ad loads on this pass. Every other user goes on to AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {
            if (AngelClass.isOnline(this@ImageEditActivity)) {
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(this@ImageEditActivity, this@ImageEditActivity)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                fb_ad_layout = findViewById(R.id.ad_layout)
                fb_ad_layout.setVisibility(View.GONE)
            }
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.setVisibility(View.GONE)
        }
    }

    /**
     * Ads load only when the store-user flag is set; otherwise the ad area is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
            loadAd()
        } else {
            fb_ad_layout = findViewById(R.id.ad_layout)
            fb_ad_layout.setVisibility(View.GONE)
        }
    }

    /**
     * "npa" set to "1" marks the request as non-personalized. A new interstitial is created on
     * each call. Its close handler calls BackScreen, so dismissing the ad also navigates away.
     */
    fun loadAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            if (FastSave.getInstance().getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                interstitial_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                interstitial_adRequest = AdRequest.Builder().build()
            }
            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial?.adUnitId = AngelHelper.ad_mob_interstitial_id
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            ad_mob_interstitial?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    BackScreen()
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
     * The ad area is made visible before any banner has loaded.
     */
    fun loadFBNativeBanner() {

        fb_ad_layout = findViewById(R.id.ad_layout)
        fb_ad_layout.setVisibility(View.VISIBLE)
        fb_inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated until it is attached; later loads bind their ads to the attached unit.
        if (!isAdViewAdded) {
            mAdView = fb_inflater!!.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }
        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad = NativeBannerAd(this, AngelHelper.fb_native_banner_id)
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}

            override fun onError(ad: Ad, adError: AdError) {}

            override fun onAdLoaded(ad: Ad) {
                // Callbacks from an earlier ad object that has since been replaced are ignored.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }
                if (!isAdViewAdded) {
                    isAdViewAdded = true
                    fb_ad_layout.addView(mAdView)
                }
                // Drops the previous view registration before NativeBannerInflateAd registers the
                // unit again.
                fb_native_banner_ad!!.unregisterView()

                // Each ad's AdChoices view is inserted in place of the one before.
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView = AdChoicesView(this@ImageEditActivity, fb_native_banner_ad, true)
                mAdChoicesContainer.addView(mAdChoicesView, 0)
                // The AdChoices view is created and inserted but its container stays hidden.
                mAdChoicesContainer.setVisibility(View.GONE)

                NativeBannerInflateAd(fb_native_banner_ad!!, mAdView, this@ImageEditActivity)

                // Returns false, so the touch is not consumed and still reaches the ad's own click
                // handling.
                fb_native_banner_ad!!.setOnTouchListener(View.OnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (v.id != R.id.native_ad_call_to_action) {
                        }
                    }
                    false
                })
            }

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        })
        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    /**
     * Copies the ad's texts into the unit. When there is no call to action, the button becomes
     * invisible rather than gone, so the layout keeps its space. Only the button is registered as
     * clickable, with the icon view passed for the ad's icon.
     */
    private fun NativeBannerInflateAd(nativeBannerAd: NativeBannerAd, adView: View, context: Context) {

        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
    }

    /**
     * While onBackAd is true, this only finishes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        BackScreen()
    }

    /**
     * Falls back to BackScreen when no interstitial exists or it has not loaded, so navigation
     * never waits on the ad.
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

    /**
     * The preview receives the output path under the "Videopath" extra.
     */
    private fun BackScreen() {
        if (onBackAd) {
            finish()
        } else {
            val intent = Intent(this@ImageEditActivity, PreviewActivity::class.java)
            intent.putExtra("Videopath", savedpath)
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner, and clears the static reference only if it still points here, so a
        // newer instance's reference is not wiped.
        fb_native_banner_ad?.destroy()
        if (imageEditActivity === this) imageEditActivity = null
    }

    /**
     * These fields are shared across all instances of the screen and outlive any single one of
     * them.
     */
    companion object {
        var imageEditActivity: ImageEditActivity? = null
        var shake: Animation? = null
        var min_pos = Integer.MAX_VALUE
    }
}
