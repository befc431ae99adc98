/*
 * Builds a collapsible list of labeled location fields. onViewCreated fills item_container with
 * one item_pos row per title and enables a row's value field only where the matching flag in
 * editables is true. It also wires spanIv to switch the container between visible and gone. Only
 * labels and enabled states are set here, and no values are written into the fields.
 */
package com.raltalia.bms.ui.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;

public class LocationTopFragment extends Fragment {

    /**
     * These are the labels in display order, and each index pairs with the flag at the same index
     * in editables.
     */
    private final int[] titles = {R.string.warning_flag, R.string.status_flg, R.string.signal_4g, R.string.gps_satellite, R.string.sim_no, R.string.imsi_no, R.string.imei_no, R.string.latitude, R.string.high, R.string.speed, R.string.direction, R.string.mileage, R.string.position_time};
    /**
     * Only the entries at indices 4 to 6 are editable. The loop reads flags by the title index, so
     * flags past titles.length are never read.
     */
    private final boolean[] editables = {false, false, false, false, true, true, true, false, false, false, false, false, false, false};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position_top, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout container = view.findViewById(R.id.item_container);
        ImageView spanIv = view.findViewById(R.id.spanIv);
        spanIv.setOnClickListener(v -> {
            // The icon is chosen from the visibility before the switch below. For example, a gone
            // container is about to open and gets ic_span_down.
            spanIv.setImageResource(container.getVisibility() == View.GONE ? R.mipmap.ic_span_down : R.mipmap.ic_span_up);
            if (container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        });

        // Clears any children the inflated container already holds, so only the rows built below
        // remain.
        container.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Inflating with attachToRoot false applies the container's layout params without
            // adding the row, and addView adds it once below.
            View layout = getLayoutInflater().inflate(R.layout.item_pos, container, false);
            TextView nameTv = layout.findViewById(R.id.nameTv);
            EditText valueEt = layout.findViewById(R.id.valueEt);
            nameTv.setText(titles[i]);
            valueEt.setEnabled(editables[i]);

            container.addView(layout);
        }
    }
}
