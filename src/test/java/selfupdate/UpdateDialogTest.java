/*
 * Checks UpdateDialogActivity's six dialog ids and the update notifications: texts, button labels,
 * what each button posts to UpdateSelfService's handler, the dialog-visible flag and the
 * broadcasts that close a dialog. The update offer comes either from a real query to the local
 * server (query) or from a JSON answer fed to the program's own parser (answer). open() then shows
 * a dialog by id and builds the activity from the intent that call started. Handler messages are
 * checked and removed inside each test, and lastDialogId is reset after each one, since both
 * outlive a single dialog.
 */
package selfupdate;

import static com.qujie.video.R.string.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.tallalix.updateself.activity.UpdateDialogActivity;
import com.tallalix.updateself.app.UpdateSelfService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;

import app.updateself.TextUtil;
import app.updateself.UpdateUtil;
import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;
import tools.ServiceStarter;
import tools.SizeFormatter;

/** The update dialogs and the update notifications. */
public class UpdateDialogTest extends SelfUpdateTestBase {

    /** A manual query (1005), as Settings starts it. */
    private UpdateSelfService query(int policy, int type) throws Exception {
        serve(2, policy, type);
        ServiceStarter.startService(app, new Intent(app, UpdateSelfService.class).putExtra("startFlag", 1005));
        // The service comes from the static sInstance set by starting it; the wait ends once its
        // query is marked finished and the update info is readable.
        UpdateSelfService service = UpdateSelfService.sInstance;
        idleUntil(10000, () -> service.mQueryFinished && UpdateUtil.getUpdateInfo(app) != null);
        return service;
    }

    /** The server's answer for an update of the given type, read by the program's parser. */
    private void answer(int type) {
        // No server is needed here, because the answer goes straight through parseResponse; type
        // is the only field that varies between calls.
        UpdateMonitor.getInstance(app).getDownManager().httpManager.parseResponse("{\"hasNew\":true,\"title\":\"2.0.0\","
                + "\"content\":\"fixes\",\"versionCode\":2,\"policy\":1,\"type\":" + type + ",\"url\":\"http://127.0.0.1:18911/apk\","
                + "\"md5\":\"0\",\"totlesize\":" + apk.length() + ",\"update_frequency\":24}");
    }

