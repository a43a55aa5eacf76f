package remote;

import tasks.TaskSource;

/**
 * Stand-in for the store library's service connection: runs a posted request at once.
 */
public final class RemoteBinder {
  public void post(Runnable request, TaskSource source) {
    request.run();
  }
}
