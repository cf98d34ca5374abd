/*
 * Holds one process-wide list of activities through weak references. register adds an activity
 * once and drops entries whose activity has been collected, and it is synchronized so concurrent
 * registrations do not corrupt the list.
 */
package internal.browser.modules.lifecycle.activity.registry;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the registered activities weakly, so a finished activity can be collected.
 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Compares by identity. The scan removes cleared references while it looks for a duplicate,
     * and it returns as soon as the activity is found. In that case entries after the match are
     * not pruned on this call.
     */
    public synchronized void register(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity known = iterator.next().get();
            if (known == null) {
                iterator.remove();
            } else if (known == activity) {
                return;
            }
        }
        // Reached only when no live entry holds this activity, so each activity appears at most
        // once.
        mActivities.add(new WeakReference<>(activity));
    }
}
