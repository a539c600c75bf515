package selfupdate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;
import com.tallalix.updateself.app.UpdateSelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import app.updateself.UpdateUtil;
import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;
import common.LifecycleTracker;
import registry.ActivityRegistry;
import tools.ToastHelper;
import updateserver.UpdateServer;

/**
 * The device's part for self-update tests: manifest providers, storage with free space, a network,
 * the update server from stubs/ on the manifest's port, and fresh singletons for the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SelfUpdateTestBase {
    protected Application app;
    protected HttpServer server;
    protected File apk;

    @Before
    public void device() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FileProvider.class);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        network(ConnectivityManager.TYPE_WIFI);
        apk = new File(app.getCacheDir(), "served.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            for (int i = 0; i < 3000; i++) out.write(("block " + i + "\n").getBytes());
        }
    }

    /** Starts the update server offering versionCode with the given policy (update state) and type. */
    protected void serve(int versionCode, int policy, int type) throws IOException {
        server = UpdateServer.start(18911, apk, versionCode, policy, type, "fixes", "2.0.0");
    }

    /** -1 takes the network away. */
    protected void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper while the app's worker threads (query, transfer) go on, until done or ms pass. */
    public static void idleUntil(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() throws Exception {
        if (server != null) server.stop(0);
        UpdateMonitor.instance = null;
        UpdateSelfService.sInstance = null;
        LifecycleTracker.activeCount = 0;
        ActivityRegistry.INSTANCE.activities.clear();
        UpdateUtil.newInfoPreferences = null;
        UpdateUtil.downloadRecord = null;
        DownManager.lastDownloadTime = 0L;
        ToastHelper.toastRef = null;
        Field singleton = OkDownload.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // FileProvider keeps the paths of this test's data folder per authority.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }
}
