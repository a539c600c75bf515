package app.settings;

import androidx.lifecycle.LifecycleOwnerKt;

import e5.w_2;
import h3.h_2;
import x2.s_2;

import java.util.concurrent.Callable;

public final class ClearCacheCallable implements Callable {
    public ClearCacheCallable(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SettingsFragment settingsFragment = this.owner;
        int num = SettingsFragment.DEFAULT_CODE;
        h_2.e(settingsFragment, "this$0");
        w_2.r(LifecycleOwnerKt.getLifecycleScope(settingsFragment), null, null, new FeedbackErrorToastAction(settingsFragment, null), 3, null);
        return s_2.a;
    }

    public final SettingsFragment owner;
}
