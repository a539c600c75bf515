/*
 * Fills the window content with a single settings fragment, chosen from the launch intent only on
 * the first creation.
 */
package com.zhuoyou.video.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.settings.SettingsFragment;

/**
 * Hosts the preference fragment whose class name comes in the extra
 * settings_activity_fragment_name_extra; SettingsFragment when the extra is absent.
 */
public class SettingsActivity extends AppCompatActivity {
    public static final String FRAGMENT_NAME_EXTRA = "settings_activity_fragment_name_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already shown; replacing again
        // would throw away that restored state.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(FRAGMENT_NAME_EXTRA);
            // Instantiate throws for a name that is not a Fragment class reachable through this
            // class loader.
            Fragment fragment = name == null ? new SettingsFragment()
                    : getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
