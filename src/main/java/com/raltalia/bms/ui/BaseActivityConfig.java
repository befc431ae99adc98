package com.raltalia.bms.ui;

import androidx.annotation.StringRes;

/**
 * An activity that builds its screen in initView, called while it is created, before its fragments start.
 */
public interface BaseActivityConfig {

    void initView();

    /**
     * The screen's title; -1 or 0 when there is none.
     */
    @StringRes
    int getToolbarTitle();
}
