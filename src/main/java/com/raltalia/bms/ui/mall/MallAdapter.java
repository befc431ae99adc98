/*
 * Shows shop items in a RecyclerView, one image and title per row, and reports taps to a listener.
 * Lists passed to submitList are diffed with the callback, which matches rows by id and compares
 * their contents with equals, so only changed rows are rebound. Each bound row gets a click
 * handler that looks up its item by the row's current adapter position at tap time.
 */
package com.raltalia.bms.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.bean.MallItem;

/**
 * 商城列表适配器
 */
public class MallAdapter extends ListAdapter<MallItem, MallAdapter.MallItemViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    private final OnItemClickListener onItemClickListener;

    private static final DiffUtil.ItemCallback<MallItem> diffCallback =
            new DiffUtil.ItemCallback<MallItem>() {
                @Override
                public boolean areItemsTheSame(MallItem oldItem, MallItem newItem) {
                    // A row's identity is its id alone, so two items with the same id count as the
                    // same row even if their other fields differ.
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(MallItem oldItem, MallItem newItem) {
                    return oldItem.equals(newItem);
                }
            };

    protected MallAdapter(OnItemClickListener onItemClickListener) {
        super(diffCallback);
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MallItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall, parent, false);
        return new MallItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MallItemViewHolder holder, int pos) {
        holder.bindToMallItem(getItem(pos));
        // Reads the position when tapped instead of capturing pos, so a row that moved after
        // binding still reports its current item.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getItem(holder.getAdapterPosition()));
            }
        });
    }

    static class MallItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textTv;

        MallItemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgIv);
            textTv = view.findViewById(R.id.textTv);
        }

        void bindToMallItem(MallItem item) {
            // A null item leaves the recycled views showing whatever they held before.
            if (item == null) {
                return;
            }

            imageView.setImageResource(item.getImg());
            textTv.setText(item.getTitle());
        }
    }

    /**
     * 列表项点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(MallItem item);
    }
}
