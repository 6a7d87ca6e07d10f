package com.velnorel.anykadevices;

import static com.velnorel.CarTests.await;
import static com.velnorel.CarTests.isFrame;
import static com.velnorel.CarTests.next;
import static com.velnorel.CarTests.recorder;
import static com.velnorel.CarTests.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnorel.deviceshub.base.CMDCommunicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInCar;

@RunWith(RobolectricTestRunner.class)
public class AnykaDevicesTest {
    private StandInCar car;
    private AnykaDevices devices;
    private CMDCommunicator cmd;
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final CMDCommunicator.OnExecuteCMDResult onResult = (code, result) -> results.add(code + " " + result);

    @Before
    public void connect() throws Exception {
        car = new StandInCar(0, 0);
        devices = new AnykaDevices("127.0.0.1", car.getRxTxPort(), car.getVideoPort());
        cmd = devices.getCMDCommunicator();
        cmd.connect();
        // connect returns at once, so the test waits here, idling the main looper, until the retry
        // loop succeeds.
        await(cmd::isConnected, 3000);
    }

    @After
    public void disconnect() {
        cmd.disconnect();
        // The RxTx channel is also disconnected directly, so its socket and receive thread end
        // with the test.
        devices.getRxTxCommunicator().disconnect();
        car.close();
    }

    @Test
    public void connectSendsHeartbeatAndSetsTheClock() throws Exception {
        long before = System.currentTimeMillis();
        // The clock frame is 21 bytes: 2 header bytes, 1 byte, the command, the length, 15
        // characters of "yyyyMMdd HHmmss" and the XOR (2+1+1+1+15+1 = 21).
        byte[] time = next(car.rxTxReceived, d -> d.length == 21, 3000);
        // The payload is checked against itself, so this line only proves the framing, command
        // 0x1C and the XOR.
        assertTrue(isFrame(time, 0x1C, new String(time, 5, 15).chars().toArray()));
        long sent = new SimpleDateFormat("yyyyMMdd HHmmss").parse(new String(time, 5, 15)).getTime();
        // The clock sent to the device must be within five seconds of the phone's time.
        assertTrue(Math.abs(sent - before) < 5000);
        // Two one-byte zero datagrams in a row show that the heartbeat repeats.
        next(car.rxTxReceived, d -> d.length == 1 && d[0] == 0, 2000);
        next(car.rxTxReceived, d -> d.length == 1 && d[0] == 0, 2000);

        cmd.disconnect();
        assertFalse(cmd.isConnected());
    }

    @Test
    public void remoteCommandsReachTheListenerOnce() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        cmd.setOnRemoteCMDListener(recorder(CMDCommunicator.OnRemoteCMDListener.class, calls));
        // Waits for any datagram from the phone before the car starts sending.
        next(car.rxTxReceived, d -> true, 3000);

        car.sendToPhone(car.frame(0x17, 1));
        car.sendToPhone(car.frame(0x17, 0));
        car.sendToPhone(car.frame(0x17, 1));
        car.sendToPhone(car.frame(0x18, 1));
        // The final list allows only three calls, so the repeated start frame must not reach the
        // listener.
        await(() -> calls.size() >= 3, 2000);
        // The corrupted frames are sent more than a second later, so they must be rejected by
        // their checksum, not by timing.
        sleep(1100);
        for (byte[] bad : new byte[][]{car.frame(0x17, 1), car.frame(0x17, 0), car.frame(0x18, 1)}) {
            // With a one-byte payload, byte 6 is the XOR, so flipping its low bit makes the frame
            // fail the check.
            bad[6] ^= 1;
            car.sendToPhone(bad);
        }
        sleep(300);
        assertEquals(Arrays.asList("onRemoteStartRecord", "onRemoteStopRecord", "onRemoteTakePhoto"), calls);
    }

    @Test
    public void ssidIsAskedForAndKeptUntilDisconnect() {
        car.ssid = "CameraCar_A1B2C3-5G-longer-name";
        cmd.getDevicesSSID(5, onResult);
        // The first answer must carry the car's full SSID, long name included.
        await(() -> results.size() == 1, 6000);
        car.ssid = null;
        cmd.getDevicesSSID(5, onResult);
        // There is no await before this check, so the second call must answer at once from the
        // stored SSID even though the car now has none.
        assertEquals(Arrays.asList("0 CameraCar_A1B2C3-5G-longer-name", "0 CameraCar_A1B2C3-5G-longer-name"), results);

        cmd.disconnect();
        cmd.connect();
        await(cmd::isConnected, 3000);
        cmd.getDevicesSSID(1, onResult);
        await(() -> results.size() == 3, 4000);
        // After a reconnect the stored SSID is gone. With the car silent, the 1-second request
        // ends in -1 and an empty string.
        assertEquals("-1 ", results.get(2));
    }

    @Test
    public void commandsReachTheCarAsFrames() {
        cmd.rotateVideo(false, 0, true, onResult);
        // rotateVideo sends command 0x19 when isReversal is true and 0x1A when it is false, each
        // with payload 1.
        next(car.rxTxReceived, d -> isFrame(d, 0x19, 1), 2000);
        cmd.rotateVideo(false, 0, false, onResult);
        next(car.rxTxReceived, d -> isFrame(d, 0x1A, 1), 2000);
        cmd.switchCamera(false, 0, false, onResult);
        // One switchCamera call must produce three 0x1B frames.
        for (int i = 0; i < 3; i++) {
            next(car.rxTxReceived, d -> isFrame(d, 0x1B, 1), 2000);
        }
        cmd.remoteStartRecord(false, 0, onResult);
        next(car.rxTxReceived, d -> isFrame(d, 0x17, 1), 2000);
        cmd.remoteStopRecord(false, 0, onResult);
        next(car.rxTxReceived, d -> isFrame(d, 0x17, 0), 2000);
        cmd.remoteTakePhoto(false, 0, onResult);
        next(car.rxTxReceived, d -> isFrame(d, 0x18, 1), 2000);
        // All six commands (two rotations, one switch, start, stop and photo) report code 0 with
        // an empty string.
        await(() -> results.size() == 6, 1000);
        assertEquals(Collections.nCopies(6, "0 "), results);
    }
}
