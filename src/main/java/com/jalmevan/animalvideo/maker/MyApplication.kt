package com.jalmevan.animalvideo.maker

import android.app.Application

import com.appizona.yehiahd.fastsave.FastSave
import com.quaranor.notifiydialer.AngelHelper

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Every screen reads FastSave.getInstance(), so it is set up before any activity starts.
        FastSave.init(this)

        // Placeholder ad ids, like AngelHelper's "YOUR_PLACEMENT_ID".
        AngelHelper.ad_mob_pub_id = "YOUR_PUB_ID"
        AngelHelper.ad_mob_app_id = "YOUR_APP_ID"
        AngelHelper.ad_mob_banner_id = "YOUR_AD_UNIT_ID"
        AngelHelper.ad_mob_native_ad_id = "YOUR_AD_UNIT_ID"
        AngelHelper.ad_mob_interstitial_id = "YOUR_AD_UNIT_ID"
        AngelHelper.MERCHANT_ID = "YOUR_MERCHANT_ID"
        // No licence key is made: the billing check keeps answering unpaid.
        AngelHelper.In_App_Public_Key = ""
    }
}
