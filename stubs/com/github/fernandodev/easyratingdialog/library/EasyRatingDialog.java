// Stand-in for the rating dialog library, which no registry serves: MainActivity calls onStart()
// from onStart, showIfNeeded() from onResume and rateNow() to rate the app, which opens the app's
// store page.
package com.github.fernandodev.easyratingdialog.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EasyRatingDialog {
    private final Activity activity;

    public EasyRatingDialog(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
    }

    /**
     * Shows nothing here, unlike the library, which prompts once enough launches pass.
     */
    public void showIfNeeded() {
    }

    public void rateNow() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
