package tools;

import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class ToastHelper {
    private ToastHelper() {}

    /** One shared toast, rebuilt by the callers once it has been collected. */
    public static WeakReference<Toast> toastRef;
}
