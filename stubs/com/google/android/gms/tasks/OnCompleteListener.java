package com.google.android.gms.tasks;

/**
 * Stand-in for the store library's task completion callback.
 */
public interface OnCompleteListener {
  void onComplete(Task task);
}
