// Stand-in for the MobFox SDK's banner view (not rebuilt here): a solid box with the word "Ad".
// load reports "loaded" on a later turn of the main looper, or an error with an empty inventory hash.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    private String inventoryHash = "";
    private BannerListener listener;

    public Banner(Context context, int width, int height) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xfff4511e);
    }

    public void setInventoryHash(String inventoryHash) { this.inventoryHash = inventoryHash; }

    public void setListener(BannerListener listener) { this.listener = listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) listener.onBannerError(Banner.this, new Exception("no inventory hash"));
                else listener.onBannerLoaded(Banner.this);
            }
        });
    }

    public void onPause() { }

    public void onResume() { }
}
