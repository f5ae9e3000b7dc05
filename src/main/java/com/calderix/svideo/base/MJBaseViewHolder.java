/*
 * getView looks up a view ID under itemView once and caches the result in a SparseArray. The
 * chained setters therefore pay for a lookup only on the first use of each ID.
 */
package com.calderix.svideo.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of MJBaseAdapter: finds its views once and offers chained setters.
 */
public class MJBaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public MJBaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An ID that is not found stores null, which the next call treats as a miss and
            // searches again.
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails where the result is used,
        // not here.
        return (T) view;
    }

    public MJBaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public MJBaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public MJBaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
