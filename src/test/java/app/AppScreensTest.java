/*
 * Robolectric tests that click through the real screens: the main screen's live and settings
 * entries, the settings list with its clear-storage dialog, the about-us links, and the agreement
 * page's agree and disagree flow through PrivacyDialog. Activities are built with Robolectric, and
 * the paused main looper is drained where work is posted. Static singletons, counters and
 * registries that the screens share are cleared after each test, so one test's state never reaches
 * the next.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;

import androidx.preference.PreferenceFragmentCompat;

import com.qujie.video.R;
import com.tallalix.commonxy.activity.XyDetailActivity;
import com.tallalix.updateself.app.UpdateSelfService;
import com.zhuoyou.video.MainActivity;
import com.zhuoyou.video.setting.SettingsActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import agreement.AgreementStore;
import app.settings.*;
import app.state.LiveState;
import app.updateself2.*;
import common.LifecycleTracker;
import registry.ActivityRegistry;
import selfupdate.SelfUpdateTestBase;
import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static fields outlive a single test, so each shared one is put back to its empty value.
     */
    @After
    public void reset() throws Exception {
        RewardGlueTest.resetSdks();
        UpdateMonitor.instance = null;
        UpdateSelfService.sInstance = null;
        DownManager.lastDownloadTime = 0L;
        LifecycleTracker.activeCount = 0;
        ActivityRegistry.INSTANCE.activities.clear();
        // The store's instance field is not accessible from here, so it is nulled by reflection.
        Field store = AgreementStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    /**
     * Robolectric's main looper runs posted tasks only when told to. This runs all tasks that are
     * due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <F extends PreferenceFragmentCompat> F open(Intent intent) {
        // setup() takes the activity to resumed. The fragment in the content view is cast
        // unchecked, so a wrong type fails at the caller.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return (F) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void mainLiveEntryInitializesThenOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View live = main.findViewById(R.id.live_entry);
        // The first click only initializes live (result 1, a current state exists) and does not
        // open it.
        live.performClick();
        assertEquals(Integer.valueOf(1), LiveState.liveInitResult.getValue());
        assertNotNull(LiveState.getCurrent());
        assertFalse(Calls.log.toString().contains("openLive"));
        // Once initialized, a second click opens live exactly once.
        live.performClick();
        assertEquals(1, LiveState.getCurrent().openCount);
        main.findViewById(R.id.settings_entry).performClick();
        // getNextStartedActivity removes and returns the last recorded start.
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreen() throws Exception {
        SettingsFragment settings = open(new Intent(app, SettingsActivity.class));
        assertEquals("V1.0.0", settings.findPreference("top_preference").getTitle().toString());

        settings.findPreference("feed_back_preference").performClick();
        // The toast is shown from posted work, so the looper is drained before the latest toast is
        // read.
        idle();
        assertEquals(app.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());

        settings.findPreference("clear_storage_preference").performClick();
        assertTrue(settings.clearDialog.isShowing());
        // Cancel only closes the dialog. A file is then put in the cache so that confirm has
        // something to delete.
        settings.clearDialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(settings.clearDialog.isShowing());
        File cached = new File(app.getCacheDir(), "cached.bin");
        assertTrue(cached.createNewFile());
        settings.findPreference("clear_storage_preference").performClick();
        settings.clearDialog.findViewById(R.id.confirm_button).performClick();
        // Clearing finishes later, so the test waits, with a limit of 5000, for the dialog to
        // close.
        SelfUpdateTestBase.idleUntil(5000, () -> !settings.clearDialog.isShowing());
        assertFalse(settings.clearDialog.isShowing());
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.clear_storage_complete), ShadowToast.getTextOfLatestToast());

        settings.findPreference("about_us_preference").performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutUsPreferenceFragment.class.getName(), about.getStringExtra(SettingsActivity.FRAGMENT_NAME_EXTRA));
        // The about page opens SettingsActivity again with a fragment-name extra, and building
        // from that intent shows that fragment.
        assertTrue(open(about) instanceof AboutUsPreferenceFragment);
    }

    @Test
    public void aboutUsLinksOpenTheirOwnUrl() {
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(SettingsActivity.FRAGMENT_NAME_EXTRA, AboutUsPreferenceFragment.class.getName());
        AboutUsPreferenceFragment about = open(intent);
        assertEquals(7, about.linkPreferences.size());
        // Each of the seven link keys must open XyDetailActivity with the URL from its own string
        // resource.
        for (Map.Entry<String, Integer> link : about.linkPreferences.entrySet()) {
            about.findPreference(link.getKey()).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(XyDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(app.getString(link.getValue()), next.getStringExtra("xy_url"));
        }
    }

    private static final String URL = "file:///android_asset/privacy.html";

    private XyDetailActivity detail() {
        // sp_name selects which agreement the page records, here "sp_test".
        Intent intent = new Intent(app, XyDetailActivity.class).putExtra("xy_url", URL).putExtra("sp_name", "sp_test");
        return Robolectric.buildActivity(XyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void agreementDetail() {
        AgreementStore store = AgreementStore.getInstance(app);
        XyDetailActivity a = detail();
        assertEquals(URL, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // Not yet agreed, so "more" is hidden. A click still reaches a GONE view's listener and
        // shows the panel, and a click on the root hides it again.
        assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
        a.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.smview).getVisibility());
        ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.smview).getVisibility());

        // Agree stores consent, tells the sp_name callback, closes and drops that callback.
        boolean[] heard = new boolean[1];
        store.callbacks.put("sp_test", (name, agreed) -> heard[0] = agreed);
        a.findViewById(R.id.agree).performClick();
        assertTrue(a.isFinishing());
        assertTrue(heard[0]);
        assertTrue(store.isAgreed("sp_test"));
        assertFalse(store.callbacks.containsKey("sp_test"));

        XyDetailActivity b = detail();
        // Now agreed, so "more" shows. Disagree asks through PrivacyDialog: cancel keeps the
        // agreement and the page, confirm withdraws it and finishes.
        assertEquals(View.VISIBLE, b.findViewById(R.id.more).getVisibility());
        b.findViewById(R.id.disagree).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.privacy_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(b.isFinishing());
        assertTrue(store.isAgreed("sp_test"));
        b.findViewById(R.id.disagree).performClick();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.privacy_confirm).performClick();
        // Confirm's callback closes the dialog through getBottomDialog(), since the confirm click
        // itself does not dismiss it.
        assertFalse(ask.isShowing());
        assertTrue(b.isFinishing());
        assertFalse(store.isAgreed("sp_test"));
        XyDetailActivity c = detail();
        // With the agreement withdrawn, a new page hides "more" again.
        assertEquals(View.GONE, c.findViewById(R.id.more).getVisibility());
        // A reused page shows the new intent's agreement.
        c.onNewIntent(new Intent(app, XyDetailActivity.class).putExtra("xy_url", URL + "#2").putExtra("sp_name", "sp_new"));
        assertEquals(URL + "#2", shadowOf((WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("sp_new", c.spName);
    }
}
