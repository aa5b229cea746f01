package com.google.mlkit.common.model;

/**
 * Stand-in for ML Kit's DownloadConditions (com.google.mlkit, not runnable here): when a model may be
 * downloaded. The stand-in models are taken from the machine, so no condition holds them back.
 */
public class DownloadConditions {
    private final boolean wifi;
    private final boolean charging;

    private DownloadConditions(Builder b) {
        wifi = b.wifi;
        charging = b.charging;
    }

    public boolean isWifiRequired() {
        return wifi;
    }

    public boolean isChargingRequired() {
        return charging;
    }

    public static class Builder {
        private boolean wifi;
        private boolean charging;

        public Builder requireWifi() {
            wifi = true;
            return this;
        }

        public Builder requireCharging() {
            charging = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(this);
        }
    }
}
