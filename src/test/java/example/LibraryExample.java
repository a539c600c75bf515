/*
 * Makes one pass over the library pieces that LibraryPiecesTest asserts on, but prints each result
 * through p instead of checking it. It walks the AppLog gates and providers, the text suppliers
 * and DeferredTask, a proto round trip with two registered extensions, and two crash uploads to a
 * local CrashReceiver. It then covers the coroutine helpers and a few small utilities. Several
 * lines read a static last-call field (b_2.last, WebViewJsUtil.last, o_2.last, i3_2.last,
 * j1_2.last, m2_2.last) right after the call that fills it, so moving lines changes what is
 * printed. The crash section sets the crash.upload.url property and CrashConfig.current and does
 * not reset them.
 */
package example;

import android.app.Activity;
import android.app.Application;

import com.alibaba.sdk.android.feedback.xblink.endpoint.ApiEnvironment;
import com.apm.insight.CrashType;
import com.bytedance.applog.util.WebViewJsUtil;
import com.bytedance.bdtracker.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import app.bridge.*;
import app.coroutines.*;
import app.proto.MessageExtensions;
import app.report.ReportContext;
import app.report.ReportTask;
import app.state.LiveState;
import app.support.*;
import app.updateself.NetworkTypeDetector;
import app.updateself.TextUtil;
import core.CrashConfig;
import crashreceiver.CrashReceiver;
import entity.UploadInfo;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlinx.coroutines.Dispatchers;
import ui.colors.ColorStateHelper;

