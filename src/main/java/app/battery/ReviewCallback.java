package app.battery;

import com.google.android.play.core.review.ReviewInfo;

import review.ReviewDoneListener;

import tasks.TaskCompleteListener;

import storage.SettingsStore;

/**
 * Handles the result of a review request, using the timestamp passed in by the caller.
 */
public final class ReviewCallback implements TaskCompleteListener {
    public final long timestamp;

    public final BaseBatteryActivity activity;
    public final SettingsStore prefs;

    public ReviewCallback(BaseBatteryActivity activity, SettingsStore prefs, long timestamp) {
        this.activity = activity;
        this.prefs = prefs;
        this.timestamp = timestamp;
    }

    @Override
    public final void onComplete(androidx.emoji2.text.t_2 request) {
        final SettingsStore settingsStore = this.prefs;
        final long now = this.timestamp;
        BaseBatteryActivity batteryActivity = this.activity;
                try {
                    if (request.f()) {
                        ReviewInfo reviewInfo = (ReviewInfo) request.d();
                        settingsStore.launchReviewFlow(batteryActivity, reviewInfo).a(new ReviewDoneListener(batteryActivity));
                    } else {
                        // Postpone the next review prompt
                        batteryActivity.preferences.edit().putLong("askForReview", now + 604800).apply();
                    }
                } catch (Exception ignored) {
                }
    }
}
