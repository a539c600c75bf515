/*
 * Callable passed to the feedback screen; when called, it launches a FeedbackErrorToastAction
 * coroutine in the owning settings fragment's lifecycle scope and returns Unit.
 */
package app.settings;

import androidx.lifecycle.LifecycleOwnerKt;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ClearCacheCallable implements Callable {
    public ClearCacheCallable(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SettingsFragment settingsFragment = this.owner;
        Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
        // The lifecycle scope ties the coroutine to the fragment, so it is cancelled when the
        // fragment's lifecycle is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FeedbackErrorToastAction(settingsFragment, null));
        return Unit.INSTANCE;
    }

    public final SettingsFragment owner;
}
