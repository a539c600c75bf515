/*
 * Click listener serving two preference screens, chosen by which constructor ran: the about-us
 * constructor sets type 0 and the settings constructor sets type 1. target and argument are stored
 * as Object and cast back per type, so each branch relies on the pair its own constructor stored.
 * Both branches return true to consume the click.
 */
package app.settings;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.tallalix.commonxy.activity.XyDetailActivity;

import app.databinding.ClearDialogBinding;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public PreferenceClickHandler(AboutUsPreferenceFragment aboutUsPreferenceFragment, Map.Entry entry) {
        this.type = 0;
        this.target = aboutUsPreferenceFragment;
        this.argument = entry;
    }

    public PreferenceClickHandler(SettingsFragment settingsFragment, ClearDialogBinding binding) {
        this.type = 1;
        this.target = settingsFragment;
        this.argument = binding;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.type) {
            case 0: {
                AboutUsPreferenceFragment aboutUsPreferenceFragment = (AboutUsPreferenceFragment) this.target;
                Map.Entry entry = (Map.Entry) this.argument;
                Intrinsics.checkNotNullParameter(aboutUsPreferenceFragment, "this$0");
                Intrinsics.checkNotNullParameter(entry, "$urlMap");
                // The entry's value is a string resource id, and the string it names is the URL
                // sent to XyDetailActivity under xy_url.
                String url = aboutUsPreferenceFragment.getString(((Number) entry.getValue()).intValue());
                Intrinsics.checkNotNullExpressionValue(url, "getString(urlMap.value)");
                Intent intent = new Intent(aboutUsPreferenceFragment.getContext(), XyDetailActivity.class);
                intent.putExtra("xy_url", url);
                aboutUsPreferenceFragment.startActivity(intent);
                return true;
            }
            // Type 1 and any other value land here, so the casts assume the settings constructor
            // was used.
            default:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                ClearDialogBinding binding = (ClearDialogBinding) this.argument;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(binding, "$ClearDialogBinding");
                // The dialog is built on the first click and cached in the fragment's clearDialog.
                // Later clicks reshow that same dialog, so only the first build uses the binding.
                Dialog dialog = settingsFragment.clearDialog;
                if (dialog != null) {
                    dialog.show();
                } else {
                    AlertDialog newDialog = new MaterialAlertDialogBuilder(settingsFragment.requireContext()).setView(binding.root).show();
                    Intrinsics.checkNotNullExpressionValue(newDialog, "MaterialAlertDialogBuild…ialogBinding.root).show()");
                    settingsFragment.clearDialog = newDialog;
                }
                return true;
        }
    }

    public final int type;
    public final Object target;
    public final Object argument;
}
