/*
 * Builds a vertical, centred tab from an icon view and a title view, both created in the
 * constructor. config stores a Config, sets the title once and draws the current state.
 * setSelected redraws the icon and colour after every call. Config is filled only through its
 * Builder, because its fields are private and have no setters. config must come before any
 * setSelected call, because showState reads the stored Config.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.bms.utils.Tools;

/**
 * One tab of BottomTabs: an icon over a title, in the selected or the normal icon and colour.
 */
public class BottomTabItem extends LinearLayout {
    private final ImageView mIconIv;
    private final TextView mTitleTv;
    private Config mConfig;
    private int mIndexInTab;

    public BottomTabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconIv = new ImageView(context);
        mTitleTv = new TextView(context);
        // The icon is a 24 dp square; at density 2.0 that is 24 * 2 + 0.5 = 48.5, cut to 48 px.
        addView(mIconIv, new LayoutParams(Tools.dip2px(context, 24), Tools.dip2px(context, 24)));
        addView(mTitleTv);
    }

    public void config(Config config) {
        mConfig = config;
        // The title is set only here; setSelected changes its colour, never its text.
        mTitleTv.setText(config.title);
        showState();
    }

    /**
     * Redraws the state every time, since View.setSelected acts only on a change.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showState();
    }

    private void showState() {
        // Icons are drawable resource ids and colours are colour ints, each picked by the view's
        // own selected flag.
        mIconIv.setImageResource(isSelected() ? mConfig.selectedIcon : mConfig.normalIcon);
        mTitleTv.setTextColor(isSelected() ? mConfig.selectedColor : mConfig.normalColor);
    }

    /**
     * Only stored and returned; this class never reads it itself.
     */
    public void setIndexInTab(int indexInTab) {
        mIndexInTab = indexInTab;
    }

    public int getIndexInTab() {
        return mIndexInTab;
    }

    public static class Config {
        private int selectedColor;
        private int normalColor;
        private boolean fromServer;
        private String normalIconUrl;
        private String selectedIconUrl;
        private String badgeIconUrl;
        private boolean showBadge;
        private String title;
        private int normalIcon;
        private int selectedIcon;

        public static class Builder {
            /**
             * Each Builder holds one Config, and build returns that same object. Setters called
             * after build still change it, and building twice gives one shared Config.
             */
            private final Config mConfig = new Config();

            public Builder setSelectedColor(int color) {
                mConfig.selectedColor = color;
                return this;
            }

            public Builder setNormalColor(int color) {
                mConfig.normalColor = color;
                return this;
            }

            public Builder setFromServer(boolean fromServer) {
                mConfig.fromServer = fromServer;
                return this;
            }

            public Builder setNormalIconUrl(String url) {
                mConfig.normalIconUrl = url;
                return this;
            }

            public Builder setSelectedIconUrl(String url) {
                mConfig.selectedIconUrl = url;
                return this;
            }

            public Builder setBadgeIconUrl(String url) {
                mConfig.badgeIconUrl = url;
                return this;
            }

            public Builder setShowBadge(boolean showBadge) {
                mConfig.showBadge = showBadge;
                return this;
            }

            public Builder setTitle(String title) {
                mConfig.title = title;
                return this;
            }

            public Builder setNormalIcon(int icon) {
                mConfig.normalIcon = icon;
                return this;
            }

            public Builder setSelectedIcon(int icon) {
                mConfig.selectedIcon = icon;
                return this;
            }

            public Config build() {
                return mConfig;
            }
        }
    }
}
