/*
 * A dialog that shows firmware upgrade progress as a bar and a percentage, updated by callers
 * through setUpgradeProgress.
 */
package com.raltalia.bms.ui.paramset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.raltalia.bms.R;

import timber.log.Timber;

public class UpgradeDialog extends DialogFragment {

    private ProgressBar progressBar;
    private TextView percentTv;

    public static UpgradeDialog newInstance() {
        Bundle args = new Bundle();
        UpgradeDialog fragment = new UpgradeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taps outside the dialog do not dismiss it, so it stays open while progress updates
        // arrive.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        return inflater.inflate(R.layout.dialog_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are cached here. Until this runs they are null, and progress updates are
        // dropped.
        progressBar = view.findViewById(R.id.progressView);
        percentTv = view.findViewById(R.id.progressPercentTv);
    }


    /**
     * Ignored when the dialog is detached or its views do not exist yet. Otherwise it sets the bar
     * and writes the number with a percent sign, so 42 shows as "42%".
     */
    public void setUpgradeProgress(int progress) {
        if (getActivity() == null) {
            return;
        }
        if (progressBar == null || percentTv == null) {
            return;
        }
        Timber.d("set upgrade progress:%d", progress);
        progressBar.setProgress(progress);
        percentTv.setText(String.format("%s%%", String.valueOf(progress)));
    }
}
