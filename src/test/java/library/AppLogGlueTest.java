package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.util.WebViewJsUtil;
import com.bytedance.bdtracker.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.FeatureGate;
import app.bridge.H5BridgeGate;
import app.bridge.SensitiveInfoProvider;
import app.bridge.WebViewInsetsHandler;
import app.state.LiveState;
import app.support.*;

/** Jobs 13 (AppLog gates and providers) and 14 (text suppliers). */
@RunWith(RobolectricTestRunner.class)
public class AppLogGlueTest {
    private static c_2 config(boolean bav, boolean h5Bridge, boolean h5Collect) {
        return new c_2(bav, h5Bridge, h5Collect);
    }

    @Test
    public void featureGateAnswersByModeAndSetsLiveResult() throws Exception {
        assertFalse(new FeatureGate(1).a(config(false, true, true)));
        assertTrue(new FeatureGate(1).a(config(true, false, false)));
        for (FeatureGate gate : new FeatureGate[] {FeatureGate.DEFAULT, FeatureGate.MODE_TWO, FeatureGate.MODE_THREE}) {
            c_2 c = config(false, false, false);
            b_2.last = null;
            assertTrue(gate.a(c));
            assertEquals("b_2.a(" + c + ")", b_2.last);
        }
        assertEquals("SensitiveUtils.a()", FeatureGate.DEFAULT.a());

        FeatureGate.DEFAULT.onLiveInitResult(true);
        assertEquals(Integer.valueOf(1), LiveState.liveInitResult.getValue());
        FeatureGate.DEFAULT.onLiveInitResult(false);
        assertEquals(Integer.valueOf(-1), LiveState.liveInitResult.getValue());
    }

    @Test
    public void h5BridgeGateAndInsetsHandlerCallbacks() {
        assertFalse(new H5BridgeGate(1).a(config(true, false, true)));
        assertTrue(new H5BridgeGate(2).a(config(false, true, false)));
        c_2 c = config(false, false, false);
        WebViewJsUtil.last = null;
        assertTrue(H5BridgeGate.DEFAULT.a(c));
        assertEquals("WebViewJsUtil.a(" + c + ")", WebViewJsUtil.last);

        assertFalse(WebViewInsetsHandler.MODE_ONE.a(config(true, true, false)));
        assertTrue(WebViewInsetsHandler.MODE_ZERO.a(config(false, false, true)));
        WebViewInsetsHandler.MODE_TWO.a("track()");
        assertEquals("WebViewJsUtil.a(track())", WebViewJsUtil.last);
    }

    @Test
    public void sensitiveInfoProviderPicksGetterByMode() {
        Context app = RuntimeEnvironment.getApplication();
        String[] expected = {"SensitiveUtils.d", "SensitiveUtils.a", "SensitiveUtils.b", "SensitiveUtils.c", "b2_2.c"};
        for (int mode = 0; mode <= 4; mode++) {
            assertEquals(expected[mode] + "(" + app + ")", new SensitiveInfoProvider(app, mode).a());
        }
        assertEquals("b2_2.c(" + app + ")", new SensitiveInfoProvider(app, -1).a());
    }

    @Test
    public void textSuppliersReachTheirHelpers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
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
        assertEquals("r_2.a(false, " + json + ")", new MultiTextSupplier(false, json).a());
        w1_2 w1 = new w1_2();
        c_2 c = config(true, true, true);
        assertFalse(new MultiTextSupplier(w1, false).a(c));
        assertEquals("o_2.a(" + w1 + ", false, " + c + ")", o_2.last);
        assertTrue(new MultiTextSupplier(w1, true).a(c));
    }

    @Test
    public void deferredTaskKindsAndTextBuilder() {
        i3_2 i3 = new i3_2();
        j1_2 j1 = new j1_2();
        Context app = RuntimeEnvironment.getApplication();
        i3_2.last = j1_2.last = m2_2.last = null;
        new DeferredTask(i3).run();
        assertEquals("i3_2.b() on " + i3, i3_2.last);
        new DeferredTask(j1).run();
        assertEquals("j1_2.a(" + j1 + ")", j1_2.last);
        new DeferredTask(app).run();
        assertEquals("m2_2.b(" + app + ")", m2_2.last);

        StringBuilder sb = new StringBuilder("x;");
        TextBuilderUtil.appendWithSeparator(sb, "key", '=', "a=b");
        assertEquals("x;key=a=b", sb.toString());
    }
}
