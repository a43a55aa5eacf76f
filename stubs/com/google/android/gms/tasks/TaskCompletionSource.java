package com.google.android.gms.tasks;

/**
 * Stand-in for the store library's task source: owns the task that a request completes.
 */
public final class TaskCompletionSource {
  public final Task task = new Task();
}
