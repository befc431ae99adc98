/*
 * Lets the user unlock permission levels by entering passwords. One row is built per title in a
 * string array resource, and each row's button sends its trimmed entry, with that row's verify
 * address, to the activity's PermissionCheckViewModel. onViewCreated builds the rows before
 * onActivityCreated fetches the view model, schedules the first chip-ID read and starts the
 * observers. The permission-level observer shows the level and updates the cached passwords in
 * BmsBluetoothInst, reading entries back from the row list by index. Tapping the refresh icon
 * rereads the chip ID, and any ID read after such a tap is copied to the clipboard.
 */
package com.raltalia.bms.ui.paramset;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothInst;
import com.raltalia.bms.inst.BmsError;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;
import com.raltalia.bms.ui.permission.PermissionCheckViewModel;
import com.raltalia.bms.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PermissionCheckerFragment extends Fragment {
    private PermissionCheckViewModel mViewModel;
    /**
     * This stays true for the automatic read scheduled in onActivityCreated, so that ID is shown
     * but not copied. The first refresh tap sets it false for good.
     */
    private boolean isFirstLoad = true;
    private TextView chipIdText, permissionTv;
    /**
     * These entries are indexed by row, so the button on row i verifies against entry i. The array
     * must have at least as many entries as the title array.
     */
    private final int[] mVerifyAddressArr = {330, 338, 346, 354, 362, 374};
    /**
     * The static fields are read once, when the fragment is constructed. Later changes to them do
     * not reach this array, so the rows show the passwords cached at that moment.
     */
    private final String[] mPasswordCacheList = {BmsBluetoothInst.sLevel1Pwd, BmsBluetoothInst.sLevel2Pwd, BmsBluetoothInst.sLevel3Pwd, BmsBluetoothInst.sLevel4Pwd, BmsBluetoothInst.sLevel5Pwd, BmsBluetoothInst.sAdminPwd};
    /**
     * Row i's EditText sits at index i, and the level observer reads indexes 0 to 4 from this
     * list.
     */
    private final List<EditText> mPasswordEditTextList = new ArrayList<>();

    public PermissionCheckerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("onCreate");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPermissionContainer(view);
        chipIdText = view.findViewById(R.id.chipIdTv);
        ImageView refreshIv = view.findViewById(R.id.refreshIv);
        permissionTv = view.findViewById(R.id.permissionTv);
        refreshIv.setOnClickListener(v -> {
            isFirstLoad = false;
            chipIdText.setText("");
            mViewModel.readChipId();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Timber.i("activity is null!");
            return;
        }

        // The host must be a PermissionCheckActivity; the view model is obtained from it, not
        // created here.
        mViewModel = ((PermissionCheckActivity) activity).getViewModel();

        // The first chip-ID read runs 250 ms later on the UI thread, posted through the chip-ID
        // view.
        chipIdText.postDelayed(() -> mViewModel.readChipId(), 250);

        mViewModel.getError().observe(getViewLifecycleOwner(), errorCode -> {
            if (errorCode == BmsError.ERROR_PASSWORD) {
                Toast.makeText(getContext(), R.string.password_wrong, Toast.LENGTH_SHORT).show();
            }
        });

        mViewModel.getChipIdData().observe(getViewLifecycleOwner(), chipId -> {
            chipIdText.setText(chipId);
            // Only IDs read after a refresh tap are copied.
            if (!isFirstLoad) {
                Tools.copyToClipboard(getContext(), chipId);
            }
        });

        mViewModel.getPermissionLevel().observe(getViewLifecycleOwner(), level -> {
            permissionTv.setText(String.valueOf(level));
            // Levels 1 to 4 each clear the cached passwords of the higher levels and admin, then
            // cache the entry from their own row; for level 2 that is row 1, and the level 1
            // password is left as it was. Level 5 only caches its own entry, level 0 clears all
            // six, and any other value changes nothing.
            switch (level) {
                case 0:
                    BmsBluetoothInst.sLevel1Pwd = "";
                    BmsBluetoothInst.sLevel2Pwd = "";
                    BmsBluetoothInst.sLevel3Pwd = "";
                    BmsBluetoothInst.sLevel4Pwd = "";
                    BmsBluetoothInst.sLevel5Pwd = "";
                    BmsBluetoothInst.sAdminPwd = "";
                    break;
                case 1:
                    BmsBluetoothInst.sLevel2Pwd = "";
                    BmsBluetoothInst.sLevel3Pwd = "";
                    BmsBluetoothInst.sLevel4Pwd = "";
                    BmsBluetoothInst.sLevel5Pwd = "";
                    BmsBluetoothInst.sAdminPwd = "";
                    BmsBluetoothInst.setLevel1Pwd(mPasswordEditTextList.get(0).getText().toString());
                    break;
                case 2:
                    BmsBluetoothInst.sLevel3Pwd = "";
                    BmsBluetoothInst.sLevel4Pwd = "";
                    BmsBluetoothInst.sLevel5Pwd = "";
                    BmsBluetoothInst.sAdminPwd = "";
                    BmsBluetoothInst.setLevel2Pwd(mPasswordEditTextList.get(1).getText().toString());
                    break;
                case 3:
                    BmsBluetoothInst.sLevel4Pwd = "";
                    BmsBluetoothInst.sLevel5Pwd = "";
                    BmsBluetoothInst.sAdminPwd = "";
                    BmsBluetoothInst.setLevel3Pwd(mPasswordEditTextList.get(2).getText().toString());
                    break;
                case 4:
                    BmsBluetoothInst.sLevel5Pwd = "";
                    BmsBluetoothInst.sAdminPwd = "";
                    BmsBluetoothInst.setLevel4Pwd(mPasswordEditTextList.get(3).getText().toString());
                    break;
                case 5:
                    BmsBluetoothInst.setLevel5Pwd(mPasswordEditTextList.get(4).getText().toString());
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_checker, container, false);
    }

    private void initPermissionContainer(View rootView) {
        LinearLayout permissionContainer = rootView.findViewById(R.id.permission_check_container);
        String[] titles = getResources().getStringArray(R.array.permission_array);
        // Sets the maximum entry length for each row, also shown in the hint: row 4 accepts 12
        // characters and the last row 100.
        int[] maxLengthArray = new int[]{8, 8, 8, 8, 12, 100};
        // The list is cleared first so that a rebuilt view does not leave the old EditTexts ahead
        // of the new ones, which would shift every index.
        mPasswordEditTextList.clear();
        for (int index = 0; index < titles.length; index++) {
            View view = getLayoutInflater().inflate(R.layout.item_permission_check, permissionContainer, false);
            TextView titleTv = view.findViewById(R.id.titleTv);
            EditText pwdEt = view.findViewById(R.id.pwd_et);
            // The last row gets plain text input and no length hint, while every other row keeps
            // the layout's input type and shows its maximum length.
            if (index == titles.length - 1) {
                pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                pwdEt.setHint(getString(R.string.input_password, maxLengthArray[index]));
            }
            pwdEt.setText(mPasswordCacheList[index]);
            pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthArray[index])});
            // A copy of the loop index is needed because lambdas can only capture effectively
            // final locals.
            int finalIndex = index;
            view.findViewById(R.id.verifyBt).setOnClickListener(v -> {
                Tools.hideKeyboard(getActivity());
                mViewModel.verifyPassword(mVerifyAddressArr[finalIndex], pwdEt.getText().toString().trim());
            });
            titleTv.setText(titles[index]);
            permissionContainer.addView(view);
            mPasswordEditTextList.add(pwdEt);
        }
    }
}
