// The common part of the ad SDK stand-ins (AdMob, MoPub, MobFox are not rebuilt here): a banner
// shown as a solid box with the word "Ad", which answers a load on a later turn of the main looper,
// as a network answer would.
package adstandin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdBox extends TextView {

    public AdBox(Context context, int color, int widthDp, int heightDp) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(color);
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth((int) (widthDp * density));
        setMinHeight((int) (heightDp * density));
    }

    protected void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
