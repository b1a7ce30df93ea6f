/*
 * Reads bytes from the Wi-Fi reader in Global.m_WiFi_Com.br until Global.fProjectEnd is set,
 * turning each byte into two uppercase hex characters appended to Global.m_total. A frame starts
 * with byte 1 and ends at byte 4 once at least 16 bytes are counted. Each finished frame is copied
 * to Global.replytext and frame, then GettingReceiveDatas matches it against known reply codes and
 * stores the decoded values in Global fields, including fStandardReply. The read loop stops at end
 * of stream or on an IOException.
 */
package com.quatelin.leaf.communicationwifi;

import android.util.Log;

import com.quatelin.leaf.custom.Global;

import java.io.IOException;

public class ReceiveThread extends Thread {
    /**
     * Hex text of the last complete frame; GettingReceiveDatas reads only this field.
     */
    String frame = "";
    /**
     * Bytes counted in the current frame, start byte included; 0 means the next byte must be a
     * start byte.
     */
    int rcnt = 0;
    private int receivedByte;

    public void run() {

        while (!Global.fProjectEnd) {
            if (Global.m_WiFi_Com.br != null) {
                try {
                    // read returns -1 when the stream has ended, which ends the loop.
                    if ((receivedByte = Global.m_WiFi_Com.br.read()) != -1) {
                        Global.finCorrect = true;
                        Global.flight = true;
                        // Masking each nibble keeps two digits per byte: 0x05 appends "05" and
                        // 0x4A appends "4A", so offsets in the parser are twice the byte offsets.
                        Global.m_total = Global.m_total + Integer.toHexString((receivedByte >> 4) & 0x0f).toUpperCase() + Integer.toHexString((receivedByte & 0x0f)).toUpperCase();
                        // A 1 while idle opens a frame; its "01" is already in m_total.
                        if (receivedByte == 1 && rcnt == 0) {
                            rcnt = 1;
                        } else if (rcnt > 0) {
                            rcnt++;
                        } else {
                            // Any other byte while idle is dropped, and m_total then held only
                            // that byte's hex.
                            rcnt = 0;
                            Global.m_total = "";
                        }
                        // A 4 ends the frame only from the 16th byte on, so an earlier 4 inside
                        // the data is kept; a frame of exactly 16 bytes gives 32 hex characters.
                        if (rcnt >= 16)
                            if (receivedByte == 4) {
                                // Back to idle, so the next byte must be a new start byte 1.
                                rcnt = 0;
                                Global.replytext = Global.m_total;
                                frame = Global.m_total;
                                Global.m_total = "";
                                // The parser reads frame, not m_total, so frame must be set first.
                                GettingReceiveDatas();
                                Log.e("reply", frame);
                            }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
        // The connection ended or dropped: msgToService starts a new receiver on the next send.
        if (Global.mReceive == this) {
            Global.mReceive = null;
        }
    }

    /**
     * Tests the reply codes in a fixed order (RF mode, temperature, version, GID/IP, time, play
     * status, then OK/error), and only the first match is decoded. Offsets count hex characters,
     * two per byte.
     */
    public void GettingReceiveDatas() {
        int num = frame.indexOf(Global.Command_RF_MODE_Reply);
        if (num != -1) {
            // The mode is the byte 9 bytes after the start of the matched code, kept as two hex
            // characters.
            Global.RF_Mode = frame.substring(num + 18, num + 18 + 2);
            Global.fStandardReply = true;
        } else {
            num = frame.indexOf(Global.Command_Temperature_Reply);
            if (num != -1) {
                // Stays 0 if the two characters are not hex, so mTemperature becomes "0"; "1E"
                // gives "30".
                int tval = 0;
                try {
                    tval = Integer.valueOf(frame.substring(num + 18, num + 18 + 2), 16);
                } catch (NumberFormatException e) {
                }

                Global.mTemperature = String.format("%d", tval);
                Global.fStandardReply = true;
            } else {
                num = frame.indexOf(Global.Command_Version_Reply);
                if (num != -1) {
                    // These offsets count from the frame start, not from num: bytes 3-4 are the
                    // GID, 5-9 the UID and 10-13 the version, all kept as hex text.
                    Global.m_GID = frame.substring(6, 10);
                    Global.m_UID = frame.substring(10, 20);
                    Global.RF_version = frame.substring(20, 28);
                    Global.fStandardReply = true;
                } else {
                    num = frame.indexOf(Global.Command_Reply_GID_IP);
                    if (num != -1) {
                        Global.m_GID = frame.substring(6, 10);
                        int t1 = 0, t2 = 0, t3 = 0, t4 = 0;
                        try {
                            // The four address bytes are read in reverse order: chars 10-18
                            // "0101A8C0" give 192.168.1.1. If a parse fails, that octet and the
                            // later ones stay 0.
                            t1 = Integer.valueOf(frame.substring(16, 18), 16);
                            t2 = Integer.valueOf(frame.substring(14, 16), 16);
                            t3 = Integer.valueOf(frame.substring(12, 14), 16);
                            t4 = Integer.valueOf(frame.substring(10, 12), 16);

                        } catch (NumberFormatException e) {
                        }
                        Global.m_etIpAddr = String.format("%d", t1) + "." + String.format("%d", t2) + "." + String.format("%d", t3) + "." + String.format("%d", t4);
                        Log.e("Reply", Global.m_GID + "   " + Global.m_etIpAddr);
                        Global.fStandardReply = true;

                    } else {
                        num = frame.indexOf(Global.Command_Reply_Time);
                        if (num != -1) {
                            try {
                                // Bytes 5-11 of the frame hold year (two bytes, low byte first),
                                // month, day, hour, minute, second. With chars 10-12 "34" and
                                // 12-14 "12" the year is 0x1234 = 4660. If a parse fails, the
                                // fields already set keep their new values and the rest keep their
                                // old ones.
                                Global.c_second = Integer.valueOf(frame.substring(22, 24), 16);
                                Global.c_minute = Integer.valueOf(frame.substring(20, 22), 16);
                                Global.c_hour = Integer.valueOf(frame.substring(18, 20), 16);
                                Global.c_day = Integer.valueOf(frame.substring(16, 18), 16);
                                Global.c_month = Integer.valueOf(frame.substring(14, 16), 16);
                                Global.c_year = (Integer.valueOf(frame.substring(12, 14), 16) << 8) + Integer.valueOf(frame.substring(10, 12), 16);
                            } catch (NumberFormatException e) {
                            }
                            // Set even if the time fields failed to parse.
                            Global.fStandardReply = true;
                        } else {
                            num = frame.indexOf(Global.Command_Reply_Play_Status);
                            if (num != -1) {
                                try {
                                    // The state is byte 8 of the frame; on a parse error the old
                                    // value stays.
                                    Global.play_State = Integer.valueOf(frame.substring(16, 18), 16);

                                } catch (NumberFormatException e) {
                                }
                                Global.fStandardReply = true;
                                Log.e("Reply", frame);
                            } else {
                                // The frame start 01 followed by the OK or error reply code; if
                                // neither is present, fStandardReply is left unchanged.
                                if (frame.contains("01" + Global.Command_Standard_Reply_OK)) {
                                    Global.fStandardReply = true;
                                } else if (frame.contains("01" + Global.Command_Standard_Reply_Error)) {
                                    Global.fStandardReply = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
