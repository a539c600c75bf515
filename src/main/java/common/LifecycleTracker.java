package common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import registry.ActivityRegistry;

/**
 * Registered by the application. Counts started activities (activeCount &gt; 0 means the app is in
 * the foreground) and keeps ActivityRegistry filled with every live activity.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static int activeCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityRegistry.INSTANCE.activities.put(System.identityHashCode(activity), new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityRegistry.INSTANCE.activities.remove(System.identityHashCode(activity));
    }
}
