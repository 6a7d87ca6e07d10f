package com.velnorel.bkdevices;

import static com.velnorel.CarTests.await;
import static com.velnorel.CarTests.next;
import static com.velnorel.CarTests.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInCar;

@RunWith(RobolectricTestRunner.class)
public class BKDevicesTest {
    /**
     * Requests the car expects on its video port: START_1 with the main camera, START_2 with the
     * other camera, and STOP to end the stream.
     */
    private static final byte[] START_1 = {0x20, 0x36, 0x01};
    private static final byte[] START_2 = {0x20, 0x36, 0x02};
    private static final byte[] STOP = {0x20, 0x37};

    private StandInCar car;
    private BKDevices devices;
    private BKVideoCommunicator video;
    /**
     * The same size as BKVideoFrameDataExtractor's MAX_FRAME_SIZE, so any frame it delivers fits.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(300000);

    @Before
    public void setUp() throws Exception {
        car = new StandInCar(0, 0);
        devices = new BKDevices("127.0.0.1", car.getRxTxPort(), car.getVideoPort());
        video = (BKVideoCommunicator) devices.getVideoCommunicator();
    }

    @After
    public void tearDown() {
        video.disconnect();
        devices.getRxTxCommunicator().disconnect();
        car.close();
    }

    /** Reads until a frame comes out of read(); returns it decoded. */
    private BufferedImage readFrame() throws Exception {
        int[] length = new int[1];
        // read gives a length above 0 only when a frame is ready; any other result is retried
        // until the 5-second timeout.
        await(() -> (length[0] = video.read(buffer, buffer.capacity())) > 0, 5000);
        byte[] frame = Arrays.copyOf(buffer.array(), length[0]);
        assertEquals((byte) 0xFF, frame[0]);
        assertEquals((byte) 0xD8, frame[1]);
        assertEquals((byte) 0xFF, frame[length[0] - 2]);
        assertEquals((byte) 0xD9, frame[length[0] - 1]);
        // ImageIO.read returns null or throws for bytes that are not a decodable image, and the
        // callers' size checks then fail.
        return ImageIO.read(new ByteArrayInputStream(frame));
    }

    @Test
    public void videoStartsReadsWholeFramesAndStops() throws Exception {
        // read returns -1 before connect and -11 right after it, before any frame exists.
        assertEquals(-1, video.read(buffer, buffer.capacity()));
        video.connect();
        assertEquals(-11, video.read(buffer, buffer.capacity()));
        // The first video datagram must be START_1.
        assertArrayEquals(START_1, next(car.videoReceived, d -> true, 3000));
        for (int i = 0; i < 3; i++) {
            // Three frames of width 160 in a row show that frames keep coming after the first.
            assertEquals(160, readFrame().getWidth());
        }
        video.disconnect();
        // disconnect must send STOP to the car.
        assertArrayEquals(STOP, next(car.videoReceived, d -> true, 3000));
    }

    @Test
    public void noFrameForTheTimeOutReconnects() throws Exception {
        // Shortened to 500 ms, so read reaches the timeout quickly.
        video.readFrameTimeOut = 500;
        video.connect();
        readFrame();
        car.videoReceived.clear();
        try (DatagramSocket other = new DatagramSocket()) {
            // This STOP reaches the car's video port without passing through the video channel.
            other.send(new DatagramPacket(STOP, 2, InetAddress.getLoopbackAddress(), car.getVideoPort()));
        }
        // read must keep being called: after readFrameTimeOut with no frames it reconnects, which
        // the car sees as a fresh START_1.
        await(() -> {
            video.read(buffer, buffer.capacity());
            return car.videoReceived.stream().anyMatch(d -> Arrays.equals(d, START_1));
        }, 5000);
        // Frames flow again after the reconnect.
        assertTrue(readFrame() != null);
    }

    @Test
    public void switchCameraGoesToTheOtherCameraAndBack() throws Exception {
        List<Integer> results = Collections.synchronizedList(new ArrayList<>());
        video.connect();
        readFrame();
        assertTrue(video.isMainCamera());
        // Each switch must show up at the car as STOP followed by the other camera's start
        // request, and isMainCamera must follow shortly after.
        devices.getCMDCommunicator().switchCamera(false, 0, false, (code, result) -> results.add(code));
        next(car.videoReceived, d -> Arrays.equals(d, STOP), 2000);
        assertArrayEquals(START_2, next(car.videoReceived, d -> true, 2000));
        await(() -> !video.isMainCamera(), 1000);
        devices.getCMDCommunicator().switchCamera(false, 0, false, (code, result) -> results.add(code));
        next(car.videoReceived, d -> Arrays.equals(d, STOP), 2000);
        assertArrayEquals(START_1, next(car.videoReceived, d -> true, 2000));
        await(video::isMainCamera, 1000);
        // Both switches report code 0.
        assertEquals(Arrays.asList(0, 0), results);
    }

