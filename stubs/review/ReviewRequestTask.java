package review;

import inappreview.ReviewClient;
import tasks.TaskSource;

/**
 * Stand-in for the store library's review request: without the store app no review can be had,
 * so the request fails.
 */
public final class ReviewRequestTask implements Runnable {
  public final TaskSource source;

  public ReviewRequestTask(ReviewClient client, TaskSource source, TaskSource result, int kind) {
    this.source = source;
  }

  @Override
  public void run() {
    source.task.g(new ReviewException(-1, 1));
  }
}
