package com.google.mlkit.common.model;

import com.google.mlkit.common.sdkinternal.ModelType;

/**
 * Stand-in for ML Kit's RemoteModel (com.google.mlkit, not runnable here): a model that must be on
 * the device before it is used. Each stand-in model says how it is found and fetched.
 */
public abstract class RemoteModel {
    private final String modelName;
    private final ModelType modelType;

    protected RemoteModel(String modelName, ModelType modelType) {
        this.modelName = modelName;
        this.modelType = modelType;
    }

    public ModelType getModelType() {
        return modelType;
    }

    /** True when the model is on the device. */
    protected abstract boolean isDownloaded();

    /** Puts the model on the device; throws when it cannot be had. */
    protected abstract void download() throws Exception;

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteModel && o.getClass() == getClass() && ((RemoteModel) o).modelName.equals(modelName);
    }

    @Override
    public int hashCode() {
        return modelName.hashCode();
    }
}
