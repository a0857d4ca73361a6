// Stand-in for the ad service's client library, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

// A banner's place in the layout; it stays empty.
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // No ad is ever shown, so the banner takes no height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Reports no fill at once on the calling thread, where the real client loads over the
            // network and answers later.
            listener.onError(this, AdError.noFill());
        }
    }

    public void destroy() {
        listener = null;
    }
}
