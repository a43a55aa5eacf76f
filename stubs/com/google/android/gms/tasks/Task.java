package com.google.android.gms.tasks;

import java.util.ArrayList;

/**
 * Stand-in for the store library's task: completes once, with a result or an error, and tells
 * each listener when it completes (at once when it already has).
 */
public final class Task {
  public boolean complete;
  public Object result;
  public Exception error;
  public final ArrayList<OnCompleteListener> listeners = new ArrayList<>();

  public Task addOnCompleteListener(OnCompleteListener listener) {
    if (complete) {
      listener.onComplete(this);
    } else {
      listeners.add(listener);
    }
    return this;
  }

  public void setException(Exception error) {
    this.error = error;
    finish();
  }

  public void setResult(Object result) {
    this.result = result;
    finish();
  }

  public boolean isSuccessful() {
    return complete && error == null;
  }

  public Object getResult() {
    if (error != null) {
      throw new IllegalStateException(error);
    }
    return result;
  }

  private void finish() {
    complete = true;
    for (OnCompleteListener listener : listeners) {
      listener.onComplete(this);
    }
    listeners.clear();
  }
}
