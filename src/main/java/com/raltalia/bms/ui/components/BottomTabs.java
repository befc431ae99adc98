/*
 * Builds a row of equally weighted tab views from a list of configs and tracks which one is
 * selected. setItems rebuilds the whole row from the configs, marks the tab whose index equals
 * currentTabPosition as selected, and sends every tab's click to handleClick. A click deselects
 * the tab at the stored position and selects the clicked one. updateSelectedTab then compares the
 * clicked index with the stored one to choose between the selected and reselected listeners, and
 * stores the new index. notifyChange repeats setItems with the last list given.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raltalia.bms.R;

import java.util.ArrayList;
import java.util.List;

public class BottomTabs extends FrameLayout {

  /**
   * Index of the selected tab; setItems reads it to mark tabs, and a click reads it to decide
   * between select and reselect.
   */
  private int currentTabPosition;
  private LinearLayout tabContainer;
  private OnTabSelectedListener onTabSelectedListener;
  private OnTabReSelectListener onTabReSelectListener;

  //数据源
  private List<BottomTabItem> bottomTabItemList = new ArrayList<BottomTabItem>();
  private List<BottomTabItem.Config> configList = new ArrayList<BottomTabItem.Config>();

  public BottomTabs(Context context) {
    this(context, null);
  }

  public BottomTabs(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomTabs(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public interface OnTabSelectedListener {

    void onTabSelected(int position);

  }

  public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
    this.onTabSelectedListener = onTabSelectedListener;
  }

  public interface OnTabReSelectListener {

    void onTabReselect(int position);
  }

  public void setOnTabReSelectListener(OnTabReSelectListener onTabReSelectListener) {
    this.onTabReSelectListener = onTabReSelectListener;
  }

  private void init(Context context) {
    tabContainer = new LinearLayout(context);
    initializeViews();
  }

  private void initializeViews() {
    tabContainer.removeAllViews();
    tabContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    tabContainer.setGravity(Gravity.CENTER);
    addView(tabContainer);
  }

  public int getCurrentTabPosition() {
    return currentTabPosition;
  }

  /**
   * Only stores the index; the tab views' selected state changes on the next setItems or
   * notifyChange.
   */
  public void setCurrentTabPosition(int currentTabPosition) {
    this.currentTabPosition = currentTabPosition;
  }

  public LinearLayout getTabContainer() {
    return tabContainer;
  }

  public void setItems(List<BottomTabItem.Config> list) {
    // The caller's list object itself is kept, so notifyChange picks up entries later added to or
    // removed from it.
    configList = list;
    tabContainer.removeAllViews();
    bottomTabItemList.clear();
    int bottomTabHeight = Math.round(getContext().getResources()
        .getDimension(R.dimen.bottom_navigation_height)
    );
    int index = 0;
    for (BottomTabItem.Config config : list) {
      BottomTabItem bottomTabItemView = new BottomTabItem(getContext());
      bottomTabItemView.config(config);
      // The tab's index within the row is stored on it, so a click can report its position without
      // searching the row.
      bottomTabItemView.setIndexInTab(index);
      bottomTabItemView.setSelected(index == currentTabPosition);
      bottomTabItemView.setOnClickListener(this::handleClick);
      // Equal weight 1 gives every tab the same share of the row. Height is the dimen rounded to
      // whole pixels.
      bottomTabItemView.setLayoutParams(
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomTabHeight, 1f)
      );
      bottomTabItemList.add(bottomTabItemView);
      tabContainer.addView(bottomTabItemView);
      index++;
    }
  }

  //刷新Tab
  public void notifyChange() {
    setItems(configList);
  }

  public List<BottomTabItem> getBottomTabItemList() {
    return bottomTabItemList;
  }

  private void handleClick(View v) {
    BottomTabItem oldItem = getCurrentTab();
    BottomTabItem bottomTabItemView = (BottomTabItem) v;
    // getChildAt returns null when the stored position is outside the row, for example before any
    // items are set, so deselecting is then skipped.
    if (oldItem != null) oldItem.setSelected(false);
    bottomTabItemView.setSelected(true);
    updateSelectedTab(bottomTabItemView.getIndexInTab());
  }

  private void updateSelectedTab(int position) {
    // Example: with tab 1 stored, a click on tab 2 calls onTabSelected(2) and a click on tab 1
    // calls onTabReselect(1). The position is stored only afterwards, so the listener still sees
    // the old value through getCurrentTabPosition.
    if (position != currentTabPosition) {
      if (onTabSelectedListener != null) {
        onTabSelectedListener.onTabSelected(position);
      }
    } else if (onTabReSelectListener != null) {
      onTabReSelectListener.onTabReselect(position);
    }

    currentTabPosition = position;
  }

  public BottomTabItem getCurrentTab() {
    return getTabAtPosition(getCurrentTabPosition());
  }

  public BottomTabItem getTabAtPosition(int position) {
    return (BottomTabItem) tabContainer.getChildAt(position);
  }
}
