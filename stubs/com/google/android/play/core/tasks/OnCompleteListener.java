/* Stand-in for Play Core in-app review, which is not served here: no store exists, so a review flow completes at once without showing anything. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
