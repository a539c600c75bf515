package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.coroutines.*;
import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Dispatchers;

/** Job 17. The handlers below are listed in META-INF/services/kotlinx.coroutines.CoroutineExceptionHandler. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineInternalsTest {
    static volatile boolean armed;
    static final List<String> events = new ArrayList<>();

    public abstract static class TestHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
        TestHandler() { super(CoroutineExceptionHandler.Key); }

        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
            if (armed) act(context, exception);
        }

        abstract void act(CoroutineContext context, Throwable exception);
    }

    public static class Recording extends TestHandler {
        @Override void act(CoroutineContext context, Throwable e) { events.add("A " + context + " " + e.getMessage()); }
    }

    public static class Failing extends TestHandler {
        @Override void act(CoroutineContext context, Throwable e) { events.add("B"); throw new IllegalStateException("B failed"); }
    }

    public static class Rethrowing extends TestHandler {
        @Override void act(CoroutineContext context, Throwable e) {
            events.add("C");
            if (e instanceof RuntimeException) throw (RuntimeException) e;
        }
    }

    @Test
    public void handleUncaughtExceptionReachesHandlersThenThread() {
        RuntimeException boom = new RuntimeException("boom");
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        events.clear();
        thread.setUncaughtExceptionHandler((t, e) -> events.add(e == boom ? "T boom"
                : "T " + e.getMessage() + " / " + e.getCause().getMessage() + " / " + (e.getSuppressed()[0] == boom)));
        armed = true;
        try {
            CoroutineExceptionHandlers.handleUncaughtException(Dispatchers.getIO(), boom);
        } finally {
            armed = false;
            thread.setUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(
                "A " + Dispatchers.getIO() + " boom",
                "B", "T Exception while trying to handle coroutine exception / B failed / true",
                "C", "T boom",
                "T boom"), events);
    }

    /** Loads a fresh SchedulerConfig so that its initializer reads the property again. */
    private static Object useScheduler(String value) throws Exception {
        String name = "app.coroutines.SchedulerConfig";
        ClassLoader parent = CoroutineInternalsTest.class.getClassLoader();
        ClassLoader fresh = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.equals(name)) return super.loadClass(n, resolve);
                try (InputStream in = parent.getResourceAsStream(n.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(n, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
        };
        String key = "kotlinx.coroutines.scheduler";
        String saved = System.getProperty(key);
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
        try {
            return Class.forName(name, true, fresh).getField("useScheduler").get(null);
        } catch (ExceptionInInitializerError e) {
            return e.getCause();
        } finally {
            if (saved == null) System.clearProperty(key); else System.setProperty(key, saved);
        }
    }

    @Test
    public void useSchedulerReadsProperty() throws Exception {
        assertEquals(true, useScheduler(null));
        assertEquals(true, useScheduler(""));
        assertEquals(true, useScheduler("on"));
        assertEquals(false, useScheduler("off"));
        Object bad = useScheduler("sometimes");
        assertTrue(bad instanceof IllegalStateException);
        assertTrue(((Throwable) bad).getMessage().contains("'sometimes'"));
    }

    @Test
    public void findUndispatchedCoroutineWalksCallersToNearest() {
        Continuation<Object> base = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) {}
        };
        CoroutineContext marked = UndispatchedMarker.INSTANCE;
        UndispatchedCoroutine<Object> far = new UndispatchedCoroutine<>(base);
        UndispatchedCoroutine<Object> near = new UndispatchedCoroutine<>(far);
        UndispatchedCoroutine<Object> cont = new UndispatchedCoroutine<>(near);

        assertSame(near, SchedulerConfig.findUndispatchedCoroutine(cont, marked, "v"));
        assertSame(marked, near.savedContext);
        assertEquals("v", near.savedValue);
        assertNull(cont.savedValue);
        assertNull(far.savedValue);

        // No marker in the context, not a stack frame, or no undispatched caller: null.
        assertNull(SchedulerConfig.findUndispatchedCoroutine(cont, EmptyCoroutineContext.INSTANCE, "w"));
        assertNull(SchedulerConfig.findUndispatchedCoroutine(base, marked, "w"));
        assertNull(SchedulerConfig.findUndispatchedCoroutine(far, marked, "w"));
        // A dispatched continuation ends the walk, also as cont itself.
        DispatchedContinuation<Object> dispatched = new DispatchedContinuation<>(Dispatchers.getUnconfined(), near);
        assertNull(SchedulerConfig.findUndispatchedCoroutine(new UndispatchedCoroutine<>(dispatched), marked, "w"));
        assertNull(SchedulerConfig.findUndispatchedCoroutine(dispatched, marked, "w"));
        assertEquals("v", near.savedValue);
    }

    @Test
    public void onceHandlerRunsOnceDirectHandlerEveryCall() {
        List<Throwable> once = new ArrayList<>();
        List<Throwable> direct = new ArrayList<>();
        OnceCancelHandler onceHandler = new OnceCancelHandler(t -> { once.add(t); return Unit.INSTANCE; });
        DirectCancelHandler directHandler = new DirectCancelHandler(t -> { direct.add(t); return Unit.INSTANCE; });
        Exception first = new Exception("1");
        Exception second = new Exception("2");
        onceHandler.invoke(first);
        onceHandler.handleException(second);
        directHandler.invoke(first);
        directHandler.handleException(second);
        assertEquals(List.of(first), once);
        assertEquals(List.of(first, second), direct);
    }

    private static Job job() {
        return (Job) Proxy.newProxyInstance(Job.class.getClassLoader(), new Class<?>[] {Job.class},
                (proxy, m, a) -> m.getName().equals("equals") ? proxy == a[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "job");
    }

    @Test
    public void jobCancellationExceptionEquality() {
        Job job = job();
        Throwable cause = new Throwable("c");
        JobCancellationException e = new JobCancellationException("m", cause, job);
        JobCancellationException same = new JobCancellationException("m", cause, job);
        assertEquals(e, same);
        assertEquals(e.hashCode(), same.hashCode());
        assertSame(cause, e.getCause());
        assertNotEquals(e, new JobCancellationException("other", cause, job));
        assertNotEquals(e, new JobCancellationException("m", cause, job()));
        assertNotEquals(e, new JobCancellationException("m", new Throwable("c"), job));
        assertNotEquals(e, new JobCancellationException("m", null, job));
        assertNotEquals(e, new CancellationException("m"));
    }

    @Test
    public void jobCasterKeepsOnlyDispatchers() {
        assertSame(Dispatchers.getIO(), JobCasterKt.getJobCaster().invoke(Dispatchers.getIO()));
        assertNull(JobCasterKt.getJobCaster().invoke(UndispatchedMarker.INSTANCE));
        assertNull(JobCasterKt.getJobCaster().invoke(null));
    }
}
