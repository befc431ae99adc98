package com.raltalia.bms.ui.log;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.inst.SystemLog;
import com.raltalia.bms.utils.Tools;

import timber.log.Timber;

/**
 * Shows one expandable row per SystemLog. The header holds the event title and time, and the body
 * holds one line for each data item.
 */
public class SystemLogAdapter extends ListAdapter<SystemLog, RecyclerView.ViewHolder> {

    private static final DiffUtil.ItemCallback<SystemLog> diffCallback = new DiffUtil.ItemCallback<SystemLog>() {
        @Override
        public boolean areItemsTheSame(@NonNull SystemLog oldItem, @NonNull SystemLog newItem) {
            // Each log has its own device address, so rows count as the same item when those match.
            return oldItem.address == newItem.address;
        }

        @Override
        public boolean areContentsTheSame(@NonNull SystemLog oldItem, @NonNull SystemLog newItem) {
            return oldItem.equals(newItem);
        }
    };

    protected SystemLogAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HeadLogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.log_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadLogViewHolder)
            ((HeadLogViewHolder) holder).bind(getItem(position));
    }

    static class HeadLogViewHolder extends RecyclerView.ViewHolder {

        //设置文字时间
        //标题
        TextView runtimeTv, titleTv;
        ImageView spanIv;//展开按钮
        //真正的数据内容
        LinearLayout dataContainerView;

        /**
         * The expanded state belongs to this holder. Each bind starts it collapsed, and each tap
         * flips it.
         */
        private boolean spanVisible = false;

        public HeadLogViewHolder(@NonNull View itemView) {
            super(itemView);

            runtimeTv = itemView.findViewById(R.id.runtimeTv);
            titleTv = itemView.findViewById(R.id.titleTv);
            spanIv = itemView.findViewById(R.id.spanIv);
            dataContainerView = itemView.findViewById(R.id.log_data_container);
        }

        void bind(SystemLog log) {
            if (log == null)
                return;

            spanVisible = false;
            spanIv.setImageResource(R.mipmap.ic_span_down);
            dataContainerView.setVisibility(View.GONE);
            // The listener is set again on every bind, replacing the one from the item this holder
            // showed before.
            spanIv.setOnClickListener(v -> {
                spanVisible = !spanVisible;
                spanIv.setImageResource(spanVisible ? R.mipmap.ic_span_up : R.mipmap.ic_span_down);
                dataContainerView.setVisibility(spanVisible ? View.VISIBLE : View.GONE);
            });

            String[] systemEvents = itemView.getContext().getResources().getStringArray(R.array.sys_log_event_array);
            String[] codeNames = itemView.getContext().getResources().getStringArray(R.array.sys_log_code_array);

            titleTv.setText("");
            runtimeTv.setText("");
            dataContainerView.removeAllViews();
            // An event outside the string array throws here. The exception is caught and logged,
            // so the row shows only what was set before the failure.
            try {
                titleTv.setText(systemEvents[log.event]);
                runtimeTv.setText(Tools.getTimeFormat(itemView.getContext(), log.time));
                //设置每一行的具体数据
                for (int i = 0; i < log.dataList.size(); i++) {
                    SystemLog.SystemData data = log.dataList.get(i);
                    View dataItemView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_sys_log, dataContainerView, false);
                    TextView nameTv = dataItemView.findViewById(R.id.nameTv);
                    // Each value is divided by its code's multiple and printed in that code's
                    // format. For example, code 1 with data 253 gives 253 / 10 = "25.3", and code
                    // 10 with data 12345 gives "12.345". A code past the names shows as the first,
                    // "未知".
                    nameTv.setText(String.format("%s: %s%s", codeNames[data.code < codeNames.length ? data.code : 0], getSymbol(data.symbol, data.data), String.format(getDataFormatByCode(data.code), data.data / getMultipleByCode(data.code))));
                    dataContainerView.addView(dataItemView);
                }
            } catch (Exception e) {
                Timber.i(e);
            }
        }

        /**
         * Codes past the table, 23 and above, are shown unscaled.
         */
        private float getMultipleByCode(int code) {
            final int[] multiples = {1, 10, 10, 1, 1, 1, 1, 1, 1, 1, 1000, 1, 1000, 1, 1000, 1000, 1, 1000, 1000, 1, 1, 1, 1};
            if (code >= multiples.length) {
                return 1;
            }
            return multiples[code];
        }

        /**
         * This array runs parallel to multiples: a divisor of 1000 pairs with "%.3f" and a divisor
         * of 10 with "%.1f".
         */
        private String getDataFormatByCode(int code) {
            final String[] format = {"%.0f", "%.1f", "%.1f", "%.0f", "%.0f", "%.0f", "%.0f", "%.0f", "%.0f", "%.0f", "%.3f", "%.0f", "%.3f", "%.0f", "%.3f", "%.3f", "%.0f", "%.3f", "%.3f", "%.0f", "%.0f", "%.0f", "%.0f"};

            if (format.length <= code) {
                return "%.0f";
            }
            return format[code];
        }

        private String getSymbol(byte symbol, int value) {
            // A zero value never gets a minus sign. Otherwise the symbol byte 0x80 marks the value
            // as negative.
            if (value == 0)
                return "";
            if (symbol == (byte) 0x80)
                return "-";
            return "";
        }
    }
}
