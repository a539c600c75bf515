/*
 * Click listener for three settings preferences, chosen by the type given at construction. Type 0
 * asks the self-update service to query for an update, and type 1 opens the feedback screen with
 * NoOpCallable and ClearCacheCallable as callbacks. Any other type opens SettingsActivity showing
 * AboutUsPreferenceFragment. Every branch returns true, so the click is reported as handled.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tallalix.updateself.app.UpdateSelfService;
import com.zhuoyou.video.setting.SettingsActivity;

import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;
import tools.ServiceStarter;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class PreferenceActionHandler implements Preference.OnPreferenceClickListener {
    public PreferenceActionHandler(SettingsFragment settingsFragment, int type) {
        this.type = type;
        this.owner = settingsFragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.type) {
            case 0: {
                SettingsFragment settingsFragment = this.owner;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Context context = settingsFragment.getContext();
                if (UpdateMonitor.getInstance(context) != null) {
                    // lastDownloadTime is a static field in DownManager, so the three-second
                    // window is shared by all handler instances. Math.abs also lets a click
                    // through after the clock moves back. Example: last 10000 and now 12000 give
                    // 2000, so the click is ignored.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Ignore repeated clicks within three seconds
                    if (Math.abs(currentTimeMillis - DownManager.lastDownloadTime) > 3000L) {
                        DownManager.lastDownloadTime = currentTimeMillis;
                        // With state 2 and an observer named updateSelf already registered, the
                        // click only logs and returns. With state 2 and no such observer, state is
                        // set to 3 and the service is started as for any other state.
                        if (UpdateUtil.getDownloadInfo(context) != null && UpdateUtil.getDownloadInfo(context).state == 2) {
                            if (UpdateMonitor.getInstance(context).getDownManager().isObserverRegistered("updateSelf")) {
                                UpdateLogger.logInfo("DownManager", "Util.getDownloadInfo(context).state=" + UpdateUtil.getDownloadInfo(context).state);
                                return true;
                            }
                            UpdateUtil.getDownloadInfo(context).state = 3;
                        }
                        Intent intent = new Intent(context, UpdateSelfService.class);
                        // The service receives start flag 1005, which the verbose log below labels
                        // MSG_QUERY_UPDATE.
                        intent.putExtra("startFlag", 1005);
                        ServiceStarter.startService(context, intent);
                        UpdateLogger.logVerbose("DownManager", "updateServiceQueryNew MSG_QUERY_UPDATE");
                    }
                }
                return true;
            }
            case 1: {
                SettingsFragment settingsFragment = this.owner;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                FeedbackAPI.openFeedbackActivity(NoOpCallable.INSTANCE, new ClearCacheCallable(settingsFragment));
                return true;
            }
            default: {
                SettingsFragment settingsFragment = this.owner;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intent intent = new Intent(settingsFragment.getContext(), SettingsActivity.class);
                // The fragment to show is named under this extra by its fully qualified class
                // name.
                intent.putExtra("settings_activity_fragment_name_extra", Reflection.getOrCreateKotlinClass(AboutUsPreferenceFragment.class).getQualifiedName());
                settingsFragment.startActivity(intent);
                return true;
            }
        }
    }

    public final int type;
    public final SettingsFragment owner;
}
