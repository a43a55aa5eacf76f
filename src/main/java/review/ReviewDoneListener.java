package review;

import androidx.emoji2.text.t_2;

import app.battery.BaseBatteryActivity;
import tasks.TaskCompleteListener;

/**
 * When the review flow ends, the next prompt is scheduled a week on.
 */
public final class ReviewDoneListener implements TaskCompleteListener {
  public final BaseBatteryActivity activity;

  public ReviewDoneListener(BaseBatteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(t_2 task) {
    activity.preferences.edit().putLong("askForReview", System.currentTimeMillis() / 1000L + 604800).apply();
  }
}
