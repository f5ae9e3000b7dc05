// baselib: an input filter that lets an EditText hold only a decimal number with limited decimals.
package com.aaron.baselib.tools;

import android.text.InputFilter;
import android.text.Spanned;

public class ZeroEditInputFilter implements InputFilter {

    /**
     * A negative value rejects any text with a point.
     */
    private final int digits;

    /** digits: the most decimals allowed; 0 allows no decimal point at all. */
    public ZeroEditInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit, so a paste or a change in the middle is
        // judged as a whole.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Returning null keeps the edit; "" rejects the inserted text.
        return isAllowed(result) ? null : "";
    }

    /**
     * Allows digits and at most one point, with at most digits characters after it; for digits 2,
     * "12." and "1.23" pass while "1.234", "1.2.3" and "1a" fail.
     */
    private boolean isAllowed(String text) {
        int point = text.indexOf('.');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                if (i != point || digits == 0) return false;
            } else if (c < '0' || c > '9') {
                return false;
            }
        }
        return point < 0 || text.length() - point - 1 <= digits;
    }
}
