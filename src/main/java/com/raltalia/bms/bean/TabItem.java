/*
 * A mutable tab description bound by Jackson, with string icons, colors, title and background, and
 * long create and edit times. Every field has a plain getter and setter. Two fields take JSON
 * names that differ from their Java names, set through @JsonProperty.
 */
package com.raltalia.bms.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * tab实体
 */

public class TabItem {

    /**
     * A primitive int, so it reads 0 when the JSON lacks it or no setter has run.
     */
    private int id;

    /**
     * 正常状态图标
     */
    private String iconNormal;

    /**
     * 选中状态图标
     */
    private String iconSelected;

    /**
     * 正常状态的文本颜色
     */
    private String textColorNormal;

    /**
     * 选中状态的文本颜色
     */
    private String textColorSelected;

    /**
     * tab标题
     */
    private String title;

    /**
     * 标题背景颜色
     */
    private String tabBackground;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 编辑时间
     */
    private long alterTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    @JsonProperty("cornerMarkIcon")
    private String badge;

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getShowBadge() {
        return showBadge;
    }

    public void setShowBadge(int showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Read from the JSON key needCornerMark; it is an int rather than a boolean, and it stays 0
     * when the key is absent.
     */
    @JsonProperty("needCornerMark")
    private int showBadge;

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getTextColorNormal() {
        return textColorNormal;
    }

    public void setTextColorNormal(String textColorNormal) {
        this.textColorNormal = textColorNormal;
    }

    public String getTextColorSelected() {
        return textColorSelected;
    }

    public void setTextColorSelected(String textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTabBackground() {
        return tabBackground;
    }

    public void setTabBackground(String tabBackground) {
        this.tabBackground = tabBackground;
    }

    /**
     * Long values that stay 0 until set; the class fixes no unit or epoch for either time.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAlterTime() {
        return alterTime;
    }

    public void setAlterTime(long alterTime) {
        this.alterTime = alterTime;
    }
}
