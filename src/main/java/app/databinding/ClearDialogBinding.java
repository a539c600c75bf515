/*
 * Inflates clear_dialog and holds its root and the cancel and confirm buttons as fields, so
 * callers skip view lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qujie.video.R;

/** View binding for layout clear_dialog. */
public final class ClearDialogBinding {
    public final LinearLayout root;
    public final Button cancelButton;
    public final Button confirmButton;

    private ClearDialogBinding(LinearLayout root, Button cancelButton, Button confirmButton) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    public static ClearDialogBinding inflate(LayoutInflater inflater) {
        // No parent and no attach, so the caller places root itself; the cast throws unless the
        // layout's root element is a LinearLayout.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.clear_dialog, null, false);
        return new ClearDialogBinding(root,
                root.findViewById(R.id.cancel_button),
                root.findViewById(R.id.confirm_button));
    }
}
