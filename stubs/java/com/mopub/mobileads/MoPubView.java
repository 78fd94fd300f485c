// Stand-in for the MoPub SDK's banner view (not rebuilt here): a solid box with the word "Ad".
// loadAd reports "loaded" on a later turn of the main looper, or a failure with an empty unit id.
package com.mopub.mobileads;

import android.content.Context;

import adstandin.AdBox;

public class MoPubView extends AdBox {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId = "";
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context, 0xff8e24aa, 320, 50);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

    public void loadAd() {
        answerLater(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                else listener.onBannerLoaded(MoPubView.this);
            }
        });
    }
}
