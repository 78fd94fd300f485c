/*
 * Wraps one AdMob AdView for a BannerSlot. The constructor builds a smart banner with the
 * rotator's ad unit ID, starts loading it while it is hidden, and marks the slot as requested.
 * Load success and failure callbacks go to the slot, and the rotator uses the slot's state to
 * decide when to show the ad.
 */
package net.solnonex.palmistryru.free;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends AdListener {

    public AdView adView;

    BannerRotator manager;
    BannerSlot slot;

    public AdmobBanner(BannerRotator rotator, BannerSlot adSlot) {
        manager = rotator;
        slot = adSlot;
        adView = new AdView(manager.app);
        adView.setAdUnitId(manager.admobId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(this);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("7C8A961FD7F33A4D9D04E4948E4588BD")
                .addTestDevice("691F10EECF7765A895617A558D74D87A")
                .addTestDevice("5D1EA0E6EC852A9FDBFF5AA990D0EFDC")
                .build();
        adView.loadAd(adRequest);
        // Kept GONE until the rotator adds it to the container and fades it in.
        adView.setVisibility(View.GONE);
        slot.onRequested();
        slot.requested = false;
    }

    public void pause(){
        adView.pause();
    }

    public void resume(){
        adView.resume();
    }

    public void destroy(){
        adView.destroy();
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int i) {
        Log.i("EVOADS", "Admob ad failed to load");
        slot.onFailed();
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
        Log.i("EVOADS", "Admob ad successfully loaded");
        slot.onLoaded();
    }

    @Override
    public void onAdOpened() {

    }
}
