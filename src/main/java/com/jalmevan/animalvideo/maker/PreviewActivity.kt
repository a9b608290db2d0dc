/*
 * Plays a chosen video full screen with a selectable animated frame on top of it, then renders the
 * result to a new MP4 with FFmpeg. The frame list drives the flow: tapping position i pauses
 * playback, shows frame i as a GIF, copies that GIF to external storage and, in photo-to-video
 * mode, builds a looping track from animal sound i. The done button confirms and runs the overlay
 * command. The shared choice field tells the one FFmpeg callback whether an audio join or a video
 * render just finished, and a finished render opens the result in VideoViewActivity. A native
 * banner ad is reloaded on each resume, depending on the stored purchase, network and consent
 * flags.
 */
package com.jalmevan.animalvideo.maker

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.angel.video.photo.classes.CustomVideoView
import com.appizona.yehiahd.fastsave.FastSave
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.jalmevan.animalvideo.maker.adapter.GifListAdapter
import com.jalmevan.animalvideo.maker.classes.Constant
import com.jalmevan.animalvideo.maker.classes.RecyclerItemClickListener
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.quaranor.notifiydialer.AngelClass
import com.quaranor.notifiydialer.AngelHelper

import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.util.Calendar

/**
 * Playback positions, the chosen frame and the ad state live in plain fields. onCreate runs
 * initView, initObjects and initlistener in that order, because the listener setup reads the views
 * and the video path that the first two fill in.
 */
class PreviewActivity : AppCompatActivity() {

    var videoview: CustomVideoView? = null
    var iv_done: ImageView? = null
    var iv_back: ImageView? = null
    var iv_play: ImageView? = null
    var gif_list: RecyclerView? = null
    var gif_view: ImageView? = null
    var videoview_layout: RelativeLayout? = null
    var layout_surface_view: FrameLayout? = null
    var display_width: Int = 0
    var display_height: Int = 0
    /**
     * Path taken from the "Videopath" extra. It is parsed as a URI for playback, used as a data
     * source to probe the video's size, and passed as the FFmpeg input.
     */
    var video_input: String? = null
    var TAG = "TAG"
    /**
     * Holds the drawable resource id of the chosen frame, not a list index. It stays 0 until a
     * frame is tapped, and iv_done checks for that.
     */
    var selected_gif: Int = 0

    /**
     * framArray_land, framArray_port and animal_sound are index-aligned: list position i picks
     * frame i in either orientation and sound i.
     */
    var framArray_land = intArrayOf(R.drawable.frame1, R.drawable.frame2, R.drawable.frame4, R.drawable.frame3, R.drawable.frame5, R.drawable.frame6,
            R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13)

    var framArray_port = intArrayOf(R.drawable.frame1_1, R.drawable.frame2_1, R.drawable.frame4_1, R.drawable.frame3_1, R.drawable.frame5_1,
            R.drawable.frame6_1, R.drawable.frame7_1, R.drawable.frame8_1, R.drawable.frame9_1, R.drawable.frame10_1, R.drawable.frame11_1, R.drawable.frame12_1, R.drawable.frame13_1)

    /**
     * saveAudio writes entry i to sounds/i.mp3, and joinAudio reads that file back by the tapped
     * position.
     */
    var animal_sound = intArrayOf(R.raw.monkey1, R.raw.dog2, R.raw.tiger4, R.raw.rabbit3, R.raw.leopard5, R.raw.sheep6, R.raw.meerkat7
            , R.raw.snake8, R.raw.deer9, R.raw.cow10, R.raw.zebra11, R.raw.cat12, R.raw.elephant13)

