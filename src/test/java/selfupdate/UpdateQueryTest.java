/*
 * Drives the self-update query through the app's own entry points and checks what each one leaves
 * behind: the settings preference click, DownManager.startQueryUpdate, service starts that carry a
 * startFlag, and the INSTALL_RIGHTNOW broadcast. Outcomes are read from three places: the update
 * prefs and stored info, the notification and toast shadows, and the activity intents started with
 * the AlertActivity action. Query results are counted from the log line each query task writes
 * when it ends. Waits on the server and worker threads go through idleUntil from
 * SelfUpdateTestBase.
 */
package selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.qujie.video.R;
import com.tallalix.updateself.app.UpdateSelfService;
import com.zhuoyou.video.setting.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.updateself.UpdateUtil;
import app.updateself2.DownManager;
import download.DownloadHelper;
import tools.ServiceStarter;

/** The update query and the update receiver, through the app's own entry points. */
public class UpdateQueryTest extends SelfUpdateTestBase {
    @Test
    public void checkVersionInSettingsStoresInfoNotifiesAndOpensDialog5() throws Exception {
        serve(2, 1, 0);
        // A transfer that ended with its process: the click marks it stopped (3), which frees the automatic query.
        UpdateUtil.getPrefs(app).edit().putString("downInfoStr", "2,abc,http://127.0.0.1:18911/apk,1,2,10").commit();
        // The preference is looked up in the fragment that fills android.R.id.content of the fully
        // set-up settings activity.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("check_version_preference").performClick();
        assertEquals(3, UpdateUtil.getDownloadInfo(app).state);
        DownManager.startQueryUpdate(app);
        // The automatic query only has to be queued as message 1001. It is then dropped, so it
        // cannot run during the wait below.
        assertTrue(UpdateSelfService.sInstance.mHandler.hasMessages(1001));
        UpdateSelfService.sInstance.mHandler.removeMessages(1001);
        idleUntil(10000, () -> UpdateUtil.hasEntered(app));
        DownloadHelper.UpdateInfo info = UpdateUtil.getUpdateInfo(app);
        assertEquals(2, info.versionCode);
        assertEquals(1, info.state);
        // The record is rewritten to state 1 with the server's md5 and url, and with the real apk
        // size in the last field.
        assertEquals("1," + info.md5 + "," + info.url + ",1,2," + apk.length(),
                UpdateUtil.getPrefs(app).getString("downInfoStr", null));
        assertEquals(1, UpdateUtil.getSavedVersion(app));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(88766));
        // nextDialog uses up the started intents, so this reads the first dialog this test opened.
        assertEquals(5, nextDialog());
    }

    @Test
    public void noNewVersionToastsOnManualQueryAndQueriesAreThrottled5s() throws Exception {
        serve(1, 1, 0);
        // Flag 1005 is the manual query: it toasts when there is no new version, while flag 1001
        // does not.
        query(1005);
        idleUntil(10000, () -> results("1") == 1);
        assertEquals(app.getString(R.string.updateself_no_new), ShadowToast.getTextOfLatestToast());
        // A second query inside the 5 s window ends with -1, and it adds neither a result 1 nor a
        // toast.
        query(1005);
        idleUntil(10000, () -> results("-1") == 1);
        assertEquals(1, results("1"));
        assertEquals(1, ShadowToast.shownToastCount());
        // Moving the last query time back 6000 ms puts it past the 5 s window, so the third query
        // runs again.
        UpdateUtil.getPrefs(app).edit().putLong("last_query_time", System.currentTimeMillis() - 6000).commit();
        query(1005);
        idleUntil(10000, () -> results("1") == 2);
        assertEquals(2, ShadowToast.shownToastCount());
        // The manual flag ends with its query: a later automatic one keeps to "auto_update".
        UpdateUtil.getPrefs(app).edit().putBoolean("auto_update", false).putLong("last_query_time", 0).commit();
        // This automatic query ends with -1 even with a zero last query time, because auto_update
        // is false.
        query(1001);
        idleUntil(10000, () -> results("-1") == 2);
        assertEquals(2, results("1"));
    }

    @Test
    public void noNetworkQueryRunsSixTimesThenToastsOnlyWhenManual() throws Exception {
        network(-1);
        query(1001);
        // A start while the retries run joins no second chain.
        while (results("2") == 0) {
            // Single main-looper tasks run until the first failed attempt is logged, with a sleep
            // whenever the looper is idle, so worker threads can finish. This puts the second
            // start in the middle of the retry chain.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        query(1001);
        idleUntil(10000, () -> results("2") >= 6);
        // The short extra wait checks that no seventh attempt follows. The count is exactly 6, not
        // at least 6.
        idleUntil(300, () -> results("2") > 6);
        assertEquals(6, results("2"));
        assertEquals(0, ShadowToast.shownToastCount());
        query(1005);
        // The manual query runs its own six attempts, which brings the total to 12. It shows the
        // single network-error toast.
        idleUntil(10000, () -> results("2") >= 12);
        idleUntil(300, () -> results("2") > 12);
        assertEquals(12, results("2"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.updateself_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installRightNowReachesStartDownloadNow() {
        app.getSharedPreferences("newInfoSp", 0).edit().putString("url", "http://127.0.0.1:18911/apk")
                .putString("md5", "abc").putInt("versionCode", 2).putInt("policy", 1).putLong("totlesize", 10).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        // ignore_mobile passes the Wi-Fi check (no record yet: state 1 shows dialog 4).
        installRightNow(true);
        assertEquals(4, nextDialog());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tallalix.updateself.action.CANCEL_DIALOG".equals(i.getAction())));
        // Without it mobile data stops at dialog 2.
        installRightNow(false);
        assertEquals(2, nextDialog());
        // The stored record stays at state 1 after the mobile refusal.
        assertEquals(1, UpdateUtil.getDownloadInfo(app).state);
        // A running download (state 2) is left alone.
        UpdateUtil.getPrefs(app).edit().putString("downInfoStr", "2,abc,http://127.0.0.1:18911/apk,1,2,10").commit();
        installRightNow(true);
        assertEquals(-1, nextDialog());
        network(-1);
        // With no network, the broadcast ends in a toast and starts no dialog.
        installRightNow(true);
        assertEquals(app.getString(R.string.updateself_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, nextDialog());
    }

    private void query(int flag) {
        // The flag reaches the service as the startFlag extra: 1001 is automatic and 1005 is
        // manual.
        ServiceStarter.startService(app, new Intent(app, UpdateSelfService.class).putExtra("startFlag", flag));
    }

    private void installRightNow(boolean ignoreMobile) {
        app.sendBroadcast(new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW").setPackage(app.getPackageName())
                .putExtra("ignore_mobile", ignoreMobile));
        // The main looper is idled so the receiver has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many query tasks ended with this result. */
    private static long results(String result) {
        // The character after the result ends the match, so a result such as 1 is not also counted
        // inside longer results that begin with it.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("onPostExecute result = " + result + "\uff0c")).count();
    }

    /** The id of the next update dialog started, -1 when none. */
    private int nextDialog() {
        // Each started intent is taken off the queue, and intents with other actions are skipped.
        // A dialog intent without the extra also gives -1.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("com.tallalix.updateself.action.AlertActivity".equals(i.getAction())) return i.getIntExtra("alert.extra.dialog", -1);
        }
        return -1;
    }
}
