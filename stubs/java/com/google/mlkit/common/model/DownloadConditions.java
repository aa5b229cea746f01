package com.google.mlkit.common.model;

/**
 * Stand-in for ML Kit's DownloadConditions (com.google.mlkit, not runnable here): when a model may be
 * downloaded. The stand-in models are taken from the machine, so no condition holds them back.
 */
public class DownloadConditions {

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
