/*
 * Single callback that the parameter fragments implement to rebuild their rows from the current
 * BmsRead.
 */
package com.raltalia.bms.ui.paramset;

/**
 * 更新BmsRead
 */
public interface BmsReadUpdateListener {
    void updateBmsRead();

}
