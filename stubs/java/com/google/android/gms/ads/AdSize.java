// Stand-in for the AdMob SDK's banner sizes (not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
