// Stand-in for the AdMob SDK's banner view (not rebuilt here): a solid box with the word "Ad".
// Asked to load with a unit id, it reports "loaded" on a later turn of the main looper; with an
// empty id it reports a failure.
package com.google.android.gms.ads;

import android.content.Context;

import adstandin.AdBox;

public class AdView extends AdBox {
    private String adUnitId = "";
    private AdListener listener;

    public AdView(Context context) {
        super(context, 0xff43a047, 320, 50);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        answerLater(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                else listener.onAdLoaded();
            }
        });
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
