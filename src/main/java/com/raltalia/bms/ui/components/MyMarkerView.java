/*
 * A chart marker that shows a text view from the given layout and sits centred above the
 * highlighted point.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.raltalia.bms.R;

public class MyMarkerView extends MarkerView {

  private final TextView tvContent;

  public MyMarkerView(Context context, int layoutResource) {
    super(context, layoutResource);
    tvContent = findViewById(R.id.tvContent);
  }

  public TextView getTvContent() {
    return tvContent;
  }

  // callbacks every time the MarkerView is redrawn, can be used to update the
  // content (user-interface)
  @Override
  public void refreshContent(Entry e, Highlight highlight) {
    if (e != null && e instanceof CandleEntry) {

      CandleEntry ce = (CandleEntry) e;
    }

    super.refreshContent(e, highlight);
  }

  @Override
  public MPPointF getOffset() {
    // Shifting left by half the width and up by the full height puts the marker's bottom centre on
    // the point; for an 80 by 40 view the offset is (-40, -40).
    return new MPPointF(-(getWidth() / 2), -getHeight());
  }
}
