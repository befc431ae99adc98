/*
 * Builds the top-level settings menu, one row per entry of the params_settings_array resource,
 * each with the icon at the same index of the icon array. A tap sends the row's title string
 * resource id to onItemClick. That id either opens PermissionCheckActivity or starts
 * ParamSettingsDetailsActivity with the id as an extra. Once the activity exists, it asks
 * MainActivity to read every device parameter and refresh the UI.
 */
package com.raltalia.bms.ui.paramset;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.MainActivity;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;

public class ParamSettingFragment extends Fragment {

    public static ParamSettingFragment newInstance() {
        Bundle args = new Bundle();
        ParamSettingFragment fragment = new ParamSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_param_set, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.actionTitleTv)).setText(R.string.param_settings);
        LinearLayout container = view.findViewById(R.id.container);
        container.removeAllViews();
        // The same array is read twice: as a TypedArray to get each item's resource id, and as
        // strings to count the items.
        TypedArray titleArray = getResources().obtainTypedArray(R.array.params_settings_array);
        String[] titleStrings = getResources().getStringArray(R.array.params_settings_array);
        // Icons are matched by index. A missing or non-resource icon entry falls back to
        // device_list.
        TypedArray iconArray = getResources().obtainTypedArray(R.array.params_settings_icon_array);
        for (int i = 0; i < titleStrings.length; i++) {
            // 使用 item_param_set 布局
            View itemView = getLayoutInflater().inflate(R.layout.item_param_set, container, false);
            // 设置 View 的 Tag 为当前 item 的索引
            itemView.setTag(i);
            // 设置 View 的 OnClickListener
            int title = titleArray.getResourceId(i, R.string.unknown);
            // Each listener captures the int id rather than the TypedArray, so recycling
            // afterwards is allowed.
            itemView.setOnClickListener(v -> onItemClick(v, title));
            // 初始化 View 中的子 View
            TextView titleTv = itemView.findViewById(R.id.titleTv);
            // Looks up the icon view inside the inflated row, where the icon for the same index is
            // set.
            ImageView iconIv = itemView.findViewById(R.id.iconIv);
            // 设置数据
            titleTv.setText(title);
            // 使用 TypedArray 获取对应位置的 Drawable 资源 ID
            int iconResId = iconArray.getResourceId(i, R.mipmap.device_list);
            iconIv.setImageResource(iconResId);
            // 添加 View 到容器中
            container.addView(itemView);
        }
        // 回收资源
        titleArray.recycle();
        // Both TypedArrays are recycled only after the loop has finished reading from them.
        iconArray.recycle();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only MainActivity hosts trigger the full parameter read and UI refresh.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).readAllDeviceParam();
            ((MainActivity) getActivity()).updateBmsReadUI();
        }
    }

    private void onItemClick(View view, int title) {
        // The title resource id is the routing key: the permission entry opens its own activity
        // instead of the details screen.
        if (title == R.string.permission_check) {
            Intent intent = new Intent(getContext(), PermissionCheckActivity.class);
            startActivity(intent);
            return;
        }
        // Every other entry opens the details screen, which uses the same id for its title and its
        // form.
        Intent intent = new Intent(getActivity(), ParamSettingsDetailsActivity.class);
        intent.putExtra(ParamSettingsDetailsActivity.KEY_TITLE, title);
        startActivity(intent);
    }
}
