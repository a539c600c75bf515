/*
 * Robolectric tests for the wiring between the app and the reward, content and game SDK classes.
 * Each test drives VideoApplication.initialize or PangrowthManager.init, then reads the Calls.log
 * record and the static fields those classes expose. Because all tests share that static state,
 * the @After hook clears it. The checks cover call order at start-up, how RedPackageFuncAdapter
 * delegates, the debug log level, app-id parsing, the mini-app process rule, account mapping,
 * schema opening and the uid check for micro apps.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.common.utility.Logger;
import com.bytedance.pangolin.game.user.UserInfo;
import com.bytedance.pangrowth.reward.api.*;
import com.bytedance.pangrowth.reward.core.manager.*;
import com.bytedance.pangrowthsdk.luckycat.api.RedPackageSDK;
import com.bytedance.pangrowthsdk.luckycat.api.basic.IPangrowthPendantClickListener;
import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.zhuoyou.video.VideoApplication;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.state.LiveState;
import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class RewardGlueTest {
    /**
     * The casts to VideoApplication below only hold if the test application is a VideoApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PangrowthManager is a singleton, and resetSdks never touches its own fields, so state it
     * keeps from one init carries into the next.
     */
    private final PangrowthManager manager = PangrowthManager.getInstance();

    /** Clears what init leaves in the SDK stand-ins and LiveState (AppScreensTest uses it too). */
    static void resetSdks() {
        // Every test compares Calls.log as a whole, so it must start empty.
        Calls.log.clear();
        // Without this, observers registered by an earlier test would stay at index 0 and be the
        // ones fired.
        AppLog.observers.clear();
        DPSdk.config = null;
        DPSdk.liveService = null;
        RedPackageSDK.config = null;
        RedPackageSDK.taskTab = null;
        LuckyCatSDK.lastSchema = null;
        // Puts back the non-debug level so a debug init in initRules cannot leave VERBOSE set for
        // later tests.
        Logger.logLevel = Log.INFO;
        LiveState.setCurrent(null);
        LiveState.liveInitResult.setValue(null);
    }

    @After
    public void reset() {
        resetSdks();
    }

    /**
     * Builds a minimal config whose app id init parses as a number. The fresh RedConfig has no
     * catFunction, so the adapter falls back to its built-in behaviour unless a test sets one.
     */
    private static RewardConfig config(String appId, boolean debug) {
        RewardConfig c = new RewardConfig();
        c.appId = appId;
        c.debug = debug;
        c.redConfig = new RedConfig();
        return c;
    }

    @Test
    public void appInitReachesEachSdkPartInOrder() {
        ((VideoApplication) app).initialize();
        String pkg = app.getPackageName();
        // The order is fixed by the list comparison: the red-package SDK gets app id 5001, then
        // DpSdkManager gets the package name, then DPSdk.init gets null, then RedManager gets
        // false, and DPSdk.initLive gets true last.
        assertEquals(Arrays.asList("RedPackageSDK.init(5001)", "DpSdkManager.init(" + pkg + ")", "DPSdk.init(null)",
                "RedManager.init(false)", "DPSdk.initLive(true)"), Calls.log);
        assertNotNull(manager.getTaskTabFragment());
        // The AppLog observer hands install id and uuid (not the device id) to LuckyCat.
        AppLog.observers.get(0).onIdLoaded("did", "iid", "uuid");
        // The observer's call is appended last, so reading the final log entry checks only that
        // call.
        assertEquals("LuckyCatToBSDK.onConfigUpdate(iid,uuid)", Calls.log.get(Calls.log.size() - 1));
    }

    @Test
    public void adapterDelegatesToHostFunctionElseFallbacks() {
        // A separate lambda instance lets assertSame tell the host listener apart from any
        // built-in one.
        IPangrowthPendantClickListener hostListener = (c, b) -> false;
        RewardConfig withHost = config("1", false);
        withHost.redConfig.catFunction = new AbsRedPackageFunc() {
            @Override public boolean openSchema(Context context, String schema) {
                Calls.add("host.openSchema(" + schema + ")");
                return true;
            }
            @Override public IPangrowthPendantClickListener pendantClickListenerProvider() {
                return hostListener;
            }
        };
        manager.init(withHost, app);
        // init stores the adapter as the SDK config's function. The cast fails if anything else is
        // stored there.
        RedPackageFuncAdapter adapter = (RedPackageFuncAdapter) RedPackageSDK.config.redPackageFunction;
        // Cleared so that only the adapter's own call is compared next.
        Calls.log.clear();
        assertTrue(adapter.openSchema(app, "s"));
        assertEquals(Collections.singletonList("host.openSchema(s)"), Calls.log);
        assertSame(hostListener, adapter.pendantClickListenerProvider());

        // The app's own init gives no host function: base class and built-in fallbacks.
        ((VideoApplication) app).initialize();
        adapter = (RedPackageFuncAdapter) RedPackageSDK.config.redPackageFunction;
        // With no host function, openSchema reaches AbsRedPackageCustomFunc, which logs the call
        // and returns false here.
        assertFalse(adapter.openSchema(app, "t"));
        assertTrue(Calls.log.contains("AbsRedPackageCustomFunc.openSchema(t)"));
        assertNotNull(adapter.pendantDefaultClickListenerProvider());
        // Repeated calls return one cached instance, not a new listener each time.
        assertSame(adapter.pendantDefaultClickListenerProvider(), adapter.pendantDefaultClickListenerProvider());
        // The built-in listener reports the click as handled and opens a LuckyCat schema with page
        // type 2 and all three flags set to true.
        assertTrue(adapter.pendantClickListenerProvider().onPangrowthPendantClick(app, true));
        assertEquals("pageType=2,hideBar=true,hideStatusBar=true,needEncode=true", LuckyCatSDK.lastSchema.toString());
    }

    @Test
    public void initRules() {
        // Debug raises the log level to VERBOSE; otherwise it stays.
        Logger.logLevel = Log.INFO;
        manager.init(config("3", false), app);
        // A non-debug init leaves the level at INFO. The following debug init lowers it to
        // VERBOSE.
        assertEquals(Log.INFO, Logger.logLevel);
        manager.init(config("3", true), app);
        assertEquals(Log.VERBOSE, Logger.logLevel);

        Calls.log.clear();
        try {
            manager.init(config("abc", false), app);
            fail("non-numeric app id");
        } catch (NumberFormatException expected) {
            // The id is parsed before any SDK call, so a bad id throws with nothing logged.
            assertTrue(Calls.log.isEmpty());
        }

        // In a mini-app process only the game SDK (asked for, with a game config) starts.
        ActivityManager.RunningAppProcessInfo mini = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":miniapp0", Process.myPid(), null);
        // Lists the test's own pid under a name ending in ":miniapp0", so the manager finds itself
        // running in a mini-app process.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(mini));
        RewardConfig game = config("7", false);
        game.initMicroGame = true;
        game.gameConfig = new GameConfig();
        manager.init(game, app);
        // Only the game SDK starts, with the parsed app id 7. The red-package, content and live
        // inits are all skipped.
        assertEquals(Collections.singletonList("PangrowthGameSDK.init(7)"), Calls.log);
    }

    @Test
    public void accountSchemaAndMicroApp() {
        // Both a null account and a new account with default fields map to no UserInfo.
        assertNull(manager.buildGameUserInfo(null));
        PangrowthAccount account = new PangrowthAccount();
        assertNull(manager.buildGameUserInfo(account));
        account.userId = 42;
        account.login = true;
        account.sessionId = "sess";
        UserInfo info = manager.buildGameUserInfo(account);
        // The numeric userId becomes the string "42". Avatar and nickname come back as empty
        // strings rather than null.
        assertEquals(Arrays.asList("42", "", "", "sess", true),
                Arrays.asList(info.userId, info.avatarUrl, info.nickName, info.sessionId, info.isLogin));
        manager.applyAccount(account);
        // The game SDK is updated before the red-package SDK is given the account.
        assertEquals(Arrays.asList("PangrowthGameSDK.updateUserInfo(42)", "RedPackageSDK.applyAccount(42)"), Calls.log);

        manager.openSchema(app, "https://example.com/p");
        // A plain https schema is opened as an ACTION_VIEW intent carrying the same URI.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/p", view.getDataString());

        // A WebView cannot live in a root or system-uid process.
        app.getApplicationInfo().uid = 10123;
        // The result depends on the application uid: an ordinary app uid such as 10123 gives false
        // here, and SYSTEM_UID gives true.
        assertFalse(manager.isMicroAppReady(app));
        app.getApplicationInfo().uid = Process.SYSTEM_UID;
        assertTrue(manager.isMicroAppReady(app));
    }
}
