package com.google.mlkit.common.sdkinternal;

/** Stand-in for ML Kit's model kinds (com.google.mlkit, not runnable here): what a RemoteModel is for. */
public enum ModelType {
    DIGITAL_INK, TRANSLATE
}
