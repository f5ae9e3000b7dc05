/*
 * Gives the whole app one list of open activities, so any code can close the top screen, or every
 * screen of a class, without holding references to them itself.
 */
package com.calderix.svideo.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, oldest first. Every BaseAppActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class ActivityStackManager {
    public static final ActivityStackManager instances = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstances() {
        return instances;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Closes the activity on top of the stack. */
    public void finish() {
        // The last activity added is the top; an empty list does nothing.
        if (!activities.isEmpty()) finish(activities.get(activities.size() - 1));
    }

    public void finish(Activity activity) {
        // Null and already finishing activities are skipped, so asking to close one twice does
        // nothing the second time.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    /** Closes every open activity of this class; none open is fine. */
    public void finish(Class<?> cls) {
        // Loops over a copy, so removals from the live list during the loop cannot break the
        // iteration; only the exact class matches, not its subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) finish(activity);
        }
    }
}
