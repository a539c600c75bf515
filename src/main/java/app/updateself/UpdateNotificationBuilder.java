/*
 * Wraps Notification.Builder with chainable setters that return this subclass. The action text and
 * intent are only stored until build, which turns them into the body tap target and one action
 * button before handing off to the platform builder.
 */
package app.updateself;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Notification.Builder for the update notices: icon, title, text and one action whose button and
 * body tap both send the action intent.
 */
public class UpdateNotificationBuilder extends Notification.Builder {
    private CharSequence actionText;
    private PendingIntent actionIntent;

    public UpdateNotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public UpdateNotificationBuilder(Context context) {
        super(context);
    }

    public UpdateNotificationBuilder withSmallIcon(int icon) {
        setSmallIcon(icon);
        return this;
    }

    public UpdateNotificationBuilder withTitle(CharSequence title) {
        setContentTitle(title);
        return this;
    }

    public UpdateNotificationBuilder withText(CharSequence text) {
        setContentText(text);
        return this;
    }

    public UpdateNotificationBuilder withActionText(CharSequence text) {
        actionText = text;
        return this;
    }

    public UpdateNotificationBuilder withActionIntent(PendingIntent intent) {
        actionIntent = intent;
        return this;
    }

    @Override
    public Notification build() {
        // Without an intent nothing is added, so a text set alone is dropped; with an intent and
        // no text, the button is built with a null title.
        if (actionIntent != null) {
            setContentIntent(actionIntent);
            // Icon 0 gives the action no icon of its own.
            addAction(new Notification.Action.Builder(0, actionText, actionIntent).build());
        }
        return super.build();
    }
}
