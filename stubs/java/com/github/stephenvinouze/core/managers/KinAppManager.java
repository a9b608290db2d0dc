// Plain stand-in for the KinApp billing library; not the real billing service: every purchase answers unpaid (CANCEL).
package com.github.stephenvinouze.core.managers;

import android.app.Activity;
import android.content.Context;

import com.github.stephenvinouze.core.models.KinAppProductType;
import com.github.stephenvinouze.core.models.KinAppPurchase;
import com.github.stephenvinouze.core.models.KinAppPurchaseResult;

public class KinAppManager {
    public interface KinAppListener {
        void onBillingReady();

        void onPurchaseFinished(KinAppPurchaseResult purchaseResult, KinAppPurchase purchase);
    }

    private static KinAppPurchaseResult nextAnswer = KinAppPurchaseResult.CANCEL;
    private KinAppListener listener;

    public KinAppManager(Context context, String developerPayload) {
    }

    /** For tests only: the answer of the next purchase() call; the app never calls this. */
    public static void setNextAnswer(KinAppPurchaseResult result) {
        nextAnswer = result;
    }

    public void bind(KinAppListener listener) {
        this.listener = listener;
    }

    public void purchase(Activity activity, String sku, KinAppProductType productType) {
        KinAppPurchaseResult result = nextAnswer;
        nextAnswer = KinAppPurchaseResult.CANCEL;
        boolean paid = result == KinAppPurchaseResult.SUCCESS || result == KinAppPurchaseResult.ALREADY_OWNED;
        listener.onPurchaseFinished(result, paid ? new KinAppPurchase() : null);
    }
}
