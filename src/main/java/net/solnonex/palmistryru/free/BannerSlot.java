/*
 * Holds one banner of a given network type, plus the flags and timestamps the rotator reads when
 * it chooses, shows and rebuilds banners. type selects which wrapper is created, and the other
 * wrapper fields stay null. The wrapper starts its request at once and reports back through
 * onRequested, onLoaded and onFailed.
 */
package net.solnonex.palmistryru.free;

import android.view.View;

public class BannerSlot {

    PromoBanner promo;

    AdmobBanner admob;

    MopubBanner mopub;

    MobfoxBanner mobfox;

    MyApp app;

    BannerRotator manager;

    Integer type; //0-zero,1-admob,2-mopub,5-mobfox

    Boolean requested = false;
    Boolean loaded = false;
    Boolean failed = false;

    Boolean shown = false;
    Boolean hidden = false;
    Boolean visible = false;

    Double probability = 0.0;

    Long shownAtMs = 0L;
    Long failedAtMs = 0L;
    Long loadedAtMs = 0L;

    public BannerSlot(Integer type_id, MyApp appContext, BannerRotator managerContext) {
        app = appContext;
        type = type_id;
        manager = managerContext;
        // These resets come before the wrapper is built. The wrapper calls onRequested from its
        // constructor, and resets placed after it would overwrite that state.
        loaded = false;
        failed = false;
        visible = false;
        shown = false;
        hidden = false;
        shownAtMs = 0L;
        failedAtMs = 0L;
        loadedAtMs = 0L;

        if (type == 0) promo = new PromoBanner(manager);

        if (type == 1) admob = new AdmobBanner(manager, this);

        if (type == 2) mopub = new MopubBanner(manager, this);

        if (type == 5) mobfox = new MobfoxBanner(manager, this);
    }

    public int getWeight(){
        int weight = 0;
        if (type == 0) weight = 0;
        if (type == 1) weight = manager.admobWeight;
        if (type == 2) weight = manager.mopubWeight;
        if (type == 5) weight = manager.mobfoxWeight;
        return weight;
    }

    public View getView(){
        View view = null;
        if (type == 0) view = promo.root;
        if (type == 1) view = admob.adView;
        if (type == 2) view = mopub.mopubView;
        if (type == 5) view = mobfox.banner;
        return view;
    }

    public void destroyAd(){
        if (type == 1) admob.destroy();
        if (type == 2) mopub.destroy();
        if (type == 5) mobfox.destroy();
    }

    /**
     * Calls rotate so a fresh ad can replace the current one at once, subject to rotate's paused,
     * replacing and display-time checks.
     */
    public void onLoaded() {
        this.loaded = true;
        this.shown = false;
        this.hidden = false;
        this.loadedAtMs = System.currentTimeMillis();
        manager.rotate();
    }

    public void onFailed(){
        loaded = false;
        hidden = false;
    }

    /**
     * hidden marks the request as pending until onLoaded or onFailed clears it. failedAtMs records
     * the request time, and checkAndRecreate measures both the pending timeout and the retry
     * timeout from it.
     */
    public void onRequested(){
        loaded = false;
        failed = true;
        hidden = true;
        failedAtMs = System.currentTimeMillis();
    }

    public void onShown(){
        visible = true;
        shown = true;
        shownAtMs = System.currentTimeMillis();
    }

    public void onHidden(){
        visible = false;
        shownAtMs = 0L;
    }

    public void pauseAd(){
        if (type == 1) admob.pause();
        if (type == 2) mopub.pause();
        if (type == 5) mobfox.pause();
    }

    public void resumeAd(){
        if (type == 1) admob.resume();
        if (type == 2) mopub.resume();
        if (type == 5) mobfox.resume();
    }

}