    @Test
    public void macIsAskedForUntilItComesAndDecryptsTheStream() throws Exception {
        BKCMDCommunicator cmd = (BKCMDCommunicator) devices.getCMDCommunicator();
        video.setGetMacStringUtilReceived(true, true);
        video.connect();
        // While the car has no MAC, the 2-byte request arrives at least twice, so it is repeated.
        next(car.rxTxReceived, d -> d.length == 2, 2000);
        next(car.rxTxReceived, d -> d.length == 2, 2000);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            // For a full second without a MAC, read keeps returning -11.
            assertEquals(-11, video.read(buffer, buffer.capacity()));
            sleep(20);
        }

        car.encrypt = true;
        car.mac = "a4:cf:12:34:56:78";
        // Once the car answers, the command channel must store the MAC within 2 seconds.
        await(() -> cmd.macString != null, 2000);
        assertEquals("a4:cf:12:34:56:78", cmd.macString);
        // One frame is skipped, then the next must decode to height 120 with the key from the MAC.
        readFrame();
        assertEquals(120, readFrame().getHeight());
        car.rxTxReceived.clear();
        sleep(1200);
        // Nothing reaches the RxTx port for 1.2 seconds after the MAC arrives, so the requests
        // have stopped.
        assertTrue(car.rxTxReceived.isEmpty());

        devices.getRxTxCommunicator().send(new byte[]{1, 2, 3});
        // With the key set, send(data) encrypts: {1, 2, 3} reaches the car as 0x86 0x85 0x84.
        assertArrayEquals(new byte[]{(byte) 0x86, (byte) 0x85, (byte) 0x84}, next(car.rxTxReceived, d -> true, 1000));
        ((BKRxTxCommunicator) devices.getRxTxCommunicator()).send(new byte[]{1, 2, 3}, false);
        // send(data, false) skips encryption even with a key set.
        assertArrayEquals(new byte[]{1, 2, 3}, next(car.rxTxReceived, d -> true, 1000));
    }

    @Test
    public void placeholderMacLeavesTheStreamAsItIs() throws Exception {
        car.mac = "02:00:00:00:00:00";
        car.encrypt = true;
        video.setGetMacStringUtilReceived(true, false);
        video.connect();
        await(() -> ((BKCMDCommunicator) devices.getCMDCommunicator()).macString != null, 3000);
        readFrame();
        // Even with car.encrypt on, this MAC must leave frames decodable at width 160.
        assertEquals(160, readFrame().getWidth());
    }

    @Test
    public void videoWaitsForTheMacWhenAsked() throws Exception {
        video.setGetMacStringUtilReceived(true, false, true);
        video.connect();
        // With these flags, no video request reaches the car for 1.5 seconds while there is no
        // MAC.
        sleep(1500);
        assertNull(car.videoReceived.poll());
        car.encrypt = true;
        car.mac = "10:20:30:40:50:60";
        // Once the MAC is available, START_1 must go out within 3 seconds.
        assertArrayEquals(START_1, next(car.videoReceived, d -> true, 3000));
        readFrame();
    }

    @Test
    public void flowIsCountedAndErrorFramesJudged() throws Exception {
        List<Integer> flow = Collections.synchronizedList(new ArrayList<>());
        List<Boolean> judged = Collections.synchronizedList(new ArrayList<>());
        // With arguments 3 and 100, the judgement must be true. After the reconnect with 100000,
        // it must be false.
        video.judgeErrorFrame(true, 3, 100, judged::add);
        video.connect();
        video.startCalVideoFlow(1, flow::add);
        await(() -> flow.size() >= 2 && judged.size() == 1, 4000);
        video.stopCalVideoFlow();
        // The second flow report must be above 10000.
        assertTrue(flow.get(1) > 10000);

        video.disconnect();
        video.judgeErrorFrame(true, 3, 100000, judged::add);
        video.connect();
        await(() -> judged.size() == 2, 3000);
        assertEquals(Arrays.asList(true, false), judged);
        // Frames still decode after both judgements.
        readFrame();
    }
}
