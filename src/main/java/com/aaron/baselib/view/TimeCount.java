// baselib: the countdown on a "get code" button.
package com.aaron.baselib.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/** While counting, the view is disabled and shows the seconds left; then it offers a resend. */
public class TimeCount extends CountDownTimer {

    private final TextView view;

    /**
     * Both times are in milliseconds, e.g. 60000 and 1000 for LoginActivity's one-minute wait.
     */
    public TimeCount(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the view stays locked even if something re-enabled it meanwhile.
        view.setEnabled(false);
        view.setClickable(false);
        // Whole seconds by integer division: 15500 ms left shows 15s.
        view.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Unlocks the view and puts up the resend text.
        view.setEnabled(true);
        view.setClickable(true);
        view.setText("重新获取");
    }
}
