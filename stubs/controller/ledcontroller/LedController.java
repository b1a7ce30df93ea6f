/*
 * Stand-in for the LED grow-light controller, a device that is not rebuilt here: a small TCP
 * server on the loopback address that reads Leaf's command frames and answers them from its own
 * state (mode, group ID, clock, play state, downloaded schedule records, channel levels).
 *
 * Run on its own:  java stubs/controller/ledcontroller/LedController.java [port] [rf-version]
 * port defaults to 5000, the app's port setting; rf-version is 8 hex digits whose third byte
 * picks the download protocol: '1' (0x31) is version 1, anything else version 2.
 * Tests start it in-process with port 0 and read port().
 */
package ledcontroller;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LedController implements Closeable {

    public static final int DEFAULT_PORT = 5000;
    public static final String DEFAULT_VERSION = "31303230";

    // Command codes, as the controller's firmware numbers them
    static final int STANDARD_REPLY_OK = 0x4131, VERSION_REQUEST = 0x5652, VERSION_REPLY = 0x5641;
    static final int TEMPERATURE_REQUEST = 0x5452, TEMPERATURE_REPLY = 0x5441;
    static final int RF_MODE_REQUEST = 0x4D52, RF_MODE_REPLY = 0x4D41, RF_SET_MASTER = 0x4D4D, RF_SET_SLAVE = 0x4D53;
    static final int CHANGE_SLAVE_GID = 0x4753, CHANGE_MASTER_GID = 0x474D, BIND_GID_IP = 0x4249, BIND_GID_UID = 0x4255;
    static final int READ_GID_IP = 0x4952, REPLY_GID_IP = 0x4941;
    static final int SET_TIME = 0x4353, READ_TIME = 0x4352, REPLY_TIME = 0x4341;
    static final int REQUEST_PLAY_STATUS = 0x5352, REPLY_PLAY_STATUS = 0x5341;
    static final int START_DOWNLOAD = 0x4453, END_DOWNLOAD = 0x4445, SEND_PATTERN = 0x4450;
    static final int PLAY = 0x5050, PLAY_2 = 0x5032, PLAY_TIME = 0x5054, PAUSE = 0x5041, STOP = 0x5053, REPLAY = 0x5052;
    static final int LIGHT = 0x4C55;

    static final int MASTER = 0x32, SLAVE = 0x33;
    static final int PLAYING = 0x31, STOPPED = 0x32, PAUSED = 0x33;
    /** Every reply is 16 bytes: 0x01, code, 11 data bytes, checksum, 0x04. */
    static final int FRAME = 16;

    private final ServerSocket server;
    private final byte[] version = new byte[4];
    private final byte[] uid = {0x11, 0x22, 0x33, 0x44, 0x55};
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final boolean verbose;

    private int gid = 0x0101;
    private int mode = MASTER;
    private int playState = STOPPED;
    private int schedule, pattern;
    private Duration clockOffset = Duration.ZERO;
    private final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();
    private final byte[] levels = new byte[10];

    public LedController(int port, String rfVersion, boolean verbose) throws IOException {
        for (int i = 0; i < 4; i++) {
            version[i] = (byte) Integer.parseInt(rfVersion.substring(i * 2, i * 2 + 2), 16);
        }
        this.verbose = verbose;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "controller");
        acceptor.setDaemon(!verbose);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LedController controller = new LedController(port, args.length > 1 ? args[1] : DEFAULT_VERSION, true);
        System.out.println("LED controller stand-in on " + controller.server.getLocalSocketAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Each frame received so far, as upper-case hex. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = server.accept();
                clients.add(client);
                new Thread(() -> serve(client), "controller-client").start();
            }
        } catch (IOException closed) {
        }
    }

    /**
     * A frame runs from 0x01 to the first 0x04 that follows the right checksum (the low byte of
     * the sum of all bytes before it), at its sixteenth byte or later. Frames that answer the
     * controller (play state, GID and IP, time) carry data of any length, so they may be shorter.
     */
    private void serve(Socket client) {
        try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            byte[] frame = new byte[256];
            int length = 0, sum = 0, b;
            while ((b = in.read()) != -1) {
                if (length == 0 && b != 0x01) {
                    continue;
                }
                int shortest = length >= 3 && isAnswer(u(frame, 1) << 8 | u(frame, 2)) ? 4 : FRAME;
                if (length >= shortest - 1 && b == 0x04 && (frame[length - 1] & 0xFF) == ((sum - (frame[length - 1] & 0xFF)) & 0xFF)) {
                    frame[length++] = (byte) b;
                    byte[] reply = answer(frame, length, client);
                    out.write(reply);
                    out.flush();
                    log("tx", reply, reply.length);
                    length = 0;
                    sum = 0;
                } else if (length < frame.length) {
                    frame[length++] = (byte) b;
                    sum += b;
                } else {
                    length = 0;
                    sum = 0;
                }
            }
        } catch (IOException closed) {
        }
    }

    private static boolean isAnswer(int command) {
        return command == REPLY_PLAY_STATUS || command == REPLY_GID_IP || command == REPLY_TIME;
    }

    private synchronized byte[] answer(byte[] f, int length, Socket client) {
        received.add(hex(f, length));
        log("rx", f, length);
        int command = u(f, 1) << 8 | u(f, 2);
        switch (command) {
            case VERSION_REQUEST:
                return reply(VERSION_REPLY, gid >> 8, gid, uid[0], uid[1], uid[2], uid[3], uid[4],
                        version[0], version[1], version[2], version[3]);
            case TEMPERATURE_REQUEST:
                int light = 0;
                for (byte level : levels) {
                    light += level & 0xFF;
                }
                return reply(TEMPERATURE_REPLY, gid >> 8, gid, uid[0], uid[1], uid[2], uid[3], uid[4], 25 + light / 255);
            case RF_MODE_REQUEST:
                return reply(RF_MODE_REPLY, gid >> 8, gid, uid[0], uid[1], uid[2], uid[3], uid[4], mode);
            case RF_SET_MASTER:
                mode = MASTER;
                break;
            case RF_SET_SLAVE:
                mode = SLAVE;
                break;
            case CHANGE_SLAVE_GID:
            case CHANGE_MASTER_GID:
                gid = u(f, 5) << 8 | u(f, 6);
                break;
            case BIND_GID_IP:
            case BIND_GID_UID:
                gid = u(f, 3) << 8 | u(f, 4);
                break;
            case READ_GID_IP:
                byte[] ip = client.getLocalAddress().getAddress();
                return reply(REPLY_GID_IP, gid >> 8, gid, ip[3], ip[2], ip[1], ip[0]);
            case SET_TIME:
                LocalDateTime set = LocalDateTime.of(u(f, 6) << 8 | u(f, 5), u(f, 7), u(f, 8), u(f, 9), u(f, 10), u(f, 11));
                clockOffset = Duration.between(LocalDateTime.now(), set);
                break;
            case READ_TIME:
                LocalDateTime now = LocalDateTime.now().plus(clockOffset);
                return reply(REPLY_TIME, gid >> 8, gid, now.getYear(), now.getYear() >> 8, now.getMonthValue(),
                        now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond());
            case REQUEST_PLAY_STATUS:
                return reply(REPLY_PLAY_STATUS, gid >> 8, gid, schedule, pattern, pattern >> 8, playState);
            case START_DOWNLOAD:
                schedule = u(f, 5);
                records.clear();
                playState = STOPPED;
                break;
            case SEND_PATTERN:
                byte[] record = new byte[10];
                System.arraycopy(f, 5, record, 0, 10);
                records.put(u(f, 3) | u(f, 4) << 8, record);
                break;
            case PLAY:
            case PLAY_TIME:
                play(u(f, 5), u(f, 6) | u(f, 7) << 8);
                break;
            case PLAY_2:
                play(u(f, 5), u(f, 7) | u(f, 8) << 8);
                break;
            case PAUSE:
                playState = PAUSED;
                break;
            case STOP:
                playState = STOPPED;
                break;
            case REPLAY:
                playState = PLAYING;
                break;
            case LIGHT:
                System.arraycopy(f, 5, levels, 0, 10);
                break;
        }
        return reply(STANDARD_REPLY_OK);
    }

    private void play(int scheduleNo, int patternNo) {
        schedule = scheduleNo;
        pattern = patternNo;
        playState = PLAYING;
        byte[] record = records.get(patternNo);
        if (record != null) {
            System.arraycopy(record, 0, levels, 0, 10);
        }
    }

    /** 0x01, the code, the data (low bytes of the values), zeros, checksum and 0x04. */
    private static byte[] reply(int code, int... data) {
        byte[] frame = new byte[FRAME];
        frame[0] = 0x01;
        frame[1] = (byte) (code >> 8);
        frame[2] = (byte) code;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        int sum = 0;
        for (int i = 0; i < FRAME - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[FRAME - 2] = (byte) sum;
        frame[FRAME - 1] = 0x04;
        return frame;
    }

    private static int u(byte[] frame, int index) {
        return frame[index] & 0xFF;
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(String.format("%02X", bytes[i]));
        }
        return text.toString();
    }

    private void log(String direction, byte[] bytes, int length) {
        if (verbose) {
            System.out.println(direction + " " + hex(bytes, length));
        }
    }
}
