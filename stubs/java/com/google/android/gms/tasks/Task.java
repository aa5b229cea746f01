package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' Task (com.google.android.gms.tasks), which Play services does not
 * provide here: the result of work run off the main thread; listeners are called on the main
 * thread once it is done, also when they are added afterwards.
 */
public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    synchronized void finish(TResult result, Exception exception) {
        if (complete) {
            return;
        }
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable r : pending) {
            main.post(r);
        }
        pending.clear();
    }

    private synchronized void whenDone(Runnable r) {
        if (complete) {
            main.post(r);
        } else {
            pending.add(r);
        }
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** The result; throws when the task is not done or failed. */
    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenDone(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenDone(() -> {
            if (!isSuccessful()) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }
}
