/*
 * Shows system info as name/value rows. onViewCreated inflates one row per entry of sys_info_arr
 * and keeps each value TextView in valueList. onActivityCreated runs afterwards, obtains
 * SystemInfoViewModel, starts its reads and observes its list, writing entries into the value
 * views by position.
 */
package com.raltalia.bms.ui.sysinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BmsViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class SystemInfoFragment extends Fragment {

    private SystemInfoViewModel mViewModel;
    /**
     * Value views in the same order as the labels, filled by index from the view model's list.
     */
    private List<TextView> valueList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_info, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = BmsViewModelFactory.getInstance(getActivity().getApplication()).create(SystemInfoViewModel.class);
        mViewModel.readSystemInfo();
        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        mViewModel.getSystemInfo().observe(getViewLifecycleOwner(), systemInfo -> {
            // Extra entries are dropped: with four labels and seven strings, only the first four
            // appear.
            int size = Math.min(systemInfo.size(), valueList.size());
            for (int i = 0; i < size; i++) {
                valueList.get(i).setText(systemInfo.get(i));
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout container = view.findViewById(R.id.container);
        container.removeAllViews();
        String[] itemArr = getResources().getStringArray(R.array.sys_info_arr);
        // Cleared so a recreated view does not keep TextViews from the previous one.
        valueList.clear();
        for (int i = 0; i < itemArr.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.item_system_info, container, false);
            TextView nameTv = item.findViewById(R.id.nameTv);
            nameTv.setText(itemArr[i]);
            TextView valueTv = item.findViewById(R.id.valueTv);
            valueList.add(valueTv);
            container.addView(item);
        }
    }
}
