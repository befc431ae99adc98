/*
 * Hosts the location screen. It inflates its layout, then places a LocationTopFragment in the top
 * container through the child fragment manager. Once the activity exists, it gets a
 * LocationViewModel from a provider scoped to this fragment, using the shared factory. Creating
 * that model starts its once-per-second GPS reads.
 */
package com.raltalia.bms.ui.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.BmsViewModelFactory;

public class LocationFragment extends Fragment {

    private LocationViewModel mViewModel;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using replace rather than add means a recreated view swaps out any earlier child in
        // top_container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.top_container, new LocationTopFragment()).commit();
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to this fragment, so the same model survives recreation and is
        // cleared only when the fragment is finally destroyed, which stops its timer.
        mViewModel = new ViewModelProvider(this, BmsViewModelFactory.getInstance(getActivity().getApplication()))
                .get(LocationViewModel.class);
    }
}
