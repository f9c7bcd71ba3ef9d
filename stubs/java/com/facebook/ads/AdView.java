// Plain stand-in for the Audience Network SDK's AdView; not the real SDK.
// It shows a plain grey box and answers loadAd() on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View implements Ad {
    private static final int BACKGROUND_COLOR = 0xFFDDDDDD;

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(BACKGROUND_COLOR);
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            setMinimumHeight(Math.round(adSize.getHeight() * density));
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main thread; the listener is read when the answer runs. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (!TextUtils.isEmpty(placementId)) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.INVALID_PLACEMENT_ERROR_CODE,
                        "Invalid placement id"));
            }
        });
    }
}
