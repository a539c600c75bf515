/*
 * Robolectric tests for assorted library classes, each reached through its public entry point.
 * They cover AppLog gates and providers that report to recording helpers, text suppliers that
 * choose a helper by mode, and kotlin metadata proto extensions round-tripped through a shared
 * registry. They also cover ReportTask uploads to a local CrashReceiver and small utilities for
 * colours, API URLs, text and network type. Many checks read a static last-call field or string
 * right after the call that fills it. REGISTRY is filled by the @Before method. The
 * TemporaryFolder rule and stopReceiver remove report files, the receiver and the upload property
 * after each test.
 */
package library;

import static android.R.attr.*;
import static android.net.ConnectivityManager.*;
import static app.proto.MessageExtensions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.colors.ColorStateHelper.*;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.NetworkInfo;
import app.bridge.*;
import app.proto.MessageExtensions;
import app.report.*;
import app.state.LiveState;
import app.support.*;
import app.updateself.*;
import com.alibaba.sdk.android.feedback.xblink.endpoint.ApiEnvironment;
import com.apm.insight.CrashType;
import com.bytedance.applog.util.WebViewJsUtil;
import com.bytedance.bdtracker.*;
import core.CrashConfig;
import crashreceiver.CrashReceiver;
import entity.UploadInfo;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.*;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** AppLog gates and providers, text suppliers, proto extensions, crash report upload and small library calls. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class LibraryPiecesTest {
  // Static, so one registry outlives each test instance and is shared by the round-trip helper.
  private static final ExtensionRegistryLite REGISTRY = ExtensionRegistryLite.newInstance();
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void featureGateAnswersByModeAndSetsLiveResult() throws Exception {
    assertFalse(new FeatureGate(1).a(new c_2(false, true, true)));
    assertTrue(new FeatureGate(1).a(new c_2(true, false, false)));
    assertTrue(FeatureGate.DEFAULT.a(new c_2(false, false, false)));
    // The no-argument call returns a description of the helper call it makes.
    assertEquals("SensitiveUtils.a()", FeatureGate.DEFAULT.a());
    FeatureGate.DEFAULT.onLiveInitResult(true);
    // true stores 1 and false stores -1. The assertions compare Integer objects, because the field
    // holds boxed values.
    assertEquals(Integer.valueOf(1), LiveState.liveInitResult.getValue());
    FeatureGate.DEFAULT.onLiveInitResult(false);
    assertEquals(Integer.valueOf(-1), LiveState.liveInitResult.getValue());
  }

  @Test
  public void h5BridgeGateAndInsetsHandlerCallbacks() {
    assertFalse(new H5BridgeGate(1).a(new c_2(true, false, true)));
    assertTrue(H5BridgeGate.DEFAULT.a(new c_2(false, false, false)));
    assertFalse(WebViewInsetsHandler.MODE_ONE.a(new c_2(true, true, false)));
    assertTrue(WebViewInsetsHandler.MODE_ZERO.a(new c_2(false, false, true)));
    WebViewInsetsHandler.MODE_TWO.a("track()");
    // MODE_TWO forwards the script unchanged to WebViewJsUtil, which records it in last.
    assertEquals("WebViewJsUtil.a(track())", WebViewJsUtil.last);
  }

  @Test
  public void sensitiveInfoProviderPicksGetterByMode() {
    // Indexed by mode. Each expected string gets the context's toString as its argument, since
    // every getter is passed the context.
    String[] expected = {"SensitiveUtils.d", "SensitiveUtils.a", "SensitiveUtils.b", "SensitiveUtils.c", "b2_2.c"};
    for (int mode = 0; mode <= 4; mode++) {
      assertEquals(expected[mode] + "(" + app + ")", new SensitiveInfoProvider(app, mode).a());
    }
  }

  @Test
  public void textSuppliersReachTheirHelpers() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    // Across the suppliers, mode 0 reaches the helper's a method and mode 1 reaches its b method,
    // with the supplier's argument passed through.
    assertEquals("o_2.a(" + activity + ")", new ActivityTextSupplier(activity, 0).a());
    assertEquals("o_2.b(" + activity + ")", new ActivityTextSupplier(activity, 1).a());
    assertEquals("b3_2.a(7)", new LongTextSupplier(7L, 0).a());
    assertEquals("b3_2.b(7)", new LongTextSupplier(7L, 1).a());
    k3_2 k = new k3_2();
    assertEquals("i3_2.a(" + k + ")", new ObjectTextSupplier(k, 0).a());
    assertEquals("i3_2.b(" + k + ")", new ObjectTextSupplier(k, 1).a());
    f2_2 f = new f2_2();
    assertEquals("f2_2.a(" + f + ", n)", new PairTextSupplier(f, "n", 0).a());
    assertEquals("f2_2.b(" + f + ", n)", new PairTextSupplier(f, "n", 1).a());
    i0_2 i0 = new i0_2();
    assertEquals("n0_2.a(" + i0 + ", true)", new MultiTextSupplier(i0, true).a());
    JSONObject json = new JSONObject("{\"k\":1}");
    // The flag-and-JSON constructor goes to r_2 instead of n0_2, with the flag printed before the
    // JSON.
    assertEquals("r_2.a(false, " + json + ")", new MultiTextSupplier(false, json).a());
    w1_2 w1 = new w1_2();
    c_2 c = new c_2(true, true, true);
    // In gate form the supplier answers false for these inputs and records its arguments in
    // o_2.last.
    assertFalse(new MultiTextSupplier(w1, false).a(c));
    assertEquals("o_2.a(" + w1 + ", false, " + c + ")", o_2.last);
  }

  @Test
  public void deferredTaskKindsAndTextBuilder() {
    i3_2 i3 = new i3_2();
    j1_2 j1 = new j1_2();
    new DeferredTask(i3).run();
    new DeferredTask(j1).run();
    new DeferredTask(app).run();
    assertEquals("i3_2.b() on " + i3, i3_2.last);
    assertEquals("j1_2.a(" + j1 + ")", j1_2.last);
    assertEquals("m2_2.b(" + app + ")", m2_2.last);
    StringBuilder sb = new StringBuilder("x;");
    // Appends after the existing "x;" and leaves an '=' inside the value as it is, giving
    // "x;key=a=b".
    TextBuilderUtil.appendWithSeparator(sb, "key", '=', "a=b");
    assertEquals("x;key=a=b", sb.toString());
  }

  @Before
  public void register() throws Exception {
    // Adds every public static field of MessageExtensions. The cast expects each of them to be a
    // GeneratedExtension.
    for (Field f : MessageExtensions.class.getFields()) REGISTRY.add((GeneratedExtension) f.get(null));
  }

  private static ProtoBuf.Annotation annotation(int id) {
    return ProtoBuf.Annotation.newBuilder().setId(id).build();
  }

  private static <M extends MessageLite> M roundTrip(MessageLite message) throws Exception {
    // parsePartialFrom skips the required-field check, so messages made with buildPartial parse
    // back. The REGISTRY lets the extensions be read.
    return (M) message.getParserForType().parsePartialFrom(CodedInputStream.newInstance(new ByteArrayInputStream(message.toByteArray())), REGISTRY);
  }

  @Test
  public void everyExtensionRoundTripsThroughTheRegistry() throws Exception {
    int count = 0;
    for (Field f : MessageExtensions.class.getFields()) {
      // Only the repeated annotation extensions are checked in this loop; the assertion after it
      // expects ten of them.
      if (!f.getName().endsWith("ListExtension")) continue;
      GeneratedExtension ext = (GeneratedExtension) f.get(null);
      // Each extension decides which message it extends. That message's builder is taken from its
      // default instance, and one annotation with id 9 is added.
      Object builder = ((ExtendableBuilder) ext.getContainingTypeDefaultInstance().newBuilderForType()).addExtension(ext, annotation(9));
      // The builder type differs per extension, so buildPartial is called reflectively. Required
      // fields stay unset, which the partial parse tolerates.
      ExtendableMessage parsed = roundTrip((MessageLite) builder.getClass().getMethod("buildPartial").invoke(builder));
      assertEquals(f.getName(), 9, ((ProtoBuf.Annotation) parsed.getExtension(ext, 0)).getId());
      count++;
    }
    assertEquals(10, count);
    // On Property the four numbers stay apart: a shared number would merge two lists.
    ProtoBuf.Property p = roundTrip(ProtoBuf.Property.newBuilder().setName(1).addExtension(fourthListExtension, annotation(150))
        .addExtension(fifthListExtension, annotation(152)).addExtension(sixthListExtension, annotation(153))
        .setExtension(messageExtension, ProtoBuf.Annotation.Argument.Value.newBuilder().setIntValue(151).build()).build());
    // Each list holds exactly one element, and the value extension reads 151. This shows the four
    // extensions use distinct field numbers on Property.
    assertEquals("1 1 1 151", p.getExtensionCount(fourthListExtension) + " " + p.getExtensionCount(fifthListExtension) + " "
        + p.getExtensionCount(sixthListExtension) + " " + p.getExtension(messageExtension).getIntValue());
    // An int extension on Package survives the same round trip.
    ProtoBuf.Package pkg = roundTrip(ProtoBuf.Package.newBuilder().setExtension(intExtension, 42).build());
    assertEquals(Integer.valueOf(42), pkg.getExtension(intExtension));
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private CrashReceiver receiver;

  // The property must be set before CrashConfig is built, so that the config sees the receiver's
  // address.
  private void startReceiver() throws Exception {
    receiver = CrashReceiver.start(0);
    System.setProperty("crash.upload.url", receiver.url());
    CrashConfig.current = new CrashConfig(app);
  }

  @After
  public void stopReceiver() {
    // receiver stays null in tests that never call startReceiver.
    if (receiver != null) receiver.stop();
    System.clearProperty("crash.upload.url");
  }

  // Returns whether the report file still exists after run: false means the task uploaded it and
  // deleted it.
  private boolean reportKept(String id, String name, String appKey, List<String> items) throws Exception {
    File report = tmp.newFile();
    new ReportTask(new ReportContext(), new UploadInfo(id, name, appKey, items), CrashType.JAVA, report.getPath()).run();
    return report.exists();
  }

  @Test
  public void reportTaskUploadsAndDeletesFile() throws Exception {
    startReceiver();
    assertFalse(reportKept("7", "crash", "key", Arrays.asList("a", "b")));
    assertEquals(1, receiver.received.size());
    JSONObject body = new JSONObject(receiver.received.get(0));
    // The posted body is JSON with id, name and appKey as strings and items as an array.
    assertEquals("7 crash key [\"a\",\"b\"]", body.getString("id") + " " + body.getString("name") + " "
        + body.getString("appKey") + " " + body.getJSONArray("items"));
  }

  @Test
  public void reportEmptyFieldOrFailedUploadKeepsFile() throws Exception {
    startReceiver();
    List<String> items = Arrays.asList("a");
    // An empty id means nothing is posted and the file stays on disk.
    assertTrue(reportKept("", "crash", "key", items));
    assertTrue(receiver.received.isEmpty());
    // A bad URL: the upload's exception is caught inside run().
    System.setProperty("crash.upload.url", "no url");
    // A URL that cannot be used makes the upload fail inside run(), which also keeps the file.
    assertTrue(reportKept("1", "crash", "key", items));
  }

  @Test
  public void colorStateHelper() {
    assertEquals(Color.TRANSPARENT, withDefaultColor(null).getDefaultColor());
    ColorStateList red = ColorStateList.valueOf(Color.RED);
    assertSame(red, withDefaultColor(red));
    // enabled together with pressed, focused or hovered is interactive. pressed without enabled,
    // or enabled with checked, is not.
    assertEquals("true true true false false", isInteractiveState(new int[] {state_enabled, state_pressed}) + " "
        + isInteractiveState(new int[] {state_focused, state_enabled}) + " " + isInteractiveState(new int[] {state_enabled, state_hovered})
        + " " + isInteractiveState(new int[] {state_pressed}) + " " + isInteractiveState(new int[] {state_enabled, state_checked}));
  }

  @Test
  public void apiEnvironmentUrlsAndTextUtil() throws Exception {
    String[] subdomains = {"m", "wapa", "waptest"};
    for (ApiEnvironment env : ApiEnvironment.values()) {
      // The subdomain is chosen by ordinal, so the order of the enum constants must match this
      // array.
      String sub = subdomains[env.ordinal()];
      assertEquals("https://api." + sub + ".taobao.com/rest/api3.do", env.getApiUrl());
      assertEquals("https://h5." + sub + ".taobao.com/bizcache/2/windvane/config/", env.getConfigUrl());
    }
    assertEquals("", TextUtil.trimText(null));
    assertEquals("", TextUtil.trimText(" \n\t "));
    // trimText strips leading and trailing whitespace and keeps inner blank lines and spaces. null
    // and all-whitespace input both give "".
    assertEquals("a\n\n b", TextUtil.trimText("\n  a\n\n b \n"));
    // Read back with the same default-locale format: a fraction, rounded to whole percent.
    assertEquals(0.26, TextUtil.percentFormat.parse(TextUtil.formatPercent(0.256f)).doubleValue(), 1e-9);
  }

  private static int type(NetworkTypeDetector detector, int type, boolean available, String extra) {
    // A connected NetworkInfo of the given type and availability. The extra string is stored as
    // its extra info.
    NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED);
    shadowOf(info).setExtraInfo(extra);
    // A negative type leaves no active network.
    shadowOf(detector.connectivityManager).setActiveNetworkInfo(type < 0 ? null : info);
    return detector.getNetworkType();
  }

  @Test
  public void networkTypeDetector() {
    NetworkTypeDetector detector = new NetworkTypeDetector(app);
    assertEquals(1, type(detector, TYPE_WIFI, true, null));
    assertTrue(detector.isWifiConnected());
    // A mobile network with extra info cmnet gives 2. Extra info 3gwap or uniwap gives 3, on
    // either mobile type.
    assertEquals(2, type(detector, TYPE_MOBILE, true, "cmnet"));
    assertFalse(detector.isWifiConnected());
    assertEquals(3, type(detector, TYPE_MOBILE_HIPRI, true, "3gwap"));
    assertEquals(3, type(detector, TYPE_MOBILE, true, "uniwap"));
    // WIMAX gives 4 and ETHERNET gives 5.
    assertEquals(4, type(detector, TYPE_WIMAX, true, null));
    assertEquals(5, type(detector, TYPE_ETHERNET, true, null));
    // An unavailable network and no active network both give 0.
    assertEquals(0, type(detector, TYPE_WIFI, false, null));
    assertEquals(0, type(detector, -1, true, null));
    assertFalse(detector.isNetworkAvailable());
    detector.connectivityManager = null;
    // With no connectivity manager the detector gives 0 instead of failing.
    assertEquals(0, detector.getNetworkType());
  }
}
