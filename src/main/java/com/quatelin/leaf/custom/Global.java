/*
 * Every member is static, so all screens and threads share one copy for the life of the process.
 * Fields written by the reply thread are volatile so that a thread polling them sees the new
 * value. The preset tables are built once, when the class loads, by preset() from DAY_HOURS and
 * each type's level. WaitReply only reads fStandardReply and never clears it, so a flag left true
 * from an earlier reply makes it return at once.
 */
package com.quatelin.leaf.custom;

import android.content.SharedPreferences;

import com.quatelin.leaf.communicationwifi.ReceiveThread;
import com.quatelin.leaf.communicationwifi.WiFiCommunicationClass;

import java.util.ArrayList;
import java.util.Collections;

/**
 * State shared by the screens and the controller connection: the protocol's command codes (two
 * bytes each, as four hex digits), the reply flags that ReceiveThread sets, the controller's
 * identity and clock, the manual levels and the five 24-hour schedules with their preset defaults.
 */
public class Global {

    // Command codes
    public static final String Command_Standard_Reply_OK = "4131";
    public static final String Command_Standard_Reply_Error = "4130";
    /**
     * In the frames the tests check, the four digits after the command are the target group id;
     * the version request is sent to this value, and the clock set to the learned m_GID.
     */
    public static final String Command_Broadcast = "FFFF";
    public static final String Command_Version_Request = "5652";
    public static final String Command_Version_Reply = "5641";
    public static final String Command_Temperature_Request = "5452";
    public static final String Command_Temperature_Reply = "5441";
    public static final String Command_RF_MODE_Request = "4D52";
    public static final String Command_RF_MODE_Reply = "4D41";
    public static final String Command_RF_SET_Master = "4D4D";
    public static final String Command_RF_SET_Slave = "4D53";
    public static final String Command_Change_Slave_GID = "4753";
    public static final String Command_Change_Master_GID = "474D";
    public static final String Command_Read_GID_IP = "4952";
    public static final String Command_Reply_GID_IP = "4941";
    public static final String Command_Bind_GID_IP = "4249";
    public static final String Command_Bind_GID_UID = "4255";
    public static final String Command_Set_Time = "4353";
    public static final String Command_Read_Time = "4352";
    public static final String Command_Reply_Time = "4341";
    public static final String Command_Request_Play_Status = "5352";
    public static final String Command_Reply_Play_Status = "5341";
    public static final String Command_Start_Download_Schedule = "4453";
    public static final String Command_End_Download_Schedule = "4445";
    public static final String Command_Send_Pattern = "4450";
    public static final String Command_Play_Schedule = "5050";
    public static final String Command_Play_2_Schedule = "5032";
    public static final String Command_Play_Time_Schedule = "5054";
    public static final String Command_Pause_Schedule = "5041";
    public static final String Command_Stop_Schedule = "5053";
    public static final String Command_Replay_Schedule = "5052";
    public static final String Command_Light = "4C55";

    /** How long WaitReply waits for one reply, in milliseconds. */
    private static final int REPLY_TIMEOUT_MS = 1000;

    // Connection
    public static WiFiCommunicationClass m_WiFi_Com;
    /**
     * Null while no receiver is running; the tests expect it to become null again once the
     * receiver ends.
     */
    public static ReceiveThread mReceive;
    public static String m_etIpAddr = "";
    /**
     * A string because it is placed into the connection as text; the tests replace it with the
     * port their listener opened.
     */
    public static String m_etPortAddr = "5000";
    public static String ssid = "";
    public static volatile boolean connected = false;
    public static boolean g_autologin = false;
    /**
     * True tells the receiver to stop; MainActivity resets it to false on create so the next
     * connection's receiver keeps running.
     */
    public static volatile boolean fProjectEnd = false;

    // Reply state, written by ReceiveThread
    public static volatile boolean fStandardReply = false;
    public static volatile boolean finCorrect = false;
    public static volatile boolean flight = false;
    public static volatile String m_total = "";
    public static volatile String replytext;
    public static volatile String sendtext;

    // The controller
    public static volatile String m_GID = "0000";
    public static volatile String m_UID = "0000000000";
    public static volatile String RF_version = "00000000";
    public static volatile String RF_Mode = "";
    public static volatile String mTemperature = "";
    public static volatile int play_State = 0;
    public static volatile int c_year, c_month, c_day, c_hour, c_minute, c_second;
    public static String rdate = "";
    public static int g_schedule_days = 1;

