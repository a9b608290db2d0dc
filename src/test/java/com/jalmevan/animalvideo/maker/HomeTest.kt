// Tests of the home screen's jobs: navigation, ad areas, remove ads, daily reminders, ad consent, settings, exit.
package com.jalmevan.animalvideo.maker

import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.angel.video.photo.firebase.EveningReceiver
import com.angel.video.photo.firebase.MorningReceiver
import com.angel.video.photo.firebase.MyFireBaseMessagingService
import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.quaranor.notifiydialer.AngelHelper
import host.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Each test sets FastSave flags, starts MainActivity with launch(), then reads which ad areas,
 * dialogs, alarms and notifications appear.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = FastSave.getInstance()
    /**
     * Taken when the test instance is made, before localTime changes the JVM-wide default, and put
     * back after every test so later tests see the real zone.
     */
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun host() {
        DeviceHost.install()
        // Every test starts with a cancelled purchase answer, so ads are removed only where a test
        // sets another answer.
        KinAppManager.setNextAnswer(KinAppPurchaseResult.CANCEL)
    }

    @After
    fun zone() = TimeZone.setDefault(defaultZone)

    /**
     * An active network in the DISCONNECTED state makes AngelClass.isOnline false; nothing
     * reconnects it within a test.
     */
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))

    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Only a dialog still on screen counts, so a dismissed one reads as none.
     */
    private fun latest(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun message(d: Dialog?) = d?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun click(d: Dialog?, which: Int) {
        (d as AlertDialog).getButton(which).performClick()
        // The button's callback and the dismiss are posted to the main looper, so the looper is
        // run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity takes the intent off the queue, so each call returns the next one
     * started.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun homeButtonsOpenTheirScreens() {
        makeImage(File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"))
        val home = launch()
        val screens = listOf(R.id.btn_video_editor to AlbumActivity::class.java,
                R.id.btn_photo_video to ImageSelectActviity::class.java,
                R.id.btn_my_work to MyWorkActivity::class.java, R.id.iv_setting to SettingsActivity::class.java)
        for ((id, screen) in screens) {
            home.findViewById<View>(id).performClick()
            val intent = started(home)
            assertEquals(screen.name, intent.component!!.className)
            // Building each target with the passed intent checks that it starts from what the home
            // screen sends and does not finish at once.
            val opened = Robolectric.buildActivity(screen, intent).setup().get()
            assertFalse(screen.simpleName, opened.isFinishing)
        }
    }

    @Test
    fun adAreasFollowRemovedOnlineEeaConsentAndStoreUser() {
        // removed, online, EEA, consent set, Play Store user -> ad_layout shown, static_layout shown, consent asked
        val cases = listOf(
                listOf(true, true, false, false, true) to listOf(false, false, false),
                listOf(false, true, false, false, true) to listOf(true, true, false),
                listOf(false, true, false, false, false) to listOf(false, true, false),
                listOf(false, true, true, true, true) to listOf(true, true, false),
                listOf(false, true, true, false, true) to listOf(true, true, true),
                listOf(false, false, false, false, true) to listOf(false, false, false))
        // Worked rows: not removed, online, outside the EEA and not a store user shows only
        // static_layout. An EEA user without consent is asked and sees both areas. Removed ads or
        // no network hides both, whatever the rest.
        for ((given, expected) in cases) {
            // A List destructures into at most five parts, component1 to component5, which fits
            // the five inputs.
            val (removed, online, eea, consent, store) = given
            prefs.saveBoolean(AngelHelper.REMOVE_ADS_KEY, removed)
            prefs.saveBoolean(AngelHelper.EEA_USER_KEY, eea)
            prefs.saveBoolean(AngelHelper.ADS_CONSENT_SET_KEY, consent)
            prefs.saveBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, store)
            // offline() is not undone, so the offline case has to stay the last row.
            if (!online) offline()
            val home = launch()
            // The consent question is recognised by its text, which contains "personalised".
            val asked = message(latest())?.contains("personalised") == true
            assertEquals("$given", expected, listOf(shown(home, R.id.ad_layout), shown(home, R.id.static_layout), asked))
            // Dismissed so that the next launch's latest() sees only its own dialog.
            latest()?.dismiss()
        }
    }

    @Test
    fun buyingRemovesAdsForThisAndLaterStarts() {
        prefs.saveBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, true)
        val home = launch()
        home.findViewById<View>(R.id.iv_ad).performClick()
        // iv_ad opens a confirm dialog; the SUCCESS answer must be set before Yes, because Yes
        // starts the purchase.
        KinAppManager.setNextAnswer(KinAppPurchaseResult.SUCCESS)
        latest()!!.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        assertNull(latest())
        assertTrue(prefs.getBoolean(AngelHelper.REMOVE_ADS_KEY, false))
        assertFalse(shown(home, R.id.ad_layout) || shown(home, R.id.static_layout))
        // Both areas hide at once, and a fresh launch reads the saved key and keeps them hidden.
        val again = launch()
        assertFalse(shown(again, R.id.ad_layout) || shown(again, R.id.static_layout))
    }

    @Test
    fun purchaseAnswersAndCancel() {
        prefs.saveBoolean(AngelHelper.GOOGLE_PLAY_STORE_USER_KEY, true)
        val home = launch()
        home.findViewById<View>(R.id.iv_ad).performClick()
        latest()!!.findViewById<View>(R.id.dialog_conform_btn_no).performClick()
        assertNull(latest())
        // ALREADY_OWNED must stay last. It saves the remove-ads key, and every earlier answer
        // expects the key unset and both ad areas shown. null sets no answer before the purchase.
        for (answer in listOf(null, KinAppPurchaseResult.CANCEL, KinAppPurchaseResult.INVALID_PURCHASE,
                KinAppPurchaseResult.INVALID_SIGNATURE, KinAppPurchaseResult.ALREADY_OWNED)) {
            home.findViewById<View>(R.id.iv_ad).performClick()
            answer?.let { KinAppManager.setNextAnswer(it) }
            latest()!!.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
            val owned = answer == KinAppPurchaseResult.ALREADY_OWNED
            assertEquals("$answer", owned, prefs.getBoolean(AngelHelper.REMOVE_ADS_KEY, false))
            assertEquals("$answer", !owned, shown(home, R.id.ad_layout) && shown(home, R.id.static_layout))
        }
    }

    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * Finds the one alarm whose PendingIntent targets the receiver; single() fails if there are
     * none or more than one.
     */
    private fun alarm(receiver: Class<*>) = alarms.single { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }

    @Test
    fun remindersAreSetOncePushTokenArrivesAndPostNotifications() {
        launch()
        // waitUntil allows the two alarms to be set after launch returns.
        waitUntil { alarms.size == 2 }
        // Reads FastSave's own preferences file, "fast_save", to see that a non-empty token was
        // stored under FIRE_BASE_TOKEN.
        assertTrue(app.getSharedPreferences("fast_save", 0).getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, "")!!.isNotEmpty())
        val am = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        for ((receiver, text) in listOf(MorningReceiver::class.java to AngelHelper.fire_base_morning_message,
                EveningReceiver::class.java to AngelHelper.fire_base_evening_message)) {
            val before = nm.allNotifications.toSet()
            // Firing the alarm runs the receiver, which posts through postReminder. The text
            // checked is the one passed to setContentText, and the tap intent must open
            // MainActivity.
            am.fireAlarm(alarm(receiver))
            waitUntil { nm.allNotifications.size == before.size + 1 }
            val posted = (nm.allNotifications - before).single()
            assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        }
    }

    /** Makes the local time of day [hour]:[minute] now by choosing the default time zone's offset. */
    private fun localTime(hour: Int, minute: Int) {
        val day = 86_400_000L
        // This is the gap between the wanted time of day and the current UTC time of day, brought
        // into [0, day) by mod and then into [-12 h, 12 h). For example, at 10:00 UTC with 8:30
        // wanted: 30,600,000 - 36,000,000 = -5,400,000. mod gives 81,000,000, which is at least
        // half a day, so -5,400,000 remains: UTC minus 1.5 h. The result fits the Int that
        // SimpleTimeZone takes.
        var offset = ((hour * 60 + minute) * 60_000L - System.currentTimeMillis() % day).mod(day)
        if (offset >= day / 2) offset -= day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
    }

    @Test
    fun alarmTimesAreTheNextNineAndEighteenOClock() {
        // local time -> hours until the morning alarm, hours until the evening alarm
        for ((time, hours) in listOf(8 * 60 + 30 to (0.5 to 9.5), 12 * 60 to (21.0 to 6.0), 20 * 60 to (13.0 to 22.0))) {
            localTime(time / 60, time % 60)
            // now is taken before launch, so the 0.02 h (72 s) tolerance covers the time launch
            // takes.
            val now = System.currentTimeMillis()
            launch()
            waitUntil { alarms.size == 2 }
            for ((receiver, h) in listOf(MorningReceiver::class.java to hours.first, EveningReceiver::class.java to hours.second)) {
                val a = alarm(receiver)
                assertEquals(AlarmManager.RTC_WAKEUP, a.type)
                assertEquals(AlarmManager.INTERVAL_DAY, a.intervalMs)
                assertEquals("$time ${receiver.simpleName}", h, (a.triggerAtMs - now) / 3_600_000.0, 0.02)
            }
        }
    }

    @Test
    fun noRemindersOnceAdsAreRemoved() {
        prefs.saveBoolean(AngelHelper.REMOVE_ADS_KEY, true)
        launch()
        // Runs what launch posted, so an alarm set late would already be in the list.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarms.isEmpty())
        assertFalse(app.getSharedPreferences("fast_save", 0).contains(MyFireBaseMessagingService.FIRE_BASE_TOKEN))
    }

    @Test
    fun eeaUserIsAskedAndTheAnswerIsStored() {
        // Yes means personalised (false stored), and No means non-personalised (true stored).
        for ((button, nonPersonalised) in listOf(DialogInterface.BUTTON_POSITIVE to false, DialogInterface.BUTTON_NEGATIVE to true)) {
            prefs.saveBoolean(AngelHelper.EEA_USER_KEY, true)
            prefs.saveBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false)
            // Seeded with the opposite value, so the check below passes only if the answer was
            // written.
            prefs.saveBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, !nonPersonalised)
            launch()
            val question = latest()
            assertTrue(message(question)!!.contains("personalised"))
            click(question, button)
            assertFalse(question!!.isShowing)
            assertTrue(prefs.getBoolean(AngelHelper.ADS_CONSENT_SET_KEY, false))
            assertEquals(nonPersonalised, prefs.getBoolean(AngelHelper.SHOW_NON_PERSONALIZE_ADS_KEY, !nonPersonalised))
            // Once consent is set, a new launch asks nothing.
            launch()
            assertNull(latest())
        }
    }

    @Test
    fun settingsOpenPrivacyPolicyRateAndMoreApps() {
        val home = launch()
        home.findViewById<View>(R.id.iv_setting).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started(home)).setup().get()
        settings.findViewById<View>(R.id.tv_privacy_policy).performClick()
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, started(settings)).setup().get()
        val web = policy.findViewById<WebView>(R.id.webView)
        assertEquals(AngelHelper.privacy_policy_url, shadowOf(web).lastLoadedUrl)
        // The page callbacks are called by hand: start must show the loading dialog, and finish
        // must close it.
        shadowOf(web).webViewClient.onPageStarted(web, AngelHelper.privacy_policy_url, null)
        val loading = latest()!!
        assertEquals("Fetching Privacy & Policy", loading.findViewById<TextView>(R.id.dialog_loading_txt_message).text.toString())
        shadowOf(web).webViewClient.onPageFinished(web, AngelHelper.privacy_policy_url)
        assertFalse(loading.isShowing)
        settings.findViewById<View>(R.id.tv_rate_app).performClick()
        // rate_url plus the package name must be the exact data string of the view intent.
        assertEquals(Intent.ACTION_VIEW to AngelHelper.rate_url + app.packageName, started(settings).let { it.action to it.dataString })
        settings.findViewById<View>(R.id.tv_more_apps).performClick()
        assertEquals(Intent.ACTION_VIEW to AngelHelper.more_url, started(settings).let { it.action to it.dataString })
    }

    @Test
    fun backAsksWhenAdsRemovedOrOfflineElseExitScreen() {
        prefs.saveBoolean(AngelHelper.REMOVE_ADS_KEY, true)
        var home = launch()
        home.onBackPressed()
        assertEquals("Do you want to exit?", message(latest()))
        assertFalse(home.isFinishing)
        click(latest(), DialogInterface.BUTTON_NEGATIVE)
        assertNull(latest())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        click(latest(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)

        prefs.saveBoolean(AngelHelper.REMOVE_ADS_KEY, false)
        home = launch()
        // With ads shown and a network, back asks nothing and the home screen finishes.
        home.onBackPressed()
        assertNull(latest())
        assertTrue(home.isFinishing)

        offline()
        home = launch()
        // With no network, the exit question is asked again even though ads are not removed.
        home.onBackPressed()
        assertEquals("Do you want to exit?", message(latest()))
        assertFalse(home.isFinishing)
    }
}
