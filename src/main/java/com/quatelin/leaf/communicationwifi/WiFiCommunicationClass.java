/*
 * Connects to a lighting controller at the Wi-Fi gateway's address over a TCP socket and sends it
 * hex-encoded command frames. InitializeWiFi stores the gateway and SSID in Global. CreateWiFi
 * then opens the socket on a background thread, requests the version, sets the clock and reports
 * the outcome to MainActivity's mHandler. Each command method builds a hex string starting with
 * "01"; msgToService turns it into bytes, adds a checksum and a 0x04 end byte, clears the Global
 * reply flags and writes it, and most methods then call WaitCommandResponse. Multi-byte numbers go
 * out low byte first, and a schedule download runs time, start, data, end and play commands in
 * that order.
 */
package com.quatelin.leaf.communicationwifi;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.custom.Global;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class WiFiCommunicationClass {
    /**
     * Upper-case hex digits indexed by a nibble; every encoder here takes (v >> 4) & 0xF and then
     * v & 0xF, so only the low byte of v reaches the frame.
     */
    final static private char[] hexCode = "0123456789ABCDEF".toCharArray();
    /**
     * Shown by CreateWiFi and dismissed through mDlgHideHandler.
     */
    ProgressDialog dlg;
    /**
     * Replaced on each CreateWiFi run; DisconnectWiFi closes and clears it.
     */
    public Socket socket = null;
    ConnectivityManager connectivity;
    NetworkInfo wifiInfo;
    Context m_context;
    private String getMsg, pullMsg = "";
    /**
     * msgToService and TestTX write only while this is non-null; CreateWiFi sets it right after
     * the socket opens.
     */
    public DataOutputStream dataOutputStream = null;
    DataInputStream dataInputStream = null;
    public BufferedReader br = null;

    /**
     * The field initializers run here, so mDlgHideHandler binds to the Looper of the constructing
     * thread; Handler() throws if that thread has none.
     */
    public WiFiCommunicationClass(Context context) {
        m_context = context;
    }

    public void setContext(Context context){
        m_context = context;
    }
    /**
     * Returns false at once in both branches: when connected it passes on CreateWiFi's immediate
     * false, and the real result reaches MainActivity's handler later. current_Activity_num is the
     * message code sent to that handler on success.
     */
    public Boolean InitializeWiFi(Context context, int current_Activity_num){
        m_context = context;
        WifiManager wifiManager = (WifiManager)m_context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mwifiInfo = wifiManager.getConnectionInfo();

        Global.ssid=mwifiInfo.getSSID();
        DhcpInfo dh = wifiManager.getDhcpInfo();
        // The gateway of the current DHCP lease is taken as the controller's address;
        // formatIpAddress turns the int into dotted form.
        Global.m_etIpAddr = Formatter.formatIpAddress(dh.gateway);
        // strip surrounding quotes from the SSID
        if (Global.ssid.indexOf('"') != -1) {
            // Drops the first and last characters, so a quoted SSID loses its quotes; this assumes
            // the quote found sits at both ends.
            Global.ssid = Global.ssid.substring(1, Global.ssid.length() - 1);
        }

        connectivity = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected Wi-Fi network lets the socket be tried; otherwise the user sees a
        // Toast.
        if (wifiInfo.isConnected()) {
            Log.e("after connect",Global.m_etIpAddr);
            return CreateWiFi(Global.m_etIpAddr,Global.m_etPortAddr,current_Activity_num);
        } else {
            Toast msg = Toast.makeText(m_context, "Wifi is not connected !", Toast.LENGTH_LONG);
            msg.show();
            return false;
        }
    }

    /**
     * The socket work runs on a new thread, and its result reaches MainActivity as mHandler
     * message selactivity on success or 0 on failure. The dialog is shown here, so this must be
     * called on a thread that can show UI.
     */
    public boolean CreateWiFi(final String etIPAddress, final String etPort, final int selactivity){

        dlg = new ProgressDialog(m_context);
        dlg.setMessage("Please wait...");
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        Log.e("ShowDialog","start");

        new Thread(new Runnable(){
            public void run(){
                // Closes any previous socket before the new one replaces it; the old output stream
                // stays until it is reassigned below.
                DisconnectWiFi();
                Message msg = new Message();

                try {
                    socket = new Socket(etIPAddress, Integer.valueOf(etPort));
                    Log.e("socket----------------", String.valueOf(socket.getSoTimeout()));
                    // Must be set before VersionRequest, since msgToService writes nothing while
                    // the stream is null.
                    dataOutputStream = new DataOutputStream(socket.getOutputStream());
                    // Replies are bytes: each char read is one byte, whatever its value.
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));

                    Log.e("Request GID","start");

                    // Goes through the shared Global.m_WiFi_Com object; a failed version exchange
                    // hides the dialog and reports 0.
                    if (!Global.m_WiFi_Com.VersionRequest()) {
                        mDlgHideHandler.sendEmptyMessage(0);
                        // Only a MainActivity is notified.
                        if (m_context instanceof MainActivity) {
                            ((MainActivity) m_context).mHandler.sendEmptyMessage(0);

                        }
                        return;
                    }

                    //System Time Set First
                    String currentTime = GetTimeString();
                    Log.e("Time Set","Start");
                    // The SetTime result is not checked; the link counts as connected once the
                    // version reply has come back.
                    Global.m_WiFi_Com.SetTime(currentTime);
                    // Set only on this path; failures leave Global.connected as it was.
                    Global.connected = true;
                    mDlgHideHandler.sendEmptyMessage(0);
                    if (m_context instanceof MainActivity) {
                        ((MainActivity) m_context).mHandler.sendEmptyMessage(selactivity);
                    }
                    return;

                } catch (UnknownHostException e1) {
                } catch (IOException e1) {
                }

                // Reached only after a caught IOException or UnknownHostException, since both
                // success and version failure return earlier.
                mDlgHideHandler.sendEmptyMessage(0);
                if (m_context instanceof MainActivity) {
                    ((MainActivity) m_context).mHandler.sendEmptyMessage(0);
                }
            }
        }).start();

        return false;
    }




    /**
     * Uses Global.Command_Broadcast where other commands place Global.m_GID, followed by 18 zero
     * digits.
     */
    public boolean VersionRequest() {


        String command = "01";
        command = command + Global.Command_Version_Request + Global.Command_Broadcast + "000000000000000000";
        msgToService(command);
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : RequestVersionwithGID()
     // Input Parameter : none
     // Return value : Boolean
     // Description : Normal RequestVersion with GID
     *********************************************************************************/
    public boolean RequestVersionwithGID() {
        // Same frame as VersionRequest, but addressed to Global.m_GID.
        String command = "01";
        command = command + Global.Command_Version_Request + Global.m_GID + "000000000000000000";
        msgToService(command);
        return WaitCommandResponse(command);
    }

    /**
     * The caller has already sent command once; each timeout from Global.WaitReply triggers a
     * resend, at most twice, so the device can receive up to three copies. Returns true on the
     * first wait that succeeds and false after the third fails.
     */
    public boolean WaitCommandResponse(String command)
    {
        if(!Global.WaitReply())
        {
            for(int i = 0; i < 2; i++)
            {
                msgToService(command);
                if(Global.WaitReply())
                    return true;
            }
            return false;
        }
        return true;
    }


    /**
     * The channel string follows the GID with no padding, so its length sets the frame length;
     * SendPatternData passes 20 hex digits.
     */
    public boolean Lightup_Down(String channel) {

        String command = "01";
        command = command.concat(Global.Command_Light).concat(Global.m_GID).concat(channel);


        msgToService(command);

        // Polls Global.flight about every millisecond for at least 4000 ms. There is no resend,
        // unlike WaitCommandResponse. msgToService has just cleared the flag.
        for(int i = 0; i < 4000; i++)
            try {
                Thread.sleep(1);
                if(Global.flight)
                    return true;
            } catch (Exception e) {
            }
        return false;
    }

    /*********************************************************************************
     // Function Name : ReadTime()
     // Input Parameter : none
     // Return value : Boolean
     // Description : Read LED Control Board Unit Time
     *********************************************************************************/
    public boolean ReadTime() {
        int i;
        String command = "01";
        command = command.concat(Global.Command_Read_Time).concat(Global.m_GID).concat("000000000000000000");

        msgToService(command);
        // Three empty counting loops run between the send and the wait; the result comes only from
        // WaitCommandResponse, which may resend the request.
        for(i = 0; i < 75000000; i++)
        {

        }
        for(i = 0; i < 75000000; i++)
        {

        }
        for(i = 0; i < 75000000; i++)
        {

        }
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : ReadTimeReply(String timeval)
     // Input Parameter : timeval
     // Return value : None
     // Description : Reply the LED Control Board Unit Time
     *********************************************************************************/

    public void ReadTimeReply(String timeval) {


        // Sends without waiting for a reply; timeval is appended as given, for example a string
        // from GetTimeString.
        String command = "01";
        command = command.concat(Global.Command_Reply_Time).concat(Global.m_GID);
        command += timeval;

        msgToService(command);

    }


    /*********************************************************************************
     // Function Name : RequestTemperature()
     // Input Parameter : none
     // Return value : Boolean
     // Description : Request Temperature
     *********************************************************************************/
    public boolean RequestTemperature() {


        String command = "01";
        command = command.concat(Global.Command_Temperature_Request).concat(Global.m_GID);
        command += "000000000000000000";

        msgToService(command);
        // Only whether a reply came is returned, not the reading itself.
        return WaitCommandResponse(command);
    }



    /*********************************************************************************
     // Function Name : SetRFMode()
     // Input Parameter : master_or_slave
     // Return value : Boolean
     // Description : Set device mode to Master or Slave mode
     *********************************************************************************/
    public boolean SetRFMode(String master_or_slave) {


        String command = "01";
        // master_or_slave takes the command-code position and is followed by the GID, Global.m_UID
        // and eight zero digits.
        command = command.concat(master_or_slave).concat(Global.m_GID).concat(Global.m_UID);
        command += "00000000";

        msgToService(command);
        return WaitCommandResponse(command);
    }

    public boolean SetTime(String timeval) {


        String command = "01";
        // GetTimeString yields 18 hex digits, the same width as the zero padding that
        // VersionRequest and ReadTime use.
        command = command.concat(Global.Command_Set_Time).concat(Global.m_GID).concat(timeval);

        msgToService(command);

        // An empty counting loop runs before the wait; the result depends only on
        // WaitCommandResponse.
        for(int i = 0; i < 75000000; i++)
        {

        }

        return WaitCommandResponse(command);
    }




    /*********************************************************************************
     // Function Name : ReadGIDandIP()
     // Input Parameter : none
     // Return value : Boolean
     // Description : Read GID and IP
     *********************************************************************************/
    public boolean ReadGIDandIP() {


        String command = "01";
        command = command.concat(Global.Command_Read_GID_IP).concat(Global.m_GID).concat("000000000000000000");

        msgToService(command);

        return WaitCommandResponse(command);
    }


    /*********************************************************************************
     // Function Name : ChangeGID()
     // Input Parameter : master_slave, newgid
     // Return value : Boolean
     // Description : RF Change GID Command
     *********************************************************************************/
    public boolean ChangeGID(String master_slave, int newgid) {
        String command = "01";
        command = command.concat(master_slave).concat(Global.m_GID);
        String tp = "";
        // The new GID goes out as one byte, so newgid 26 gives "1A", then the fixed digits 01 and
        // 14 zeros; values above 255 keep only their low byte.
        tp = tp +
                hexCode[(newgid >> 4) & 0xF] +
                hexCode[newgid & 0xF] +
                "01";
        command = command.concat(tp);
        command += "00000000000000";


        msgToService(command);


        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : StringToIP
     // Input Parameter : ipd (filled with the four parts of Global.m_etIpAddr)
     // Return value : None
     // Description : RF String IP to Integer IP
     *********************************************************************************/
    public void StringToIP(int ipd[]) {
        // Global.m_etIpAddr must be dotted text with three dots, and ipd must hold at least four
        // ints. Each pass cuts the text before the next dot and parses it, and the rest after the
        // third dot becomes ipd[3]. With fewer dots indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
        String str[] = new String[4];
        String ipstr = Global.m_etIpAddr;

        for (int i = 0; i < 3; i++) {
            int endnum = ipstr.indexOf(".");
            str[i] = ipstr.substring(0, endnum);
            ipd[i] = Integer.valueOf(str[i]);
            ipstr = ipstr.substring(endnum + 1);
        }
        ipd[3] = Integer.valueOf(ipstr);
    }


    /*********************************************************************************
     // Function Name : ReplyGIDandIP()
     // Input Parameter : v
     // Return value : None
     // Description : Reply GID and IP
     *********************************************************************************/
    public void ReplyGIDandIP(String v) {

        String command = "01";
        command = command.concat(Global.Command_Reply_GID_IP).concat(Global.m_GID);
        int[] ipd = new int[4];
        StringToIP(ipd);
        // The four parts are written last part first, one byte each, so parts {1, 2, 3, 200} give
        // "C8030201".
        command = command + hexCode[(ipd[3] >> 4) & 0xF] +
                hexCode[ipd[3] & 0xF];
        command = command + hexCode[(ipd[2] >> 4) & 0xF] +
                hexCode[ipd[2] & 0xF];
        command = command + hexCode[(ipd[1] >> 4) & 0xF] +
                hexCode[ipd[1] & 0xF];
        command = command + hexCode[(ipd[0] >> 4) & 0xF] +
                hexCode[ipd[0] & 0xF];

        // v is appended as given, and no reply is awaited.
        command += v;

        msgToService(command);

    }

    /*********************************************************************************
     // Function Name : BindGIDandIP
     // Input Parameter : none
     // Return value : Boolean
     // Description : RF Bind GID and IP
     *********************************************************************************/
    public boolean BindGIDandIP()
    {
        String command = "01";
        command = command.concat(Global.Command_Bind_GID_IP).concat(Global.m_GID);
        int[] ipd = new int[4];
        StringToIP(ipd);
        // Same address encoding as ReplyGIDandIP, padded with ten zero digits instead of a value
        // from the caller.
        command = command + hexCode[(ipd[3] >> 4) & 0xF] +
                hexCode[ipd[3] & 0xF];
        command = command + hexCode[(ipd[2] >> 4) & 0xF] +
                hexCode[ipd[2] & 0xF];
        command = command + hexCode[(ipd[1] >> 4) & 0xF] +
                hexCode[ipd[1] & 0xF];
        command = command + hexCode[(ipd[0] >> 4) & 0xF] +
                hexCode[ipd[0] & 0xF];

        command += "0000000000";

        msgToService(command);
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : BindGIDandUID
     // Input Parameter : newgid
     // Return value : Boolean
     // Description : RF Bind GID and UID
     *********************************************************************************/
    public boolean BindGIDandUID(String newgid)
    {
        String command = "01";
        // Global.m_GID changes before the send, so later commands use newgid even if this one gets
        // no reply.
        Global.m_GID = newgid;
        command = command.concat(Global.Command_Bind_GID_UID).concat(newgid).concat(Global.m_UID);
        command += "00000000";

        msgToService(command);
        return WaitCommandResponse(command);

    }

    /*********************************************************************************
     // Function Name : StartDownloadSchedule()
     // Input Parameter : scheduleno
     // Input Parameter : patternsize
     // Return value : Boolean
     // Description : Send StartDownload command
     *********************************************************************************/
    public boolean StartDownloadSchedule(int scheduleno, int patternsize) {
        StringBuilder sr = new StringBuilder(4);
        // patternsize is a 16-bit count sent low byte first: 336 is 0x0150 and becomes "5001";
        // bits above 15 are dropped.
        sr.append(hexCode[(patternsize >> 4) & 0xF])
                .append(hexCode[patternsize & 0xF]);
        sr.append(hexCode[(patternsize >> 12) & 0xF])
                .append(hexCode[(patternsize >> 8) & 0xF]);

        String command = "01";
        command = command.concat(Global.Command_Start_Download_Schedule).concat(Global.m_GID);
        // scheduleno is one byte, written as two hex digits.
        command = command + hexCode[(scheduleno >> 4) & 0xF] +
                hexCode[scheduleno & 0xF];
        command = command.concat(sr.toString());
        command += "000000000000";

        msgToService(command);
        return WaitCommandResponse(command);

    }

    /*********************************************************************************
     // Function Name : EndDownloadSchedule()
     // Input Parameter : scheduleno
     // Input Parameter : patternsize
     // Return value : Boolean
     // Description : Send EndDownload command
     *********************************************************************************/
    public boolean EndDownloadSchedule(int scheduleno, int patternsize) {
        // Same layout as StartDownloadSchedule under the end-download code; the callers pass the
        // same count to both.
        StringBuilder sr = new StringBuilder(4);
        sr.append(hexCode[(patternsize >> 4) & 0xF])
                .append(hexCode[patternsize & 0xF]);
        sr.append(hexCode[(patternsize >> 12) & 0xF])
                .append(hexCode[(patternsize >> 8) & 0xF]);

        String command = "01";
        command = command.concat(Global.Command_End_Download_Schedule).concat(Global.m_GID);
        command = command + hexCode[(scheduleno >> 4) & 0xF] +
                hexCode[scheduleno & 0xF];
        command = command.concat(sr.toString());
        command += "000000000000";

        msgToService(command);
        return WaitCommandResponse(command);

    }

    /*********************************************************************************
     // Function Name : SendScheduleData()
     // Input Parameter : patternsize
     // Input Parameter : patdata
     // Input Parameter : recursive
     // Return value : Boolean
     // Description : Send Schedule Data
     *********************************************************************************/
    public boolean SendScheduleData(int patternsize, String[] patdata, int recursive) {
        // Sends patdata[0] to patdata[patternsize - 1] in order, recursive times over, one frame
        // each, and returns false at the first record that gets no reply even after resends.
        // patdata needs at least patternsize entries. The frame carries no GID: the command code
        // is followed by the counter and the record.
        int i, k;
        int cnt = 0;
        String command;
        StringBuilder sr;

        // cnt is not reset between passes, so records are numbered across the whole download: with
        // patternsize 2 and recursive 3 the counters run from "0000", "0100" up to "0500" while
        // the records cycle 0, 1, 0, 1, 0, 1.
        for (k = 0; k < recursive; k++) {
            for (i = 0; i < patternsize; i++) {
                command = "01";
                sr = new StringBuilder(4);
                sr.append(hexCode[(cnt >> 4) & 0xF])
                        .append(hexCode[cnt & 0xF]);
                sr.append(hexCode[(cnt >> 12) & 0xF])
                        .append(hexCode[(cnt >> 8) & 0xF]);
                command = command.concat(Global.Command_Send_Pattern).concat(sr.toString()).concat(patdata[i]);
                cnt++;
                // Each record is sent here, and again inside WaitCommandResponse only on a
                // timeout.
                msgToService(command);
                if (!WaitCommandResponse(command))
                    return false;
            }
        }
        return true;
    }

    /*********************************************************************************
     // Function Name : SendOneScheduleData()
     // Input Parameter : patternsize
     // Input Parameter : patdata
     // Return value : Boolean
     // Description : Send One Schedule
     *********************************************************************************/
    public boolean SendOneScheduleData(int patternsize, String patdata) {
        StringBuilder sr = new StringBuilder(4);
        // patternsize here is the record counter, encoded like cnt in SendScheduleData, not a
        // count of records.
        sr.append(hexCode[(patternsize >> 4) & 0xF])
                .append(hexCode[patternsize & 0xF]);
        sr.append(hexCode[(patternsize >> 12) & 0xF])
                .append(hexCode[(patternsize >> 8) & 0xF]);
        String command = "01";
        command = command.concat(Global.Command_Send_Pattern).concat(sr.toString()).concat(patdata);

        msgToService(command);
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : PlaySchedule()
     // Input Parameter : scheduleno
     // Input Parameter : patternno
     // Return value : Boolean
     *********************************************************************************/
    public boolean PlaySchedule(int scheduleno, int patternno) {
        StringBuilder sr = new StringBuilder(4);
        // patternno is 16 bits, low byte first, and follows a one-byte scheduleno.
        sr.append(hexCode[(patternno >> 4) & 0xF])
                .append(hexCode[patternno & 0xF]);
        sr.append(hexCode[(patternno >> 12) & 0xF])
                .append(hexCode[(patternno >> 8) & 0xF]);

        String command = "01";
        command += Global.Command_Play_Schedule + Global.m_GID;
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += sr.toString();
        command += "000000000000";

        msgToService(command);
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : PlayTimeSchedule()
     // Input Parameter : scheduleno
     // Input Parameter : patternno
     // Input Parameter : time
     // Return value : Boolean
     *********************************************************************************/
    public boolean PlayTimeSchedule(int scheduleno, int patternno, String time) {
        StringBuilder sr = new StringBuilder(4);
        sr.append(hexCode[(patternno >> 4) & 0xF])
                .append(hexCode[patternno & 0xF]);
        sr.append(hexCode[(patternno >> 12) & 0xF])
                .append(hexCode[(patternno >> 8) & 0xF]);

        String command = "01";
        command = command.concat(Global.Command_Play_Time_Schedule).concat(Global.m_GID);
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += sr.toString();
        // time is appended as given.
        command += time;

        msgToService(command);
        return WaitCommandResponse(command);
    }


    /*********************************************************************************
     // Function Name : PauseSchedule()
     // Input Parameter : scheduleno
     // Return value : Boolean
     *********************************************************************************/

    public boolean PauseSchedule(int scheduleno) {


        String command = "01";
        command += Global.Command_Pause_Schedule + Global.m_GID;
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += "0000000000000000";

        // No reply is awaited: the method sleeps about a second in 1 ms steps and returns true
        // whatever became of the send.
        msgToService(command);
        for(int i = 0; i < 1000; i++)
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        return true;
    }

    /*********************************************************************************
     // Function Name : StopSchedule()
     // Input Parameter : scheduleno
     // Return value : Boolean
     *********************************************************************************/
    public boolean StopSchedule(int scheduleno) {


        String command = "01";
        command += Global.Command_Stop_Schedule + Global.m_GID;
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += "0000000000000000";

        // Same timing as PauseSchedule: about a second of sleep, then true without checking for a
        // reply.
        msgToService(command);
        for(int i = 0; i < 1000; i++)
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        return true;
    }

    /*********************************************************************************
     // Function Name : ReplaySchedule()
     // Input Parameter : scheduleno
     // Return value : Boolean
     *********************************************************************************/
    public boolean ReplaySchedule(int scheduleno) {


        String command = "01";
        command += Global.Command_Replay_Schedule + Global.m_GID;
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += "0000000000000000";

        msgToService(command);
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : RequestPlayScheduleState()
     // Input Parameter : scheduleno
     // Return value : Boolean
     // Description : Request LED Control Play State
     *********************************************************************************/
    public boolean RequestPlayScheduleState(int scheduleno) {
        String command = "01";
        command = command.concat(Global.Command_Request_Play_Status).concat(Global.m_GID);
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command += "0000000000000000";

        msgToService(command);
        // SendPatternsData1_0 reads Global.play_State right after this returns true.
        return WaitCommandResponse(command);
    }

    /*********************************************************************************
     // Function Name : RePlyScheduleState()
     // Input Parameter : scheduleno
     // Input Parameter : patternno
     // Input Parameter : status
     // Return value : Boolean
     // Description : Reply LED Control State
     *********************************************************************************/
    public boolean RePlyScheduleState(int scheduleno, int patternno, int status) {
        // Schedule, pattern (low byte first) and status, two hex digits each.
        String command = "01";
        command = command.concat(Global.Command_Reply_Play_Status).concat(Global.m_GID);
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command = command + hexCode[(patternno >> 4) & 0xF] + hexCode[patternno & 0xF];
        command = command + hexCode[(patternno >> 12) & 0xF] + hexCode[(patternno >> 8) & 0xF];
        command = command + hexCode[(status >> 4) & 0xF] + hexCode[status & 0xF];

        msgToService(command);
        return WaitCommandResponse(command);
    }



    /*********************************************************************************
     // Function Name : SendPatternData()
     // Input Parameter : scheduleno, channel levels (percent)
     // Return value : Boolean
     // Description : Stop the schedule and light the channels directly
     *********************************************************************************/
    public boolean SendPatternData(int scheduleno, int[] channel) {

        // Its result is ignored, and it adds about a second before the levels go out.
        StopSchedule(scheduleno);

        String str = "";

        // channel needs at least ten entries; each percent becomes one byte by integer scaling, so
        // 100 gives 255 ("FF") and 40 gives 102 ("66"). Values above 100 keep only the low byte of
        // the product.
        for (int i = 0; i < 10; i++) {
            int level = channel[i] * 255 / 100;
            str = str +
                    hexCode[(level >> 4) & 0xF] +
                    hexCode[level & 0xF];
        }

        // Success comes from Global.flight inside Lightup_Down, not from WaitCommandResponse.
        return Lightup_Down(str);

    }



    /*********************************************************************************
     // Function Name : SendPatternsData()
     // Input Parameter : patternsize, scheduleno, context
     // Return value : Boolean
     // Description : Download a new schedule using the protocol of the RF version
     *********************************************************************************/
    public boolean SendPatternsData(int patternsize, int scheduleno, Context context) {

        // RF version code from characters 4..6 of Global.RF_version
        int rfVersionCode = 0;
        try
        {
            // Characters 4 and 5 are read as a hex byte and compared with the character '1'
            // (0x31), so "31" there picks version 1. A parse failure leaves 0 and picks version 2;
            // a string shorter than six characters throws StringIndexOutOfBoundsException, which
            // is not caught here.
            rfVersionCode = Integer.valueOf(Global.RF_version.substring(4,6), 16);
        } catch (NumberFormatException e) {
        }

        if((char)rfVersionCode == '1')
            return SendPatternsData1_0(patternsize, scheduleno, context);
        else
            return SendPatternsData2_0(patternsize,scheduleno,0, context);
    }


    /*********************************************************************************
     // Function Name : SendPatternsData1_0()
     // Input Parameter : patternsize, scheduleno, context
     // Return value : Boolean
     // Description : Download a new schedule (RF version 1)
     *********************************************************************************/
    public boolean SendPatternsData1_0(int patternsize, int scheduleno, Context context) {
        int i;
        int tmp;
        String tstr;

        // Later CreateWiFi calls show their dialog on this context and report to it.
        m_context = context;

        // Each hour's record is stored twice, at indexes 2i and 2i+1, so the array holds
        // patternsize * 2 entries.
        String[] records = new String[patternsize * 2];

        // A play state of 0x33 triggers ReplaySchedule before the download; any other state goes
        // straight on.
        if (!RequestPlayScheduleState(scheduleno))
            return false;
        else if (Global.play_State == 0x33)
        {
            if (!ReplaySchedule(scheduleno))
                return false;
        }

        //System Time Set First
        String currentTime = GetTimeString();
        Log.e("Time Set","Start");
        // GetTimeString also stores the current hour in Global.c_hour, which the final
        // PlaySchedule call reads, so it must run first.
        if (!SetTime(currentTime))
            return false;

        //Convert Text to Hex Memory
        for (i = 0; i < patternsize; i++) {
            tstr = "";
            // Each record is five channel bytes scaled from percent (50 gives 127, "7F"), in the
            // order flowering, grow, infrared, ultra, veget, then ten zero digits: 20 hex digits
            // in all. All five schedule lists need at least patternsize entries.
            tmp = Global.arr_flowering_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_grow_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_infrared_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_ultra_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_veget_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tstr += "0000000000";
            records[i * 2 + 1] = tstr;
            records[i * 2] = tstr;
        }

        Log.e("Schedule Start","Start");
        // The announced size counts every record that will be sent, patternsize * 2 per day, so
        // patternsize 24 and 7 days give 336.
        if (!StartDownloadSchedule(scheduleno, patternsize * Global.g_schedule_days * 2))
            return false;

        Log.e("Schedule data","Start");

        // The doubled records are sent once per day in Global.g_schedule_days, under one running
        // counter.
        if (!SendScheduleData(patternsize * 2, records, Global.g_schedule_days))
            return false;

        Log.e("Schedule end","Start");

        if (!EndDownloadSchedule(scheduleno, patternsize * Global.g_schedule_days * 2))
            return false;

        Log.e("Play schedule pattern","start");

        // Playback starts at record c_hour * 2, the first copy of the current hour's entry.
        // Example: at 13:xx it starts at record 26, sent as "1A00".
        return PlaySchedule(scheduleno, Global.c_hour * 2);
    }


    /*********************************************************************************
     // Function Name : SendPatternsData2_0()
     // Input Parameter : patternsize, scheduleno, days, context
     // Return value : Boolean
     // Description : Download a new schedule (RF version 2)
     *********************************************************************************/
    public boolean SendPatternsData2_0(int patternsize, int scheduleno, int days, Context context) {
        int i;
        int tmp;
        String tstr;

        m_context = context;

        // Built as in SendPatternsData1_0, but only the first 48 records are sent, so patternsize
        // must be at least 24 or SendScheduleData reads past the array.
        String[] records = new String[patternsize * 2];

        //System Time Set First
        String currentTime = GetTimeString();
        Log.e("Time Set","Start");
        if (!SetTime(currentTime))
            return false;

        //Convert Text to Hex Memory
        for (i = 0; i < patternsize; i++) {
            tstr = "";
            tmp = Global.arr_flowering_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_grow_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_infrared_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_ultra_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tmp = Global.arr_veget_schedule.get(i) * 255 / 100;
            tstr = tstr +
                    hexCode[(tmp >> 4) & 0xF] +
                    hexCode[tmp & 0xF];
            tstr += "0000000000";
            records[i * 2 + 1] = tstr;
            records[i * 2] = tstr;
        }

        Log.e("Schedule Start","Start");
        // Start download Pattern Data
        if (!StartDownloadSchedule(scheduleno, 48))
            return false;

        Log.e("Schedule data","Start");

        // Give Pattern Data
        if (!SendScheduleData(48, records, 1))
            return false;

        Log.e("Schedule end","Start");

        // End download Pattern Data
        if (!EndDownloadSchedule(scheduleno, 48))
            return false;

        Log.e("Play schedule pattern","start");

        // Playback starts at pattern 0 with a days value of 0.
        return PlaySchedule_2_0(scheduleno, 0, 0);
    }




    /*********************************************************************************
     // Function Name : PlaySchedule_2_0()
     // Input Parameter : scheduleno
     // Input Parameter : patternno
     // Input Parameter : days
     // Return value : Boolean
     *********************************************************************************/
    public boolean PlaySchedule_2_0(int scheduleno, int patternno, int days) {
        Log.e("test", "scheduleno:" + scheduleno + " patternno:" + patternno + " days:" + days);
        // The frame is a one-byte scheduleno, a one-byte days, a 16-bit patternno low byte first,
        // then ten zero digits: 18 hex digits after the GID.
        StringBuilder sr = new StringBuilder(4);
        sr.append(hexCode[(patternno >> 4) & 0xF])
                .append(hexCode[patternno & 0xF]);
        sr.append(hexCode[(patternno >> 12) & 0xF])
                .append(hexCode[(patternno >> 8) & 0xF]);

        String command = "01";
        command += Global.Command_Play_2_Schedule + Global.m_GID;
        command = command + hexCode[(scheduleno >> 4) & 0xF] + hexCode[scheduleno & 0xF];
        command = command + hexCode[(days >> 4) & 0xF] + hexCode[days & 0xF];
        command += sr.toString();
        command += "0000000000";

        msgToService(command);
        return WaitCommandResponse(command);
    }


    /*********************************************************************************
     // Function Name : GeneralState()
     // Input Parameter : OK or Error
     // Return value : None
     // Description : Build OK or Error reply packet
     *********************************************************************************/
    public void GeneralState(boolean val) {
        String command = "01";

        if (val == true) {
            command += Global.Command_Standard_Reply_OK;
            command += "0000000000000000000000";
        } else {
            command += Global.Command_Standard_Reply_Error;
            command += "0000000000000000000000";
        }
    }

    /**
     * The last two bytes are reserved. The checksum is the unsigned sum of every earlier byte, and
     * only its low 8 bits are stored, so the short wrapping on long frames does not change the
     * result. Example: {01, 02, 00, 00} becomes {01, 02, 03, 04}. With fewer than three bytes no
     * checksum is written, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    void CalculateCheckSum(byte[] bytes) {
        short CheckSum = 0;
        for (short i = 0; i < bytes.length - 2; i++) {
            CheckSum += bytes[i] & 0xFF;
        }

        if (bytes.length > 2)
            bytes[bytes.length - 2] = (byte) (CheckSum & 0xFF);
        bytes[bytes.length - 1] = 0x04;
    }

    /**
     * Masking each nibble undoes sign extension, so byte -91 (0xA5) prints as "A5".
     */
    public String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length*2);
        for ( byte b : data)
        {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * Appends four zero digits, which give the two spare trailing bytes that CalculateCheckSum
     * fills. s needs an even count of hex digits: an odd count makes the last charAt throw
     * StringIndexOutOfBoundsException. A non-hex character makes Character.digit return -1, and
     * that byte is computed from it.
     */
    public static byte[] hexStringToByteArray(String s) {
        String s1 = s + "0000";
        int len = s1.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s1.charAt(i), 16) << 4)
                    + Character.digit(s1.charAt(i+1), 16));
        }
        return data;
    }


    /**
     * Returns true only when the stream exists and the write succeeds, and false when the stream
     * is null or the write throws.
     */
    public boolean msgToService(String msg) {

        boolean flg = false;
        byte[] bytes = hexStringToByteArray(msg);

        CalculateCheckSum(bytes);
        Global.sendtext = printHexBinary(bytes);
        Log.e("test",printHexBinary(bytes));
        // The reply flags and replytext are cleared before writing, so values left from an earlier
        // frame do not count for this one.
        Global.fStandardReply = false;
        Global.finCorrect = false;
        Global.flight = false;

        Global.replytext = null;

        if (dataOutputStream != null) {
            try {
                dataOutputStream.write(bytes);
                dataOutputStream.flush();
                flg = true;
            } catch (SocketException e1) {
                Log.e("broken socket","start");
                return false;
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }

            // The receive thread is started once, after the first successful write, and kept in
            // Global.mReceive.
            if(Global.mReceive == null) {
                Global.mReceive = new ReceiveThread();
                Global.mReceive.start();
            }
            flg = true;
        }

        return flg;
    }

    Thread mThread;
    /**
     * Runs on the Looper of the thread that built this object, so the background thread in
     * CreateWiFi can dismiss the dialog by sending what 0; other codes are ignored.
     */
    Handler mDlgHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0){
                try
                {
                    if (dlg != null)
                    {
                        dlg.hide();
                        dlg.dismiss();
                    }
                }
                catch (Exception ex)
                {

                }
            }
        }
    };

    /**
     * Closes and clears only the socket; dataOutputStream and br keep their old values until
     * CreateWiFi replaces them. Errors on close are swallowed.
     */
    public void DisconnectWiFi()
    {
        try
        {
            if(socket!= null) {
                Log.e("output","socket is exist");

                socket.close();
                socket = null;
            }
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        }

    }



    /**
     * Builds 18 hex digits: the year as 16 bits low byte first, then one byte each for month, day,
     * hour, minute and second, then four zero digits. It also stores every field in Global, where
     * SendPatternsData1_0 reads c_hour.
     */
    public String GetTimeString()
    {
        String time = "";
        int year;

        Calendar cal = Calendar.getInstance();

        int second = cal.get(Calendar.SECOND);
        int minute = cal.get(Calendar.MINUTE);
        int hourofday = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Calendar months start at 0, so the value is raised by one; the third month gives 3,
        // "03".
        month++;
        Global.c_year = year;
        Global.c_month = month;
        Global.c_day = day;
        Global.c_hour = hourofday;
        Global.c_minute = minute;
        Global.c_second = second;


        time = time +
                hexCode[(year >> 4) & 0xF] +
                hexCode[year & 0xF];
        // The shifts by 12 and 8 pick the two nibbles of the high byte, which is sent after the
        // low byte.
        time = time +
                hexCode[(year & 0xff00) >> 12 & 0xF] +
                hexCode[(year & 0xff00) >> 8 & 0xF];
        time = time +
                hexCode[(month >> 4) & 0xF] +
                hexCode[month & 0xF];

        time = time +
                hexCode[(day >> 4) & 0xF] +
                hexCode[day & 0xF];

        // Example: 13:05:09 gives "0D", "05" and "09".
        time = time +
                hexCode[(hourofday >> 4) & 0xF] +
                hexCode[hourofday & 0xF];
        time = time +
                hexCode[(minute >> 4) & 0xF] +
                hexCode[minute & 0xF];
        time = time +
                hexCode[(second >> 4) & 0xF] +
                hexCode[second & 0xF];


        time += "0000";
        return time;
    }



    /**
     * Writes bytes as they are, with no checksum, end byte or reply-flag reset, and does not start
     * the receive thread; returns true only if the write succeeds.
     */
    public boolean TestTX(byte[] bytes)
    {
        boolean flg = false;
        if (dataOutputStream != null) {
            try {
                dataOutputStream.write(bytes);
                dataOutputStream.flush();
                flg = true;
            } catch (SocketException e1) {
                Log.e("broken socket","start");
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return flg;
    }

}
