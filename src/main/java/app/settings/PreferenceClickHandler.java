package app.settings;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.tallalix.commonxy.activity.XyDetailActivity;

import app.databinding.ClearDialogBinding;
import h3.h_2;

import java.util.Map;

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
                int num = AboutUsPreferenceFragment.DEFAULT_CODE;
                h_2.e(aboutUsPreferenceFragment, "this$0");
                h_2.e(entry, "$urlMap");
                String string = aboutUsPreferenceFragment.getString(((Number) entry.getValue()).intValue());
                h_2.d(string, "getString(urlMap.value)");
                Intent intent = new Intent(aboutUsPreferenceFragment.getContext(), XyDetailActivity.class);
                intent.putExtra("xy_url", string);
                aboutUsPreferenceFragment.startActivity(intent);
                return true;
            }
            default:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                ClearDialogBinding binding = (ClearDialogBinding) this.argument;
                int num2 = SettingsFragment.DEFAULT_CODE;
                h_2.e(settingsFragment, "this$0");
                h_2.e(binding, "$ClearDialogBinding");
                Dialog dialog = settingsFragment.clearDialog;
                if (dialog != null) {
                    dialog.show();
                } else {
                    AlertDialog show = new m1.b_2(settingsFragment.requireContext()).a(binding.root).show();
                    h_2.d(show, "MaterialAlertDialogBuild…ialogBinding.root).show()");
                    settingsFragment.clearDialog = show;
                }
                return true;
        }
    }

    public final int type;
    public final Object target;
    public final Object argument;
}
