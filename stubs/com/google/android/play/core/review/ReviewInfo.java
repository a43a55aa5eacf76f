package com.google.android.play.core.review;

/**
 * Stand-in for the store library's review token; the stand-in store never hands one out.
 */
public final class ReviewInfo {
}
