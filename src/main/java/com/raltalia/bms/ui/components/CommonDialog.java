/*
 * A confirm/cancel dialog fragment whose banner, icon and confirm-button color depend on an alert
 * type. newInstance packs the type and message into the fragment arguments, and onCreate reads
 * them back. onViewCreated inflates the layout, sets the message and applies the type's images and
 * color. showNow stores the button listener and shows the dialog; each button dismisses first and
 * then reports to that listener if one is set.
 */
package com.raltalia.bms.ui.components;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.raltalia.bms.R;

public class CommonDialog extends DialogFragment {

  private static final String KEY_TYPE    = "alertType";
  private static final String KEY_MESSAGE = "message";
  /**
   * Set only by showNow and held in memory, not in the arguments, so it is null if the dialog is
   * shown any other way.
   */
  private OnDialogButtonClickListener onDialogButtonClicklistener;

  AlertType type;

  String message;

  public static CommonDialog newInstance(String message) {
    // The one-argument form always uses WARNING.
    return newInstance(AlertType.WARNING, message);
  }

  public static CommonDialog newInstance(AlertType type, String message) {
    Bundle bundle = new Bundle();
    // Storing the values in the arguments bundle lets onCreate read them again when the system
    // recreates the fragment, since arguments are kept with its saved state.
    bundle.putSerializable(KEY_TYPE, type);
    bundle.putString(KEY_MESSAGE, message);
    CommonDialog dialog = new CommonDialog();
    dialog.setArguments(bundle);
    return dialog;
  }


  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the dialog falls back to WARNING and an empty message.
    this.type = getArguments() == null ? AlertType.WARNING : (AlertType) getArguments().getSerializable(KEY_TYPE);
    this.message = getArguments() == null ? "" : getArguments().getString(KEY_MESSAGE);
    setStyle(STYLE_NO_TITLE, R.style.CommonDialog);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_common, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.cancelTv).setOnClickListener(v -> {
      dismiss();
      if (onDialogButtonClicklistener != null) {
        onDialogButtonClicklistener.onCancel();
      }
    });
    TextView confirmTv = view.findViewById(R.id.confirmTv);
    confirmTv.setOnClickListener(v -> {
      dismiss();
      if (onDialogButtonClicklistener != null) {
        onDialogButtonClicklistener.onConfirm();
      }
    });
    ((TextView) view.findViewById(R.id.msgTv)).setText(message);

    ImageView bannerIv = view.findViewById(R.id.bannerIv);
    ImageView iconIv = view.findViewById(R.id.iconIv);

    // Each type sets the banner, icon and confirm text color together; a new type needs a case
    // here, or its dialog keeps the layout's defaults.
    switch (this.type) {
      case WARNING:
        bannerIv.setImageResource(R.mipmap.bg_warning);
        iconIv.setImageResource(R.mipmap.icon_warning);
        confirmTv.setTextColor(Color.parseColor("#f7c54b"));
        break;
      case SUCCESS:
        bannerIv.setImageResource(R.mipmap.bg_success);
        iconIv.setImageResource(R.mipmap.icon_success);
        confirmTv.setTextColor(Color.parseColor("#008aff"));
        break;
      case FAILED:
        bannerIv.setImageResource(R.mipmap.bg_fail);
        iconIv.setImageResource(R.mipmap.icon_fail);
        confirmTv.setTextColor(Color.parseColor("#ed6560"));
        break;
    }
  }

  public void showNow(FragmentManager fragmentManager, OnDialogButtonClickListener listener) {
    this.onDialogButtonClicklistener = listener;
    show(fragmentManager, "");
  }

  public interface OnDialogButtonClickListener {

    void onConfirm();

    void onCancel();
  }


  public enum AlertType {

    WARNING,

    SUCCESS,

    FAILED
  }
}
