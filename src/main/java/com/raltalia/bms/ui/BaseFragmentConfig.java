package com.raltalia.bms.ui;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * A fragment that builds its screen in initView once its view exists, then loads it in initData.
 */
public interface BaseFragmentConfig {

    void initView(View view);

    void initData();

    /**
     * The screen's title; 0 when there is none.
     */
    @StringRes
    int getToolbarTitle();
}
