/*
 * Because getView() and reader() run inside this constructor, a subclass's own field initializers
 * have not run yet when they are called, so reader() must not rely on them.
 */
package com.calderix.svideo.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calderix.svideo.R;

/**
 * Base of the app's small dialogs. The layout is inflated and handed to reader() inside the
 * constructor, so a subclass's setters may look up its views before show().
 */
public abstract class BasicDialog extends Dialog {

    public BasicDialog(Context context) {
        // The one-argument form applies BasicDialogStyle.
        this(context, R.style.BasicDialogStyle);
    }

    public BasicDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(getView(), null);
        setContentView(view);
        reader(context, view);
    }

    public abstract int getView();

    public abstract void reader(Context context, View view);
}
