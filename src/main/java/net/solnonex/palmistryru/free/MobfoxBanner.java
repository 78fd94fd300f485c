/*
 * Wraps one MobFox banner for a BannerSlot, sized 320x50 dp, or 728x90 dp on large and extra-large
 * screens. The constructor sets pixel layout params, the inventory hash and a listener. The
 * listener sends loads to slot.onLoaded and both no-fill and errors to slot.onFailed. Loading then
 * starts with the view hidden, and the slot is marked requested. Because the constructor reads
 * manager.activity, the rotator must have been started first.
 */
package net.solnonex.palmistryru.free;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

public class MobfoxBanner {

    public Banner banner;

    BannerRotator manager;
    BannerSlot slot;

    public MobfoxBanner(BannerRotator rotator, BannerSlot adSlot) {
        manager = rotator;
        slot = adSlot;
        int w = 320;
        int h = 50;
        if ((manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            w = 728;
            h = 90;
        }
        if ((manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            w = 728;
            h = 90;
        }
        banner = new Banner(manager.app, w, h);
        final float scale = manager.app.getResources().getDisplayMetrics().density;
        // dp to px with rounding: 728 dp at density 2.0 gives 1456 px, and 50 dp at 1.5 gives 75
        // px.
        int pxw = (int) (w * scale + 0.5f);
        int pxh = (int) (h * scale + 0.5f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pxw,pxh);
        banner.setLayoutParams(params);
        banner.setInventoryHash(manager.mobfoxId);
        banner.setListener(new BannerListener() {
            @Override
            public void onBannerLoaded(View view) {
                Log.i("EVOADS", "Mobfox ads received");
                slot.onLoaded();
            }

            @Override
            public void onNoFill(View view) {
                Log.i("EVOADS", "Mobfox ads no fill");
                slot.onFailed();
            }

            @Override
            public void onBannerError(View view, Exception e) {
                Log.i("EVOADS", "Mobfox ads failed");
                slot.onFailed();
            }

            @Override
            public void onBannerClicked(View view) {

            }

            @Override
            public void onBannerClosed(View view) {

            }

            @Override
            public void onBannerFinished() {

            }

        });
        banner.load();
        banner.setVisibility(View.GONE);
        slot.onRequested();
        slot.requested = false;
    }

    /**
     * Passes the pause and resume of the host screen through to the SDK view.
     */
    public void pause(){
        banner.onPause();
    }

    public void resume(){
        banner.onResume();
    }

    public void destroy(){
    }

}
