/*
 * Handles the result of an in-app review request. On success it launches the review flow through
 * SettingsStore.launchReviewFlow and attaches a ReviewDoneListener; on failure it stores
 * "askForReview" in the activity's preferences as the constructor timestamp plus 604800. Any
 * exception is swallowed, so neither branch reaches the caller.
 */
package app.battery;

import com.google.android.play.core.review.ReviewInfo;

import review.ReviewDoneListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import storage.SettingsStore;

public final class ReviewCallback implements OnCompleteListener {
    public final long timestamp;

    public final BaseBatteryActivity activity;
    public final SettingsStore prefs;

    public ReviewCallback(BaseBatteryActivity activity, SettingsStore prefs, long timestamp) {
        this.activity = activity;
        this.prefs = prefs;
        this.timestamp = timestamp;
    }

    @Override
    public final void onComplete(Task request) {
        final SettingsStore settingsStore = this.prefs;
        // The timestamp is the one captured at construction, not the time the request completes.
        final long now = this.timestamp;
        BaseBatteryActivity batteryActivity = this.activity;
                try {
                    if (request.isSuccessful()) {
                        ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
                        settingsStore.launchReviewFlow(batteryActivity, reviewInfo).addOnCompleteListener(new ReviewDoneListener(batteryActivity));
                    } else {
                        // Postpone the next review prompt
                        batteryActivity.preferences.edit().putLong("askForReview", now + 604800).apply();
                    }
                } catch (Exception ignored) {
                }
    }
}
