package remote;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for the store library's service connection: runs a posted request at once.
 */
public final class RemoteBinder {
  public void post(Runnable request, TaskCompletionSource source) {
    request.run();
  }
}
