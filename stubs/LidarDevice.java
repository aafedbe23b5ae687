// Stand-in for the lidar trigger device, not its firmware: it speaks the device's side of the
// link (search, framed commands, detection and range messages) so that the program can be run and
// tested without the hardware. Settings are kept in memory only.
//
// Run: java stubs/LidarDevice.java [firmware id]   (default 0x103)
// Standard input: "distance <meters>" sets what a measurement returns, "detect <text>" sends a
// detection message to the program.
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LidarDevice implements Runnable {
    
    private final int SEARCH_PORT = 24869;
    private final int LINK_PORT = 24870;
    private final int MESSAGE_PORT = 24868;
    
    private final int CC_SOFTWARE_STRING = 0x1102;
    private final int CC_SOFTWARE_ID = 0x1103;
    private final int CC_HARDWARE_ID = 0x1104;
    private final int CC_BOOTLOADER_ID = 0x1105;
    private final int CC_SERIAL_NUMBER = 0x1107;
    private final int CC_PING = 0x110B;
    private final int CC_LOG = 0x110C;
    private final int CC_WIFI = 0x110D;
    private final int CC_RTC = 0x1110;
    private final int CC_CONFIG_SAVE = 0x1111;
    private final int CC_CONFIG_LOAD_DEFAULTS = 0x1112;
    private final int CC_SENSOR_CONFIG_SHUTTER = 0x2000;
    private final int CC_SENSOR_CONFIG_DEBUG = 0x200C;
    private final int CC_SENSOR_CONFIG_SENSITIVITY = 0x2013;
    private final int CC_SENSOR_MEASURE = 0x2050;
    private final int CC_SENSOR_SHUTTER = 0x2051;
    private final int CC_SENSOR_TIMELAPSE = 0x2052;
    
    private final int RSP_OK = 2;
    private final int RSP_UNSUPPORTED_CMD = 5;
    
    private final String[] LOG = { "power on", "wifi started", "link opened" };
    
    public volatile int firmware = 0x103;
    public volatile float distance = 2.5f;
    
    // Written values, keyed by command, slot and (for wifi, shutter and clock) first data byte.
    private final Map<Integer, byte[]> settings = new ConcurrentHashMap<Integer, byte[]>();
    private volatile InetAddress program;
    
    public static void main(String[] args) throws IOException {
        LidarDevice device = new LidarDevice();
        if (args.length > 0) {
            device.firmware = Integer.decode(args[0]);
        }
        device.start();
        System.out.println("Lidar device stand-in, firmware 0x" + Integer.toHexString(device.firmware) + ", waiting for a search");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            if (line.startsWith("distance ")) {
                device.distance = Float.parseFloat(line.substring(9).trim());
            } else if (line.startsWith("detect ")) {
                device.detect(line.substring(7));
            }
        }
    }
    
    /**
     * Starts answering searches, and the range output that runs once a second while it is on.
     */
    public void start() {
        Thread link = new Thread(this);
        link.start();
        Thread range = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        byte[] on = settings.get(key(CC_SENSOR_CONFIG_DEBUG, 0, 0));
                        if (on != null && on[0] != 0) {
                            send("SABREDBG:" + distance);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        range.start();
    }
    
    public void detect(String text) {
        send("SABREDET:" + text);
    }
    
    private void send(String text) {
        InetAddress to = program;
        if (to == null) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, to, MESSAGE_PORT));
        } catch (IOException e) {
            System.out.println("Could not send " + text + ": " + e);
        }
    }
    
    public void run() {
        try (DatagramSocket search = new DatagramSocket(SEARCH_PORT)) {
            byte[] buffer = new byte[64];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                search.receive(packet);
                if (!"FINDSABRE".equals(new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII))) {
                    continue;
                }
                // Searches that arrive while connected wait in the socket and are answered after.
                try (Socket link = new Socket(packet.getAddress(), LINK_PORT)) {
                    System.out.println("Connected to " + packet.getAddress().getHostAddress());
                    program = packet.getAddress();
                    serve(link);
                } catch (IOException e) {
                    System.out.println("Connection ended: " + e);
                }
                program = null;
            }
        } catch (IOException e) {
            System.out.println("Search port: " + e);
        }
    }
    
    /**
     * Answers request frames until the connection ends.
     */
    private void serve(Socket link) throws IOException {
        DataInputStream in = new DataInputStream(link.getInputStream());
        OutputStream out = link.getOutputStream();
        while (true) {
            if (in.readUnsignedByte() != 0x55) {
                continue;
            }
            int cmd = in.readUnsignedShort();
            int action = in.readUnsignedByte();
            byte[] data = new byte[in.readUnsignedByte()];
            in.readFully(data);
            in.readUnsignedByte();
            
            int slot = action >> 4;
            int response = RSP_OK;
            byte[] reply = new byte[0];
            if ((action & 0x0F) == 1) {
                if (writable(cmd)) {
                    write(cmd, slot, data);
                } else {
                    response = RSP_UNSUPPORTED_CMD;
                }
            } else {
                reply = reply(cmd, slot, data);
                if (reply == null) {
                    response = RSP_UNSUPPORTED_CMD;
                    reply = new byte[0];
                }
            }
            
            // 0xAA, command echo, slot and response, length, data and one trailing byte.
            ByteBuffer frame = ByteBuffer.allocate(reply.length + 6);
            frame.put((byte) 0xAA).putShort((short) cmd).put((byte) ((action & 0xF0) | response));
            frame.put((byte) reply.length).put(reply).put((byte) 0);
            out.write(frame.array());
            out.flush();
        }
    }
    
    private boolean writable(int cmd) {
        return cmd == CC_WIFI || (cmd >= CC_RTC && cmd <= CC_CONFIG_LOAD_DEFAULTS)
            || (cmd >= CC_SENSOR_CONFIG_SHUTTER && cmd <= CC_SENSOR_CONFIG_SENSITIVITY && cmd != 0x2011)
            || cmd == CC_SENSOR_SHUTTER || cmd == CC_SENSOR_TIMELAPSE;
    }
    
    private void write(int cmd, int slot, byte[] data) {
        System.out.println("Write 0x" + Integer.toHexString(cmd) + " slot " + slot + ": " + Arrays.toString(data));
        if (cmd == CC_CONFIG_LOAD_DEFAULTS) {
            // Slot n - 1 goes back to its defaults, or every slot for 0.
            for (Integer k : settings.keySet()) {
                int c = k >> 16;
                if (c >= CC_SENSOR_CONFIG_SHUTTER && c <= CC_SENSOR_CONFIG_SENSITIVITY
                    && (slot == 0 || ((k >> 8) & 0xFF) == slot - 1)) {
                    settings.remove(k);
                }
            }
            return;
        }
        settings.put(key(cmd, slot, data), data);
    }
    
    private int key(int cmd, int slot, byte[] data) {
        boolean indexed = (cmd == CC_WIFI || cmd == CC_SENSOR_CONFIG_SHUTTER || cmd == CC_RTC) && data.length > 0;
        return key(cmd, slot, indexed ? data[0] & 0xFF : 0);
    }
    
    private int key(int cmd, int slot, int item) {
        return (cmd << 16) | (slot << 8) | item;
    }
    
    /**
     * The data that answers a read, null for a command that can't be read.
     */
    private byte[] reply(int cmd, int slot, byte[] data) {
        switch (cmd) {
            case CC_SOFTWARE_STRING:
                return ("Stand-in firmware " + Integer.toHexString(firmware) + "\0").getBytes(StandardCharsets.UTF_8);
            case CC_SOFTWARE_ID:
                return le(4).putInt(firmware).array();
            case CC_HARDWARE_ID:
                return le(4).putInt(0x02).array();
            case CC_BOOTLOADER_ID:
                return le(4).putInt(0x10).array();
            case 0x1106:
            case CC_SERIAL_NUMBER:
                return new byte[4];
            case CC_PING:
                return new byte[] { 0x55, 0 };
            case CC_LOG:
                int index = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
                String entry = (index >= 0 && index < LOG.length) ? LOG[index] : "";
                return (entry + "\0").getBytes(StandardCharsets.UTF_8);
            case CC_SENSOR_MEASURE:
                float value = (data[0] == 1) ? distance * 3.28084f : distance;
                return le(13).putFloat(value).putFloat(8.9f).putFloat(3.7f).put((byte) 200).array();
            default:
                break;
        }
        if (!writable(cmd) || cmd > CC_SENSOR_CONFIG_SENSITIVITY || cmd == CC_CONFIG_LOAD_DEFAULTS || cmd == CC_CONFIG_SAVE) {
            return null;
        }
        byte[] held = settings.get(key(cmd, slot, data));
        if (held == null) {
            held = defaults(cmd, slot, (data.length > 0) ? data[0] : 0);
        }
        if (cmd == CC_SENSOR_CONFIG_SHUTTER) {
            // The record grows with the firmware: 29 bytes up to 0x100, 33 above, 34 from 0x103.
            return Arrays.copyOf(held, (firmware >= 0x103) ? 34 : (firmware > 0x100) ? 33 : 29);
        }
        return held;
    }
    
    /**
     * Unwritten settings: the values a settings file falls back to, else zero; slot 1 is Manual.
     */
    private byte[] defaults(int cmd, int slot, byte item) {
        switch (cmd) {
            case CC_WIFI:
                byte[] wifi = new byte[(item == 3) ? 66 : (item == 4) ? 5 : 2];
                wifi[0] = item;
                return wifi;
            case CC_RTC:
                return new byte[5];
            case CC_SENSOR_CONFIG_SHUTTER:
                // Index, Trigger mode, one pulse, no delay, four 0.5 s pulse times, then zeros.
                return le(34).put(item).put((byte) 0).putShort((short) 1).putFloat(0f)
                    .putFloat(0.5f).putFloat(0.5f).putFloat(0.5f).putFloat(0.5f).array();
            case 0x2001:
                return new byte[] { (byte) ((slot == 1) ? 1 : 0) };
            case 0x2004:
                return le(4).putFloat(0.02f).array();
            case 0x2005:
                return le(4).putFloat(5.0f).array();
            case 0x2006:
                return le(4).putFloat(0.75f).array();
            case 0x2007:
                return le(4).putFloat(0.02f).array();
            case 0x2008:
                return le(4).putFloat(1.0f).array();
            case 0x2009:
                return le(4).putFloat(2.0f).array();
            case 0x200A:
                return le(4).putFloat(1.0f).array();
            case 0x200B:
                return new byte[] { 10 };
            case 0x200F:
                return le(8).putFloat(30.0f).putFloat(0.5f).array();
            case 0x2010:
                return le(12).putFloat(0f).putFloat(60.0f).putFloat(60.0f).array();
            case 0x2012:
            case CC_SENSOR_CONFIG_SENSITIVITY:
                return new byte[4];
            default:
                // I/O mode, units, range output, continuous and current mode.
                return new byte[1];
        }
    }
    
    private ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
