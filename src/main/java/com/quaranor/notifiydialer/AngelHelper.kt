/*
 * Holds app-wide settings in one singleton: ad and billing identifiers that stay unset until
 * assigned from elsewhere, fixed preference key names, and the URLs, message texts and flags set
 * in the init block. The init block runs once, on first access to the object, so every var
 * declared without an initializer gets its value before any reader sees it. All flags are plain
 * shared vars with no synchronization.
 */
package com.quaranor.notifiydialer

object AngelHelper {

    /**
     * MyApplication assigns these lateinit values at the app's start; reading one before it is
     * set throws UninitializedPropertyAccessException.
     */
    lateinit var ad_mob_pub_id: String
    lateinit var ad_mob_app_id: String
    lateinit var ad_mob_banner_id: String
    lateinit var ad_mob_native_ad_id: String
    lateinit var ad_mob_interstitial_id: String

    lateinit var In_App_Public_Key: String
    lateinit var MERCHANT_ID: String


    /**
     * These key names can be read anywhere but changed only inside this object, so code storing
     * and reading a preference under them agrees on one string.
     */
    var REMOVE_ADS_KEY: String
        private set
    var SHOW_NON_PERSONALIZE_ADS_KEY: String
        private set
    var ADS_CONSENT_SET_KEY: String
        private set
    var EEA_USER_KEY: String
        private set
    var GOOGLE_PLAY_STORE_USER_KEY: String
        private set

    var privacy_policy_url: String
        private set

    /**
     * Nothing in this object changes it after it starts false.
     */
    var is_ad_closed: Boolean = false


    var fb_native_banner_id: String
    var fb_native_id: String
    var fb_interstitial_id: String
    var roboto_font_path: String = ""
    var rate_url: String = ""
    var more_url: String = ""
    var REMOVE_ADS_PRODUCT_ID: String
    var remove_ads_sku: String


    var fire_base_key: String

    var fire_base_morning_message: String

    var fire_base_evening_message: String

    /**
     * Initializers and init run in declaration order, so this false is replaced by true when init
     * runs.
     */
    var is_come_from_home: Boolean = false



    init {

        ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET"
        EEA_USER_KEY = "EEA_USER"
        GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USER_ONLY"
        REMOVE_ADS_KEY = "REMOVE_ADS"
        SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS"
        privacy_policy_url = "http://policy-host.example/FBDevelopers/privacy_policy.html"
        roboto_font_path = "Roboto-Regular.ttf"
        // The value ends at "id=", so appending a package name forms a full store details link.
        rate_url = "https://play.google.com/store/apps/details?id="
        more_url = "https://play.google.com/store/apps/developer?id=Sample+Studio"
        fb_native_banner_id = "YOUR_PLACEMENT_ID"
        fb_native_id = "YOUR_PLACEMENT_ID"
        fb_interstitial_id = "YOUR_PLACEMENT_ID"
        // Product ID and SKU hold equal strings but are separate vars; changing one leaves the
        // other as set here.
        REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads"
        remove_ads_sku = "ad.free_remove.ads"
        fire_base_key = ""
        fire_base_morning_message = "Click here to add stunning live moving effect of animal on video."
        fire_base_evening_message = "Click here to create unique video using add multiple animal GIfs. "
        is_come_from_home = true

    }

}
