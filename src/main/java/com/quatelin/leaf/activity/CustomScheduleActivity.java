/*
 * Shows one light schedule as five 24-point line charts (grow, vegetative, flowering, ultraviolet,
 * infrared), drawn from the shared lists in Global after initData has loaded the schedule's table
 * through DatabaseHelper. The table is chosen by the schedule index in the intent extras, and that
 * index also picks the default row used by reset and is passed to the device on send. Channel
 * buttons open PowerSettingsActivity, and onResume redraws only the charts whose Global update
 * flag is set. Send runs SendPatternsData on a background task, then starts a blur task;
 * showBlurImage overlays the blurred background with a success or failure panel for 1.5 seconds
 * and then deletes the blur file.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.leaf.R;
import com.quatelin.leaf.blur.BlurTask;
import com.quatelin.leaf.blur.Utils;
import com.quatelin.leaf.custom.DatabaseHelper;
import com.quatelin.leaf.custom.Global;
import com.quatelin.leaf.pickerview.DefaultDisplayManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.IOException;
import java.util.ArrayList;

public class CustomScheduleActivity extends Activity {

    /**
     * Holds the blurred background bitmap while the result panel is showing; it is made visible in
     * showBlurImage and hidden again when the panel is dismissed.
     */
    private ImageView img_blur;
    private Button btn_send;
    private Button btn_reset;
    private ImageButton btn_back;
    private ImageButton btn_grow;
    private ImageButton btn_vegetative;
    private ImageButton btn_flowering;
    private ImageButton btn_ultra_violet;
    private ImageButton btn_infrared;
    private TextView txt_title;

    private LineChart chart_grow;
    private LineChart chart_vegetative;
    private LineChart chart_flowering;
    private LineChart chart_ultra;
    private LineChart chart_infrared;

    private ArrayList<Entry> entries_grow;
    private ArrayList<Entry> entries_vegetative;
    private ArrayList<Entry> entries_flowering;
    private ArrayList<Entry> entries_ultra;
    private ArrayList<Entry> entries_infrared;

    private DatabaseHelper dbHelper;
    /**
     * Copied from Global.BLUR_FILENAME in showBlurImage; cleanBlurBackground deletes this file and
     * does nothing when the name is empty.
     */
    private String str_backgroundFileName;

    private DefaultDisplayManager displayManager;

    /**
     * Set by initData from scheduleType. Only indices 1 to 6 map to a table name; any other index
     * leaves it unset.
     */
    private String tableName;
    /**
     * Read from the intent extras and stays 0 when there are none. It selects the database table,
     * the row of Global's default arrays used by reset, and the schedule argument of
     * SendPatternsData.
     */
    private int scheduleType;
    /**
     * Kept as a field so the dialog's OK listener can read the text typed after the dialog was
     * built.
     */
    EditText input;
    /**
     * Written by the send task's background step, then read in onPostExecute and in showBlurImage,
     * where it picks the success or the failure layout.
     */
    boolean sendSucceeded, rstate = false;
    private boolean isSent = true;
    /**
     * True only while a blurred bitmap is on screen. While it is set, a send that finishes does
     * not start another blur task.
     */
    private boolean isDisplayedToast = false;

    int btcnt = 0;

    /**
     * Reads the title and schedule index, wires the buttons, and loads the data before the first
     * draw. initData has to run before the draw calls, because the charts read the Global lists it
     * loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_schedule);

        Intent intent = getIntent();
        txt_title = (TextView)findViewById(R.id.txt_title);
        btcnt = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String title = bundle.getString(Global.STR_KEY_CATEGORY_TITLE);
            scheduleType = bundle.getInt(Global.STR_KEY_CATEGORY_INDEX);

            // A null or empty title leaves the layout's own title text; otherwise, for example,
            // "Seedling" becomes "Seedling Schedule".
            if (title != null && !title.equalsIgnoreCase("")) {
                txt_title.setText(title + " Schedule");
            }
        }

        img_blur = (ImageView)findViewById(R.id.img_blur);

        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection nothing is sent: the else branch only shows the connection
                // error, with an OK button that does nothing more.
                if(Global.connected){
                    char rfVersionCode = 0;
                    try
                    {
                        // Characters 4-5 of Global.RF_version are read as a two-digit hex number
                        // and treated as a character code. For example, "31" gives 0x31, which is
                        // '1'. If those digits don't parse, rfVersionCode stays 0, the days prompt
                        // is skipped and the send goes ahead directly. RF_version needs at least six
                        // characters, since only NumberFormatException is caught here.
                        rfVersionCode = (char) Integer.valueOf(Global.RF_version.substring(4, 6), 16)
                                .intValue();
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    // this firmware variant asks for the schedule length in days
                    if (rfVersionCode == '1') {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CustomScheduleActivity.this);
                        dialog.setMessage("Please enter between 1-250 days");
                        input = new EditText(CustomScheduleActivity.this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);
                        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // Pre-filled default, so pressing OK at once sends a 30-day schedule.
                        input.setText("30");
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialog.setView(input);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String days = input.getText().toString().trim();

                                // Empty text or a number too large for an int ends in
                                // NumberFormatException and a toast. The dialog still closes, so
                                // the user has to tap Send again.
                                try {
                                    Global.g_schedule_days = Integer.valueOf(days);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(CustomScheduleActivity.this, "Please enter between 1-250 days.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The value is stored in Global before this check, so a rejected
                                // entry such as 300 stays in g_schedule_days even though nothing
                                // is sent.
                                if(Global.g_schedule_days<1 || Global.g_schedule_days>250){
                                    Toast.makeText(CustomScheduleActivity.this, "Please enter between 1-250 days.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Only a day count from 1 to 250 reaches the send.
                                ScheduleDataAsync();
                            }
                        });
                        dialog.show();
                    }
                    else{
                        ScheduleDataAsync();
                    }
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CustomScheduleActivity.this);
                    dialog.setMessage(R.string.connecterror);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog1, int which) {
                        }
                    });
                    dialog.show();
                }

            }
        });

        btn_reset = (Button)findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the defaults, redraws the charts and saves the result to the database
                // before the toast appears.
                resetScheduleSettings();
                Toast.makeText(CustomScheduleActivity.this, "reset", Toast.LENGTH_SHORT).show();
            }
        });

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        btn_grow = (ImageButton)findViewById(R.id.btn_grow);
        btn_grow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Channel indices 0 to 4 (grow, vegetative, flowering, ultraviolet, infrared)
                // match the row indices that resetScheduleSettings writes with
                // updateCustomSchedules.
                gotoPowerSettings(0);
            }
        });

        btn_vegetative = (ImageButton)findViewById(R.id.btn_vegetative);
        btn_vegetative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPowerSettings(1);
            }
        });

        btn_flowering = (ImageButton)findViewById(R.id.btn_flowering);
        btn_flowering.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPowerSettings(2);
            }
        });

        btn_ultra_violet = (ImageButton)findViewById(R.id.btn_ultra_violet);
        btn_ultra_violet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPowerSettings(3);
            }
        });

        btn_infrared = (ImageButton)findViewById(R.id.btn_infrared);
        btn_infrared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPowerSettings(4);
            }
        });

        chart_grow = (LineChart)findViewById(R.id.chart_grow);
        chart_vegetative = (LineChart)findViewById(R.id.chart_vegetative);
        chart_flowering = (LineChart)findViewById(R.id.chart_flowering);
        chart_ultra = (LineChart)findViewById(R.id.chart_ultra);
        chart_infrared = (LineChart)findViewById(R.id.chart_infrared);

        initData();
        drawGrowChart();
        drawVegetativeChart();
        drawFloweringChart();
        drawInfraredChart();
        drawUltraChart();
    }

    int[] ivegetable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] igrow = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] iflowering = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] iultra = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] iinfrared = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Sends the current schedule to the device while a progress dialog blocks the screen, then
     * reports the result. Each call builds its own task and its own dialog.
     */
    void ScheduleDataAsync()
    {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = new ProgressDialog(CustomScheduleActivity.this);
            @Override
            protected void onPreExecute() {
                dialog.setMessage("Loading: This may take several minutes.");
                // Only outside touches are blocked; the back key can still cancel the dialog while
                // the send runs.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Runs off the main thread. sendSucceeded is only read in onPostExecute, after
                // this returns. The 24 matches the 24 points each schedule list holds.
                sendSucceeded = Global.m_WiFi_Com.SendPatternsData(24, scheduleType, CustomScheduleActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A failed send with Global.finCorrect false is treated as a lost connection: the
                // connection and auto-login flags are cleared and the activity closes without
                // showing the result panel. Otherwise a "Reply Error" toast is shown and the
                // failure panel still follows.
                if (!sendSucceeded){
                    if(!Global.finCorrect){
                        Global.connected = false;
                        Global.g_autologin = false;
                        finish();
                        return;
                    }

                    Toast.makeText(CustomScheduleActivity.this, "Reply Error", Toast.LENGTH_SHORT).show();
                }

                // Skips a new blur while a previous result overlay is still on screen.
                if (!isDisplayedToast) {
                    setBlurBackground();
                }
            }
        }.execute();
    }

    /**
     * Passes the channel index under the same extra key that onCreate reads as the schedule index.
     */
    private void gotoPowerSettings(int categoryIndex) {

        Intent intent = new Intent(this, PowerSettingsActivity.class);
        intent.putExtra(Global.STR_KEY_CATEGORY_INDEX, categoryIndex);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Redraws each chart whose flag is set and clears that flag, so each change is drawn once and
     * unchanged charts don't replay their animation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Global.isUpdatedGrow == true) {
            drawGrowChart();
            Global.isUpdatedGrow = false;
        }

        if (Global.isUpdatedVeget == true) {
            drawVegetativeChart();
            Global.isUpdatedVeget = false;
        }

        if (Global.isUpdatedFlowering == true) {
            drawFloweringChart();
            Global.isUpdatedFlowering = false;
        }

        if (Global.isUpdatedUltra== true) {
            drawUltraChart();
            Global.isUpdatedUltra = false;
        }

        if (Global.isUpdatedInfrared == true) {
            drawInfraredChart();
            Global.isUpdatedInfrared = false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the labels "1" to "24" for the x positions 0 to 23 used by the chart entries; for
     * example, the point at index 5 is labelled "6".
     */
    private ArrayList<String> getXAxisLabels () {
        ArrayList<String> xLabels = new ArrayList<>();

        for (int i = 1; i<=24; i++) {
            xLabels.add(String.format("%d", i));
        }

        return xLabels;
    }

    /**
     * Maps scheduleType to its table, publishes the name in Global.selectedTable and loads that
     * table's data. createDataBase has to come before openDataBase.
     */
    private void initData() {

        switch (scheduleType) {
            case 1:
                tableName = "tbl_custom_schedule";
                break;
            case 2:
                tableName = "tbl_seedling_schedule";
                break;
            case 3:
                tableName = "tbl_clone_schedule";
                break;
            case 4:
                tableName = "tbl_vegetative_schedule";
                break;
            case 5:
                tableName = "tbl_flowering_schedule";
                break;
            case 6:
                tableName = "tbl_fruiting_schedule";
                break;
        }

        Global.selectedTable = tableName;

        dbHelper = new DatabaseHelper(this);

        // An IOException is only printed, and close is skipped on that path; the charts are then
        // drawn from whatever the Global lists already hold.
        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();

            dbHelper.getCustomScheduleData(tableName, scheduleType);

            dbHelper.close();

        } catch (IOException e) {

            e.printStackTrace();
        }


    }

    /**
     * Copies the default row for scheduleType from Global's five default tables into the five
     * schedule lists, redraws every chart and saves each list as a string. The lists must already
     * hold at least 24 items, because set only replaces existing positions.
     */
    private void resetScheduleSettings() {
        for (int i = 0; i<24; i++) {
            Global.arr_grow_schedule.set(i, Global.igrow[scheduleType][i]);
            Global.arr_veget_schedule.set(i, Global.ivegetative[scheduleType][i]);
            Global.arr_flowering_schedule.set(i, Global.iflower[scheduleType][i]);
            Global.arr_ultra_schedule.set(i, Global.iultra[scheduleType][i]);
            Global.arr_infrared_schedule.set(i, Global.iinfrared[scheduleType][i]);
        }

        // draw chart again
        drawGrowChart();
        drawVegetativeChart();
        drawFloweringChart();
        drawUltraChart();
        drawInfraredChart();

        // dbHelper is normally created by initData; this check covers the case where it was never
        // set.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();

            // Rows 0 to 4 hold the grow, vegetative, flowering, ultraviolet and infrared lists in
            // the same order as the channel buttons.
            dbHelper.updateCustomSchedules(tableName, 0, Utils.convertScheduleArrayToString(Global.arr_grow_schedule));
            dbHelper.updateCustomSchedules(tableName, 1, Utils.convertScheduleArrayToString(Global.arr_veget_schedule));
            dbHelper.updateCustomSchedules(tableName, 2, Utils.convertScheduleArrayToString(Global.arr_flowering_schedule));

            dbHelper.updateCustomSchedules(tableName, 3, Utils.convertScheduleArrayToString(Global.arr_ultra_schedule));
            dbHelper.updateCustomSchedules(tableName, 4, Utils.convertScheduleArrayToString(Global.arr_infrared_schedule));

            dbHelper.close();

        } catch (IOException e) {

            e.printStackTrace();
        }


    }

    /**
     * Plots the vegetative list with the schedule value as y and the list position as the x index,
     * so a value of 80 at position 5 sits above the label "6". Touch is off, so the chart is
     * display only, and every redraw replays a 2.5-second animation.
     */
    private void drawVegetativeChart() {
        hideLabelsAndGrid(chart_vegetative);
        entries_vegetative = new ArrayList<>();

        for (int i = 0; i < Global.arr_veget_schedule.size(); i++) {
            entries_vegetative.add(new Entry(Global.arr_veget_schedule.get(i), i));
        }

        LineDataSet dataSet = new LineDataSet(entries_vegetative, "");
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(getResources().getColor(R.color.colorVegetative));
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorVegetative));
        dataSet.setColor(getResources().getColor(R.color.colorVegetative));

        LineData data = new LineData(getXAxisLabels(), dataSet);

        chart_vegetative.setData(data);
        chart_vegetative.setTouchEnabled(false);
        chart_vegetative.animateX(2500);
    }

    /**
     * Same construction as the vegetative chart, using the grow list and the grow colour.
     */
    private void drawGrowChart() {
        hideLabelsAndGrid(chart_grow);
        entries_grow = new ArrayList<>();

        for (int i = 0; i < Global.arr_grow_schedule.size(); i++) {
            entries_grow.add(new Entry(Global.arr_grow_schedule.get(i), i));
        }

        LineDataSet dataSet = new LineDataSet(entries_grow, "");
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(getResources().getColor(R.color.colorGrow));
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorGrow));
        dataSet.setColor(getResources().getColor(R.color.colorGrow));

        LineData data = new LineData(getXAxisLabels(), dataSet);

        chart_grow.setData(data);
        chart_grow.setTouchEnabled(false);
        chart_grow.animateX(2500);
    }

    /**
     * Same construction as the vegetative chart, using the flowering list and the flowering
     * colour.
     */
    private void drawFloweringChart() {
        hideLabelsAndGrid(chart_flowering);
        entries_flowering = new ArrayList<>();

        for (int i = 0; i < Global.arr_flowering_schedule.size(); i++) {
            entries_flowering.add(new Entry(Global.arr_flowering_schedule.get(i), i));
        }

        LineDataSet dataSet = new LineDataSet(entries_flowering, "");
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(getResources().getColor(R.color.colorFlowering));
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorFlowering));
        dataSet.setColor(getResources().getColor(R.color.colorFlowering));

        LineData data = new LineData(getXAxisLabels(), dataSet);

        chart_flowering.setData(data);
        chart_flowering.setTouchEnabled(false);
        chart_flowering.animateX(2500);
    }

    /**
     * Same construction as the vegetative chart, using the ultraviolet list and the ultraviolet
     * colour.
     */
    private void drawUltraChart() {
        hideLabelsAndGrid(chart_ultra);
        entries_ultra = new ArrayList<>();

        for (int i = 0; i < Global.arr_ultra_schedule.size(); i++) {
            entries_ultra.add(new Entry(Global.arr_ultra_schedule.get(i), i));
        }

        LineDataSet dataSet = new LineDataSet(entries_ultra, "");
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(getResources().getColor(R.color.colorUltra));
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorUltra));
        dataSet.setColor(getResources().getColor(R.color.colorUltra));

        LineData data = new LineData(getXAxisLabels(), dataSet);

        chart_ultra.setData(data);
        chart_ultra.setTouchEnabled(false);
        chart_ultra.animateX(2500);
    }

    /**
     * Same construction as the vegetative chart, using the infrared list and the infrared colour.
     */
    private void drawInfraredChart() {
        hideLabelsAndGrid(chart_infrared);
        entries_infrared = new ArrayList<>();

        for (int i = 0; i < Global.arr_infrared_schedule.size(); i++) {
            entries_infrared.add(new Entry(Global.arr_infrared_schedule.get(i), i));
        }

        LineDataSet dataSet = new LineDataSet(entries_infrared, "");
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(3);
        dataSet.setCircleColor(getResources().getColor(R.color.colorInfrared));
        dataSet.setCircleColorHole(getResources().getColor(R.color.colorInfrared));
        dataSet.setColor(getResources().getColor(R.color.colorInfrared));

        LineData data = new LineData(getXAxisLabels(), dataSet);

        chart_infrared.setData(data);
        chart_infrared.setTouchEnabled(false);
        chart_infrared.animateX(2500);
    }


    /**
     * Turns off both y axes, the x axis, their labels, the description text and the legend, so
     * only the line and its circles are drawn.
     */
    private void hideLabelsAndGrid(LineChart chart) {
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getXAxis().setDrawLabels(false);

        chart.setDescription("");
        chart.getLegend().setEnabled(false);
    }

    /**
     * Starts BlurTask with this activity's tag and the id of the layout container to capture.
     */
    private void setBlurBackground() {
        new BlurTask(this, Global.TAG_ACTIVITY_CUSTOM, R.id.container).execute();
    }

    /**
     * Shows the blurred file, if one loads, behind a success or failure panel chosen by
     * sendSucceeded. If the bitmap is missing or fails to load, the panel is still shown and
     * isDisplayedToast stays false.
     */
    public void showBlurImage() {
        str_backgroundFileName = Global.BLUR_FILENAME;
        if (!TextUtils.isEmpty(str_backgroundFileName)) {
            Bitmap bitmap = Utils.loadBitmapFromFile(str_backgroundFileName);

            if (bitmap != null)
            {
                img_blur.setVisibility(View.VISIBLE);
                img_blur.setImageBitmap(bitmap);
                isDisplayedToast = true;
            }
        }

        View blurToastView;
        if(sendSucceeded) {
            blurToastView = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
        }
        else{
            blurToastView = LayoutInflater.from(this).inflate(R.layout.dialog_failure, null);
        }

        displayManager = DefaultDisplayManager.newInstance();
        displayManager.setLayout(blurToastView);
        displayManager.show(blurToastView);
        // Captured in a final local so the delayed dismiss closes this panel even if a later call
        // replaces displayManager.
        final DefaultDisplayManager shownManager = displayManager;

        // The Handler binds to the calling thread's looper, so the one-shot 1.5-second dismiss
        // runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shownManager.dismiss();
                // The blur file is deleted while the bitmap is still set on img_blur; hiding the
                // view right after keeps it off screen.
                cleanBlurBackground();
                img_blur.setVisibility(View.GONE);
                isDisplayedToast = false;
            }
        }, 1500);

    }

    /**
     * Deletes the blur file off the main thread; an empty file name means there is nothing to
     * remove.
     */
    private void cleanBlurBackground() {
        if (TextUtils.isEmpty(str_backgroundFileName))
            return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Utils.deleteFile(str_backgroundFileName);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
    }
}