    // Storage
    public static final String PREFERENCES_FILE_NAME = "leaf_preferences";
    public static SharedPreferences m_sharemember;
    /**
     * Null until MainActivity's onCreate sets it, always with a trailing separator.
     */
    public static String STR_APP_PATH;
    public static String selectedTable;
    public static String BLUR_FILENAME;

    // Screens
    public static final String TAG_ACTIVITY_CUSTOM = "CustomScheduleActivity";
    public static final String TAG_ACTIVITY_MANUAL = "ManualActivity";
    public static final String STR_KEY_CATEGORY_TITLE = "category_title";
    public static final String STR_KEY_CATEGORY_INDEX = "category_index";
    public static final String STR_CATEGORY_CUSTOM = "Custom";
    public static final String STR_CATEGORY_SEEDLING = "Seedling";
    public static final String STR_CATEGORY_CLONE = "Clone";
    public static final String STR_CATEGORY_VEGETATIVE = "Vegetative";
    public static final String STR_CATEGORY_FLOWERING = "Flowering";
    public static final String STR_CATEGORY_FRUITING = "Fruiting";

    // Manual levels, percent
    public static int grow_manual_num, vegetative_manual_num, flowering_manual_num;
    public static int ultra_violet_manual_num, infrared_manual_num;

    // The five schedules of the open table, 24 hourly percent levels each
    public static final int DEFAULT_SCHEDULE_VAL = 50;
    /**
     * Each list starts as 24 zeros, index 0..23 being the hour.
     */
    public static ArrayList<Integer> arr_grow_schedule = new ArrayList<Integer>(Collections.nCopies(24, 0));
    public static ArrayList<Integer> arr_veget_schedule = new ArrayList<Integer>(Collections.nCopies(24, 0));
    public static ArrayList<Integer> arr_flowering_schedule = new ArrayList<Integer>(Collections.nCopies(24, 0));
    public static ArrayList<Integer> arr_ultra_schedule = new ArrayList<Integer>(Collections.nCopies(24, 0));
    public static ArrayList<Integer> arr_infrared_schedule = new ArrayList<Integer>(Collections.nCopies(24, 0));
    public static boolean isUpdatedGrow, isUpdatedVeget, isUpdatedFlowering, isUpdatedUltra, isUpdatedInfrared;

    /**
     * Hours of light a day for schedule types 1..6: custom, seedling, clone, vegetative, flowering
     * and fruiting. The light comes on at 06:00.
     */
    private static final int[] DAY_HOURS = {0, 12, 18, 18, 18, 12, 12};

    // Preset defaults, [scheduleType 1..6][hour 0..23], from each type's level for the channel
    public static int[][] igrow = preset(50, 40, 30, 70, 50, 60);
    public static int[][] ivegetative = preset(50, 60, 50, 80, 30, 40);
    public static int[][] iflower = preset(50, 20, 20, 30, 90, 80);
    public static int[][] iultra = preset(10, 0, 0, 10, 20, 20);
    public static int[][] iinfrared = preset(10, 0, 0, 10, 30, 30);

    private static int[][] preset(int... levels) {
        // Seven rows, row 0 all zeros, so callers index directly by type 1..6.
        int[][] table = new int[DAY_HOURS.length][24];
        for (int type = 1; type < DAY_HOURS.length; type++) {
            // Seedling with 18 hours fills hours 6..23 and flowering with 12 fills 6..17. Since 6
            // + 18 = 24, a value above 18 in DAY_HOURS would index past hour 23 and throw while
            // the class loads.
            for (int hour = 6; hour < 6 + DAY_HOURS[type]; hour++) {
                // Needs at least six levels, one per type.
                table[type][hour] = levels[type - 1];
            }
        }
        return table;
    }

    /**
     * Waits up to REPLY_TIMEOUT_MS for ReceiveThread to report a standard reply to the last sent
     * command, and returns whether it came.
     */
    public static boolean WaitReply() {
        // At most REPLY_TIMEOUT_MS sleeps of 1 ms, with the flag checked before each one, so the
        // wait ends as soon as the reply is seen. Sleeps can overshoot, so the full wait can run
        // somewhat past a second.
        for (int i = 0; i < REPLY_TIMEOUT_MS && !fStandardReply; i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with whatever the flag holds at that moment.
                return fStandardReply;
            }
        }
        return fStandardReply;
    }
}
