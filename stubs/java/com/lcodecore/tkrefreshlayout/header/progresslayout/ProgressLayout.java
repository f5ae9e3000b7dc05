// Stand-in for tkrefreshlayout's ProgressLayout header (library not served by the registry): a plain view that keeps its colours.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ProgressLayout extends View {

    private int[] colors = new int[0];

    public ProgressLayout(Context context) {
        super(context);
    }

    /** Resolves and keeps the colours of the given colour resources. */
    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        colors = resolved;
        invalidate();
    }
}
