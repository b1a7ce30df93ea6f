/*
 * Shows a connect screen whose button opens MainActivity, and on back press tears down shared
 * networking state kept in Global. It signals the receiver thread to stop through
 * Global.fProjectEnd, then closes the Wi-Fi socket, reader and output stream.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatelin.leaf.R;
import com.quatelin.leaf.custom.Global;

public class ScanActivity extends Activity {

    private TextView txt_status;
    private Button btn_connect;
    View underview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        txt_status = (TextView)findViewById(R.id.txt_status);
        underview = findViewById(R.id.underlinelayout);

        // The status text starts empty and visible while the underline view stays hidden.
        txt_status.setText("");
        txt_status.setVisibility(View.VISIBLE);
        underview.setVisibility(View.INVISIBLE);

        // btn_connect Button
        btn_connect = (Button)findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No Intent flags are set, so MainActivity is stacked on top and this screen
                // remains beneath it.
                startActivity(new Intent(ScanActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed(){
        // The default runs first and finishes the activity; the cleanup below still runs
        // afterwards in this call.
        super.onBackPressed();

        try {
            // If Global.mReceive is null, isAlive throws, the catch skips the stop request, and
            // the socket cleanup still runs.
            if (Global.mReceive.isAlive()) {
                Global.fProjectEnd = true; // signal the receiver thread to stop

                //Delay to wait finish Receiver thread...
                for(int i=0;i<1000000;i++){;}

                Global.mReceive  = null;
            }
        }catch(Exception except) {
        }

        try
        {
            // Each resource is checked for null separately; an exception from one close skips the
            // closes after it.
            if ( Global.m_WiFi_Com.socket != null ) {
                Global.m_WiFi_Com.socket.close();
                Global.m_WiFi_Com.socket = null;
            }

            if ( Global.m_WiFi_Com.br != null )
                Global.m_WiFi_Com.br.close();

            if ( Global.m_WiFi_Com.dataOutputStream != null )
                Global.m_WiFi_Com.dataOutputStream.close();
        }catch (Exception except)
        {
        }
    }
}
