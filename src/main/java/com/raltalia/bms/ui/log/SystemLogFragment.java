/*
 * Shows the system log as a list, with a SystemLogBottomFragment beneath it for paging and upload.
 * onViewCreated creates the child and the adapter. onActivityCreated gets the model, forwards its
 * log list, total and current page to the adapter and the child, then asks the model to read logs.
 * The child has no model of its own and reaches this one through getViewModel.
 */
package com.raltalia.bms.ui.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BmsViewModelFactory;

import timber.log.Timber;

public class SystemLogFragment extends Fragment {

    private SystemLogViewModel mViewModel;

    private SystemLogAdapter mAdapter;
    private SystemLogBottomFragment mBottomFragment;

    public static SystemLogFragment newInstance() {
        Bundle args = new Bundle();
        SystemLogFragment fragment = new SystemLogFragment();
        // Arguments are set to an empty bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_log, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBottomFragment = new SystemLogBottomFragment();
        // Using replace swaps out any earlier child in bottomLayout instead of stacking a second
        // one.
        getChildFragmentManager().beginTransaction().replace(R.id.bottomLayout, mBottomFragment).commit();

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setAdapter(mAdapter = new SystemLogAdapter());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Timber.i("onActivityCreate.");
        mViewModel = new ViewModelProvider(this, BmsViewModelFactory.getInstance(getActivity().getApplication()))
                .get(SystemLogViewModel.class);

        // Observing with the view's lifecycle stops these callbacks when the view is destroyed, so
        // they never touch an adapter or child from an older view.
        mViewModel.getLogListData().observe(getViewLifecycleOwner(), list -> {
            Timber.i("get log list size: %s", list.size());
            mAdapter.submitList(list);
            // ListAdapter ignores a second submit of the same list instance, so this full refresh
            // still redraws every row in that case.
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getDataCount().observe(getViewLifecycleOwner(), count ->
                mBottomFragment.setLogCount(count));
        mViewModel.getCurrentPage().observe(getViewLifecycleOwner(), page ->
                mBottomFragment.setCurrentPage(page));

        // The read is requested after all three observers are attached.
        mViewModel.readLog();
    }

    public SystemLogViewModel getViewModel() {
        // This is null until onActivityCreated has run.
        return mViewModel;
    }
}
