/*
 * Runs the self-update flow end to end against the local update server from the base class: a
 * query and download through the service and DownManager, the install session that follows, and
 * the rules that decide whether an install happens. Each test records DownManager's status codes
 * and progress pairs through listen(), and pumps the main looper with idleUntil while the download
 * threads work. Results are read back from the preferences record, the APK folder, the
 * notification under one id and the PackageInstaller session count. downloaded() and offer() put
 * an offer and a download record into preferences without any transfer, so the install rules can
 * be tested on their own.
 */
package selfupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.qujie.video.R;
import com.tallalix.updateself.InstallResultReceiver;
import com.tallalix.updateself.activity.UpdateCheckDialogActivity;
import com.tallalix.updateself.activity.UpdateDialogActivity;
import com.tallalix.updateself.app.UpdateSelfService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.LongToIntFunction;

import app.updateself.ApkInstallTask;
import app.updateself.ApkInstaller;
import app.updateself.UpdateUtil;
import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;
import download.DownloadHelper;
import download.DownloadInfo;
import tools.ServiceStarter;

/** Download and install, and the rules they rest on. */
public class DownloadInstallTest extends SelfUpdateTestBase {
    /**
     * Status codes from DownManager's observer, in arrival order; JUnit builds a new test instance
     * per test, so each test starts with empty lists.
     */
    private final List<Integer> status = new ArrayList<>();
    /**
     * Each entry is a {current, max} pair from onDownloadProgress.
     */
    private final List<int[]> progress = new ArrayList<>();

    @Test
    public void downloadLandsApkNotifiesAndInstalls() throws Exception {
        // The server offers versionCode 2, the same number that ends the APK name checked below.
        serve(2, 1, 0);
        queryAndDownload();
        // The installer intent comes only after the whole transfer and the install session's
        // result, hence the long wait.
        Intent view = awaitStarted(Intent.ACTION_VIEW, 30000);

        // A clean download reports exactly one status code, and it is 1.
        assertEquals(Arrays.asList(1), status);
        // The finished APK is named from the served file's md5 and version 2, and must match the
        // served file byte for byte.
        File file = UpdateUtil.getApkFile(app, "Update_" + UpdateUtil.getFileMd5(apk.getPath()) + "_2.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(file.toPath()));
        // The record moves to state 4 and the saved size equals the file length.
        assertEquals(4, UpdateUtil.getDownloadInfo(app).state);
        int size = (int) apk.length();
        assertEquals(size, UpdateUtil.getDownloadedSize(app));
        // The last progress pair reports the full size against itself.
        assertArrayEquals(new int[] {size, size}, progress.get(progress.size() - 1));

        Notification done = notification();
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("新版本下载完成"));
        // The committed session's result reached InstallResultReceiver, which opened the installer.
        assertEquals(1, sessions());
        assertInstallerFor(file, view);
        // A tap on the notification installs again.
        done.contentIntent.send();
        // Sending the notification's content intent opens a second install session and the
        // installer again for the same file.
        assertInstallerFor(file, awaitStarted(Intent.ACTION_VIEW, 5000));
        assertEquals(2, sessions());
    }

