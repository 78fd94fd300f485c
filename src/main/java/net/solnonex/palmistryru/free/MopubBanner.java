/*
 * Wraps one MoPub banner view for a BannerSlot. It picks the 728 ad unit on extra-large screens
 * and the 320 unit otherwise, starts loading with the view hidden, and marks the slot requested.
 * Load and failure callbacks go to slot.onLoaded and slot.onFailed; the other callbacks do
 * nothing.
 */
package net.solnonex.palmistryru.free;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBanner implements MoPubView.BannerAdListener {

    public MoPubView mopubView;

    BannerRotator manager;
    BannerSlot slot;

    public MopubBanner(BannerRotator rotator, BannerSlot adSlot) {
        manager = rotator;
        slot = adSlot;
        mopubView = new MoPubView(manager.app);
        mopubView.setAdUnitId(manager.mopubId320);
        mopubView.setBannerAdListener(this);
        // Only extra-large screens take the 728 unit here; large screens keep the 320 unit.
        // Reading manager.activity requires the rotator to have been started.
        if ((manager.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            mopubView.setAdUnitId(manager.mopubId728);
        } else {
            mopubView.setAdUnitId(manager.mopubId320);
        }
        mopubView.setVisibility(View.GONE);
        mopubView.loadAd();
        slot.onRequested();
        slot.requested = false;
    }

    public void pause(){
    }

    public void resume(){
    }

    public void destroy(){
    }


    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        Log.i("EVOADS", "Mopub ads received");
        slot.onLoaded();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        Log.i("EVOADS", "Mopub ads failed");
        slot.onFailed();
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {

    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }

}
