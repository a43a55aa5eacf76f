package tasks;

import androidx.emoji2.text.t_2;

/**
 * Stand-in for the store library's task completion callback.
 */
public interface TaskCompleteListener {
  void onComplete(t_2 task);
}
