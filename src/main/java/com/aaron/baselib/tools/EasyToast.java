// baselib: short toasts, callable from any thread.
package com.aaron.baselib.tools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.aaron.baselib.utils.Utils;

public class EasyToast {

    public static final EasyToast DEFAULT = new EasyToast();

    public static EasyToast getDEFAULT() {
        return DEFAULT;
    }

    /**
     * Carries calls from other threads over to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside showNow, which always runs on the main thread, so it needs no
     * locking.
     */
    private Toast current;

    private EasyToast() {
    }

    /** Shows text as a short toast on the main thread; a null or empty text shows nothing. */
    public void show(final String text) {
        if (TextUtils.isEmpty(text)) return;
        // On the main thread the toast shows at once; elsewhere it shows once the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            mainHandler.post(() -> showNow(text));
        }
    }

    private void showNow(String text) {
        // A new text replaces the one still on screen instead of queueing behind it.
        if (current != null) current.cancel();
        // The application context from Utils, so a toast can outlive the screen that asked for it;
        // Utils.init must have run.
        current = Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT);
        current.show();
    }
}
