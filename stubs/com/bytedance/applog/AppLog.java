// Stand-in for the ByteDance AppLog analytics SDK's AppLog entry class (not served by any registry).
package com.bytedance.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {
    /** Observers registered through addDataObserver, in registration order. */
    public static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