    private ActivityController<UpdateDialogActivity> open(int id) {
        UpdateDialogActivity.showAlertDialog(app, id, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent must resolve through the manifest to UpdateDialogActivity; setup() then
        // creates, starts and resumes it.
        assertEquals(UpdateDialogActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
    }

    private Notification posted() {
        // Idles first so notifications posted to the main looper are in; exactly one may exist, so
        // each new notification must replace the last.
        idle();
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String str(int res, Object... args) {
        return app.getString(res, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetDialogs() {
        // lastDialogId is static and would otherwise carry one test's dialog into the next.
        UpdateDialogActivity.lastDialogId = 0;
    }

    @Test
    public void eachDialogShowsItsTextsAndItsOkDoesWhatItsIdCodes() throws Exception {
        // Policy 1 with type 1 makes the query itself start dialog 5.
        UpdateSelfService service = query(1, 1);
        assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("alert.extra.dialog", 0));
        String version = str(updateself_verison_name, "2.0.0");
        String size = str(updateself_version_size, SizeFormatter.formatSize(apk.length()));
        // These arrays are indexed by id - 1: ok-button labels, content texts, and the one handler
        // message each ok sends (0 for none). Dialog 4 has no buttons, hence its 0 label.
        int[] ok = {updateself_update, updateself_download_continue, updateself_try_again, 0,
                updateself_update, updateself_try_again};
        String[] content = {"", str(updateself_download_is_not_wifi),
                str(updateself_network_error), str(updateself_downloading),
                str(updateself_verison_content, "\n" + TextUtil.trimText("fixes")),
                str(updateself_download_connect_error)};
        int[] flag = {0, 2004, 2003, 0, 2001, 2003};
        for (int id = 1; id <= 6; id++) {
            ActivityController<UpdateDialogActivity> c = open(id);
            UpdateDialogActivity d = c.get();
            // Opening a dialog stores its id as the monitor's retryState.
            assertEquals(id, UpdateMonitor.getInstance(app).retryState);
            assertEquals(str(updateself_verison_update), d.titleView.getText().toString());
            assertEquals(content[id - 1], d.contentView.getText().toString());
            // Dialog 1 shows no version or size.
            if (id > 1) {
                assertEquals(version, d.messageView.getText().toString());
                assertEquals(size, d.sizeView.getText().toString());
            }
            // Back closes none of the six.
            d.onBackPressed();
            assertFalse("back closed dialog " + id, d.isFinishing());
            if (id == 4) {
                assertEquals(View.GONE, d.buttonLayout.getVisibility());
            } else {
                assertEquals(id == 5 ? View.VISIBLE : View.GONE, d.cancelButton.getVisibility());
                assertEquals(str(ok[id - 1]), d.okButton.getText().toString());
                d.okButton.performClick();
                assertTrue(d.isFinishing());
            }
            // Checks the four messages a button could send, then removes them so the next id
            // starts with an empty queue.
            for (int f : new int[] {2001, 2003, 2004, 5001}) {
                assertEquals(id + " sends " + f, f == flag[id - 1], service.mHandler.hasMessages(f));
                service.mHandler.removeMessages(f);
            }
            // Each dialog is destroyed before the next opens, so dialogs do not pile up.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void progressDialogShowsLiveProgressAndSavesItOnDestroy() throws Exception {
        answer(1);
        // A saved size of 1000 against the answered total, apk.length(), sets the bar when dialog
        // 4 opens.
        UpdateUtil.recordProgress(app, 1000);
        ActivityController<UpdateDialogActivity> c = open(4);
        UpdateDialogActivity d = c.get();
        assertEquals(1000, d.progressBar.getProgress());
        assertEquals(apk.length(), d.progressBar.getMax());
        DownManager downManager = UpdateMonitor.getInstance(app).getDownManager();
        // Live progress of 1500 out of 3000, then result 4: the bar takes both numbers and the
        // text shows 1500 / 3000 = 50%.
        downManager.progressObserver.update(1500, 3000);
        downManager.httpManager.notifyResult(4);
        idle();
        assertEquals(3000, d.progressBar.getMax());
        assertEquals(1500, d.progressBar.getProgress());
        assertEquals(str(updateself_downloaded, TextUtil.formatPercent(0.5f)), d.downloadText.getText().toString());
        // A timeout is recorded, the dialog stays; destroy saves the bar's value.
        assertFalse(d.isFinishing());
        // Result 4 sets the http_timeout flag; the saved size stays 1000 until destroy writes the
        // bar's 1500 and removes the dialog's observer.
        assertTrue(UpdateUtil.getPrefs(app).getBoolean("http_timeout", false));
        assertEquals(1000, UpdateUtil.getDownloadedSize(app));
        c.pause().stop().destroy();
        assertFalse(downManager.observers.containsKey("InstallAlertActivity"));
        assertEquals(1500, UpdateUtil.getDownloadedSize(app));

        // A new dialog 4 starts from the saved 1500; result 6 closes it.
        d = open(4).get();
        assertEquals(1500, d.progressBar.getProgress());
        downManager.httpManager.notifyResult(6);
        idle();
        assertTrue(d.isFinishing());
    }

    @Test
    public void dialogVisibleHandsOverAndBroadcastsCloseAsCoded() {
        answer(1);
        ActivityController<UpdateDialogActivity> three = open(3);
        assertTrue(UpdateUtil.getDialogVisible(app));
        // Dialog 3 is paused, the newer dialog 6 opens, and only then does 3 stop; that stop must
        // not clear the flag set by 6.
        three.pause();
        ActivityController<UpdateDialogActivity> six = open(6);
        three.stop();
        assertTrue("the older dialog's stop cleared the newer one's flag", UpdateUtil.getDialogVisible(app));

        // Connectivity closes only dialog 3, and not after an HTTP timeout.
        android.content.SharedPreferences prefs = UpdateUtil.getPrefs(app);
        prefs.edit().putBoolean("http_timeout", true).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(three.get().isFinishing());
        prefs.edit().remove("http_timeout").commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(three.get().isFinishing());
        // Dialog 6 ignores the connectivity broadcast.
        assertFalse(six.get().isFinishing());

        // CANCEL_DIALOG closes it only with a network.
        Intent cancel = new Intent("com.tallalix.updateself.action.CANCEL_DIALOG").setPackage(app.getPackageName());
        // Without a network the broadcast leaves dialog 6 open; with wifi it closes it.
        network(-1);
        app.sendBroadcast(cancel);
        idle();
        assertFalse(six.get().isFinishing());
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(cancel);
        idle();
        assertTrue(six.get().isFinishing());
        // Once the last dialog stops, the flag is cleared.
        six.pause().stop();
        assertFalse(UpdateUtil.getDialogVisible(app));
    }

    @Test
    public void exitOfForcedUpdateClosesEveryActivityOtherTypesOnlyTheDialog() {
        answer(1);
        // A plain activity, to see whether exit closes more than the dialog.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // An entry whose activity was collected is passed over.
        UpdateMonitor.getInstance(app).activityRegistry.activities.put(-1, new WeakReference<>(null));
        UpdateDialogActivity d = open(5).get();
        d.cancelButton.performClick();
        // The collected entry is removed again after the click, so the registry is as it was.
        UpdateMonitor.getInstance(app).activityRegistry.activities.remove(-1);
        assertTrue(d.isFinishing());
        assertTrue(other.isFinishing());
        UpdateSelfService service = UpdateSelfService.sInstance;
        // A forced exit also posts 5001 to the service.
        assertTrue(service.mHandler.hasMessages(5001));
        service.mHandler.removeMessages(5001);

        // With type 0 the cancel button reads No, closes only the dialog and posts nothing.
        answer(0);
        Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
        d = open(5).get();
        assertEquals(app.getText(android.R.string.no).toString(), d.cancelButton.getText().toString());
        d.cancelButton.performClick();
        assertTrue(d.isFinishing());
        assertFalse(kept.isFinishing());
        assertFalse(service.mHandler.hasMessages(5001));

        // updateType 2 on a mobile network: "update" installs at once (2004) and says so.
        answer(2);
        network(ConnectivityManager.TYPE_MOBILE);
        open(5).get().okButton.performClick();
        assertTrue(service.mHandler.hasMessages(2004));
        assertFalse(service.mHandler.hasMessages(2001));
        assertEquals(str(updateself_download_use_mobile), ShadowToast.getTextOfLatestToast());
        service.mHandler.removeMessages(2004);
    }

    @Test
    public void notificationsShowTheirTextsAndIntents() throws Exception {
        // Type 0 this time; the query posts the single update notification read below.
        query(1, 0);
        Notification n = posted();
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(str(updateself_version_code, "2") + " "
                + str(updateself_version_size, SizeFormatter.formatSize(apk.length())), text(n));
        assertEquals(str(updateself_update_right_now), n.actions[0].title.toString());
        // Tapping the notification sends a broadcast rather than starting an activity, and carries
        // no ignore_mobile extra.
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals("com.tallalix.updateself.action.INSTALL_RIGHTNOW", tap.getSavedIntent().getAction());
        assertFalse(tap.getSavedIntent().hasExtra("ignore_mobile"));

        // A transfer stopped on a mobile network: continue on mobile (ignore_mobile).
        UpdateMonitor monitor = UpdateMonitor.getInstance(app);
        DownManager downManager = monitor.getDownManager();
        network(ConnectivityManager.TYPE_MOBILE);
        // Result 0 on a mobile network: the text, the action and an ignore_mobile true extra offer
        // to continue on mobile, and the notifier is marked paused.
        downManager.httpManager.notifyResult(0);
        n = posted();
        assertEquals(str(updateself_download_continue_mobile), text(n));
        assertEquals(str(updateself_download_continue), n.actions[0].title.toString());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("ignore_mobile", false));
        assertTrue(monitor.notifier.paused);

        // With no network at all: the network error, without ignore_mobile.
        network(-1);
        // Result 0 with no network: ignore_mobile is present but false, and paused is cleared.
        downManager.httpManager.notifyResult(0);
        n = posted();
        assertEquals(str(updateself_network_error), text(n));
        assertEquals(Boolean.FALSE, shadowOf(n.contentIntent).getSavedIntent().getExtras().get("ignore_mobile"));
        assertFalse(monitor.notifier.paused);

        // Result 2 posts the no-space notice.
        downManager.httpManager.notifyResult(2);
        assertEquals(str(updateself_no_enough_space_notice), text(posted()));
        // An unknown code 7 throws and leaves the posted notice unchanged.
        assertThrows(IllegalArgumentException.class, () -> monitor.notifier.showErrorNotification(7));
        assertEquals(str(updateself_no_enough_space_notice), text(posted()));
    }
}