/** The outside caller's part of the callbacks and library pieces, each result printed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Prints "what -> result" using the result's toString. A null result prints as "null".
     */
    static void p(String what, Object result) {
        System.out.println(what + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // AppLog gates and providers
        c_2 config = new c_2(false, false, true);
        p("FeatureGate(1).a(bav=false)", new FeatureGate(1).a(config));
        // The gate's answer is printed with the call b_2 recorded during it. The concatenation
        // evaluates a(config) before reading b_2.last.
        p("FeatureGate.DEFAULT.a(config)", FeatureGate.DEFAULT.a(config) + " via " + b_2.last);
        p("FeatureGate.a()", FeatureGate.DEFAULT.a());
        // A false live-init result stores -1 in LiveState.liveInitResult, as LibraryPiecesTest
        // asserts.
        FeatureGate.DEFAULT.onLiveInitResult(false);
        p("live init false", LiveState.liveInitResult.getValue());
        p("H5BridgeGate(1)", new H5BridgeGate(1).a(config));
        p("H5BridgeGate.DEFAULT", H5BridgeGate.DEFAULT.a(config) + " via " + WebViewJsUtil.last);
        // Modes 0 to 4 each pick a different getter. Mode 4 goes to b2_2.c, and the others go to
        // SensitiveUtils.
        for (int mode = 0; mode <= 4; mode++) p("SensitiveInfoProvider(" + mode + ")", new SensitiveInfoProvider(app, mode).a());
        p("WebViewInsetsHandler collect", WebViewInsetsHandler.MODE_ONE.a(config));
        // The script string is handed to WebViewJsUtil, whose last field is printed next.
        WebViewInsetsHandler.MODE_ONE.a("js()");
        p("WebViewInsetsHandler js", WebViewJsUtil.last);

        // Text suppliers
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        p("ActivityTextSupplier 0/1", new ActivityTextSupplier(activity, 0).a() + " / " + new ActivityTextSupplier(activity, 1).a());
        p("LongTextSupplier 0/1", new LongTextSupplier(7L, 0).a() + " / " + new LongTextSupplier(7L, 1).a());
        // The two MultiTextSupplier constructors reach different helpers: n0_2 for an i0_2, and
        // r_2 for a flag with a JSONObject.
        p("MultiTextSupplier i0_2", new MultiTextSupplier(new i0_2(), true).a());
        p("MultiTextSupplier JSON", new MultiTextSupplier(false, new JSONObject("{\"k\":1}")).a());
        p("MultiTextSupplier w1_2 gate", new MultiTextSupplier(new w1_2(), true).a(config) + " via " + o_2.last);
        p("ObjectTextSupplier 0/1", new ObjectTextSupplier(new k3_2(), 0).a() + " / " + new ObjectTextSupplier(new k3_2(), 1).a());
        p("PairTextSupplier 0/1", new PairTextSupplier(new f2_2(), "n", 0).a() + " / " + new PairTextSupplier(new f2_2(), "n", 1).a());
        // DeferredTask accepts an i3_2, a j1_2 or a Context. Each run leaves its call in that
        // helper class's static last field, and the three are printed together below.
        new DeferredTask(new i3_2()).run();
        new DeferredTask(new j1_2()).run();
        new DeferredTask(app).run();
        p("DeferredTask", i3_2.last + " | " + j1_2.last + " | " + m2_2.last);
        StringBuilder sb = new StringBuilder();
        // Appends the key, the separator and the value as given, so sb becomes "key=value".
        TextBuilderUtil.appendWithSeparator(sb, "key", '=', "value");
        p("TextBuilderUtil", sb);

        // Metadata proto extensions: register, serialize, parse back
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        registry.add(MessageExtensions.fourthListExtension);
        registry.add(MessageExtensions.messageExtension);
        ProtoBuf.Property property = ProtoBuf.Property.newBuilder().setName(1)
                .addExtension(MessageExtensions.fourthListExtension, ProtoBuf.Annotation.newBuilder().setId(5).build())
                .setExtension(MessageExtensions.messageExtension, ProtoBuf.Annotation.Argument.Value.newBuilder().setIntValue(42).build())
                .build();
        // Serialises and parses back through the registry, so the extension values printed next
        // have survived a real encode and decode.
        ProtoBuf.Property parsed = ProtoBuf.Property.PARSER.parseFrom(new ByteArrayInputStream(property.toByteArray()), registry);
        // Reads element 0 of the repeated extension, which prints 5, then the single value
        // extension, which prints 42.
        p("annotation id (150)", parsed.getExtension(MessageExtensions.fourthListExtension, 0).getId());
        p("compile-time value (151)", parsed.getExtension(MessageExtensions.messageExtension).getIntValue());

        // Crash report upload
        CrashReceiver receiver = CrashReceiver.start(0);
        System.setProperty("crash.upload.url", receiver.url());
        // The config is created after the property is set, so it sees the receiver's address.
        CrashConfig.current = new CrashConfig(app);
        File report = File.createTempFile("crash", ".txt");
        // A report with non-empty fields: LibraryPiecesTest shows that such a report is posted and
        // its file deleted.
        new ReportTask(new ReportContext(), new UploadInfo("1", "crash", "key", Arrays.asList("line")), CrashType.JAVA, report.getPath()).run();
        p("received / file kept", receiver.received + " / " + report.exists());
        File kept = File.createTempFile("crash", ".txt");
        // Same upload with an empty name. The printed count and file state show whether the task
        // sent it.
        new ReportTask(new ReportContext(), new UploadInfo("2", "", "key", Arrays.asList("line")), CrashType.JAVA, kept.getPath()).run();
        p("empty name: received / file kept", receiver.received.size() + " / " + kept.exists());
        // Stops the receiver once both uploads have run.
        receiver.stop();

        // Coroutine internals
        int[] calls = new int[2];
        OnceCancelHandler once = new OnceCancelHandler(t -> { calls[0]++; return Unit.INSTANCE; });
        DirectCancelHandler direct = new DirectCancelHandler(t -> { calls[1]++; return Unit.INSTANCE; });
        // After two rounds the output is "1 / 2": OnceCancelHandler runs its block on the first
        // invoke only, while DirectCancelHandler runs it every time.
        for (int i = 0; i < 2; i++) { once.invoke(new Exception()); direct.invoke(new Exception()); }
        p("once / direct calls", calls[0] + " / " + calls[1]);
        // The value is read once, when SchedulerConfig's static initializer runs.
        p("useScheduler", SchedulerConfig.useScheduler);
        Continuation<Object> base = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) {}
        };
        UndispatchedCoroutine<Object> found = new UndispatchedCoroutine<>(base);
        // found wraps base, and the outer coroutine wraps found. The search starts from the outer
        // coroutine's caller, so found is the nearest undispatched caller and true is printed. The
        // value "v" is stored into found.
        p("findUndispatchedCoroutine", SchedulerConfig.findUndispatchedCoroutine(new UndispatchedCoroutine<>(found), UndispatchedMarker.INSTANCE, "v") == found);
        p("saved value", found.savedValue);
        // A minimal Job proxy: hashCode is 1, equals compares identity, and any other method
        // returns "job". Both exceptions share this one job, so they compare equal.
        Job job = (Job) Proxy.newProxyInstance(Job.class.getClassLoader(), new Class<?>[] {Job.class},
                (proxy, m, a) -> m.getName().equals("hashCode") ? 1 : m.getName().equals("equals") ? proxy == a[0] : "job");
        p("JobCancellationException equal", new JobCancellationException("m", null, job).equals(new JobCancellationException("m", null, job)));
        // The IO dispatcher is returned as it is. The marker context is not a dispatcher and gives
        // null.
        p("DispatcherCaster(IO / marker)", DispatcherCasterKt.getDispatcherCaster().invoke(Dispatchers.getIO()) + " / " + DispatcherCasterKt.getDispatcherCaster().invoke(UndispatchedMarker.INSTANCE));
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        // Temporarily replaces the current thread's handler, because handleUncaughtException ends
        // at that handler. The next lines restore the old handler afterwards.
        Thread.currentThread().setUncaughtExceptionHandler((th, e) -> p("handleUncaughtException reached thread handler", e.getMessage()));
        CoroutineExceptionHandlers.handleUncaughtException(EmptyCoroutineContext.INSTANCE, new Exception("boom"));
        Thread.currentThread().setUncaughtExceptionHandler(old);

        // Small library calls
        p("withDefaultColor(null)", ColorStateHelper.withDefaultColor(null).getDefaultColor());
        // enabled together with pressed counts as interactive.
        p("isInteractiveState", ColorStateHelper.isInteractiveState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}));
        p("ApiEnvironment.PRE", ApiEnvironment.PRE.getApiUrl() + " " + ApiEnvironment.PRE.getConfigUrl());
        // trimText strips the outer whitespace and keeps the inner newline. formatPercent uses the
        // default-locale percent format, and its output reads back as 0.26.
        p("trimText / formatPercent", "[" + TextUtil.trimText("  a\nb  ") + "] " + TextUtil.formatPercent(0.256f));
        // Prints the type code of the emulated device's active connection, or 0 when there is
        // none.
        p("NetworkTypeDetector", new NetworkTypeDetector(app).getNetworkType());
    }
}
