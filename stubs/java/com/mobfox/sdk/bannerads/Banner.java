// Stand-in for the MobFox SDK's banner view (not rebuilt here): a solid box with the word "Ad".
// load reports "loaded" on a later turn of the main looper, or an error with an empty inventory hash.
package com.mobfox.sdk.bannerads;

import android.content.Context;

import adstandin.AdBox;

public class Banner extends AdBox {
    private String inventoryHash = "";
    private BannerListener listener;

    public Banner(Context context, int width, int height) {
        super(context, 0xfff4511e, width, height);
    }

    public void setInventoryHash(String inventoryHash) { this.inventoryHash = inventoryHash; }

    public void setListener(BannerListener listener) { this.listener = listener; }

    public void load() {
        answerLater(new Runnable() {
            public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) listener.onBannerError(Banner.this, new Exception("no inventory hash"));
                else listener.onBannerLoaded(Banner.this);
            }
        });
    }

    public void onPause() { }

    public void onResume() { }
}
