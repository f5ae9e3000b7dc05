// baselib: the activity-result hook BaseAppActivity forwards every result to.
package com.aaron.baselib.safe;

import android.app.Activity;
import android.content.Intent;

/**
 * Never instantiated; BaseAppActivity calls the static dispatch, so what dispatch does reaches
 * every result that activity forwards.
 */
public class EasyActivityResult {

    private EasyActivityResult() {
    }

    /**
     * Called from onActivityResult after the activity's own handling. The app registers no
     * result callbacks with the library, so there is nothing further to deliver here.
     */
    public static void dispatch(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
