// Plain stand-in for Play services' Task: an already finished task whose result goes to the listener via the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Posts the result to the main thread; the listener is dropped once the activity is destroyed. */
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
