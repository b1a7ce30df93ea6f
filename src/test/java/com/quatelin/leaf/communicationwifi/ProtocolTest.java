/*
 * Tests the WiFi layer below the screens: frame building in WiFiCommunicationClass, byte-level
 * receiving and reply parsing in ReceiveThread, and communication calls invoked here directly.
 * parse sets a frame on a new ReceiveThread and runs its parsing on the calling thread, so reply
 * handling is checked without a socket. The other tests go through an in-memory reader or the
 * running test controller. Parsed values land in Global fields, which the assertions then read.
 */
package com.quatelin.leaf.communicationwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatelin.leaf.LeafTestSupport;
import com.quatelin.leaf.R;
import com.quatelin.leaf.custom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules the screens rest on: frames and checksums, reply parsing, and the calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends LeafTestSupport {

    private static void parse(String frame) {
        ReceiveThread receiver = new ReceiveThread();
        receiver.frame = frame;
        receiver.GettingReceiveDatas();
    }

    @Test
    public void framesEndWithTheLowByteOfTheirSumAndEndByte() {
        WiFiCommunicationClass wifi = new WiFiCommunicationClass(RuntimeEnvironment.getApplication());

        // A frame is the hex body, then the low byte of the sum of its bytes, then 04: 01 plus AB
        // is AC. msgToService returns false here, yet Global.sendtext still holds the built frame.
        assertFalse(wifi.msgToService("01AB"));
        assertEquals("01ABAC04", Global.sendtext);
        // 01 plus FF plus FF is 0x1FF, and only the low byte FF is kept.
        wifi.msgToService("01FFFF");
        assertEquals("01FFFFFF04", Global.sendtext);
    }

    @Test
    public void receiverDropsBytesOutsideFramesAndKeepsEarlyEndBytesAsData() throws Exception {
        // The data holds 00 04 early on, and that 04 must not end the frame.
        String frame = "01" + Global.Command_Standard_Reply_OK + "0004000000000000000000" + "B9" + "04";
        // Raw frame bytes behind one leading 0x55 byte, which lies outside any frame and must be
        // dropped.
        byte[] bytes = new byte[1 + frame.length() / 2];
        bytes[0] = 0x55;
        for (int i = 0; i < frame.length(); i += 2) {
            bytes[1 + i / 2] = (byte) Integer.parseInt(frame.substring(i, i + 2), 16);
        }
        Global.m_WiFi_Com = new WiFiCommunicationClass(RuntimeEnvironment.getApplication());
        // ISO-8859-1 maps each byte to one char, so every byte value passes through the reader
        // unchanged.
        Global.m_WiFi_Com.br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.ISO_8859_1));
        // Shared receive state is reset, so the reply and the flag checked below can only come
        // from this frame.
        Global.m_total = "";
        Global.replytext = null;
        Global.fStandardReply = false;
        Global.fProjectEnd = false;
        ReceiveThread receiver = new ReceiveThread();
        receiver.start();
        waitFor(() -> Global.replytext != null, "reply");
        // fProjectEnd is set before joining, and the join waits at most five seconds.
        Global.fProjectEnd = true;
        receiver.join(5000);

        assertEquals(frame, Global.replytext);
        assertTrue(Global.fStandardReply);
    }

    @Test
    public void repliesFillTheirFieldsAndErrorRepliesClearTheFlag() {
        // The GID is kept as its hex text; the four address bytes are read last byte first, so C0
        // A8 02 01 gives the dotted address asserted below.
        parse("01" + Global.Command_Reply_GID_IP + "0A01" + "0102A8C0" + "00000000000000" + "0004");
        assertEquals("0A01", Global.m_GID);
        assertEquals("192.168.2.1", Global.m_etIpAddr);

        // The year is two bytes, low byte first, then one byte each for month, day, hour, minute
        // and second: 0C is 12, 1E is 30 and 2D is 45.
        parse("01" + Global.Command_Reply_Time + "0101" + "EA070C10141E2D" + "000000" + "0004");
        assertEquals(2026, Global.c_year);
        assertEquals(12, Global.c_month);
        assertEquals(16, Global.c_day);
        assertEquals(20, Global.c_hour);
        assertEquals(30, Global.c_minute);
        assertEquals(45, Global.c_second);

        // The play state is the byte after the two-byte record field.
        parse("01" + Global.Command_Reply_Play_Status + "0101" + "03" + "0C00" + "33" + "000000000000" + "0004");
        assertEquals(0x33, Global.play_State);

        // The RF mode is kept as the hex text of the byte after the first five bytes.
        parse("01" + Global.Command_RF_MODE_Reply + "0101" + "1122334455" + "33" + "000000" + "0004");
        assertEquals("33", Global.RF_Mode);

        // An error reply clears the standard-reply flag set just before, and an OK reply sets it
        // again.
        Global.fStandardReply = true;
        parse("01" + Global.Command_Standard_Reply_Error + "0000000000000000000000" + "7204");
        assertFalse(Global.fStandardReply);
        parse("01" + Global.Command_Standard_Reply_OK + "0000000000000000000000" + "7304");
        assertTrue(Global.fStandardReply);
    }

    @Test
    public void callsNoScreenMakesAreSentAndAnswered() throws Exception {
        // Opening the manual screen leaves a connected Global.m_WiFi_Com for the direct calls
        // below.
        startController("31303230");
        open(home(), R.id.btn_manual);
        WiFiCommunicationClass wifi = Global.m_WiFi_Com;
        int before = controller.received().size();

        assertTrue(wifi.ReadGIDandIP());
        assertEquals("127.0.0.1", Global.m_etIpAddr);
        assertTrue(wifi.BindGIDandIP());
        assertTrue(wifi.BindGIDandUID("0505"));
        assertTrue(wifi.VersionRequest());
        assertEquals("0505", Global.m_GID);
        assertTrue(wifi.SendOneScheduleData(7, "11223344550000000000"));
        assertTrue(wifi.PlayTimeSchedule(1, 7, "000000000000"));
        assertTrue(wifi.RePlyScheduleState(10, 0x0A0C, 0x31));
        // The reply calls return nothing, so each is checked by waiting for the controller's
        // answer.
        wifi.ReplyGIDandIP("0000000000");
        assertTrue(Global.WaitReply());
        wifi.ReadTimeReply(wifi.GetTimeString());
        assertTrue(Global.WaitReply());
        Global.mTemperature = "";
        assertTrue(wifi.TestTX(WiFiCommunicationClass.hexStringToByteArray("01" + Global.Command_Temperature_Request + "0505" + "000000000000000000")));

        List<String> frames = framesAfter(before);
        // Expected commands of the first nine frames, in call order.
        String[] codes = {Global.Command_Read_GID_IP, Global.Command_Bind_GID_IP, Global.Command_Bind_GID_UID,
                Global.Command_Version_Request, Global.Command_Send_Pattern, Global.Command_Play_Time_Schedule,
                Global.Command_Reply_Play_Status, Global.Command_Reply_GID_IP, Global.Command_Reply_Time};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(frames.get(i), frames.get(i).startsWith("01" + codes[i]));
        }
        // RePlyScheduleState(10, 0x0A0C, 0x31) writes 0A, then 0C 0A low byte first, then 31, all
        // after GID 0505, and ends with checksum F0 and 04.
        assertEquals("01" + Global.Command_Reply_Play_Status + "0505" + "0A" + "0C" + "0A" + "31" + "F004", frames.get(6));
    }
}
