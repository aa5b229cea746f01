package com.google.android.gms.tasks;

/** Stand-in for Play services' task listener (com.google.android.gms.tasks), used by the ML Kit stand-ins. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
