// Plain stand-in for the exit-screen library (an exit screen with an ad); not the real one: it only finishes the activity given to init.
package rb.exit.nativelibrary;

import android.app.Activity;

public class MyExitView {
    private static Activity activity;

    public static void init(Activity activity) {
        MyExitView.activity = activity;
    }

    public static void OpenExitScreen(boolean adsRemoved, boolean eeaUser, boolean consentSet,
                                      boolean nonPersonalizedAds, String nativeAdId) {
        activity.finish();
    }
}
