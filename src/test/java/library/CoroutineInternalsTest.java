/*
 * Tests helpers in app.coroutines. The cases cover how an uncaught coroutine exception passes
 * through service-loaded handlers to the thread's handler, and how the scheduler property is read
 * in a static initializer. They also cover the search for the nearest undispatched caller,
 * once-only versus every-call cancel handlers, equality of JobCancellationException, and the
 * dispatcher cast. Failing and Rethrowing are loaded as services, so they are present for every
 * coroutine failure in the run. The static armed flag keeps them silent except inside the one test
 * that sets it, and events collects what they and the thread handler record.
 */
package library;

import static org.junit.Assert.*;

import app.coroutines.*;
import java.lang.reflect.Proxy;
import java.util.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coroutine internals. Failing and Rethrowing are listed in META-INF/services/kotlinx.coroutines.CoroutineExceptionHandler. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineInternalsTest {
  /**
   * volatile, so a write here is seen by the handler on whichever thread calls it.
   */
  static volatile boolean armed;
  static final List<String> events = new ArrayList<>();

  /**
   * Registered under CoroutineExceptionHandler.Key, so it is an element of that key in a context.
   */
  public static class Failing extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public Failing() { super(CoroutineExceptionHandler.Key); }

    @Override
    public void handleException(CoroutineContext context, Throwable e) {
      // While disarmed the handler does nothing, so coroutine failures in other tests are left
      // alone.
      if (!armed) return;
      events.add(getClass().getSimpleName() + " " + context + " " + e.getMessage());
      // Failing throws a new IllegalStateException("failed"), while the Rethrowing subclass
      // rethrows the exception it was given. The cast holds because the test passes a
      // RuntimeException.
      throw getClass() == Failing.class ? new IllegalStateException("failed") : (RuntimeException) e;
    }
  }

  public static class Rethrowing extends Failing {}

  @Test
  public void handleUncaughtExceptionReachesHandlersThenThread() {
    RuntimeException boom = new RuntimeException("boom");
    Thread thread = Thread.currentThread();
    Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
    events.clear();
    // The thread handler records the original exception as "thread boom". For any other exception
    // it records the message, the cause's message and whether the first suppressed exception is
    // the original.
    thread.setUncaughtExceptionHandler((t, e) -> events.add(e == boom ? "thread boom" : "thread "
        + e.getMessage() + " / " + e.getCause().getMessage() + " / " + (e.getSuppressed()[0] == boom)));
    armed = true;
    try {
      // Traced result: Failing throws "failed", which reaches the thread handler wrapped with boom
      // suppressed. Rethrowing's rethrow of boom arrives as it is. boom itself is then passed to
      // the thread handler once more, which makes the two final "thread boom" entries.
      CoroutineExceptionHandlers.handleUncaughtException(Dispatchers.getIO(), boom);
    } finally {
      // Disarms and restores the handler even if the call throws, so neither leaks into other
      // tests.
      armed = false;
      thread.setUncaughtExceptionHandler(old);
    }
    assertEquals(List.of("Failing Dispatchers.IO boom",
        "thread Exception while trying to handle coroutine exception / failed / true",
        "Rethrowing Dispatchers.IO boom", "thread boom", "thread boom"), events);
  }

  /** Loads a fresh SchedulerConfig, whose initializer reads the property: its value or the failure. */
  private static Object useScheduler(String value) throws Exception {
    // Redefines SchedulerConfig from its own class bytes in a new loader, so its static
    // initializer runs again under each property value.
    String name = "app.coroutines.SchedulerConfig", key = "kotlinx.coroutines.scheduler";
    ClassLoader parent = CoroutineInternalsTest.class.getClassLoader();
    byte[] b = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
    ClassLoader fresh = new ClassLoader(parent) {
      @Override
      protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
        // Only SchedulerConfig is redefined. Every other class comes from the parent, so the types
        // it uses stay the same.
        return n.equals(name) ? defineClass(n, b, 0, b.length) : super.loadClass(n, resolve);
      }
    };
    String saved = System.getProperty(key);
    // A null value means the property is absent altogether.
    if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    try {
      // Passing true to forName runs the initializer immediately, and the public static field is
      // then read reflectively.
      return Class.forName(name, true, fresh).getField("useScheduler").get(null);
    } catch (ExceptionInInitializerError e) {
      // A rejected value throws inside the initializer. The JVM wraps it in
      // ExceptionInInitializerError, and the cause's message is returned.
      return e.getCause().getMessage();
    } finally {
      // Puts back the caller's property value so later tests see the original setting.
      if (saved == null) System.clearProperty(key); else System.setProperty(key, saved);
    }
  }

  @Test
  public void useSchedulerReadsProperty() throws Exception {
    // An absent property, an empty string and "on" all enable the scheduler; only "off" disables
    // it.
    assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(useScheduler(null), useScheduler(""), useScheduler("on"), useScheduler("off")));
    assertEquals("System property 'kotlinx.coroutines.scheduler' has unrecognized value 'x'", useScheduler("x"));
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
    // The search starts at cont's caller, so cont itself is skipped. near is the first
    // UndispatchedCoroutine found, and it receives the marker context and the value.
    assertSame(near, SchedulerConfig.findUndispatchedCoroutine(cont, marked, "v"));
    assertSame(marked, near.savedContext);
    assertEquals("v", near.savedValue);
    // Not a stack frame, no undispatched caller, a dispatched continuation on the way, or no marker: null.
    DispatchedContinuation<Object> dispatched = new DispatchedContinuation<>(Dispatchers.getUnconfined(), near);
    // base is not a stack frame, and far's only caller is base. The DispatchedContinuation stops
    // the walk both when it is the start and when it sits between the start and near.
    for (Continuation<?> c : List.of(base, far, dispatched, new UndispatchedCoroutine<>(dispatched))) {
      assertNull(SchedulerConfig.findUndispatchedCoroutine(c, marked, "w"));
    }
    // With no marker in the context, the result is null even though an undispatched caller exists.
    assertNull(SchedulerConfig.findUndispatchedCoroutine(cont, EmptyCoroutineContext.INSTANCE, "w"));
  }

  @Test
  public void onceHandlerRunsOnceDirectHandlerEveryCall() {
    List<String> calls = new ArrayList<>();
    OnceCancelHandler once = new OnceCancelHandler(t -> { calls.add("once " + t.getMessage()); return Unit.INSTANCE; });
    DirectCancelHandler direct = new DirectCancelHandler(t -> { calls.add("direct " + t.getMessage()); return Unit.INSTANCE; });
    for (String m : List.of("1", "2")) {
      once.invoke(new Exception(m));
      direct.invoke(new Exception(m));
    }
    // handleException after the first invoke does not run the block again, so "3" never appears.
    once.handleException(new Exception("3"));
    assertEquals(List.of("once 1", "direct 1", "direct 2"), calls);
  }

  /**
   * Each call returns a new proxy whose equals and hashCode follow identity, so two jobs are never
   * equal.
   */
  private static Job job() {
    return (Job) Proxy.newProxyInstance(Job.class.getClassLoader(), new Class<?>[] {Job.class}, (proxy, m, a) ->
        m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "job");
  }

  @Test
  public void jobCancellationExceptionEquality() {
    Job job = job();
    Throwable cause = new Throwable("c");
    JobCancellationException e = new JobCancellationException("m", cause, job);
    assertEquals(e, new JobCancellationException("m", cause, job));
    assertEquals(e.hashCode(), new JobCancellationException("m", cause, job).hashCode());
    assertNotEquals(e, new JobCancellationException("other", cause, job));
    // Equality needs the same message, the same cause instance and the same job. A different job,
    // or a new Throwable with the same message, breaks it.
    assertNotEquals(e, new JobCancellationException("m", cause, job()));
    assertNotEquals(e, new JobCancellationException("m", new Throwable("c"), job));
  }

  @Test
  public void dispatcherCasterKeepsOnlyDispatchers() {
    assertSame(Dispatchers.getIO(), DispatcherCasterKt.getDispatcherCaster().invoke(Dispatchers.getIO()));
    assertNull(DispatcherCasterKt.getDispatcherCaster().invoke(UndispatchedMarker.INSTANCE));
  }
}
