/*
 * Wires up app-wide startup in onCreate. It initialises BaseApplication with this application,
 * plants a Timber debug tree and registers activity lifecycle callbacks. When an activity is
 * created, a BaseActivityConfig gets initView and then its title, and any FragmentActivity gets
 * the shared fragment callbacks on its support FragmentManager. Those callbacks then call initView
 * and initData on each BaseFragmentConfig whose view is created. Screens therefore never call
 * these setup methods themselves; they only implement the interfaces.
 */
package com.raltalia.bms;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.raltalia.bms.ui.BaseActivityConfig;
import com.raltalia.bms.ui.BaseFragmentConfig;

import timber.log.Timber;

/**
 * Starts the app's parts: BaseApplication's context, logging, and the drivers of BaseActivityConfig and
 * BaseFragmentConfig.
 */
public class BmsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first in onCreate, before Timber is planted or any activity exists.
        BaseApplication.init(this);
        Timber.plant(new Timber.DebugTree());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof BaseActivityConfig) {
                    BaseActivityConfig config = (BaseActivityConfig) activity;
                    config.initView();
                    // The title is set only for a positive resource id, so -1 and 0 both mean no
                    // title.
                    if (config.getToolbarTitle() > 0) {
                        activity.setTitle(config.getToolbarTitle());
                    }
                }
                // Attached once per created activity; true makes the callbacks also reach
                // fragments nested in child FragmentManagers.
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(mFragmentCallbacks, true);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * One instance is shared by every FragmentActivity. As a field initialiser it already exists
     * when onCreate registers the activity callbacks that hand it out.
     */
    private final FragmentManager.FragmentLifecycleCallbacks mFragmentCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                  @NonNull View v, @Nullable Bundle savedInstanceState) {
                    if (f instanceof BaseFragmentConfig) {
                        ((BaseFragmentConfig) f).initView(v);
                        ((BaseFragmentConfig) f).initData();
                    }
                }
            };
}
