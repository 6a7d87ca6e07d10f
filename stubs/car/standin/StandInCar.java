// Stand-in for the Wi-Fi camera car, which no machine here has. It does the car's side of
// the UDP frames in the README's table, on 127.0.0.1:
//   java stubs/car/standin/StandInCar.java RXTX_PORT VIDEO_PORT [--ssid S] [--flag F]
//        [--firmware V] [--mac xx:xx:xx:xx:xx:xx] [--encrypt]
// A line typed on its standard input, "CMD PAYLOAD..." in hex (e.g. "17 01"), is sent
// to the phone as a 0xCC 0x5A frame. Tests start it in-process with ports 0.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.imageio.ImageIO;

public class StandInCar {
    private static final int CHUNK = 1024;

    private final DatagramSocket rxTxSocket;
    private final DatagramSocket videoSocket;
    private volatile SocketAddress lastPeer;
    private volatile Thread streamThread;
    private int seq;

    /** Values the car answers with; null: it doesn't answer. */
    public volatile String ssid;
    public volatile String clientFlag;
    public volatile String firmwareVersion;
    public volatile String mac;
    /** XOR the video stream with the key from the MAC. */
    public volatile boolean encrypt;
    /** Every datagram received on each port, in order. */
    public final BlockingQueue<byte[]> rxTxReceived = new LinkedBlockingQueue<>();
    public final BlockingQueue<byte[]> videoReceived = new LinkedBlockingQueue<>();

    public StandInCar(int rxTxPort, int videoPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        rxTxSocket = new DatagramSocket(rxTxPort, loopback);
        videoSocket = new DatagramSocket(videoPort, loopback);
        new Thread(this::rxTxLoop, "car-rxtx").start();
        new Thread(this::videoLoop, "car-video").start();
    }

    public int getRxTxPort() {
        return rxTxSocket.getLocalPort();
    }

    public int getVideoPort() {
        return videoSocket.getLocalPort();
    }

    public void close() {
        streamThread = null;
        rxTxSocket.close();
        videoSocket.close();
    }

    /** A 0xCC 0x5A frame: sequence, command, length (payload + 1), payload, XOR from the sequence on. */
    public synchronized byte[] frame(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xCC;
        frame[1] = 0x5A;
        frame[2] = (byte) ++seq;
        frame[3] = (byte) cmd;
        frame[4] = (byte) (payload.length + 1);
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = xor(frame, 2, frame.length - 2);
        return frame;
    }

    /** Sends a datagram to the last address that spoke to the RxTx port. */
    public void sendToPhone(byte[] data) throws IOException {
        if (lastPeer != null) {
            rxTxSocket.send(new DatagramPacket(data, data.length, lastPeer));
        }
    }

    static byte xor(byte[] data, int from, int to) {
        byte x = 0;
        for (int i = from; i <= to; i++) {
            x ^= data[i];
        }
        return x;
    }

    private static boolean isFrame(byte[] d) {
        return d.length >= 6 && d[0] == (byte) 0xCC && d[1] == 0x5A && (d[4] & 0xFF) + 5 == d.length
                && xor(d, 2, d.length - 2) == d[d.length - 1];
    }

    private void rxTxLoop() {
        byte[] buffer = new byte[2048];
        while (!rxTxSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                rxTxSocket.receive(packet);
                lastPeer = packet.getSocketAddress();
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                rxTxReceived.add(data);
                onRxTx(data);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void onRxTx(byte[] d) throws IOException {
        if (d.length == 2 && d[0] == 0x20 && d[1] == 0x38) {
            System.out.println("get MAC: " + mac);
            if (mac != null) {
                sendToPhone(mac.getBytes(StandardCharsets.US_ASCII));
            }
        } else if (isFrame(d)) {
            int cmd = d[3] & 0xFF;
            String answer = cmd == 0xA2 ? ssid : cmd == 0x32 ? clientFlag : cmd == 0x30 ? firmwareVersion : null;
            if (answer != null) {
                byte[] text = answer.getBytes(StandardCharsets.UTF_8);
                int[] payload = new int[text.length];
                for (int i = 0; i < text.length; i++) {
                    payload[i] = text[i];
                }
                sendToPhone(frame(cmd, payload));
            } else if (cmd == 0x1C) {
                System.out.println("time: " + new String(d, 5, 15, StandardCharsets.US_ASCII));
            } else {
                System.out.printf("command 0x%02X %s%n", cmd, hex(Arrays.copyOfRange(d, 5, d.length - 1)));
            }
        } else if (d.length == 1) {
            System.out.println("heartbeat");
        } else {
            System.out.println("drive " + hex(d));
        }
    }

    private void videoLoop() {
        byte[] buffer = new byte[64];
        while (!videoSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                videoSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] d = Arrays.copyOf(buffer, packet.getLength());
            videoReceived.add(d);
            if (d.length == 3 && d[0] == 0x20 && d[1] == 0x36) {
                System.out.println("video start, camera " + d[2]);
                startStream(packet.getSocketAddress(), d[2]);
            } else if (d.length == 2 && d[0] == 0x20 && d[1] == 0x37) {
                System.out.println("video stop");
                streamThread = null;
            }
        }
    }

    private void startStream(final SocketAddress to, final int camera) {
        Thread thread = new Thread(() -> {
            try {
                for (int n = 0; streamThread == Thread.currentThread(); n++) {
                    byte[] jpeg = encodeFrame(camera, n);
                    int key = key();
                    for (int i = 0; encrypt && key != -1 && i < jpeg.length; i++) {
                        jpeg[i] ^= key;
                    }
                    for (int off = 0; off < jpeg.length; off += CHUNK) {
                        videoSocket.send(new DatagramPacket(jpeg, off, Math.min(CHUNK, jpeg.length - off), to));
                    }
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // socket closed
            }
        }, "car-stream");
        streamThread = thread;
        thread.start();
    }

    /** The sum of the MAC's bytes, low 8 bits; -1 with no MAC or the placeholder one. */
    private int key() {
        String m = mac;
        if (m == null || m.equals("02:00:00:00:00:00")) {
            return -1;
        }
        int sum = 0;
        for (String part : m.split(":")) {
            sum += Integer.parseInt(part, 16);
        }
        return sum & 0xFF;
    }

    /** A real JPEG: the camera's colour with a bar that moves from frame to frame. */
    static byte[] encodeFrame(int camera, int n) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(camera == 1 ? new Color(30, 60, 160) : new Color(30, 140, 60));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect((n * 8) % 160, 0, 8, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static void main(String[] args) throws IOException {
        StandInCar car = new StandInCar(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        for (int i = 2; i < args.length; i++) {
            switch (args[i]) {
                case "--ssid": car.ssid = args[++i]; break;
                case "--flag": car.clientFlag = args[++i]; break;
                case "--firmware": car.firmwareVersion = args[++i]; break;
                case "--mac": car.mac = args[++i]; break;
                case "--encrypt": car.encrypt = true; break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        System.out.println("car on 127.0.0.1 rxtx " + car.getRxTxPort() + " video " + car.getVideoPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            int[] payload = new int[words.length - 1];
            for (int i = 1; i < words.length; i++) {
                payload[i - 1] = Integer.parseInt(words[i], 16);
            }
            car.sendToPhone(car.frame(Integer.parseInt(words[0], 16), payload));
        }
    }
}
