package androidx.emoji2.text;

import java.util.ArrayList;

import tasks.TaskCompleteListener;

/**
 * Stand-in for the store library's task: completes once, with a result or an error, and tells
 * each listener when it completes (at once when it already has). a adds a listener, g fails the
 * task, f tells success, d gives the result.
 */
public final class t_2 {
  public boolean complete;
  public Object result;
  public Exception error;
  public final ArrayList<TaskCompleteListener> listeners = new ArrayList<>();

  public t_2 a(TaskCompleteListener listener) {
    if (complete) {
      listener.onComplete(this);
    } else {
      listeners.add(listener);
    }
    return this;
  }

  public void g(Exception error) {
    this.error = error;
    finish();
  }

  public void setResult(Object result) {
    this.result = result;
    finish();
  }

  public boolean f() {
    return complete && error == null;
  }

  public Object d() {
    if (error != null) {
      throw new IllegalStateException(error);
    }
    return result;
  }

  private void finish() {
    complete = true;
    for (TaskCompleteListener listener : listeners) {
      listener.onComplete(this);
    }
    listeners.clear();
  }
}
