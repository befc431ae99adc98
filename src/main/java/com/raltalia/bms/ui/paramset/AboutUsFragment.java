/*
 * Shows a fixed HTML blurb and the installed app's version name. The blurb is parsed with
 * Html.fromHtml into styled text for contentTv. The version is looked up from PackageManager for
 * this package and formatted into the version_app string.
 */
package com.raltalia.bms.ui.paramset;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;

import timber.log.Timber;

/**
 * 参数设置-关于我们
 */
public class AboutUsFragment extends Fragment {

    public static AboutUsFragment newInstance() {
        Bundle args = new Bundle();
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    /**
     * HTML source for Html.fromHtml, which turns the paragraph tags into separated blocks and the
     * anchor into a link span.
     */
    private static final String content =
            "<p>　　示例科技起源于2014年，至今为止，线上智能BMS销量NO.1。随着公司的发展壮大，融合了深圳沃特玛，比亚迪，霍英东研究院等新能源行业人才。实现了从软硬件研发，PCB 贴片，到线上线下销售一条龙服务。</p>\n" +
                    "<p>　　同时公司构建了自己的采购体系，与原厂(Panasonic，COSMO，Pulse 等)，代理商(WPG)建立了量好的合作关系，保证了产品的品质和交期。</p>\n" +
                    "<p>　　公司主打产品为低压BMS，主要在 24串 以下应用，累计出货 50K+。</p>\n" +
                    "<p>　　广泛应用于低速车，低压储能，电动摩托车 等锂电市场。</p>" +
                    "    </div> \n" +
                    "示例科技官网：<a href=\"http://www.vendor.example\">http://www.vendor.example</a>";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contentTv = view.findViewById(R.id.contentTv);
        contentTv.setText(Html.fromHtml(content));

        TextView versionTv = view.findViewById(R.id.versionTv);
        try {
            // Reads versionName for this app's own package; flags 0 asks for no extra package
            // details.
            String appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTv.setText(getString(R.string.version_app, appVersion));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
    }
}
