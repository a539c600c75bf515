/*
 * Checks the start work done by UpdateMonitor.update and the rules it rests on. These cover the
 * receiver and network callback it registers, the daily alarm to UpdateSelfReceiver, the recorded
 * process id, and the 5-minute boot gate before a first query. They also cover the cleanup after
 * an installed update, the reset of a download left by an earlier process, and the hours-based
 * query plan. Before each call that stands for a fresh start, a test sets UpdateMonitor.instance
 * to null.
 */
package selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Process;

import com.qujie.video.R;
import com.tallalix.updateself.app.UpdateSelfReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import app.updateself.UpdateUtil;
import app.updateself2.NetworkChangeCallback;
import app.updateself2.UpdateMonitor;
import download.DownloadInfo;

/** The self-update start that VideoApplication.onCreate runs, and the rules it rests on. */
public class UpdateStartTest extends SelfUpdateTestBase {
    /**
     * One hour in milliseconds, used for the alarm interval and the query-time offsets.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void appStartRegistersAndQueriesOnFirstRunPastBoot() throws Exception {
        // The monitor already exists here, from the app's own start before the test body runs.
        UpdateMonitor monitor = UpdateMonitor.instance;
        for (String action : new String[] {"com.tallalix.updateself.action.INSTALL_RIGHTNOW", Intent.ACTION_SCREEN_ON,
                "com.tallalix.updateself.action.CONNECTIVITY_CHANGE", ConnectivityManager.CONNECTIVITY_ACTION}) {
            // All four actions, including the screen-on and connectivity broadcasts, must reach
            // the same receiver object.
            assertTrue(action, shadowOf(app).getReceiversForIntent(new Intent(action)).contains(monitor.receiver));
        }
        // The callback must point back to this monitor, not to a second instance.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().stream()
                .anyMatch(c -> c instanceof NetworkChangeCallback && ((NetworkChangeCallback) c).monitor == monitor));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm's PendingIntent is unwrapped to the intent it fires: the timer action sent to
        // UpdateSelfReceiver.
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdateMonitor.timerAction, timer.getAction());
        assertEquals(UpdateSelfReceiver.class.getName(), timer.getComponent().getClassName());
        assertEquals(24 * HOUR, alarm.getIntervalMs());
        // The current process id is stored, which lets a later start tell a restart from the same
        // process.
        assertEquals(Process.myPid(), UpdateUtil.getPrefs(app).getInt("progress_pid", -1));

        serve(2, 2, 0);
        idleUntil(1000, () -> UpdateUtil.hasEntered(app));
        // idleUntil returns after its timeout whether or not the condition held, so this assertion
        // sees no query while inside the boot gate.
        assertFalse("no query within 5 min of boot", UpdateUtil.hasEntered(app));
        // Past the boot gate; the time plan (24 h, gap 0) would not query, the first run does.
        app.getSharedPreferences("newInfoSp", 0).edit().putString("url", "u").putInt("update_frequency", 24).commit();
        // Six simulated minutes pass the 5-minute gate.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        UpdateMonitor.instance = null;
        UpdateMonitor.update(app);
        idleUntil(10000, () -> UpdateUtil.hasEntered(app));
        assertEquals(2, UpdateUtil.getUpdateInfo(app).versionCode);
        // The saved version is the installed versionCode 1, while the offered version is 2.
        assertEquals(1, UpdateUtil.getSavedVersion(app));
    }

    @Test
    public void installedUpdateNotifiesDeletesApkAndClearsState() throws Exception {
        // The record has state 4, and its toString gives the same comma form as downInfoStr.
        DownloadInfo info = new DownloadInfo(4, "abc", "http://127.0.0.1:18911/apk", 1, 2, 100);
        SharedPreferences prefs = UpdateUtil.getPrefs(app);
        prefs.edit().putInt("save_version", 1).putString("downInfoStr", info.toString()).commit();
        app.getSharedPreferences("newInfoSp", 0).edit().putString("url", info.url).putInt("versionCode", 2).commit();
        // The apk file sits where the record points, so the test can see whether it gets deleted.
        File file = info.getApkFile(app);
        assertTrue(file.createNewFile());
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        // Installed versionCode 1 is not past save_version 1.
        UpdateMonitor.instance = null;
        UpdateMonitor.update(app);
        assertNull(shadowOf(nm).getNotification(88766));
        assertTrue(file.exists());

        // With save_version 0, the installed versionCode 1 is now past it, which counts as a
        // finished update.
        prefs.edit().putInt("save_version", 0).commit();
        UpdateMonitor.instance = null;
        UpdateMonitor.update(app);
        Notification done = shadowOf(nm).getNotification(88766);
        assertEquals(app.getString(R.string.updateself_notify_success_congrate),
                done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(file.exists());
        assertNull(UpdateUtil.getDownloadInfo(app));
        // Every piece of update state is cleared: the record, the saved version (now -1) and the
        // update info.
        assertEquals(-1, UpdateUtil.getSavedVersion(app));
        assertNull(UpdateUtil.getUpdateInfo(app));
    }

    @Test
    public void restartResetsRunningDownloadOnlyWhenPidChanged() {
        SharedPreferences prefs = UpdateUtil.getPrefs(app);
        // A pid that differs from this process means the running download (state 2) belonged to a
        // process that has ended.
        prefs.edit().putInt("progress_pid", Process.myPid() + 1).putString("downInfoStr", "2,m,u,1,2,100").commit();
        UpdateMonitor.instance = null;
        UpdateMonitor.update(app);
        // The download is put back to state 1, and the pid is updated to the current process.
        assertEquals(1, UpdateUtil.getDownloadInfo(app).state);
        assertEquals(Process.myPid(), prefs.getInt("progress_pid", -1));

        prefs.edit().putString("downInfoStr", "2,m,u,1,2,100").commit();
        // The pid now matches, so a second update call leaves state 2 untouched.
        UpdateMonitor.update(app);
        assertEquals(2, UpdateUtil.getDownloadInfo(app).state);
    }

    @Test
    public void queryTimePlan() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is pinned to UTC for the hour arithmetic and restored in finally, so
        // other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // With no stored last query time, the distance counts as 0 hours.
            assertEquals(0, UpdateMonitor.getHoursSinceLastQuery(app));
            // No update info: frequency 0.
            assertTrue(UpdateMonitor.shouldQueryNow(app));
            app.getSharedPreferences("newInfoSp", 0).edit().putString("url", "u").putInt("update_frequency", 24).commit();
            // Frequency 24 with a gap of 0 hours does not query.
            assertFalse(UpdateMonitor.shouldQueryNow(app));

            SharedPreferences.Editor prefs = UpdateUtil.getPrefs(app).edit();
            long now = System.currentTimeMillis();
            // 5,399,999 ms is just under 1.5 h, and it counts as 1 hour.
            prefs.putLong("key_query_last_time", now - 5_399_999).commit();
            assertEquals(1, UpdateMonitor.getHoursSinceLastQuery(app));
            // A last time 2 h 2 s in the future still counts as 2 hours, not as a negative number.
            prefs.putLong("key_query_last_time", now + 2 * HOUR + 2000).commit();
            assertEquals(2, UpdateMonitor.getHoursSinceLastQuery(app));
            prefs.putLong("key_query_last_time", now - 24 * HOUR + 2000).commit();
            // 24 h minus 2 s is 23 whole hours, which is still below the frequency of 24.
            assertFalse(UpdateMonitor.shouldQueryNow(app));
            prefs.putLong("key_query_last_time", now - 24 * HOUR - 2000).commit();
            // 24 h plus 2 s reaches 24 hours, so a query is due.
            assertTrue(UpdateMonitor.shouldQueryNow(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
