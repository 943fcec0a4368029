// Stand-in for an outside lifecycle helper that no registry serves: MainActivity calls a() from
// onStart, b() from onResume and d() to rate the app, which opens the app's store page.
package com.github.a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class a_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a() {
    }

    public void b() {
    }

    public void d() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
