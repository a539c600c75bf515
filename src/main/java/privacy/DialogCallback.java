package privacy;

import android.app.Dialog;
import android.content.Context;

/**
 * The two answers of a PrivacyDialog. tipText is the question shown (the dialog's default when
 * empty); getBottomDialog() is the dialog this callback was handed to.
 */
public abstract class DialogCallback {
    public final Context context;
    public final String tipText;
    Dialog bottomDialog;

    public DialogCallback(Context context, String tipText) {
        this.context = context;
        this.tipText = tipText;
    }

    public abstract void onConfirm();

    public abstract void onCancel();

    public Dialog getBottomDialog() {
        return bottomDialog;
    }
}
