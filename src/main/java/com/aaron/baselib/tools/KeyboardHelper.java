// baselib: shows and hides the soft keyboard.
package com.aaron.baselib.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * Takes any view of the window that holds the keyboard, since the keyboard is closed through
     * that window's token; a null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses view and opens the keyboard for it. With delay the request waits a moment, so a
     * view in a window that is only being shown gets it after the window has focus.
     */
    public static void showKeyboard(final View view, boolean delay) {
        if (view == null) return;
        Runnable show = () -> {
            // showSoftInput acts only for a view that has focus, so focus comes first.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        };
        if (delay) {
            // The wait is a fixed 200 ms; without delay the request runs at once on the calling
            // thread, which must be the main thread for these view calls.
            view.postDelayed(show, 200);
        } else {
            show.run();
        }
    }
}
