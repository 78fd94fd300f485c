// Stand-in for the MobFox SDK's banner listener (not rebuilt here).
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerLoaded(View banner);
    void onNoFill(View banner);
    void onBannerError(View banner, Exception e);
    void onBannerClicked(View banner);
    void onBannerClosed(View banner);
    void onBannerFinished();
}
