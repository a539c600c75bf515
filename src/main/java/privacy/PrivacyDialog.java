/*
 * Builds a title-less dialog that fills the screen width at the bottom, from a DialogCallback that
 * gives the text and the two button actions and gets a back-reference to the dialog.
 */
package privacy;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qujie.video.R;

/**
 * Bottom dialog asking the callback's question. Confirm only calls onConfirm (the callback closes
 * the dialog through getBottomDialog()); cancel closes the dialog, then calls onCancel.
 */
public class PrivacyDialog extends Dialog {
    public final DialogCallback callback;

    public PrivacyDialog(Context context, DialogCallback callback, boolean cancelable,
            boolean canceledOnTouchOutside) {
        super(context);
        this.callback = callback;
        // Set before any click can happen, so getBottomDialog() inside onConfirm already returns
        // this dialog.
        callback.bottomDialog = this;
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null or empty tipText keeps the question written in the layout.
        if (!TextUtils.isEmpty(callback.tipText)) {
            ((TextView) findViewById(R.id.privacy_tip)).setText(callback.tipText);
        }
        findViewById(R.id.privacy_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
            }
        });
        findViewById(R.id.privacy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so onCancel runs with it already closed.
                dismiss();
                callback.onCancel();
            }
        });
        // Window size and gravity are set after the content, so the layout's own size is replaced
        // by full width and wrapped height.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