    @Test
    public void checkDialogInstallOpensInstallerAndExitCloses() throws Exception {
        // Both launcher-policy tests first register the app as a HOME activity.
        launcherApp();
        // A complete download is already on record and in place, so no transfer takes place.
        File file = downloaded(4);
        UpdateUtil.getPolicySharedPreferences(app).edit().putInt("launcher_policy_flag", 1).commit();
        // With policy flag 1, startFlag 4001 leads to the check dialog rather than an install, so
        // no session is open yet.
        ServiceStarter.startService(app, new Intent(app, UpdateSelfService.class).putExtra("startFlag", 4001));
        Intent dialog = awaitStarted("com.tallalix.updateself.activity.CheckDialogActivity", 5000);
        assertEquals(0, sessions());

        // The dialog is built from the very intent the service started, so it sees the same
        // extras.
        Activity activity = Robolectric.buildActivity(UpdateCheckDialogActivity.class, dialog).setup().get();
        activity.findViewById(R.id.update).performClick();
        assertInstallerFor(file, shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // A fresh instance from the same intent tests the exit button apart from the update
        // button.
        activity = Robolectric.buildActivity(UpdateCheckDialogActivity.class, dialog).setup().get();
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        // Exit starts nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void md5MismatchRefusesInstall() throws Exception {
        serve(2, 1, 0);
        // The server announced the md5 of the file as it was at its start; it now serves other bytes.
        try (RandomAccessFile changed = new RandomAccessFile(apk, "rw")) {
            // Overwrites only the first byte, so the length is unchanged and only the md5 differs
            // from the announced one.
            changed.write('X');
        }
        listen(UpdateMonitor.getInstance(app).getDownManager());
        ServiceStarter.startService(app, new Intent(app, UpdateSelfService.class).putExtra("startFlag", 1005));
        // Waits until the query has recorded a download, so startDownload has something to fetch.
        idleUntil(10000, () -> UpdateUtil.getDownloadInfo(app) != null);
        // Dialog 4 is the progress dialog; it must close when the download fails.
        UpdateDialogActivity.showAlertDialog(app, 4, null);
        Activity progressDialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        DownManager.startDownload(app);
        idleUntil(30000, () -> !status.isEmpty());
        // The single status is 5, not the 1 of a good download.
        assertEquals(Arrays.asList(5), status);
        assertTrue(progressDialog.isFinishing());
        DownloadInfo info = UpdateUtil.getDownloadInfo(app);
        // The record drops back to state 3, and neither the APK nor its cached copy is left to
        // install.
        assertEquals(3, info.state);
        assertFalse(info.getApkFile(app).exists() || info.getCachedApkFile(app).exists());
        assertEquals(app.getString(R.string.updateself_downloaded_file_error),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A complete file on record whose bytes do not match the recorded md5 is not installed either.
        info.state = 4;
        UpdateUtil.saveDownloadInfo(app, info);
        Files.copy(apk.toPath(), info.getApkFile(app).toPath());
        while (shadowOf(app).getNextStartedActivity() != null) continue; // the dialogs so far
        // The install task runs directly on this thread; idling afterwards lets any work it posted
        // run before checking that no session and no installer appeared.
        new ApkInstallTask(app).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sessions());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void progressNotificationIsThrottledObserversGetEveryStep() throws Exception {
        DownManager manager = UpdateMonitor.getInstance(app).getDownManager();
        listen(manager);
        // Drives the helper's progress callback by hand, with no transfer, so the test chooses
        // both the offsets and the timing.
        DownloadHelper helper = manager.httpManager;
        // With a total of 100000, total / 200 is 500: a step must be larger than that to move the
        // notification.
        helper.totalLength = 100000;
        helper.showNotification = true;
        DownloadTask task = new DownloadTask.Builder("http://127.0.0.1:18911/apk", app.getFilesDir()).build();

        // Each call feeds one offset and returns the progress the notification now shows.
        LongToIntFunction step = offset -> {
            helper.progress.progress(task, offset, new SpeedCalculator());
            return notification().extras.getInt(Notification.EXTRA_PROGRESS);
        };
        assertEquals(10000, step.applyAsInt(10000));
        assertEquals(10000, step.applyAsInt(60000)); // within 1.5 s
        // Moves the last notification time 2 s back, past the 1.5 s throttle, so only the size
        // rule can hold back the next step.
        helper.lastNotifyTime -= 2000;
        // 10400 - 10000 = 400, which is not above 500, so the notification stays at 10000.
        assertEquals(10000, step.applyAsInt(10400)); // a step not above total / 200
        assertEquals(100000, step.applyAsInt(150000)); // clamped to the total
        // The saved size keeps the raw offset 150000, while the notification shows the clamped
        // 100000.
        assertEquals(150000, UpdateUtil.getDownloadedSize(app));

        shadowOf(Looper.getMainLooper()).idle();
        // Observer updates arrive through the main looper; after idling, all four steps are there,
        // throttled or not, and the last one is clamped too.
        assertEquals(4, progress.size());
        assertArrayEquals(new int[] {100000, 100000}, progress.get(3));
    }

    @Test
    public void launcherPolicyTwoInstallsOnlyInTheNightWindow() throws Exception {
        launcherApp();
        File file = downloaded(4);
        // Policy flag 2 allows an install only inside the night window.
        UpdateUtil.getPolicySharedPreferences(app).edit().putInt("launcher_policy_flag", 2).commit();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each minute is set at its 30th second; minutes 30 and 359 fall inside the window,
            // while 29 and 360 fall outside.
            for (int minute : new int[] {29, 30, 359, 360}) {
                localTime(minute);
                assertEquals("minute " + minute, minute == 30 || minute == 359, UpdateUtil.isNightTimeOk());
            }
            // At noon the task opens no session; at 03:00 it opens one.
            localTime(12 * 60);
            new ApkInstallTask(app).run();
            assertEquals(0, sessions());
            localTime(3 * 60);
            new ApkInstallTask(app).run();
            assertEquals(1, sessions());
        } finally {
            // localTime changes the JVM-wide default zone, so the zone is put back even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
        // The decoding branch belongs to another package name: the file stays, nothing is decoded.
        assertTrue(file.exists());
        assertFalse(new File(file + ".decode").exists());
    }

    @Test
    public void handleDownloadedApkInstallsResumesOrDrops() throws Exception {
        // With an offer but no download record, the result is 0.
        DownloadHelper.UpdateInfo info = offer();
        assertEquals(0, ApkInstaller.handleDownloadedApk(app, info));

        String stale = "0123456789abcdef0123456789abcdef";
        // A state 3 record for another md5 and version, with leftover APK and .tmp files; handling
        // the offer deletes both files and still returns 0.
        UpdateUtil.getPrefs(app).edit().putString("downInfoStr", "3," + stale + ",u,1,1,9").commit();
        File staleApk = UpdateUtil.getApkFile(app, "Update_" + stale + "_1.apk");
        File staleTmp = new File(staleApk + ".tmp");
        Files.write(staleApk.toPath(), new byte[10]);
        Files.write(staleTmp.toPath(), new byte[2048]);
        assertEquals(0, ApkInstaller.handleDownloadedApk(app, info));
        assertFalse(staleApk.exists() || staleTmp.exists());

        // A state 3 record for the offered file, with its data only in the .tmp file, gives 2
        // while the file is recent.
        File file = downloaded(3);
        File tmp = new File(file + ".tmp");
        assertTrue(file.renameTo(tmp));
        assertEquals(2, ApkInstaller.handleDownloadedApk(app, info));
        // Once it is eight days old, the same .tmp no longer gives 2.
        assertTrue(tmp.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        assertEquals(0, ApkInstaller.handleDownloadedApk(app, info));

        // A 4096-byte file under the final name that does not match the md5 is deleted and opens
        // no session.
        Files.write(file.toPath(), new byte[4096]);
        assertEquals(0, ApkInstaller.handleDownloadedApk(app, info));
        assertFalse(file.exists());
        assertEquals(0, sessions());
        // The served bytes under that name give 1 and open one install session.
        Files.copy(apk.toPath(), file.toPath());
        assertEquals(1, ApkInstaller.handleDownloadedApk(app, info));
        assertEquals(1, sessions());
    }

    @Test
    public void installResultFailureOpensSystemInstallerForAnExistingApk() throws Exception {
        File file = downloaded(4);
        // A success result starts nothing; the null check below covers it together with the next
        // broadcast.
        installResult(PackageInstaller.STATUS_SUCCESS, file);
        // A failure for a path that does not exist starts nothing either.
        installResult(PackageInstaller.STATUS_FAILURE, new File(file + ".gone"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failure for an existing file opens the system installer for it.
        installResult(PackageInstaller.STATUS_FAILURE, file);
        assertInstallerFor(file, shadowOf(app).getNextStartedActivity());
    }

    private void queryAndDownload() throws InterruptedException {
        // The observer is registered before the service starts, so every status code of the run is
        // recorded.
        listen(UpdateMonitor.getInstance(app).getDownManager());
        ServiceStarter.startService(app, new Intent(app, UpdateSelfService.class).putExtra("startFlag", 1005));
        idleUntil(10000, () -> UpdateUtil.getDownloadInfo(app) != null);
        DownManager.startDownload(app); // what dialog 5's "update" calls
    }

    private void listen(DownManager manager) {
        // Registers under the key "test"; codes and progress pairs land in this test's lists.
        manager.registerObserver("test", new DownManager.ProgressListener() {
            @Override
            public void onDownloadStatus(int code) {
                status.add(code);
            }

            @Override
            public void onDownloadProgress(int current, int max) {
                progress.add(new int[] {current, max});
            }
        });
    }

    /** The update info the server gives and a download of the served APK on record in that state. */
    private File downloaded(int state) throws Exception {
        // offer() runs first, so the record below matches the offer's md5 and version.
        offer();
        String md5 = UpdateUtil.getFileMd5(apk.getPath());
        // The record is comma-separated: state, md5, url, then 1, 2 and the APK length.
        UpdateUtil.getPrefs(app).edit().putString("downInfoStr",
                state + "," + md5 + ",http://127.0.0.1:18911/apk,1,2," + apk.length()).commit();
        File file = UpdateUtil.getApkFile(app, "Update_" + md5 + "_2.apk");
        // Files.copy fails if the target already exists, so this is called at most once per test.
        Files.copy(apk.toPath(), file.toPath());
        return file;
    }

    private DownloadHelper.UpdateInfo offer() throws Exception {
        // Writes the offer into the preferences the program reads, under the program's own key
        // names, then reads it back through UpdateUtil.
        app.getSharedPreferences("newInfoSp", 0).edit().putInt("versionCode", 2)
                .putString("url", "http://127.0.0.1:18911/apk")
                .putString("md5", UpdateUtil.getFileMd5(apk.getPath())).putLong("totlesize", apk.length()).commit();
        return UpdateUtil.getUpdateInfo(app);
    }

    /** Makes this app answer MAIN + HOME, as a launcher does. */
    private void launcherApp() {
        // Registers an activity of this package with a MAIN + HOME filter in the shadow package
        // manager, so a query for home activities finds this app.
        ComponentName home = new ComponentName(app, "com.zhuoyou.video.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** Moves the default time zone so the local time is minute:30 of the day. */
    private static void localTime(int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long dayMs = 24 * 3600 * 1000L;
        // Target local time of day minus the current UTC time of day, in ms; Java's % keeps the
        // sign, so the result lies strictly between -dayMs and dayMs. The 30 s leave slack before
        // the local minute changes.
        long offset = ((minute * 60000L + 30000) - utc.getTimeInMillis() % dayMs) % dayMs;
        // Brings the offset into (-12 h, 12 h]. At 23:00 UTC with minute 30, 1830000 - 82800000 =
        // -80970000 is raised by a day to 5430000, about +1 h 30 min, giving 00:30:30 local time.
        if (offset > dayMs / 2) offset -= dayMs;
        if (offset <= -dayMs / 2) offset += dayMs;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private void installResult(int code, File file) {
        // An explicit broadcast straight to InstallResultReceiver, carrying the status and the
        // apkPath extra; idling lets the receiver run before the caller checks.
        app.sendBroadcast(new Intent(app, InstallResultReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, code).putExtra("apkPath", file.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sessions() {
        // The tests use the number of PackageInstaller sessions to tell whether an install was
        // started.
        return app.getPackageManager().getPackageInstaller().getAllSessions().size();
    }

    private Notification notification() {
        // Robolectric returns null when nothing is posted under this id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(88766);
    }

    /**
     * Drains started activities until one has the given action; earlier ones are dropped and later
     * ones stay queued.
     */
    private Intent awaitStarted(String action, long ms) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(ms, () -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) found[0] = next;
            }
            return found[0] != null;
        });
        // idleUntil returns quietly on timeout, so the result of the wait is checked here.
        assertTrue("no " + action, found[0] != null);
        return found[0];
    }

    /** The system installer's intent, for a content URI that reads back the file's bytes. */
    private void assertInstallerFor(File file, Intent intent) throws IOException {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.qujie.video.update", intent.getData().getAuthority());
        // Reading the URI through the content resolver checks that FileProvider resolves it to the
        // file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
