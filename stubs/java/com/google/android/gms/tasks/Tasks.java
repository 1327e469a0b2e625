// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), used by the Firebase stand-in: only what the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Done<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Done<>(null, e);
    }

    // A finished task; like the real default executor, listeners run on the main thread.
    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override public boolean isSuccessful() { return exception == null; }

        @Override public T getResult() {
            if (exception != null) throw new IllegalStateException(exception);
            return result;
        }

        @Override public Exception getException() { return exception; }

        @Override public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
            if (exception == null) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            return this;
        }

        @Override public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
