package com.quatelin.leaf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.quatelin.leaf.R;
import com.quatelin.leaf.communicationwifi.WiFiCommunicationClass;
import com.quatelin.leaf.custom.Global;

import java.io.File;

/**
 * Home screen. Each button connects to the controller first; WiFiCommunicationClass then posts
 * the screen's number to mHandler, or 0 when the connection failed.
 */
public class MainActivity extends Activity {

    /** The screens that mHandler opens, numbered from 1 in the order of the buttons. */
    private static final Class<?>[] SCREENS = {ManualActivity.class, PresetActivity.class, SettingActivity.class};

    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.connecterror)
                        .setPositiveButton("OK", null)
                        .show();
            } else {
                startActivity(new Intent(MainActivity.this, SCREENS[msg.what - 1]));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // DatabaseHelper keeps its copy of leaf.db here.
        Global.STR_APP_PATH = getFilesDir().getAbsolutePath() + File.separator;
        if (Global.m_WiFi_Com == null) {
            Global.m_WiFi_Com = new WiFiCommunicationClass(this);
        }
        // Leaving the scan screen stopped the receiver; the next send starts a new one.
        Global.fProjectEnd = false;

        int[] buttons = {R.id.btn_manual, R.id.btn_preset, R.id.btn_setting};
        for (int i = 0; i < buttons.length; i++) {
            final int screen = i + 1;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.m_WiFi_Com.InitializeWiFi(MainActivity.this, screen);
                }
            });
        }
    }
}
