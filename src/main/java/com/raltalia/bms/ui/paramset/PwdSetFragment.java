/*
 * Lets the user either verify or change an eight-character device password, then sends it to the
 * device as four Bluetooth parameter writes through the hosting MainActivity. initView wires up a
 * tab row. Clicking a tab flips isModify, restyles the tabs and shows the confirmation field only
 * in change mode. onConfirmClick reads the fields, packs the password and issues the writes.
 * isModify is the only state that the tab handlers and the confirm handler share. It starts false,
 * which matches the first tab being highlighted at setup.
 */
package com.raltalia.bms.ui.paramset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.BluetoothCmd;
import com.raltalia.bms.ui.BaseFragmentConfig;
import com.raltalia.bms.ui.MainActivity;

import timber.log.Timber;

public class PwdSetFragment extends Fragment implements BaseFragmentConfig {

    private EditText pwdEt;
    private EditText pwdAgainEt;
    /**
     * Becomes true after a click on any tab other than the first. It decides whether the
     * confirmation field must match before anything is written.
     */
    private boolean isModify = false;
    /**
     * Both arrays are indexed by a tab's child position in the tab row: position 0 is verify and
     * position 1 is modify.
     */
    private static final String[] titles = {"验证密码", "修改密码"};
    private static final String[] hints = {"请输入密码验证", "请输入新8位密码"};

    public static PwdSetFragment newInstance() {
        Bundle args = new Bundle();
        PwdSetFragment fragment = new PwdSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pwd_reset, container, false);
    }

    /**
     * Returns early without wiring anything when the fragment is detached, because the colour
     * lookups below need an activity context.
     */
    @Override
    public void initView(View containerView) {
        if (getActivity() == null) {
            return;
        }
        LinearLayout lyt = containerView.findViewById(R.id.tabLyt);
        pwdEt = containerView.findViewById(R.id.pwdEt);
        pwdAgainEt = containerView.findViewById(R.id.pwdAgainEt);
        for (int i = 0; i < lyt.getChildCount(); i++) {
            final int index = i;
            final View tabView = lyt.getChildAt(i);
            // Each click first greys every tab and hides its underline, then highlights only the
            // clicked tab, so exactly one tab looks selected.
            tabView.setOnClickListener(v -> {
                isModify = index != 0;
                resetAllTabs(lyt);
                pwdEt.setHint(hints[index]);
                pwdAgainEt.setVisibility(isModify ? View.VISIBLE : View.GONE);
                TextView nameTv = v.findViewById(R.id.nameTv);
                View line = v.findViewById(R.id.line);
                nameTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                line.setVisibility(View.VISIBLE);
            });

            // Only ConstraintLayout children get a title and initial styling. The first child is
            // coloured and underlined to match the initial false isModify.
            if (tabView instanceof ConstraintLayout) {
                TextView nameTv = tabView.findViewById(R.id.nameTv);
                View line = tabView.findViewById(R.id.line);
                nameTv.setText(titles[i]);
                nameTv.setTextColor(ContextCompat.getColor(getActivity(), i == 0 ? R.color.colorPrimary : R.color.font_color_dark));
                line.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            }
        }
        containerView.findViewById(R.id.confirmBtn).setOnClickListener(v -> onConfirmClick());
    }

    private void onConfirmClick() {
        // The text is trimmed before the length check, so surrounding spaces neither count toward
        // the eight characters nor reach the device.
        if (getCurrentPwd().length() != 8) {
            Toast.makeText(getActivity(), "请输入8位密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        char[] chars = getCurrentPwd().toCharArray();
        int index = 0;
        // Packs the eight characters in pairs into four 16-bit values and keeps only the low byte
        // of each character. For "12345678", '1' (0x31) and '2' (0x32) give 0x3132, and the four
        // values are 0x3132, 0x3334, 0x3536 and 0x3738.
        int[] bytes = new int[4];
        for (int i = 0; i < 8; i = i + 2) {
            bytes[index] = ((chars[i] << 8) & 0xff00) + (chars[i + 1] & 0xff);
            index++;
        }
        Timber.d("confirm password entered");
        if (isModify) { // 修改密码
            // In change mode nothing is written unless the trimmed confirmation equals the trimmed
            // password.
            if (!getCurrentPwd().equals(getCurrentPwdAgain())) {
                Toast.makeText(getActivity(), "两次密码输入不一致，请核对", Toast.LENGTH_SHORT).show();
                return;
            }
            int index1 = 0;
            // Packed value k goes to address 0xf1 + k, so the four values are sent to 0xf1 through
            // 0xf4 in order. Nothing is sent when the host is not MainActivity.
            for (int i = 0xf1; i <= 0xf4; i++) {
                int b = bytes[index1];
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).writeWithApply(BluetoothCmd.writeWithParam(((byte) i), b));
                }
                index1++;
            }
        } else {
            // Verify mode sends the same four writes, without the confirmation check.
            int index1 = 0;
            for (int i = 0xf1; i <= 0xf4; i++) {
                int b = bytes[index1];
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).writeWithApply(BluetoothCmd.writeWithParam(((byte) i), b));
                }
                index1++;
            }
        }
    }

    private String getCurrentPwd() {
        return pwdEt.getText().toString().trim();
    }

    private String getCurrentPwdAgain() {
        return pwdAgainEt.getText().toString().trim();
    }

    /**
     * Returns every tab to the unselected colour. Here the underline becomes INVISIBLE, whereas
     * setup uses GONE for unselected tabs.
     */
    private void resetAllTabs(LinearLayout lyt) {
        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < lyt.getChildCount(); i++) {
            final View tabView = lyt.getChildAt(i);
            if (tabView instanceof ConstraintLayout) {
                TextView nameTv = tabView.findViewById(R.id.nameTv);
                View line = tabView.findViewById(R.id.line);
                nameTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_color_dark));
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.reset_modify_password;
    }

    @Override
    public void initData() {

    }
}
