/*
 * Builds a fixed shop list from parallel arrays of titles, images and links, and opens the link of
 * the item the user taps. initView creates one item per title, submits the list to the adapter and
 * attaches the adapter to the list view. On a tap, openTaobaoShopping sends the link to the system
 * as a view intent when a given package is installed, and otherwise opens it in the in-app web
 * page activity.
 */
package com.raltalia.bms.ui.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.MallItem;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.components.WebsiteActivity;
import com.raltalia.bms.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城碎片
 */
public class MallFragment extends Fragment implements BaseFragmentConfig {
    // 定义标题、图片、网址
    private static final String[] titles = {
            "示例保护板单体显示铁锂钛酸三元锂电池组均衡BMS管理系统库伦计",
            "示例48V72V锂电池保护板bms聚合物18650磷酸铁锂钛酸锂同口带均衡",
            "示例显示屏48V60V72V96V锂电池保护板大电流电瓶车三轮车均衡BMS"
    };
    /**
     * imgs and paths are read at the same index as titles, so each must have at least as many
     * entries as titles.
     */
    private static final int[] imgs = {
            R.drawable.pic1,
            R.drawable.pic2,
            R.drawable.pic3
    };
    private static final String[] paths = {
            "https://item.taobao.com/item.htm?id=100000000001",
            "https://item.taobao.com/item.htm?id=100000000002",
            "https://item.taobao.com/item.htm?id=100000000003"
    };

    /**
     * The arguments bundle is empty; the fragment needs no input.
     */
    public static MallFragment newInstance() {
        Bundle args = new Bundle();
        MallFragment fragment = new MallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public int getToolbarTitle() {
        // The screen title is set directly on actionTitleTv in initView.
        return 0;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.actionTitleTv)).setText("商城");
        // 待展示类表
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // A tap passes the tapped item's link to openTaobaoShopping.
        MallAdapter adapter = new MallAdapter(item -> openTaobaoShopping(item.getPath()));
        List<MallItem> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // The array index is also the item id, which the adapter's diff callback uses to tell
            // rows apart.
            list.add(new MallItem(i, imgs[i], titles[i], paths[i]));
        }
        adapter.submitList(list);

        // 关联适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * Nothing to load here; the list is built entirely in initView.
     */
    @Override
    public void initData() {

    }

    /**
     * 打开淘宝商城
     *
     * @param url 商品地址
     */
    private void openTaobaoShopping(String url) {
        // No package is set on the intent, so the system chooses which installed app handles the
        // link.
        if (Tools.checkPackage(getActivity(), "com.taobao.taobao")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // 商品地址
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            // When the package is missing, the link opens in the app's own web page activity
            // instead.
            startActivity(WebsiteActivity.intentFor(getActivity(), url));
        }
    }
}
