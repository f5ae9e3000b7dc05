/*
 * Each row is inflated from the one layout ID, filled by the subclass's convert(), and then given
 * click and long-click listeners. Those listeners read the listener fields at click time, so a
 * listener set after binding still fires. Positions passed to listeners come from the holder at
 * click time, not from the bind call. updateData swaps the whole list reference and redraws every
 * row; a null list gives zero rows.
 */
package com.calderix.svideo.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the app's RecyclerView adapters: one row layout, rows bound by convert(). The list the
 * caller hands in is kept, not copied, so a caller may change it and notify the adapter itself.
 */
public abstract class MJBaseAdapter<T> extends RecyclerView.Adapter<MJBaseViewHolder> {
    protected Context mContext;
    public List<T> resource;
    private final int layoutId;
    private MJItemClickListener onItemClickListener;
    private MJLongItemClickListener onLongItemClickListener;

    public MJBaseAdapter(Context context, List<T> resources, int layoutId) {
        this.mContext = context;
        this.resource = resources;
        this.layoutId = layoutId;
    }

    public abstract void convert(Context mContext, MJBaseViewHolder holder, T t, int position);

    public T getItem(int position) {
        // Throws for a position outside the list, as List.get does.
        return resource.get(position);
    }

    public void updateData(List<T> data) {
        resource = data;
        notifyDataSetChanged();
    }

    public MJItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(MJItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongItemClickListener(MJLongItemClickListener onLongItemClickListener) {
        this.onLongItemClickListener = onLongItemClickListener;
    }

    @NonNull
    @Override
    public MJBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MJBaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MJBaseViewHolder holder, int position) {
        // convert runs before the listeners are attached, so a click listener that convert sets on
        // itemView itself is replaced.
        convert(mContext, holder, resource.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition reflects moves since binding, and is NO_POSITION (-1) while the
            // row is being removed.
            if (onItemClickListener != null) onItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false when no listener is set lets the long press go on to normal
            // handling.
            if (onLongItemClickListener == null) return false;
            onLongItemClickListener.onLongItemClick(v, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return resource == null ? 0 : resource.size();
    }

    public interface MJItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface MJLongItemClickListener {
        void onLongItemClick(View view, int position);
    }
}