    var adptGif: GifListAdapter? = null
    /**
     * Video position in ms to resume from. A frame tap resets it to 0 so the video and the newly
     * joined audio start together.
     */
    var stop_position: Int = 0
    var outputpath: String? = null
    /**
     * Probed once in initlistener. If probing fails they stay 0, and setFrame then takes the
     * portrait branch because 0 > 0 is false.
     */
    var video_width: Int = 0
    var video_height: Int = 0
    var video_duration: Int = 0
    /**
     * Plays the joined audio alongside the video. It is null until an audio join succeeds, and it
     * is null again after each frame tap.
     */
    var media: MediaPlayer? = null
    var audiostop_position: Int = 0
    /**
     * Path of the sounds file for the last tapped position, set by joinAudio before it is read.
     */
    lateinit var audiopath: String
    /**
     * Created in the FFmpeg onStart callback. The other callbacks dismiss it with !!, so they rely
     * on onStart having run first.
     */
    var video_creation_dialog: Dialog? = null

    /**
     * audio.mp3 produced by the concat command. joinAudio sets it, and the completion listener and
     * onSuccess read it when they rebuild the audio player.
     */
    var audioFile: File? = null
    /**
     * Set to 0 by CreateVideo and to 1 by joinAudio. The onSuccess callback in execFFmpegBinary
     * branches on whatever value it holds when it fires.
     */
    var choice: Int = 0

    lateinit var mAdView: LinearLayout

    var gif_layout: RelativeLayout? = null

