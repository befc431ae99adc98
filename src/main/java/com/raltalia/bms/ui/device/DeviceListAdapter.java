/*
 * Shows scanned Bluetooth devices in a RecyclerView, diffing submitted lists by device address,
 * and reports row taps to the listener given at construction. setConnectAddress marks one address
 * as connecting. The row with that address shows a connecting label and a spinning icon, and every
 * other row hides both. A null or empty address hides them on all rows.
 */
package com.raltalia.bms.ui.device;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;

public class DeviceListAdapter extends ListAdapter<BluetoothDevice, DeviceListAdapter.DeviceItemViewHolder> {

    /**
     * Items match when their addresses match. Content equality uses BluetoothDevice.equals, which
     * also compares addresses, so a matched item is never rebound by the diff alone.
     */
    private static final DiffUtil.ItemCallback<BluetoothDevice> diffCallback = new DiffUtil.ItemCallback<BluetoothDevice>() {

        @Override
        public boolean areItemsTheSame(@NonNull BluetoothDevice oldItem, @NonNull BluetoothDevice newItem) {
            return oldItem.getAddress().equals(newItem.getAddress());
        }

        @Override
        public boolean areContentsTheSame(@NonNull BluetoothDevice oldItem, @NonNull BluetoothDevice newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * The empty string behaves like null in bindToBluetooth: no row is shown as connecting.
     */
    private String mConnectAddress = "";
    protected DeviceListAdapter(OnItemClickListener onItemClickListener) {
        super(diffCallback);
        this.onItemClickListener = onItemClickListener;
    }

    private final OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BluetoothDevice bluetoothDevice);
    }

    public void setConnectAddress(String connectAddress) {
        mConnectAddress = connectAddress;
        // Every row is rebound because the mark can move from any row to any other.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_bluetooth, parent, false);
        return new DeviceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceItemViewHolder holder, int position) {
        holder.bindToBluetooth(getItem(position), mConnectAddress);
        // The position is read when the click happens rather than captured at bind time, because
        // later list updates can move the row.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onItemClick(getItem(holder.getAdapterPosition())));
    }

    static class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView uuidTv;
        TextView connectStateTv;
        FrameLayout connectedLyt;
        ImageView connectedIv;


        DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            uuidTv = itemView.findViewById(R.id.deviceIdTv);
            connectStateTv = itemView.findViewById(R.id.connectStateTv);
            connectedLyt = itemView.findViewById(R.id.connectedLyt);
            connectedIv = itemView.findViewById(R.id.connectedIv);

            // The rotation is started once per holder when it is created. fillAfter keeps the
            // final transform, and the animation runs whether or not its layout is visible.
            Animation operatingAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.rotation);
            operatingAnim.setFillAfter(true);
            connectedIv.startAnimation(operatingAnim);
        }

        void bindToBluetooth(BluetoothDevice bluetoothDevice, String connectAddress) {
            // Falls back to the address when the device has no name. The second line shows the
            // address unless the device has cached service UUIDs, in which case it shows the first
            // UUID.
            nameTv.setText(TextUtils.isEmpty(bluetoothDevice.getName()) ? bluetoothDevice.getAddress() : bluetoothDevice.getName());
            uuidTv.setText(bluetoothDevice.getAddress());
            ParcelUuid[] parcelUuids = bluetoothDevice.getUuids();
            if (parcelUuids != null && parcelUuids.length > 0) {
                uuidTv.setText(parcelUuids[0].toString());
            }
            if (!TextUtils.isEmpty(connectAddress)) {
                connectStateTv.setText(R.string.bt_connecting);
                connectedLyt.setVisibility(connectAddress.equals(bluetoothDevice.getAddress()) ? View.VISIBLE : View.GONE);
                connectStateTv.setVisibility(connectAddress.equals(bluetoothDevice.getAddress()) ? View.VISIBLE : View.GONE);
            } else {
                connectedLyt.setVisibility(View.GONE);
                connectStateTv.setVisibility(View.GONE);
            }
        }
    }
}
