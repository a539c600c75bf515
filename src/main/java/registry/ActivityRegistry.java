package registry;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's live activities, keyed by identity hash. LifecycleTracker adds each activity when it is
 * created and removes it when it is destroyed.
 */
public final class ActivityRegistry {
    public static final ActivityRegistry INSTANCE = new ActivityRegistry();

    public final Map<Integer, WeakReference<Activity>> activities = new LinkedHashMap<>();

    private ActivityRegistry() {}
}
