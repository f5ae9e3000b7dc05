// Stand-in for Android-PickerView (com.bigkoo.pickerview, served by no registry): called when the user confirms the picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** Positions in the first, second and third column (0 for a column the picker does not have); v is the confirm view. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
