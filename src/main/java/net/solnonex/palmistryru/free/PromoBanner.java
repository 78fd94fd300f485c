/*
 * Builds the in-house promo banner that sits at rotator index 0. It inflates layout_banner, and a
 * tap on its offer area opens a market details page for the package named by the linktofull
 * string.
 */
package net.solnonex.palmistryru.free;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoBanner{

    public LinearLayout root;
    public LinearLayout offerLayout;
    public TextView offerText;

    BannerRotator manager;

    public PromoBanner(BannerRotator rotator) {
        manager = rotator;
        root = (LinearLayout) LayoutInflater.from(manager.app).inflate(R.layout.layout_banner,null,false);
        // The layout is inflated without a parent, so the root gets explicit layout params here
        // before the rotator adds it to the container.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        offerLayout = (LinearLayout) root.findViewById(R.id.banner_bannerOfferFull);
        offerText = (TextView) root.findViewById(R.id.banner_bannerTxtOfferFull);

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+manager.app.getString(R.string.linktofull)));
                // Uses the rotator's activity at click time, so the rotator must have been
                // started.
                manager.activity.startActivity(intent);
            }
        });
    }

}
