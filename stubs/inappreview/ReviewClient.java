package inappreview;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;

import remote.RemoteBinder;
import remote.RemoteLogger;

/**
 * Stand-in for the store library's in-app review client. There is no store app here, so there is
 * no binder and every review request fails; a launched flow ends at once.
 */
public final class ReviewClient {
  public static final RemoteLogger logger = new RemoteLogger("ReviewClient");
  public final String packageName;
  public final RemoteBinder binder = null;

  public ReviewClient(Context context) {
    this.packageName = context.getPackageName();
  }

  public Task launchReviewFlow(Activity activity, ReviewInfo info) {
    Task task = new Task();
    task.setResult(null);
    return task;
  }
}
