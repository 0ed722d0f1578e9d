/* Stand-in for Play Core in-app review, which is not served here: no store exists, so a review flow completes at once without showing anything. */
package com.google.android.play.core.tasks;

/** A task that is already complete: each listener is called as it is added. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** A successful task never calls its failure listeners. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
