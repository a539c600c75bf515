package tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tallalix.updateself.app.UpdateSelfService;

/**
 * UpdateSelfService is no Android Service: "starting" it hands the intent to the per-process
 * instance, on the main thread, where its handler lives.
 */
public final class ServiceStarter {
    private ServiceStarter() {}

    public static void startService(final Context context, final Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startService(context, intent);
                }
            });
            return;
        }
        // Null outside the main process, where no service instance is made.
        UpdateSelfService service = UpdateSelfService.getInstance(context);
        if (service != null) {
            service.handleIntent(intent);
        }
    }
}