    lateinit var fb_ad_layout: RelativeLayout
    lateinit var mAdChoicesContainer: RelativeLayout
    internal var mAdChoicesView: AdChoicesView? = null
    var fb_native_banner_ad: NativeBannerAd? = null
    var fb_inflater: LayoutInflater? = null
    /**
     * Becomes true once mAdView is attached to fb_ad_layout, so later resumes neither inflate nor
     * add a second ad unit.
     */
    var isAdViewAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView. The flags make the preview full
        // screen with no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_preview)
        this.initView()
        this.initObjects()
        this.initlistener()
    }

    private fun initView() {

        videoview_layout = findViewById(R.id.videoview_layout)
        layout_surface_view = findViewById(R.id.layout_surface_view)
        videoview = findViewById(R.id.videoview)
        gif_list = findViewById(R.id.gif_list)
        gif_view = findViewById(R.id.gif_view)
        iv_done = findViewById(R.id.iv_done)
        iv_back = findViewById(R.id.iv_back)
        iv_play = findViewById(R.id.iv_play)

        gif_layout = findViewById(R.id.gif_layout)
    }

    private fun initObjects() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        display_width = displayMetrics.widthPixels
        display_height = displayMetrics.heightPixels
        // Null if the starting screen supplied no extra; the size probe in initlistener is then
        // skipped.
        video_input = intent.getStringExtra("Videopath")
    }

    private fun initlistener() {

        // The adapter always shows the portrait thumbnails. setFrame picks the landscape or
        // portrait GIF at the same index when a thumbnail is tapped.
        adptGif = GifListAdapter(this@PreviewActivity, framArray_port)
        val gridLayoutManager_selected = GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)

        // Runs before the list is wired up so the sound files that joinAudio reads already exist
        // at the first tap. It copies all 13 sounds on the main thread.
        saveAudio()

        gif_list!!.layoutManager = gridLayoutManager_selected
        gif_list!!.itemAnimator = DefaultItemAnimator()
        gif_list!!.hasFixedSize()
        gif_list!!.adapter = adptGif

        gif_list!!.addOnItemTouchListener(RecyclerItemClickListener(this@PreviewActivity, gif_list!!, object : RecyclerItemClickListener.OnItemClickListener {
            // Stops both players before switching frames. The old audio player is released and
            // nulled, and a new one is built from audio.mp3 only after the join succeeds.
            override fun onItemClick(view: View, position: Int) {

                if (videoview!!.isPlaying) {
                    iv_play!!.visibility = View.VISIBLE
                    stop_position = 0
                    videoview!!.pause()
                }

                if (media != null) {
                    media!!.stop()
                    media!!.release()
                    media = null
                }
                setFrame(position)
                // Must follow setFrame, because saveGIF names and reads its file from the
                // selected_gif value that setFrame just set.
                saveGIF()

                if (Constant.isPhototovideo!!) {
                    // The joined audio starts from 0, so the video does too, even when it was paused.
                    stop_position = 0
                    joinAudio(position)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        }))

        // The video is made with the chosen frame's GIF, so a frame must be picked first.
        iv_done!!.setOnClickListener {
            if (selected_gif == 0) {
                Toast.makeText(this@PreviewActivity, "Please select a frame first", Toast.LENGTH_SHORT).show()
            } else {
                CreationConfirmDialog()
            }
        }

        iv_back!!.setOnClickListener { AlertInfoDialog() }

        val uri = Uri.parse(video_input)
        videoview!!.setVideoURI(uri)
        // Playback starts at once with the play icon hidden. The icon shows again only on pause.
        videoview!!.start()
        iv_play!!.visibility = View.GONE


        // Loops the video. When joined audio exists, the player is rebuilt from audio.mp3 so the
        // sound also restarts at 0 together with the video.
        videoview!!.setOnCompletionListener {
            videoview!!.start()
            if (media != null) {
                media!!.stop()
                media!!.release()
                media = null
                media = MediaPlayer()
                if (audioFile!!.absolutePath != null) {
                    media!!.setDataSource(audioFile!!.absolutePath)
                    media!!.prepare()
                    media!!.start()
                }
            }

        }


        // Returning false marks the error as unhandled, so the video view's default error handling
        // still follows the resume call.
        videoview!!.setOnErrorListener { mp, what, extra ->
            videoview!!.resume()
            false
        }


        try {
            if (video_input != null) {

                // A separate MediaPlayer reads the size and duration without playing and is
                // released right away. For example, 1280x720 later selects landscape frames.
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(video_input)
                mediaPlayer.prepare()

                video_width = mediaPlayer.videoWidth
                video_height = mediaPlayer.videoHeight

                video_duration = mediaPlayer.duration // duration in milis
                mediaPlayer.release()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var params: ViewGroup.LayoutParams = videoview_layout!!.layoutParams

        // video_width and video_height keep the probed video size, which setFrame's
        // landscape/portrait choice compares; the surface takes videoview_layout's layout params.
        val layout_height = params.height
        val layout_width = params.width
        videoview_layout!!.layoutParams = params

        // The surface frame gets the same width and height values, which may be MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixels.
        params = layout_surface_view!!.layoutParams

        params.height = layout_height
        params.width = layout_width

        layout_surface_view!!.layoutParams = params

        //setting listener on screen tap
        val gdt = GestureDetector(applicationContext, SimpleGesture())

        // Every touch goes to the gesture detector and returns true, so the video view never
        // handles touches itself. Only a confirmed single tap toggles playback.
        videoview!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gdt.onTouchEvent(event)
                return true
            }
        })

        // The preview opens with the overlay hidden until a frame is tapped.
        setFrame(null)

    }

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap does
     * not toggle playback.
     */
    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }

    }

    /**
     * Copies each raw sound to sounds/<index>.mp3 every time the screen opens, overwriting
     * existing files. The folder check runs on each pass, but mkdirs only does work the first
     * time.
     */
    private fun saveAudio() {
        for (i in animal_sound.indices) {
            try {
                var file = File(Environment.getExternalStorageDirectory().absolutePath + "/" + Constant.folderName + "/sounds")
                if (!file.exists()) {
                    file.mkdirs()
                }
                val audioFilename = "$i.mp3"

                copyFiletoExternalStorage(animal_sound[i], file.toString() + File.separator + audioFilename)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Yes dismisses the dialog and renders from the original video path. No only dismisses it.
     */
    private fun CreationConfirmDialog() {
        val creationdialog = Dialog(this@PreviewActivity, R.style.DialogAnimation)
        creationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        creationdialog.setContentView(R.layout.dialog_create_video)

        val txt_header = creationdialog.findViewById<TextView>(R.id.dialog_clear_txt_header)
        val txt_message = creationdialog.findViewById<TextView>(R.id.dialog_clear_txt_message)

        val rel_btn_yes = creationdialog.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val rel_btn_no = creationdialog.findViewById<RelativeLayout>(R.id.rel_btn_no)

        rel_btn_yes.setOnClickListener {
            creationdialog.dismiss()
            CreateVideo(video_input!!)
        }

        rel_btn_no.setOnClickListener { creationdialog.dismiss() }

        // Showing Alert creationdialog
        creationdialog.show()

    }

    /**
     * Pausing records the video position, and also the audio position if a player exists. Resuming
     * seeks both the video and the audio player to stop_position, the video's position.
     */
    private fun onClickVideoPlayPause() {

        if (videoview!!.isPlaying) {
            iv_play!!.visibility = View.VISIBLE
            stop_position = videoview!!.currentPosition
            videoview!!.pause()
            if (media != null) {
                media!!.pause()
                audiostop_position = media!!.currentPosition
            }
        } else {
            iv_play!!.visibility = View.GONE
            videoview!!.seekTo(stop_position)
            videoview!!.start()

            if (media != null) {
                media!!.seekTo(stop_position)
                media!!.start()
            }
        }
    }

    /**
     * Records the position even when already paused and leaves the play icon visible, so after
     * returning a tap resumes from stop_position.
     */
    override fun onPause() {
        super.onPause()


        stop_position = videoview!!.currentPosition
        if (videoview!!.isPlaying) {
            videoview!!.pause()
        }
        iv_play!!.visibility = View.VISIBLE

        if (media != null) {
            media!!.pause()
            media!!.currentPosition
        }
    }


    /**
     * Null hides the overlay. Otherwise a video with width greater than height uses framArray_land
     * and any other uses framArray_port: 1920x1080 gets a landscape frame, while 1080x1920 or a
     * square 1080x1080 gets a portrait one. Glide plays the GIF in gif_view over the video.
     */
    private fun setFrame(frame: Int?) {

        if (frame == null) {
            if (gif_view!!.isShown) {
                gif_view!!.visibility = View.GONE
            }
            return
        }
        try {
            if (!gif_view!!.isShown) {
                gif_view!!.visibility = View.VISIBLE
            }
            if (video_width > video_height) {
                selected_gif = framArray_land[frame]
                Glide.with(this@PreviewActivity).asGif().load(selected_gif).into(gif_view!!)
            } else {
                selected_gif = framArray_port[frame]
                Glide.with(this@PreviewActivity).asGif().load(selected_gif).into(gif_view!!)

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    /**
     * Copies in 1 KB chunks until read returns -1 (the loop stops on any value of 0 or less). Both
     * streams are closed in finally even if a write throws, and errors are only logged.
     */
    private fun copyFiletoExternalStorage(resourceId: Int, resourceName: String) {
        try {

            val fout = FileOutputStream(resourceName)
            val `is` = resources.openRawResource(resourceId)

            try {
                val buff = ByteArray(1024)
                var read: Int
                read = `is`.read(buff)
                while (read > 0) {
                    fout.write(buff, 0, read)
                    read = `is`.read(buff)
                }
            } finally {
                `is`.close()
                fout.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // CopyRaw_File_SDCARD
    @Throws(IOException::class)
    private fun CopyRAWtoSDCard(id: Int, path: String) {
        val `in` = resources.openRawResource(id)

        val out = FileOutputStream(path)

        `in`.close()
        out.close()
    }

    /**
     * The GIF file is named after the resource entry name, the same name CreateVideo uses to build
     * GIFpath. An existing file is not rewritten; a toast reports it instead.
     */
    private fun saveGIF() {
        try {
            val name = resources.getResourceEntryName(selected_gif)

            val myDir = File(Environment.getExternalStorageDirectory().absolutePath + "/" + Constant.folderName + "/GIF")
            if (!myDir.exists()) {
                myDir.mkdirs()
            }

            val outputFile = File(myDir, "$name.gif")

            if (!outputFile.exists()) {

                val startMills = System.currentTimeMillis()
                Log.d(TAG, "on do in background, url open connection")

                val ic = resources.openRawResource(selected_gif)
                Log.d(TAG, "on do in background, url get input stream")
                val buffIcon = BufferedInputStream(ic)
                Log.d(TAG, "on do in background, create buffered input stream")
                val baos = ByteArrayOutputStream()
                Log.d(TAG, "on do in background, create buffered array output stream")
                Log.d(TAG, "on do in background, write byte to baos")
                var icData = 0
                // read() returns one byte as 0 to 255, or -1 at the end. -1 ends the loop and is
                // never written, and the whole GIF is buffered in memory before being written.
                while (icData != -1) {
                    icData = buffIcon.read()
                    if (icData != -1) {
                        baos.write(icData)
                    }
                }

                Log.d(TAG, "on do in background, ic_done write")
                Log.d(TAG, "on do in background, create fos")
                val fos = FileOutputStream(outputFile)
                fos.write(baos.toByteArray())
                Log.d(TAG, "on do in background, write to fos")
                fos.flush()
                fos.close()
                ic.close()

                Log.d(TAG, "on do in background, ic_done write to fos")
            } else {
                Toast.makeText(this, "already Present Gif", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets choice to 0 so the FFmpeg success callback takes the render path rather than the audio
     * path.
     */
    private fun CreateVideo(vid_path: String) {
        choice = 0

        // Whole seconds times 60. For example, 12500 ms gives 12500/1000 = 12 by integer division,
        // so 720 frames, which is 12 s at -r 60. A clip shorter than 1000 ms gives 0.
        val frames = (video_duration / 1000 * 60)

        val folder = Environment.getExternalStoragePublicDirectory(Constant.folderName)
        var success = true
        if (!folder.exists()) {
            // mkdir creates a single level. If it fails, nothing is rendered and no message is
            // shown.
            success = folder.mkdir()
        }
        if (success) {

            // Gives an output name such as VideoOverGif_<millis>.mp4 inside SavedWork.
            var timeinmilis = Calendar.getInstance().timeInMillis.toString()
            timeinmilis = "VideoOverGif_$timeinmilis"


            var folder1 = File(folder, "SavedWork")
            if (!folder1.exists()) {
                folder1.mkdir()
            }

            folder1 = File(folder1, "$timeinmilis.mp4")
            outputpath = folder1.absolutePath


            // This local points at audio.mp3 in the folder root, where the joined audio is
            // written. It shadows the field that joinAudio sets.
            val audiopath = File(folder, "audio.mp3").absolutePath
            val GIFpath = File(folder, "GIF/" + resources.getResourceEntryName(selected_gif) + ".gif").absolutePath

            // Overlays the GIF on the video, with the joined audio when creating from photos
            if (Constant.isPhototovideo!!) {
                // Input 0 is the video, input 1 is the GIF (looped endlessly by -ignore_loop 0)
                // and input 2 is the joined audio. scale2ref sizes the GIF against the video,
                // overlay places it at 0:0, -frames:v caps the length, and -map 2:a takes the
                // sound from audio.mp3.
                val cmd = arrayOf("-y", "-i", vid_path, "-ignore_loop", "0", "-i", GIFpath, "-i", audiopath, "-filter_complex", "[1:v]scale2ref[0:v][v1];[v1][0:v]overlay=0:0", "-frames:v", frames.toString(), "-map", "0:v", "-map", "2:a", "-r", "60", "-q:v", "3", "-c:v", "libx264", "-preset","ultrafast", "-ac", "2", outputpath!!)
                execFFmpegBinary(cmd)
            } else {
                // There is no third input here. -codec:a copy keeps the source audio stream
                // unchanged while the video is re-encoded as mpeg4.
                val cmd = arrayOf("-y", "-i", vid_path, "-ignore_loop", "0", "-i", GIFpath, "-filter_complex", "[1:v]scale2ref[0:v][v1];[v1][0:v]overlay=0:0", "-frames:v", frames.toString(), "-codec:a", "copy", "-r", "60", "-q:v", "3", "-codec:v", "mpeg4","-preset", "ultrafast", outputpath!!)
                execFFmpegBinary(cmd)
            }

        }

    }

    /**
     * Runs the command on the shared FFmpeg instance from MainActivity. If a command is already
     * running, the library throws FFmpegCommandAlreadyRunningException, and this call then does
     * nothing. onStart shows the progress dialog, and the outcome callbacks and onFinish dismiss
     * it.
     */
    private fun execFFmpegBinary(command: Array<String>) {
        try {


            MainActivity.ffmpeg!!.execute(command, object : ExecuteBinaryResponseHandler() {
                override fun onFailure(s: String?) {
                    Log.d("FFMEG TAG", "FAILED with output : " + s!!)
                    Toast.makeText(this@PreviewActivity, "Video Creation Failed", Toast.LENGTH_SHORT).show()
                    video_creation_dialog!!.dismiss()
                }

                override fun onSuccess(s: String?) {
                    Log.e("FFMEG TAG", "SUCCESS with output : " + s!!)
                    video_creation_dialog!!.dismiss()

                    // An audio join finished. A new player is built from audio.mp3 and the video
                    // restarts from stop_position, which a frame tap has set to 0, so sound and
                    // picture begin together.
                    if (choice == 1) {

                        media = MediaPlayer()
                        if (audioFile!!.absolutePath != null) {
                            media!!.setDataSource(audioFile!!.absolutePath)
                            media!!.prepare()
                            media!!.start()
                        }

                        if (videoview != null) {
                            iv_play!!.visibility = View.GONE
                            videoview!!.seekTo(stop_position)
                            videoview!!.start()
                        }
                        Toast.makeText(this@PreviewActivity, "audio Created successFully", Toast.LENGTH_SHORT).show()

                    } else {
                        // A render finished. The media scanner is told about outputpath before
                        // VideoViewScreen leaves this screen.
                        Toast.makeText(this@PreviewActivity, "Video Created successFully", Toast.LENGTH_SHORT).show()
                        Constant.notifyMediaScannerService(this@PreviewActivity, outputpath!!)
                        Constant.resetExternalStorageMedia(this@PreviewActivity)

                        VideoViewScreen()
                    }
                }

                override fun onProgress(s: String?) {
                    Log.d("FFMEG TAG", "progress : " + s!!)
                }

                override fun onStart() {
                    Log.e("FFMEG TAG", "Started command : ffmpeg " + command)
                    VideoCreationDialog()
                }

                override fun onFinish() {
                    Log.e("FFMEG TAG", "Finished command : ffmpeg " + command)
                    video_creation_dialog!!.dismiss()
                }
            })
        } catch (ignore: FFmpegCommandAlreadyRunningException) {
        }
    }

    /**
     * Builds an FFmpeg concat list that repeats sounds/<pos>.mp3 until it covers video_duration,
     * then joins the list into audio.mp3. Both old files are deleted first so the list starts
     * empty and no earlier audio is left behind.
     */
    fun joinAudio(pos: Int) {

        choice = 1

        // getting duration from audio filepath
        val folder = Environment.getExternalStoragePublicDirectory(Constant.folderName)
        val soundsFolder = File(folder, "sounds")
        val soundFile = File(soundsFolder, "$pos.mp3")
        audiopath = soundFile.absolutePath

        var duration: Int
        // Probes the sound's length in ms. Any failure leaves duration at 0, and then no list
        // lines are written.
        try {
            val mediaPlayer = MediaPlayer()
            if (audiopath != null) {
                mediaPlayer.setDataSource(audiopath)
                mediaPlayer.prepare()
                duration = mediaPlayer.duration
                mediaPlayer.release()
            } else {
                duration = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            duration = 0
        }

        val file = File(folder, "audio.txt")
        audioFile = File(folder, "audio.mp3")

        if (file.exists()) {
            file.delete()
        }

        if (audioFile!!.exists()) {
            audioFile!!.delete()
        }

        // Repeat the sound until it covers the whole video
        var i = 0
        // Example: a 10000 ms video with a 3000 ms sound adds lines at i = 0, 3000, 6000 and 9000.
        // That is 4 copies, or 12000 ms, so the audio is at least as long as the video.
        while (duration > 0 && i < video_duration) {
            val filepath2add = String.format("file '%s'", audiopath)
            appendAudioLog(filepath2add)
            i += duration
        }
        // The concat demuxer reads the list, -safe 0 accepts absolute paths, and -c copy joins
        // without re-encoding. The result is the full sum of the repeats; the render's -frames:v
        // is what ends the video.
        val cmd = arrayOf("-f", "concat", "-safe", "0", "-i", file.absolutePath, "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile!!.absolutePath)
        execFFmpegBinary(cmd)
    }

    /**
     * Opens audio.txt in append mode on every call and writes one line followed by a newline.
     * joinAudio deletes the file beforehand, so each join starts a new list.
     */
    fun appendAudioLog(text: String) {
        val folder = Environment.getExternalStoragePublicDirectory(Constant.folderName)
        if (!folder.exists()) {
            folder.mkdirs()
        }

        val logFile = File(folder, "audio.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(text)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * The dialog cannot be cancelled, so back does not dismiss it while FFmpeg runs. Each onStart
     * replaces the field with a new dialog.
     */
    fun VideoCreationDialog() {

        video_creation_dialog = Dialog(this@PreviewActivity, R.style.AppCompatAlertDialogStyle)
        video_creation_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val popuplayout = layoutInflater.inflate(R.layout.dialog_video_creation_process, null)

        video_creation_dialog!!.setContentView(popuplayout)
        video_creation_dialog!!.setCancelable(false)
        video_creation_dialog!!.show()
    }

    /**
     * Finishes the album and video list screens held in their static references, stops the audio
     * and pauses the video. It then opens the viewer with the output path under "videopath"
     * (lowercase, unlike this screen's input key) and finishes.
     */
    private fun VideoViewScreen() {


        if(AlbumActivity.albumactivity!=null ){
            AlbumActivity.albumactivity?.finish()
        }

        if(VideoListActivity.videoListactivity!=null ){
            VideoListActivity.videoListactivity?.finish()
        }

        if (media != null) {
            media!!.stop()
            media!!.release()
            media = null
        }

        if (videoview!!.isPlaying) {
            videoview!!.pause()
        }
        Constant.isfolder = false
        val intent = Intent(this@PreviewActivity, VideoViewActivity::class.java)
        intent.putExtra("videopath", outputpath!!)
        startActivity(intent)
        finish()
    }

    /**
     * Back asks for confirmation, the same as the iv_back button.
     */
    override fun onBackPressed() {
        AlertInfoDialog()
    }

    private fun BackScreen() {
        finish()
    }

    /**
     * Releases the audio player and the ad. The static reference is cleared only if it still
     * points at this instance, since a newer instance's onResume may have replaced it.
     */
    override fun onDestroy() {
        super.onDestroy()
        media?.release()
        fb_native_banner_ad?.destroy()
        if (previewActivity === this) previewActivity = null
    }

    /**
     * Yes dismisses the dialog and finishes this screen. No only dismisses it.
     */
    private fun AlertInfoDialog() {
        val alertinfo = Dialog(this@PreviewActivity, R.style.DialogAnimation)
        alertinfo.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertinfo.setContentView(R.layout.dialog_info_alert)

        val txt_header = alertinfo.findViewById<TextView>(R.id.dialog_clear_txt_header)
        val txt_message = alertinfo.findViewById<TextView>(R.id.dialog_clear_txt_message)

        val rel_btn_yes = alertinfo.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val rel_btn_no = alertinfo.findViewById<RelativeLayout>(R.id.rel_btn_no)

        rel_btn_yes.setOnClickListener {
            alertinfo.dismiss()
            BackScreen()
        }

        rel_btn_no.setOnClickListener { alertinfo.dismiss() }

        // Showing Alert dialog
        alertinfo.show()

    }

    /**
     * Registers this as the current instance and re-evaluates the ad on every resume.
     */
    override fun onResume() {
        super.onResume()
        previewActivity = this
        runOnUiThread { Admobconsent() }
    }

    /**
     * With the remove-ads flag set or the device offline, the ad layout is hidden. EEA users
     * without the consent flag go to AngelClass.doConsentProcess. Everyone else goes on to
     * AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(AngelHelper.REMOVE_ADS_KEY, false)) {//user purchase ad free key
            if (AngelClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(AngelHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        AngelClass.doConsentProcess(this, this)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                fb_ad_layout=findViewById(R.id.ad_layout)
                fb_ad_layout.visibility = View.GONE
            }
        } else {
            fb_ad_layout=findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        }
    }

    /**
     * Loads the banner only when the GOOGLE_PLAY_STORE_USER_KEY flag is set; otherwise the ad
     * layout is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {//google play user
            loadFBNativeBanner();
        } else {
            fb_ad_layout=findViewById(R.id.ad_layout)
            fb_ad_layout.visibility = View.GONE
        }
    }


    /**
     * Makes the ad layout visible before any ad loads, then builds a new NativeBannerAd and starts
     * loading it with all media cached.
     */
    fun loadFBNativeBanner() {
        fb_ad_layout=findViewById(R.id.ad_layout)
        fb_ad_layout.visibility = View.VISIBLE
        fb_inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated until it is attached; later loads bind their ads to the attached unit.
        if (!isAdViewAdded) {
            mAdView = fb_inflater!!.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false) as LinearLayout
            mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container)
        }

        // The ad of an earlier resume is released before its replacement is made.
        fb_native_banner_ad?.destroy()
        fb_native_banner_ad = NativeBannerAd(this, AngelHelper.fb_native_banner_id)
        fb_native_banner_ad!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {

                // Ignores callbacks from an ad that has since been replaced by a later resume.
                if (fb_native_banner_ad == null || fb_native_banner_ad !== ad) {
                    return
                }

                if (!isAdViewAdded) {
                    isAdViewAdded = true
                    fb_ad_layout.addView(mAdView)
                }

                // Clears earlier view registrations before NativeBannerInflateAd registers mAdView
                // again for this ad.
                fb_native_banner_ad!!.unregisterView()


                // Each ad's AdChoices view is inserted in place of the one before.
                mAdChoicesContainer.removeView(mAdChoicesView)
                mAdChoicesView = AdChoicesView(this@PreviewActivity,fb_native_banner_ad!!, true)
                mAdChoicesContainer.addView(mAdChoicesView, 0)
                // The new AdChoices view is inserted at index 0 of its container, and then the
                // whole container is hidden.
                mAdChoicesContainer.visibility = View.GONE

                NativeBannerInflateAd(fb_native_banner_ad!!, mAdView, this@PreviewActivity)
                fb_native_banner_ad!!.setOnTouchListener(View.OnTouchListener { v, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        if (v.id != R.id.native_ad_call_to_action) {
                        }
                    }
                    false
                })
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })
        fb_native_banner_ad!!.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }


    /**
     * Fills the banner's text fields from the ad's metadata and registers the unit with the ad so
     * it can track interaction.
     */
    private fun NativeBannerInflateAd(nativeBannerAd: NativeBannerAd, adView: View, context: Context) {
        // Create native UI using the ad metadata.
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)


        // Setting the Text
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        // Only the call-to-action button is registered as clickable; nativeAdIconView is passed as
        // the ad's icon view.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
    }

    /**
     * onResume sets previewActivity and onDestroy clears it. The getter and setter expose it to
     * other screens, and it is null when no instance is registered.
     */
    companion object {

        private var previewActivity: PreviewActivity? = null

        fun getPreviewActivity(): PreviewActivity? {
            return previewActivity
        }

        fun setPreviewActivity(previewActivity: PreviewActivity?) {
            this.previewActivity = previewActivity
        }
    }

}
