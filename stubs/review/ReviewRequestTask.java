package review;

import inappreview.ReviewClient;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewException;

/**
 * Stand-in for the store library's review request: without the store app no review can be had,
 * so the request fails.
 */
public final class ReviewRequestTask implements Runnable {
  public final TaskCompletionSource source;

  public ReviewRequestTask(ReviewClient client, TaskCompletionSource source, TaskCompletionSource result, int kind) {
    this.source = source;
  }

  @Override
  public void run() {
    source.task.setException(new ReviewException(-1, 1));
  }
}
