/*
 * Asks for an app rating after enough use. Each call to maybeShowRateDialog counts one launch in
 * the private "apprater" preferences and records the first launch time. The dialog appears once 25
 * launches have been counted and 3 days have passed since that first time. The dialog's buttons
 * write back through the same editor, either to stop prompting for good or to restart the launch
 * count.
 */
package net.solnonex.palmistryru.free;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateAppDialog {

    public void maybeShowRateDialog(Context context) {
        Long DAYS_UNTIL_PROMPT = 3L;
        Long LAUNCHES_UNTIL_PROMPT = 25L;

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once Rate or No thanks has set this flag, launches are no longer counted and the dialog
        // never returns.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
        final SharedPreferences.Editor editor = prefs.edit();

        Long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first-launch time has been saved yet, so the current time is
        // recorded once.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // The arithmetic is done in long because DAYS_UNTIL_PROMPT is a Long: 3 × 24 × 60 × 60
            // × 1000 = 259,200,000 ms.
            if (System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // The dialog does not block, so this saves the new count before the user taps anything.
        // Each button handler applies its own change afterwards.
        editor.apply();
    }

    public void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.ratethisapp);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(R.string.rateifyouenjoy);
        // setWidth takes pixels, not dp.
        textView.setWidth(240);
        textView.setPadding(4, 0, 4, 10);
        linearLayout.addView(textView);

        Button rateButton = new Button(context);
        rateButton.setText(R.string.ratethisapp);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // editor can be null when showRateDialog is called directly. In that case the
                // buttons only open the store or close the dialog.
                if(editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(rateButton);

        Button remindButton = new Button(context);
        remindButton.setText(R.string.remindmelater);
        remindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if(editor != null) {
                    // The count goes back to 0 but the first-launch time stays. For example, after
                    // "remind me later" the dialog returns on the 25th call after this one,
                    // because the 3-day condition is already met.
                    editor.putLong("launch_count", 0);
                    editor.apply();
                }
            }
        });
        linearLayout.addView(remindButton);

        Button neverButton = new Button(context);
        neverButton.setText(R.string.nothanks);
        neverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(neverButton);

        dialog.setContentView(linearLayout);
        dialog.show();
    }

}
