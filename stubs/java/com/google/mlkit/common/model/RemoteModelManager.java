package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for ML Kit's RemoteModelManager (com.google.mlkit, not runnable here): asks the models
 * whether they are on the device, fetches and removes them. Work runs off the main thread.
 */
public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        return Tasks.call(model::isDownloaded);
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        return Tasks.call(() -> {
            if (!model.isDownloaded()) {
                model.download();
            }
            return null;
        });
    }

    /** The models of that class on the device; the class lists its models in a static allModels(). */
    @SuppressWarnings("unchecked")
    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> modelClass) {
        return Tasks.call(() -> {
            Set<T> out = new LinkedHashSet<>();
            for (Object m : (Collection<?>) modelClass.getMethod("allModels").invoke(null)) {
                if (((RemoteModel) m).isDownloaded()) {
                    out.add((T) m);
                }
            }
            return out;
        });
    }
}
