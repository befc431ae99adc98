package com.raltalia.bms.repository;

import androidx.lifecycle.LiveData;

/**
 * This class wraps loaded data and its loading state as LiveData
 *
 * @param <T> loaded data type
 */
public class Resource<T> {
    /**
     * loaded data
     */
    private LiveData<T> data;
    /**
     * loading state for data
     */
    private LiveData<LoadingState> loadingState;

    /**
     * Neither LiveData is checked, so either may be null.
     */
    private Resource(LiveData<T> data, LiveData<LoadingState> loadingState) {
        this.data = data;
        this.loadingState = loadingState;
    }

    /**
     * static methods to create resource
     *
     * @param data         resource data
     * @param loadingState resource loading state
     * @param <T>          Generics
     * @return Resource object
     */
    public static <T> Resource<T> create(LiveData<T> data, LiveData<LoadingState> loadingState) {
        return new Resource<>(data, loadingState);
    }

    public LiveData<T> getData() {
        return data;
    }

    /**
     * Replaces the LiveData object itself. Observers already attached to the old object keep
     * watching it, not the new one.
     */
    public void setData(LiveData<T> data) {
        this.data = data;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(LiveData<LoadingState> loadingState) {
        this.loadingState = loadingState;
    }

    /**
     * builder for Resource
     *
     * @param <T> Generics
     */
    public static final class Builder<T> {
        private LiveData<T> data;
        private LiveData<LoadingState> loadingState;

        public Builder() {
        }

        /**
         * Returns the raw Builder type, so a chained build() yields a raw Resource and an
         * unchecked conversion.
         */
        public Builder setData(LiveData<T> val) {
            data = val;
            return this;
        }

        public Builder setLoadingState(LiveData<LoadingState> val) {
            loadingState = val;
            return this;
        }

        /**
         * Fields that were never set are passed on as null.
         */
        public Resource<T> build() {
            return Resource.create(data, loadingState);
        }
    }
}
