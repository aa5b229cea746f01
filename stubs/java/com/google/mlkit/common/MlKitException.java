package com.google.mlkit.common;

/** Stand-in for ML Kit's MlKitException (com.google.mlkit, not runnable here). */
public class MlKitException extends Exception {
    public MlKitException(String message) {
        super(message);
    }
}
