package com.google.android.play.core.review;

/**
 * Stand-in for the store library's review error.
 */
public final class ReviewException extends Exception {
  public final int errorCode;

  public ReviewException(int errorCode, int kind) {
    super("In-app review error " + errorCode);
    this.errorCode = errorCode;
  }
}
