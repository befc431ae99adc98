/*
 * Builds the Mine menu at runtime with one row per entry of titles, each row getting the icon at
 * the same index of mine_item_icon_array, and routes a tapped row by its title id. Permission
 * check opens its own activity. Every other title is passed to MineDetailsActivity, which maps the
 * id back to a fragment, so the ids listed here and the checks there must stay in step or a row
 * opens a blank screen.
 */
package com.raltalia.bms.ui.mine;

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
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;

/**
 * 我的Fragment
 */
public class MineFragment extends Fragment {


    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * String resource ids that serve as both row labels and routing keys; position i pairs with
     * icon i in mine_item_icon_array.
     */
    private final int[] titles = new int[]{
            R.string.permission_check,
            R.string.upgrade_bin,
            R.string.location_info,
            R.string.about_us,
            R.string.system_info,
            R.string.system_log
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView actionTitle = view.findViewById(R.id.actionTitleTv);
        actionTitle.setText(R.string.mine);

        LinearLayout container = view.findViewById(R.id.container);
        // Cleared first so that a recreated view does not stack a second set of rows.
        container.removeAllViews();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.mine_item_icon_array);
        for (int i = 0; i < titles.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_param_set, container, false);
            itemView.setTag(i);
            // Copied into a final local because the click lambda cannot capture the changing loop
            // variable.
            final int index = i;
            itemView.setOnClickListener(v -> {
                onItemClick(v, titles[index]);
            });
            TextView titleTv = itemView.findViewById(R.id.titleTv);
            ImageView iconIv = itemView.findViewById(R.id.iconIv);

            titleTv.setText(titles[i]);
            // If the array has no resource at index i, the device_list icon is shown instead.
            iconIv.setImageResource(typedArray.getResourceId(i, R.mipmap.device_list));
            container.addView(itemView);
        }
        // Released only after the loop, because a TypedArray must not be read once it is recycled.
        typedArray.recycle();
    }

    private void onItemClick(@NonNull View v, @StringRes int title) {
        if (title == R.string.permission_check) {
            startActivity(new Intent(getContext(), PermissionCheckActivity.class));
            return;
        }
        Intent intent = new Intent(getContext(), MineDetailsActivity.class);
        intent.putExtra(MineDetailsActivity.KEY_TITLE, title);
        startActivity(intent);
    }
}
