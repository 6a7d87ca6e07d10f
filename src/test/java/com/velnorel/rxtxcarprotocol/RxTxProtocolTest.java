/*
 * Drives the WL and camera RC car protocols through an Anyka communicator against StandInCar on
 * loopback, and checks the drive frames the car receives and the car button frames that become
 * callbacks. Each test must set protocol, because teardown calls stopSend on it before
 * disconnecting.
 */
package com.velnorel.rxtxcarprotocol;

import static com.velnorel.CarTests.await;
import static com.velnorel.CarTests.isFrame;
import static com.velnorel.CarTests.next;
import static com.velnorel.CarTests.recorder;
import static com.velnorel.CarTests.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnorel.anykadevices.AnykaDevices;
import com.velnorel.deviceshub.base.RxTxCommunicator;
import com.velnorel.rxtxcarprotocol.base.RxTxProtocol;
import com.velnorel.rxtxcarprotocol.camera_rc_car.CameraRCCarProtocol;
import com.velnorel.rxtxcarprotocol.wl_car_protocol.WLCarProtocol;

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
public class RxTxProtocolTest {
    private StandInCar car;
    private RxTxCommunicator rxTx;
    private RxTxProtocol protocol;

    @Before
    public void connect() throws Exception {
        car = new StandInCar(0, 0);
        rxTx = new AnykaDevices("127.0.0.1", car.getRxTxPort(), car.getVideoPort()).getRxTxCommunicator();
        rxTx.connect();
        await(rxTx::isConnected, 3000);
    }

    @After
    public void disconnect() {
        protocol.stopSend();
        rxTx.disconnect();
        car.close();
    }

    @Test
    public void wlCarSendsScaledControlsAndAFirePulse() {
        protocol = new WLCarProtocol(rxTx);
        protocol.setDirection(50);
        protocol.setAccelerator(-50);
        protocol.setCameraPositionValue(25);
        protocol.setSpeedLevel(2);
        protocol.startSend(50);
        byte[] frame = next(car.rxTxReceived, d -> d.length == 8, 2000);
        byte xor = (byte) (frame[1] ^ frame[2] ^ frame[3] ^ frame[4] ^ frame[5]);
        // A value v in -100..100 becomes 128 + 1.28v: direction 50 gives 192, accelerator -50
        // gives 64 and camera 25 gives 160. Byte 4 is the speed level.
        assertEquals(Arrays.toString(new byte[]{0x66, (byte) 192, 64, (byte) 160, 2, 0, xor, (byte) 0x99}), Arrays.toString(frame));

        // At the ends, 128 + 128 = 256 must be clamped to 255, and 128 - 128 gives 0.
        protocol.setDirection(100);
        protocol.setAccelerator(-100);
        car.rxTxReceived.clear();
        frame = next(car.rxTxReceived, d -> d.length == 8, 1000);
        assertEquals((byte) 0xFF, frame[1]);
        assertEquals(0, frame[2]);

        // Fire sets byte 5 to 4, and 600 ms later that byte must be back to 0, so fire is a pulse
        // rather than a held state.
        protocol.setIsFire(true);
        next(car.rxTxReceived, d -> d.length == 8 && d[5] == 4, 1000);
        sleep(600);
        car.rxTxReceived.clear();
        assertEquals(0, next(car.rxTxReceived, d -> d.length == 8, 1000)[5]);
    }

    @Test
    public void cameraRcCarSendsCountedBitFramesAndPressesOnce() {
        protocol = new CameraRCCarProtocol(rxTx);
        protocol.setAccelerator(10);
        protocol.setDirection(-10);
        protocol.setOpenLight(1);
        protocol.startSend(50);
        byte[] first = next(car.rxTxReceived, d -> isFrame(d, 0x67, 0x35), 2000);
        byte[] second = next(car.rxTxReceived, d -> isFrame(d, 0x67, 0x35), 1000);
        // Byte 2 goes up by one from frame to frame, so it works as a frame counter.
        assertEquals((byte) (first[2] + 1), second[2]);

        protocol.setOpenLight(0);
        protocol.setAccelerator(-10);
        protocol.setDirection(10);
        next(car.rxTxReceived, d -> isFrame(d, 0x67, 0x0A), 1000);
        // A camera value of -1 adds bit 0x80 (0x0A | 0x80 = 0x8A) for one frame only: the next
        // three datagrams of any kind must be plain 0x0A frames.
        protocol.setCameraPositionValue(-1);
        next(car.rxTxReceived, d -> isFrame(d, 0x67, 0x8A), 1000);
        for (int i = 0; i < 3; i++) {
            assertTrue(isFrame(next(car.rxTxReceived, d -> true, 1000), 0x67, 0x0A));
        }
    }

    @Test
    public void carButtonFramesReachTheCallback() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        protocol = new CameraRCCarProtocol(rxTx);
        protocol.setCarMsgCallback(recorder(RxTxProtocol.CarMsgCallback.class, calls));
        // The car only sends to an address that has already sent to it, so one byte goes out first
        // and the test waits until the car has it.
        rxTx.send(new byte[]{0});
        next(car.rxTxReceived, d -> true, 2000);

        // A frame with one payload byte is 7 bytes, so index 6 is the XOR checksum, and flipping
        // its low bit gives a frame that must raise no callback.
        byte[] bad = car.frame(0x66, 0x01);
        bad[6] ^= 1;
        car.sendToPhone(bad);
        // Each frame call takes a new sequence number. The two 0x02 frames must give record start
        // and then record stop, and 0x00 must give nothing.
        car.sendToPhone(car.frame(0x66, 0x01));
        car.sendToPhone(car.frame(0x66, 0x02));
        car.sendToPhone(car.frame(0x66, 0x02));
        car.sendToPhone(car.frame(0x66, 0x00));
        for (int bits : new int[]{0x04, 0x08, 0x10, 0x20, 0x40, 0x80}) {
            car.sendToPhone(car.frame(0x66, bits, 0));
        }
        // After nine calls, the extra 200 ms lets any surplus call show up before the exact
        // comparison.
        await(() -> calls.size() >= 9, 2000);
        sleep(200);
        assertEquals(Arrays.asList("didRecvTakePhotoCmd", "didRecvRecordStartCmd", "didRecvRecordStopCmd",
                "didRecvCameraZoomInCmd", "didRecvCameraZoomOutCmd", "didRecvScreenFlippingCmd",
                "didRecvGravitySensingSwitchingCmd", "didRecvVideoFilterSwitchingCmd", "didRecvCancelVideoFilterCmd"), calls);
    }
}
