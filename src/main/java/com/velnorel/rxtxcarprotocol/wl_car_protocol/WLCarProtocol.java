/*
 * Encodes the inherited steering, throttle, camera, speed level and fire state into an 8-byte
 * frame on each notifySend, queueing only the newest frame. Fire is a short pulse that a timer
 * clears 500 ms after the last setIsFire call.
 */
package com.velnorel.rxtxcarprotocol.wl_car_protocol;

import com.velnorel.deviceshub.base.RxTxCommunicator;
import com.velnorel.rxtxcarprotocol.base.RxTxProtocol;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class WLCarProtocol extends RxTxProtocol {
    final byte[] bytes = new byte[8];
    private Disposable fireReset;

    public WLCarProtocol(RxTxCommunicator communicator) {
        super(communicator);
    }


    @Override
    public void setIsFire(boolean isFire) {
        super.setIsFire(isFire);
        // Fire is a pulse: reset it 500 ms after the last press
        if (fireReset != null) {
            fireReset.dispose();
        }
        // Disposing the previous timer means repeated calls keep extending the pulse; the reset
        // runs on an RxJava scheduler thread, not the caller's.
        fireReset = Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        WLCarProtocol.this.isFire = 0;
                    }
                });
    }

    @Override
    public void notifySend() {
        bytes[0] = (byte) 0x66;
        // Maps -100..100 onto 0..255 around 128: 50 gives 192, and 100 gives 256, which is clamped
        // to 255.
        bytes[1] = (byte) Math.min(255f, 128f + (direction / 100f * 128f));
        bytes[2] = (byte) Math.min(255f, 128f + (accelerator / 100f * 128f));
        bytes[3] = (byte) Math.min(255f, 128f + (cameraPositionValue / 100f * 128f));


        bytes[4] = (byte) (speedLevel);

        bytes[5] = (byte) (isFire == 1 ? 0x4 : 0x00);
        // XOR of bytes 1..5, placed between the header byte and the trailer byte.
        bytes[6] = (byte) ((bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5]));
        bytes[7] = (byte) (0x99);

        if (couldAddSendBytes()) {
            sendQueue.clear();
            sendQueue.add(bytes.clone());
        }
    }
}
