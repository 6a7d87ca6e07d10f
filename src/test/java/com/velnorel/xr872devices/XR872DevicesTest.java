/*
 * Runs the XR872 devices over loopback against StandInCar and checks the command communicator.
 * Remote command frames must become listener calls, queries must return the car's answers or time
 * out, and rotate and switch-camera commands must go out as frames. The firmware version must be
 * fetched again after a reconnect. Datagrams from the car reach passedOn, but query replies must
 * not.
 */
package com.velnorel.xr872devices;

import static com.velnorel.CarTests.await;
import static com.velnorel.CarTests.isFrame;
import static com.velnorel.CarTests.next;
import static com.velnorel.CarTests.recorder;
import static com.velnorel.CarTests.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velnorel.deviceshub.base.CMDCommunicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInCar;

@RunWith(RobolectricTestRunner.class)
public class XR872DevicesTest {
    private StandInCar car;
    private XR872Devices devices;
    private XR872CMDCommunicator cmd;
    private final List<byte[]> passedOn = Collections.synchronizedList(new ArrayList<>());
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void connect() throws Exception {
        car = new StandInCar(0, 0);
        devices = new XR872Devices("127.0.0.1", car.getRxTxPort(), car.getVideoPort());
        devices.getRxTxCommunicator().setOnReceiveCallback(passedOn::add);
        cmd = (XR872CMDCommunicator) devices.getCMDCommunicator();
        cmd.connect();
        await(cmd::isConnected, 3000);
    }

    @After
    public void disconnect() {
        cmd.disconnect();
        devices.getRxTxCommunicator().disconnect();
        car.close();
    }

    @Test
    public void remoteCommandsReachTheListenerAndOtherDataThePassOn() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        cmd.setOnRemoteCMDListener(recorder(CMDCommunicator.OnRemoteCMDListener.class, calls));
        // The car only sends to an address that has already sent to it, so one byte goes out
        // first.
        devices.getRxTxCommunicator().send(new byte[]{1});
        next(car.rxTxReceived, d -> true, 2000);

        car.sendToPhone(car.frame(0x17, 1));
        car.sendToPhone(car.frame(0x17, 2));
        // Four well-formed command frames are sent but only three calls are expected, and the 1.1
        // s pauses keep the later frames apart in time from the earlier ones.
        await(() -> calls.size() == 1, 2000);
        sleep(1100);
        car.sendToPhone(car.frame(0x17, 2));
        car.sendToPhone(car.frame(0x18, 1));
        // This frame is 7 bytes, so index 6 is its XOR checksum. The corrupted frame must give no
        // call, yet it still counts among the six datagrams passed on.
        byte[] bad = car.frame(0x17, 1);
        bad[6] ^= 1;
        sleep(1100);
        car.sendToPhone(bad);
        car.sendToPhone(new byte[]{1, 2, 3});
        await(() -> passedOn.size() == 6, 2000);
        assertEquals(Arrays.asList("onRemoteStartRecord", "onRemoteStopRecord", "onRemoteTakePhoto"), calls);
        assertArrayEquals(new byte[]{1, 2, 3}, passedOn.get(5));
    }

    @Test
    public void queriesGetTheCarsValuesAndRepliesAreKept() {
        car.ssid = "CameraCar_XR";
        car.clientFlag = "client-7";
        car.firmwareVersion = "V2.3.1";
        // The car answers 0xA2, 0x32 and 0x30 frames with these strings, and the sort leaves the
        // order of the replies unchecked.
        cmd.getDevicesSSID(5, (code, result) -> results.add("ssid " + code + " " + result));
        cmd.getClientFlag(5, (code, result) -> results.add("flag " + code + " " + result));
        cmd.getFirmwareVersion(5, (code, result) -> results.add("firmware " + code + " " + result));
        await(() -> results.size() == 3, 6000);
        Collections.sort(results);
        assertEquals(Arrays.asList("firmware 0 V2.3.1", "flag 0 client-7", "ssid 0 CameraCar_XR"), results);
        // Query replies are consumed by the command communicator and must not reach the pass-on
        // callback.
        assertEquals(0, passedOn.size());
    }

    @Test
    public void queriesTimeOutWhenTheCarDoesNotAnswer() {
        // The car's answers are null here, so it sends no reply. Each query must end with code -1
        // and an empty result, as in "ssid -1 ".
        cmd.getDevicesSSID(1, (code, result) -> results.add("ssid " + code + " " + result));
        cmd.getClientFlag(1, (code, result) -> results.add("flag " + code + " " + result));
        cmd.getFirmwareVersion(1, (code, result) -> results.add("firmware " + code + " " + result));
        await(() -> results.size() == 3, 4000);
        Collections.sort(results);
        assertEquals(Arrays.asList("firmware -1 ", "flag -1 ", "ssid -1 "), results);
    }

    @Test
    public void flipAndSwitchCameraReachTheCarAsFrames() {
        // Each command goes out as three matching frames: true picks 0x19 and false 0x1A for
        // rotateVideo, and switchCamera uses 0x1B.
        cmd.rotateVideo(false, 0, true, (code, result) -> results.add(code + result));
        for (int i = 0; i < 3; i++) {
            next(car.rxTxReceived, d -> isFrame(d, 0x19, 1), 2000);
        }
        cmd.rotateVideo(false, 0, false, (code, result) -> results.add(code + result));
        for (int i = 0; i < 3; i++) {
            next(car.rxTxReceived, d -> isFrame(d, 0x1A, 1), 2000);
        }
        cmd.switchCamera(false, 0, false, (code, result) -> results.add(code + result));
        for (int i = 0; i < 3; i++) {
            next(car.rxTxReceived, d -> isFrame(d, 0x1B, 1), 2000);
        }
        // The car sends no reply to these commands, yet each callback must still give code 0 with
        // an empty result.
        await(() -> results.size() == 3, 2000);
        // remoteTakePhoto must report -1 before it returns, since the list is checked right away
        // with no wait.
        cmd.remoteTakePhoto(false, 0, (code, result) -> results.add(code + result));
        assertEquals(Arrays.asList("0", "0", "0", "-1"), results);
    }

    @Test
    public void firmwareVersionIsAskedAgainAfterReconnecting() {
        // The car's version changes between connections, so the second result must be V2, not the
        // V1 from the first connection.
        car.firmwareVersion = "V1";
        cmd.getFirmwareVersion(false, 5, (code, result) -> results.add(code + " " + result));
        await(() -> results.size() == 1, 4000);
        cmd.disconnect();
        car.firmwareVersion = "V2";
        cmd.connect();
        await(cmd::isConnected, 3000);
        cmd.getFirmwareVersion(false, 5, (code, result) -> results.add(code + " " + result));
        await(() -> results.size() == 2, 4000);
        assertEquals(Arrays.asList("0 V1", "0 V2"), results);
    }
}
