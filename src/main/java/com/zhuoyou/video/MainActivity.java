package com.zhuoyou.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qujie.video.R;
import com.zhuoyou.video.setting.SettingsActivity;

import app.settings.SettingsClickListener;

/**
 * Launcher screen: the live entry (initializes live on first use, opens it once ready) and the entry
 * to Settings.
 */
public class MainActivity extends AppCompatActivity {
    public static final int STATE_STARTING = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.live_entry).setOnClickListener(new SettingsClickListener(this));
        findViewById(R.id.settings_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }
}
