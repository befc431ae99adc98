/*
 * Builds view models by reflection, passing the application given to getInstance to each model's
 * constructor.
 */
package com.raltalia.bms.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes a new AndroidViewModel on every create, through its (Application) constructor.
 */
public class BmsViewModelFactory implements ViewModelProvider.Factory {
    private final Application mApplication;

    private BmsViewModelFactory(Application application) {
        mApplication = application;
    }

    public static BmsViewModelFactory getInstance(Application application) {
        // Returns a new factory on each call; nothing is cached.
        return new BmsViewModelFactory(application);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // The model class needs a public constructor that takes exactly an Application; a
            // missing or throwing constructor surfaces as a RuntimeException.
            return modelClass.getConstructor(Application.class).newInstance(mApplication);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
