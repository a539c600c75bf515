package app.settings;

import java.util.concurrent.Callable;

import x2.s_2;

public final class NoOpCallable implements Callable {
    public static final NoOpCallable INSTANCE = new NoOpCallable();

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int num = SettingsFragment.DEFAULT_CODE;
        return s_2.a;
    }
}
