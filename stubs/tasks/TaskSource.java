package tasks;

import androidx.emoji2.text.t_2;

/**
 * Stand-in for the store library's task source: owns the task that a request completes.
 */
public final class TaskSource {
  public final t_2 task = new t_2();
}
