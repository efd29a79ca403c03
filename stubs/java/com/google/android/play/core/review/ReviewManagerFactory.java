// Stand-in for Google Play's in-app review API (not served here): requesting a flow completes
// with a ReviewInfo for this app, and launching it completes at once, as Play does when it
// decides not to show the review card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.i("StandIn", "review flow requested");
                return new Task<>(new ReviewInfo(context.getPackageName()), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i("StandIn", "review flow launched " + reviewInfo);
                return new Task<>(null, null);
            }
        };
    }
}
