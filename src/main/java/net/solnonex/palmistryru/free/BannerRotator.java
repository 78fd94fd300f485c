/*
 * Rotates banner ads from several networks inside one RelativeLayout, with an in-house promo
 * banner fixed at index 0. start sizes the container, reads weights and ad unit IDs, creates the
 * ad slots, shows the promo and then calls rotate every rotatePeriodMs through the handler. Each
 * BannerSlot's onLoaded also calls rotate. rotate picks a loaded slot by weighted random draw, and
 * replaceBanner fades the old view out and the new one in. The replacing flag blocks further
 * rotation until the fade-in ends. Stale or failed slots are rebuilt in place through
 * checkAndRecreate.
 */
package net.solnonex.palmistryru.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class BannerRotator{

    MyApp app;

    Activity activity;

    RelativeLayout container;

    /**
     * Index 0 is always the promo slot from the constructor. loadMissingBanners appends the ad
     * slots, and after that they are only replaced in place with set, so indices stay stable.
     */
    ArrayList<BannerSlot> banners;

    /**
     * Index in banners of the slot now in the container; 0 means the promo.
     */
    int shownIndex = 0;

    /**
     * Relative draw weights from readPreferences; a weight of 0 stops loadMissingBanners from
     * adding a slot for that network.
     */
    int mopubWeight,mobfoxWeight,admobWeight;

    String admobId = "";
    String mopubId320 = "";
    String mopubId728 = "";
    String mobfoxId = "";

    /**
     * refreshTimeoutMs is the age after which a shown, loaded ad is requested again. minDisplayMs
     * is how long a shown ad stays before rotate may replace it. retryTimeoutMs is the wait after
     * a failure, and replaceTimeoutMs the wait for a request with no answer.
     */
    int refreshTimeoutMs = 600000;
    int minDisplayMs = 14000;
    int rotatePeriodMs = 15000;
    int retryTimeoutMs = 120000;
    int replaceTimeoutMs = 120000;

    Boolean paused = false;
    /**
     * Set during a fade-out/fade-in; rotate and replaceBanner do nothing until showBanner's
     * fade-in ends or pause or start clears it.
     */
    Boolean replacing = false;
    Boolean wasPortrait = false;

    public BannerRotator(MyApp appContext){
        app = appContext;
        banners = new ArrayList<BannerSlot>();
        banners.add(new BannerSlot(0, app, this));
    }

    /**
     * Only slots that were shown or are not loaded qualify. A pending request (hidden) is dropped
     * after replaceTimeoutMs, a shown loaded ad after refreshTimeoutMs since loadedAtMs, and a
     * failed one after retryTimeoutMs since failedAtMs. For example, a request sent at t that
     * failed is rebuilt on the first check after t + 120000 ms.
     */
    private void checkAndRecreate(int index) {
        Log.i("EVOADS","CheckAndRecreate "+index);
        if (index!=0) {
            Long currentTimestamp = System.currentTimeMillis();
            BannerSlot banner = banners.get(index);
            if (banner.shown || !banner.loaded) {
                if (banner.hidden) {
                    if (banner.failedAtMs < currentTimestamp - replaceTimeoutMs)
                        recreateBanner(index);
                } else if (banner.loaded) {
                    if (banner.loadedAtMs < currentTimestamp - refreshTimeoutMs)
                        recreateBanner(index);
                } else if (banner.failedAtMs < currentTimestamp - retryTimeoutMs)
                    recreateBanner(index);
            }
        }
    }
    /**
     * Adds the slot's view to the emptied container and fades it in over 200 ms. Callers clear the
     * container first, because a view that still has a parent cannot be added again.
     */
    private void showBanner(final Integer toBanner){

        Log.i("EVOADS","Show banner: "+toBanner.toString());
        final BannerSlot slot = banners.get(toBanner);

        if (slot.getView() != null) {

            slot.onShown();

            container.addView(slot.getView());

            slot.getView().setAlpha(0.0f);
            slot.getView().setVisibility(View.VISIBLE);

            // The cast relies on addView above having given the view RelativeLayout params, so
            // this must come after addView.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slot.getView().getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            slot.getView().setLayoutParams(layoutParams);

            slot.getView().animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing replacing here ends the transition begun in replaceBanner
                            // and lets rotate run again.
                            slot.getView().setVisibility(View.VISIBLE);
                            slot.getView().setAlpha(1.0f);
                            replacing = false;
                        }
                    });
        }
    }

    /**
     * Fades from_banner out over 200 ms, then shows to_banner. shownIndex moves to the new slot
     * before the fade. That lets checkAndRecreate at the end rebuild the old slot, which
     * recreateBanner would refuse while it was still shownIndex.
     */
    private void replaceBanner(final Integer from_banner, final Integer to_banner){

        Log.i("EVOREPLACE","Replace banner "+from_banner.toString()+" to "+to_banner.toString());
        if (!replacing) {
            replacing = true;
            shownIndex = to_banner;
            final BannerSlot slot = banners.get(from_banner);
            if (slot.getView() != null) {
                slot.onHidden();
                slot.getView().animate()
                        .alpha(0.0f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.i("EVOADS","onAnimationEnd, will show next = "+to_banner.toString());
                                slot.getView().setVisibility(View.GONE);
                                hideAll();
                                slot.getView().setAlpha(1.0f);
                                checkAndRecreate(from_banner);
                                showBanner(to_banner);
                            }
                        });
            } else {
                Log.i("EVOADS","ERROR: Now get view is null");
            }
        }
    }

    /**
     * Never the promo slot or the shown slot. The replacement has the same type and takes the old
     * slot's index. Its constructor starts a new request.
     */
    private void recreateBanner(int index){
        Log.i("EVOADS","Recreate or refresh "+index);
        if (index != 0 && index != shownIndex) {
            Log.i("EVOADS","Recreating "+index);
            BannerSlot from_slot = banners.get(index);
            Integer type = from_slot.type;
            from_slot.destroyAd();
            // Replaced at the same index, so shownIndex and the indices callers hold stay valid.
            BannerSlot new_banner = new BannerSlot(type, app, this);
            banners.set(index, new_banner);
        }
    }

    /**
     * Creates slots only for networks that have no slot yet and a positive weight: one AdMob slot,
     * and after the first install day two MoPub and two MobFox slots. Each new slot requests its
     * ad in its constructor, so readPreferences must have supplied IDs and weights first.
     */
    private void loadMissingBanners() {
        boolean admob_exists = false;
        boolean mopub_exists = false;
        boolean mobfox_exists = false;

        for (int i = 0; i < banners.size(); i++)
        {
            if (banners.get(i).type == 1) admob_exists = true;
            if (banners.get(i).type == 2) mopub_exists = true;
            if (banners.get(i).type == 5) mobfox_exists = true;
        }

        if (!admob_exists && admobWeight > 0)
        {
            BannerSlot new_slot = new BannerSlot(1, app, this);
            banners.add(new_slot);
        }
        if (isInstalledLongEnough()) {
            if (!mopub_exists && mopubWeight > 0){
                BannerSlot new_slot = new BannerSlot(2, app, this);
                banners.add(new_slot);
                BannerSlot new_slot2 = new BannerSlot(2, app, this);
                banners.add(new_slot2);
            }
            if (!mobfox_exists && mobfoxWeight > 0){
                BannerSlot new_slot3 = new BannerSlot(5, app, this);
                banners.add(new_slot3);
                BannerSlot new_slot4 = new BannerSlot(5, app, this);
                banners.add(new_slot4);
            }
        }

    }

    /**
     * Shows slot 0 without a fade. Its loaded flag is never set, so rotate always treats it as due
     * for replacement.
     */
    private void showPromo() {
        Log.i("EVOADS","Show zero banner");
        BannerSlot slot = banners.get(0);

        slot.onShown();
        container.addView(slot.getView());

        slot.getView().setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slot.getView().getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        slot.getView().setLayoutParams(layoutParams);

        shownIndex = 0;
    }

    /**
     * Resets every slot's visible flag and shownAtMs and detaches all views, but leaves shownIndex
     * unchanged.
     */
    private void hideAll() {
        for (int i=0; i<banners.size();i++)
        {
            BannerSlot slot = banners.get(i);
            slot.visible = false;
            slot.shownAtMs = 0L;
            if (slot.getView() != null) {
                slot.getView().setVisibility(View.GONE);
            }
        }
        container.removeAllViews();
    }

    /**
     * Clears the replacing flag so an interrupted fade cannot block rotate after the next start,
     * then pauses every ad.
     */
    public void pause(){
        paused = true;
        handler.removeCallbacks(rotateRunnable);
        hideAll();
        replacing = false;
        for (int i=0; i<banners.size();i++) {
            banners.get(i).pauseAd();
        }
    }

    Handler handler = new Handler();

    Runnable rotateRunnable = new Runnable(){
        @Override
        public void run(){
            rotate();
            handler.postDelayed(this,rotatePeriodMs);
        }
    };

    /**
     * Must get the host activity before any ad slot is built, because the MoPub and MobFox
     * wrappers read activity in their constructors.
     */
    public void start(Activity activity, RelativeLayout container) {
        this.container = container;
        this.activity = activity;
        if (app.free) {
            final float scale = app.getResources().getDisplayMetrics().density;
            int container_size = 55;
            // Large and extra-large screens get a 95 dp container, matching the 90 dp tall banners
            // the MobFox wrapper picks there; other screens get 55 dp.
            if ((this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                container_size = 95;
            }
            if ((this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                container_size = 95;
            }
            // dp to px, rounded: 55 dp at density 1.5 gives 83 px.
            int px = (int) (container_size * scale + 0.5f);

            ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
            layoutParams.height = px;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.container.setLayoutParams(layoutParams);

            // Order matters here. Preferences come before slot creation, and the promo is shown
            // before the first rotate so shownIndex points at a view in the container. The timer
            // is posted last.
            hideAll();
            replacing = false;
            readPreferences();
            loadMissingBanners();
            showPromo();
            paused = false;
            rotate();
            handler.postDelayed(rotateRunnable, rotatePeriodMs);
            for (int i = 0; i < banners.size(); i++) {
                banners.get(i).resumeAd();
            }
        } else this.setActive(app.free);
    }

    /**
     * When the new orientation is portrait and wasPortrait is false, each AdMob slot is destroyed
     * and rebuilt in place, which requests a new smart banner for the current configuration.
     * rotate then runs.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Boolean isInPortraitMode = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        for (int i = 0;i < banners.size(); i++) {
            BannerSlot slot = banners.get(i);
            if (slot.type == 1) {

                if (isInPortraitMode != wasPortrait && !wasPortrait) {
                    slot.destroyAd();
                    BannerSlot new_banner = new BannerSlot(1, app, this);
                    banners.set(i, new_banner);
                }

            }
        }

        rotate();
    }

    /**
     * Only false has an effect: it stops the timer, hides all banners and sets paused. true does
     * nothing, and start is what resumes rotation.
     */
    public void setActive(Boolean isActive) {
        if (!isActive) {
            handler.removeCallbacks(rotateRunnable);
            hideAll();
            paused = true;
        }

    }

    // True once at least a day has passed since the app was first installed
    boolean isInstalledLongEnough() {
        boolean res = false;
        Long currentTimestamp = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            long from_installed = 0L;
            try {
                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                from_installed = packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be looked up, the app counts as installed long enough.
                return true;
            }
            // For example, an install 23 hours ago gives false, so only the AdMob slot is created;
            // 24 hours or more gives true.
            if (currentTimestamp - from_installed >= DateUtils.DAY_IN_MILLIS) res = true;
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Replaces the shown banner when it is the promo, is not loaded, or has been on screen longer
     * than minDisplayMs. Every other loaded slot gets a random score scaled by its weight over the
     * largest weight. The top scorer replaces the shown slot if it differs from it and has a view.
     */
    public void rotate() {
        if (paused || replacing) return;
        Log.i("EVOADS","Rotate");

        int maxProbIndex = 0;
        Long currentTimeMillis = System.currentTimeMillis();
        Boolean mustReplace = false;

        if (banners.get(shownIndex).shownAtMs >= currentTimeMillis - minDisplayMs && banners.get(shownIndex).loaded) {
            mustReplace = false;
        } else
            mustReplace = true;

        if (shownIndex == 0) mustReplace = true;

        if (banners.get(shownIndex).loaded == false) mustReplace = true;

        if (mustReplace) {

            int maxWeight = 1;

            for (int i = 1; i < banners.size(); i++) {
                BannerSlot slot = banners.get(i);
                if (slot.getWeight() > maxWeight) maxWeight = slot.getWeight();
            }

            for (Integer i = 0; i < banners.size(); i++) {
                BannerSlot slot = banners.get(i);
                if (i == 0) { //Promo banner
                    slot.probability = 0.0;
                } else if (slot.loaded){
                    if (i != shownIndex) {
                        // Example: AdMob weight 10 and MoPub weight 1 give scales 1.0 and 0.1, so
                        // the MoPub slot outscores the AdMob slot about once in 20 draws.
                        slot.probability = (1.0 * new Random().nextInt(Integer.MAX_VALUE)) * (1.0 * slot.getWeight() / maxWeight);
                    } else {
                        slot.probability = 0.0;
                    }
                } else {
                    slot.probability = 0.0;
                    // Unloaded slots cannot win, but each draw is a chance to rebuild them once
                    // their timeout has passed.
                    checkAndRecreate(i);
                }
                Log.i("EVOADS","Banner "+i.toString()+": probability "+slot.probability.toString());
            }

            // The strict comparison keeps the lowest index on ties. If no slot scored above 0, the
            // result stays 0, the promo.
            for (int i=0; i<banners.size();i++)
            {
                if (banners.get(i).probability > banners.get(maxProbIndex).probability) maxProbIndex = i;
            }

            // A result of 0 never switches from a loaded ad back to the promo; the current ad
            // stays.
            if (shownIndex != 0 && maxProbIndex == 0 && banners.get(shownIndex).loaded) maxProbIndex = shownIndex;

            if (maxProbIndex != shownIndex && banners.get(maxProbIndex).loaded && banners.get(maxProbIndex).getView() != null){
                replaceBanner(shownIndex,maxProbIndex);
            }

        } else {
            Log.i("EVOADS","ROTATE: No need to replace.");
        }

    }

    /**
     * Defaults are MoPub 1, AdMob 10 and MobFox 1. A network's weight drops to 0 when its ad unit
     * ID is empty, and MoPub needs both the 320 and the 728 ID.
     */
    public void readPreferences(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        mopubWeight = prefs.getInt("MopubWeight", 1);
        admobWeight = prefs.getInt("AdmobWeight", 10);
        mobfoxWeight = prefs.getInt("MobFoxWeight", 1);

        mopubId320 = prefs.getString("MopubID320","");
        mopubId728 = prefs.getString("MopubID728","");
        admobId = prefs.getString("AdmobID","");
        mobfoxId = prefs.getString("MobFoxID","");

        if (mopubId320.equals("")) mopubWeight = 0;
        if (mopubId728.equals("")) mopubWeight = 0;
        if (admobId.equals("")) admobWeight = 0;
        if (mobfoxId.equals("")) mobfoxWeight = 0;

    }

    public void destroy(){
        Log.i("EVOADS","Destroy");
    }



}
