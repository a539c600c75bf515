/*
 * Shared Callable that does nothing and returns Unit; it is the first callback given to the
 * feedback screen.
 */
package app.settings;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class NoOpCallable implements Callable {
    public static final NoOpCallable INSTANCE = new NoOpCallable();

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return Unit.INSTANCE;
    }
}
