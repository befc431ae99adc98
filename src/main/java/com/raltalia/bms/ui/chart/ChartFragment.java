/*
 * Shows live battery readings as gauge pointers, text values, a state-of-charge bar and a
 * scrolling four-series line chart with a checkbox to show or hide each series. onViewCreated
 * wires the views, builds the chart with one empty data set per title, then creates the
 * checkboxes; addEntry and updateMeterUI are fed from outside and return early if the views are
 * not ready or the input is null. Every data set lives in lineDataCache whether it is shown or
 * not, so hiding a series only detaches it from the chart's LineData. The running min and max
 * fields decide the y-axis ranges.
 */
package com.raltalia.bms.ui.chart;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.raltalia.bms.R;
import com.raltalia.bms.bean.BmsInfo;
import com.raltalia.bms.bean.BmsInfoDescription;
import com.raltalia.bms.ui.components.MyMarkerView;
import com.raltalia.bms.ui.components.StateProgressView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartFragment extends Fragment {

    /**
     * Index-aligned with colors and dependencies; index 0 is the series whose checkbox
     * hasTotalVoltageInLine reads, index 3 is the only one plotted on the right axis.
     */
    private static final String[] curlTitles = {"总压", "最高电压", "最低电压", "电流"};
    private static final String[] colors = {"#34c624", "#ed1515", "#008aff", "#ffba27"};
    private LineChart chart;

    /**
     * Keyed by title and filled by addLine; keeps hidden series so they keep receiving points and
     * can be re-attached unchanged.
     */
    private Map<String, LineDataSet> lineDataCache = new HashMap<>();

    //x轴最大范围
    private float xMax = 20 * 60;

    /**
     * Set in initSwitchLayout; its children are the checkboxes in curlTitles order.
     */
    private LinearLayout container;

    private StateProgressView2 progressView;

    /**
     * The first three series share the left axis, whose values the marker labels as mV; the fourth
     * uses the right axis, labelled A.
     */
    private static final YAxis.AxisDependency[] dependencies = {YAxis.AxisDependency.LEFT
            , YAxis.AxisDependency.LEFT, YAxis.AxisDependency.LEFT, YAxis.AxisDependency.RIGHT};

    public static ChartFragment newInstance() {

        Bundle args = new Bundle();

        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView aPointerIv, vPointerIv, vSinglePointerIv;
    private TextView currentTv, singleVoltageTv, totalVoltageTv;
    /**
     * Running extremes that only widen: max starts at 0 and min at Float.MAX_VALUE so the first
     * sample sets both. The "1" pair tracks series 0, the "2" pair tracks series 1 and 2 together,
     * and yMaxLeft/yMinLeft hold whichever pair applies.
     */
    private float yMaxLeft = 0;
    private float yMinLeft = Float.MAX_VALUE;
    private float yMaxLeft1 = 0;
    private float yMinLeft1 = Float.MAX_VALUE;
    private float yMaxLeft2 = 0;
    private float yMinLeft2 = Float.MAX_VALUE;
    private float yMaxRight = 0;
    private float yMinRight = Float.MAX_VALUE;

    /**
     * Time origin for the x-axis labels; captured in onCreate, so every index is measured from
     * fragment creation.
     */
    private long currentTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView actionTitleTv = view.findViewById(R.id.actionTitleTv);

        progressView = view.findViewById(R.id.voltage_percentage);

        aPointerIv = view.findViewById(R.id.a_pointer);
        vPointerIv = view.findViewById(R.id.v_pointer_iv);
        vSinglePointerIv = view.findViewById(R.id.v_single_pointer_iv);

        currentTv = view.findViewById(R.id.currentTv);
        singleVoltageTv = view.findViewById(R.id.singleVoltageTv);
        totalVoltageTv = view.findViewById(R.id.totalVoltageTv);

        actionTitleTv.setText("动态曲线");

        initChart(view);
        initSwitchLayout(view);
    }

    private void updateSocVoltage(int percent) {
        if (progressView != null) {
            progressView.setProgress(percent);
        }
    }

    /**
     * Current and total voltage arrive in tenths and the average cell voltage in thousandths,
     * hence the divisions. For example 523 shows as 52.3V.
     */
    public void updateMeterUI(BmsInfoDescription meterInfo) {
        if (getActivity() == null || meterInfo == null || meterInfo.getBmsInfo() == null) {
            return;
        }
        updateSocVoltage(meterInfo.getLeftPercent());
        currentTv.setText(String.format(Locale.CHINA, "%.1fA", meterInfo.getBmsInfo().getOverallCurrent() / 10.0));
        singleVoltageTv.setText(String.format(Locale.CHINA, "%.3fV", meterInfo.getBmsInfo().getAverageVoltage() / 1000.0));
        totalVoltageTv.setText(String.format(Locale.CHINA, "%.1fV", meterInfo.getBmsInfo().getOverallVoltage() / 10.0));

        //-90 起始角度
        aPointerIv.setRotation((float) (-90 + (meterInfo.getBmsInfo().getOverallCurrent() / 10.0) / 2.5));
        //指针角度不超过0
        float vPointRation = (float) (-172.64 + (meterInfo.getBmsInfo().getOverallVoltage() / 10.0) / 0.7530120481927711);
        // The pointer angle rises with voltage and is capped at 0; since 172.64 × 0.75301… = 130,
        // anything from 130.0 V upward pins it at 0. For example 52.0 V gives -172.64 + 69.06 ≈
        // -103.6°.
        vPointerIv.setRotation(vPointRation > 0 ? 0 : vPointRation);

        //指针角度不小于0
        float vSinglePointRation = (float) (172.64 - (meterInfo.getBmsInfo().getAverageVoltage() / 1000.0) / 0.01737619461337967);
        // The angle falls as cell voltage rises and is floored at 0, which happens from 3.0 V
        // upward (172.64 × 0.017376… = 3.0). For example 2.5 V gives about 28.8°.
        vSinglePointerIv.setRotation(vSinglePointRation < 0 ? 0 : vSinglePointRation);
    }


    /**
     * Each checkbox starts checked because initChart already attached all four data sets.
     */
    private void initSwitchLayout(View contentView) {
        container = contentView.findViewById(R.id.curl_switch_container);
        container.removeAllViews();
        for (int i = 0; i < curlTitles.length; i++) {
            CheckBox checkBox = new CheckBox(getActivity());
            //设置文本
            checkBox.setText(curlTitles[i]);
            checkBox.setTextColor(Color.parseColor(colors[i]));
            checkBox.setChecked(true);
            int finalI = i;
            // Clears any highlight first so the marker does not keep pointing at a set being
            // removed. Since addLine caches every title during initChart, re-checking normally
            // takes the cached branch. The set goes back at the end of the data set list, not at
            // its old index.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                chart.highlightValues(null);
                if (isChecked) {

                    boolean isCached = lineDataCache.get(curlTitles[finalI]) != null;

                    if (!isCached) {
                        addLine(new ArrayList<>(), curlTitles[finalI], Color.parseColor(colors[finalI]), dependencies[finalI]);
                    } else {
                        LineDataSet cachedSet = lineDataCache.get(curlTitles[finalI]);
                        chart.getLineData().addDataSet(cachedSet);
                        chart.notifyDataSetChanged();
                        chart.invalidate();
                    }

                } else {
                    removeDataSet(curlTitles[finalI]);
                }
            });
            // ColorStateList takes the first matching state and the empty array matches any state,
            // so the checked entry must come first.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{} // unchecked
            };


            int[] stateColors = new int[]{
                    Color.parseColor(colors[i]),  //当checked为true时生效
                    Color.parseColor("#e1e1e1")    //当checked为false时生效
            };

            ColorStateList colorStateList = new ColorStateList(states, stateColors);
            CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
            //将checkBox添加到该组件中
            container.addView(checkBox);
        }
    }

    /**
     * Reads the first checkbox, the one for curlTitles[0], to decide which left-axis range
     * addEntry uses. It returns false if that child is missing or not a CheckBox.
     */
    private boolean hasTotalVoltageInLine() {
        View view = container.getChildAt(0);
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            return checkBox.isChecked();
        } else {
            return false;
        }
    }

    /**
     * LineData is created before the addLine loop because addLine calls
     * chart.getLineData().addDataSet directly.
     */
    private void initChart(View contentView) {
        chart = contentView.findViewById(R.id.chart);
        chart.setBackgroundColor(Color.WHITE);
        //设置描述
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        //设置能左右拖动
        chart.setDragEnabled(true);

        //只能缩放x轴
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);


        //设置x轴坐标
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //x默认的xMax
        xAxis.setAxisMaximum(xMax);
        //默认0
        xAxis.setAxisMinimum(0);


        //网格虚线
        xAxis.enableGridDashedLine(10, 10, 0);


        //设置x轴数据
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Each x index stands for 250 ms after currentTime; the cast truncates value
                // first, so index 8 labels currentTime + 2000 ms.
                return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date((long) value * 250 + currentTime));
            }
        });

        //设置y左侧轴
        YAxis leftAxis = chart.getAxisLeft();
        //默认最大值
        leftAxis.setAxisMaximum(500);
        //默认最小值
        leftAxis.setAxisMinimum(-200f);

        //设置y右侧轴
        YAxis rightAxis = chart.getAxisRight();
        //默认最大值
        rightAxis.setAxisMaximum(0.5f);
        //默认最小值
        rightAxis.setAxisMinimum(-0.2f);


        chart.animateX(1500);


        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);

        List<Float> yValues = new ArrayList<>();

        if (chart.getLineData() == null) {
            chart.setData(new LineData());
        }
        for (int i = 0; i < curlTitles.length; i++) {
            addLine(yValues, curlTitles[i], Color.parseColor(colors[i]), dependencies[i]);
        }


        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                IMarker marker = chart.getMarker();
                if (marker instanceof MyMarkerView) {
                    // Picks the unit from the axis of the touched set, so the three left-axis
                    // series all show mV.
                    String unit = h.getAxis() == YAxis.AxisDependency.LEFT ? "mV" : "A";
                    MyMarkerView markerView = (MyMarkerView) marker;
                    markerView.getTvContent().setText(String.format(Locale.CHINA, "%.1f%s", e.getY(), unit));
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    /**
     * Appends one point to every cached set, shown or hidden, and rescales the axes.
     */
    public void addEntry(BmsInfo bmsInfo) {
        if (chart == null || bmsInfo == null) {
            return;
        }
        LineData data = chart.getData();
        if (data == null) {
            data = new LineData();
            chart.setData(data);
        }


        // Uses whatever set is first in the chart's current data. If every series is unchecked
        // there is none, so the method returns before any set, cached or not, gets the point.
        ILineDataSet densitySet = data.getDataSetByIndex(0);
        if (densitySet == null) {
            return;
        }

        // The x range grows by 20% each time the first set reaches it, e.g. 1200 to 1440. A
        // zoomed-out view stays wider than the data.
        if (densitySet.getEntryCount() >= xMax) {
            xMax = xMax + xMax * 0.2f;
        }

        chart.getXAxis().setAxisMaximum(xMax);

        // Overall voltage is in tenths of a volt, so ×100 turns it into mV to match the cell
        // voltages on the same left axis.
        float total = bmsInfo.getOverallVoltage() * 100;
        float max = bmsInfo.getMaximumSingleVoltage();
        float min = bmsInfo.getMinimumSingleVoltage();
        float current = (float) (bmsInfo.getOverallCurrent() / 10.0);

        float[] yVal = new float[]{total, max, min, current};


        if (yVal[3] > yMaxRight) {
            yMaxRight = yVal[3];
        }
        if (yVal[3] < yMinRight) {
            yMinRight = yVal[3];
        }
        // Keeps the right axis from collapsing to zero height when all currents so far are equal.
        if (this.yMaxRight == this.yMinRight) {
            this.yMaxRight +=0.1;
        }

        //保存第一列的值
        if (yVal[0] > yMaxLeft1) {
            yMaxLeft1 = yVal[0];
        }
        if (yVal[0] < yMinLeft1) {
            yMinLeft1 = yVal[0];
        }

        // Series 1 and 2 share one range, taken from the larger and the smaller of the two.
        float maxLeft2 = Math.max(yVal[1], yVal[2]);

        if (maxLeft2 > yMaxLeft2) {
            yMaxLeft2 = maxLeft2;
        }
        float minLeft2 = Math.min(yVal[1], yVal[2]);
        if (minLeft2 < yMinLeft2) {
            yMinLeft2 = minLeft2;
        }

        // When series 0 is shown its values set the left range. Otherwise the cell-voltage range
        // is used, so the cell lines are not squashed.
        yMaxLeft = hasTotalVoltageInLine() ? yMaxLeft1 : yMaxLeft2;
        yMinLeft = hasTotalVoltageInLine() ? yMinLeft1 : yMinLeft2;

        if (yMaxLeft == yMinLeft) {
            yMaxLeft +=1;
        }

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setAxisMaximum(yMaxRight + 0.2f);
        rightAxis.setAxisMinimum(yMinRight - 0.2f);

        YAxis leftAxis = chart.getAxisLeft();
        // Padding is 200 while series 0 is shown and 50 otherwise. For example a range of
        // 3200..3400 without it becomes 3150..3450.
        float sub = hasTotalVoltageInLine() ? 200 : 50;
        leftAxis.setAxisMaximum(yMaxLeft + sub);
        leftAxis.setAxisMinimum(yMinLeft - sub);


        //更新曲线
        Map<String, Float> valueByTitle = new HashMap<>();

        for (int i = 0; i < curlTitles.length; i++) {
            valueByTitle.put(curlTitles[i], yVal[i]);
        }

        // Each set's x is its own entry count, so all sets stay in step because each gets exactly
        // one point per call.
        for (Map.Entry<String, LineDataSet> entry : lineDataCache.entrySet()) {
            entry.getValue().addEntry(new Entry(entry.getValue().getEntryCount(), valueByTitle.get(entry.getKey())));
        }



        data.notifyDataChanged();
        // let the chart know it's data has changed
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Builds a set whose x values are the list indexes and registers it in both the cache and the
     * chart. A second call with the same name replaces the cache entry but leaves the earlier set
     * in the chart.
     */
    private void addLine(List<Float> yValues, String lineName, int color, YAxis.AxisDependency dependency) {
        List<Entry> values = new ArrayList<>();
        for (int i = 0; i < yValues.size(); i++) {
            Float val = yValues.get(i);
            values.add(new Entry(i, val));
        }

        LineDataSet set = new LineDataSet(values, lineName);
        set.setAxisDependency(dependency);
        set.setLabel(lineName);
        initLineDataSet(set, color, LineDataSet.Mode.LINEAR);
        lineDataCache.put(lineName, set);
        chart.getLineData().addDataSet(set);
        chart.invalidate();
    }

    /**
     * Detaches the set from the chart only; lineDataCache still holds it, so addEntry keeps
     * filling it while hidden. The label match is case-sensitive.
     */
    private void removeDataSet(String lineName) {
        LineData data = chart.getData();
        if (data == null) {
            return;
        }
        LineDataSet set = (LineDataSet) data.getDataSetByLabel(lineName, false);

        if (set != null) {
            data.removeDataSet(set);
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Points, value labels and fill are switched off, so each series renders as a plain 1-pixel
     * line in its colour.
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {


        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(10f);

        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);

        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
            lineDataSet.setFillDrawable(drawable);
        } else {
            lineDataSet.setFillColor(Color.BLACK);
        }


        // A null mode falls back to cubic Bezier; the callers shown pass LINEAR.
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }
}
