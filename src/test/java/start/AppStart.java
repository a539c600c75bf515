/*
 * Runs the app by hand under Robolectric against a local update server and reports each screen. If
 * the apk path does not exist, it first writes a 64 KiB zero-filled file there. It then starts
 * UpdateServer on port 18911, sets up the content providers, the network and storage stats,
 * launches MainActivity, and applies the steps in order, with show after each one. Robolectric
 * does not start activities on its own, so the class keeps its own back stack of controllers.
 * settle moves intents started inside the app onto that stack and pops activities that are
 * finishing. Dialogs are found through ShadowDialog and take precedence over the top activity for
 * clicks, back presses and screenshots.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;


import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;
import com.zhuoyou.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import updateserver.UpdateServer;

/**
 * The README's start command: the update server from stubs/ on loopback, then the app under
 * Robolectric (the real VideoApplication and MainActivity). Steps come in -Dsteps, separated by ';':
 * click:&lt;id name or text&gt;, back, wait:&lt;ms&gt;, network:&lt;wifi|mobile|none&gt; (-Dnetwork= at start,
 * wifi by default). After each step it prints what a person sees
 * and writes target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top of the deque is the activity on screen. launch pushes, and settle pops finishing
     * ones.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The last toast text already reported, so show prints each toast once rather than after every
     * step.
     */
    private String lastToast;
    /**
     * A counter for the screenshot names, giving 00.png, 01.png and so on in step order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The -Dapk system property picks the file, with target/update.apk as the default.
        File apk = new File(System.getProperty("apk", "target/update.apk"));
        if (!apk.exists()) {
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[64 * 1024]);
            }
        }
        // Integer.getInteger reads -DversionCode, -Dpolicy and -Dtype, with defaults 2, 1 and 0.
        // Port 18911 is the one the tests' download URLs use.
        HttpServer server = UpdateServer.start(18911, apk, Integer.getInteger("versionCode", 2),
                Integer.getInteger("policy", 1), Integer.getInteger("type", 0), "新版本", "2.0.0");
        // The server is stopped in finally, with no delay, even when a step throws.
        try {
            // The device's part: manifest providers and storage with free space.
            Robolectric.setupContentProvider(FileProvider.class);
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            // A device on Wi-Fi unless -Dnetwork=mobile or none.
            network(System.getProperty("network", "wifi"));
            for (File dir : new File[] {app.getFilesDir(), app.getCacheDir(), Environment.getDataDirectory()}) {
                // Each directory reports 1 << 20 blocks, of which 1 << 19 are free and available.
                ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
            }
            launch(new Intent(app, MainActivity.class));
            show("start");
            // An empty steps property splits into one empty string, which the blank check skips.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.isBlank()) continue;
                step = step.trim();
                if (step.equals("back")) {
                    back();
                } else if (step.startsWith("network:")) {
                    // The 8 characters of "network:" are cut off. The value is then handled as in
                    // network, and the app gets 500 ms to react.
                    network(step.substring(8));
                    settle(500);
                } else if (step.startsWith("wait:")) {
                    // A value that is not a number throws NumberFormatException and stops the run.
                    settle(Long.parseLong(step.substring(5)));
                } else if (step.startsWith("click:")) {
                    click(step.substring(6));
                } else {
                    // An unknown step ends the run rather than being skipped.
                    throw new IllegalArgumentException("unknown step " + step);
                }
                show(step);
            }
        } finally {
            server.stop(0);
        }
    }

    private void network(String network) {
        // "none" clears the active network. "wifi" gives a connected Wi-Fi network, and any other
        // value gives a connected mobile one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network.equals("wifi")
                ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void launch(Intent intent) {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        // The current top is paused before the new activity covers it, as on a device.
        if (top != null) stack.peek().pause();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls;
        try {
            // The activity class is taken from the package manager's resolution of the intent, so
            // implicit intents inside the app also work.
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup drives the new activity through create, start and resume before it becomes the
        // top.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the main looper and the app's worker threads run for about ms, starting activities as a device does. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each round advances the main looper's clock by 50 ms and then sleeps 25 ms of real
            // time, so worker threads and network callbacks can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("  started intent: " + next + (next.getData() != null ? " data=" + next.getData() : ""));
                // Intents aimed at another package are only printed.
                if (next.getComponent() != null && !next.getComponent().getPackageName().equals(app.getPackageName())) continue;
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                // Only intents that resolve to an activity of this app are launched. Anything
                // else, such as a system install screen, only appears in the output.
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) launch(next);
            }
            // Finished activities are popped and fully torn down. The one below is resumed, and
            // the loop repeats if that one is finishing too.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().resume();
            }
        } while (System.currentTimeMillis() < end);
    }

    private void click(String target) throws InterruptedException {
        // A showing dialog takes the click instead of the activity behind it.
        View root = openDialog() != null ? openDialog().getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
        View view = find(root, target);
        if (view == null) throw new IllegalArgumentException("nothing to click: " + target);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Half a second lets the click's effects, such as a new activity or a query, show up
        // before the report.
        settle(500);
    }

    private void back() throws InterruptedException {
        Dialog dialog = openDialog();
        if (dialog != null) {
            // The back press goes to the dialog first, just as it would on a device.
            dialog.onBackPressed();
        } else {
            stack.peek().get().onBackPressed();
        }
        settle(500);
    }

    private View find(View view, String target) {
        // Hidden views and their whole subtrees are skipped, so a target matches only what is
        // visible.
        if (!view.isShown()) return null;
        // getIdentifier gives 0 when the target is not an id name, and then only the text can
        // match.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        // A view matches by id, or by a TextView text exactly equal to the target. The search is
        // depth-first, and the first match in child order wins.
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && target.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed does not count, since the latest dialog stays known
        // after it closes.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void show(String step) throws Exception {
        // A short settle lets the step's last posts land before the report.
        settle(200);
        System.out.println("== after " + step);
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        View screen = null;
        if (top != null) {
            System.out.println("  activity: " + top.getClass().getName() + "  title: " + top.getTitle());
            screen = top.getWindow().getDecorView();
            System.out.println("  texts: " + texts(screen, new StringBuilder()));
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            // When a dialog is open, the screenshot shows the dialog instead of the activity.
            screen = dialog.getWindow().getDecorView();
            System.out.println("  dialog: " + texts(screen, new StringBuilder()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The same text shown twice in a row is printed only once.
        if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: " + toast);
        lastToast = toast;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Every posted notification is printed after every step, not just new ones.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // A screen that has not been laid out yet, with zero width or height, gets no image.
        if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
            File dir = new File("target/screens");
            dir.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The two-digit, zero-padded counter keeps the files in step order when sorted by
            // name.
            File png = new File(dir, String.format("%02d.png", shot++));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen: " + png.getPath());
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) return out;
        // Only visible TextViews with text are collected, each in brackets, with line breaks
        // turned into spaces so each report stays on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText().toString().replace('\n', ' ')).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }
}
