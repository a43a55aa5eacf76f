package review;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.battery.BaseBatteryActivity;

/**
 * When the review flow ends, the next prompt is scheduled a week on.
 */
public final class ReviewDoneListener implements OnCompleteListener {
  public final BaseBatteryActivity activity;

  public ReviewDoneListener(BaseBatteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(Task task) {
    activity.preferences.edit().putLong("askForReview", System.currentTimeMillis() / 1000L + 604800).apply();
  }
}
