/*
 * Base class for car control protocols. Callers update the control fields through the setters.
 * startSend runs a timer: on each tick, the subclass turns the current state into frames in
 * sendQueue, and the queue is then drained onto the RxTx channel. Anything else a subclass puts in
 * sendQueue goes out on the next tick. The CarMsgCallback set here is held for subclasses to
 * report commands the car sends back.
 */
package com.velnorel.rxtxcarprotocol.base;

import com.velnorel.deviceshub.base.RxTxCommunicator;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 小车控制协议：定时把控制状态组成帧，经RxTx通道发出
 */
public abstract class RxTxProtocol {

    public interface CarMsgCallback {
        void didRecvTakePhotoCmd();

        void didRecvRecordStartCmd();

        void didRecvRecordStopCmd();

        void didRecvCameraZoomInCmd();

        void didRecvCameraZoomOutCmd();

        void didRecvScreenFlippingCmd();

        void didRecvGravitySensingSwitchingCmd();

        void didRecvVideoFilterSwitchingCmd();

        void didRecvCancelVideoFilterCmd();
    }

    protected final RxTxCommunicator communicator;
    /**
     * ConcurrentLinkedQueue lets frames be added from any thread while the timer thread polls
     * them.
     */
    protected final ConcurrentLinkedQueue<byte[]> sendQueue = new ConcurrentLinkedQueue<>();
    protected volatile CarMsgCallback carMsgCallback;
    private Disposable sendTask;

    // 方向、油门、摄像头、音量：-100 到 100
    protected volatile float accelerator;
    protected volatile float direction;
    protected volatile float cameraPositionValue;
    protected volatile float volumePositionValue;
    protected volatile int openLight;
    protected volatile int speedLevel;
    protected volatile int isFire;

    public RxTxProtocol(RxTxCommunicator communicator) {
        this.communicator = communicator;
    }

    public void setCarMsgCallback(CarMsgCallback carMsgCallback) {
        this.carMsgCallback = carMsgCallback;
    }

    public void setAccelerator(float accelerator) {
        this.accelerator = accelerator;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setCameraPositionValue(float cameraPositionValue) {
        this.cameraPositionValue = cameraPositionValue;
    }

    public void setVolumePositionValue(float volumePositionValue) {
        this.volumePositionValue = volumePositionValue;
    }

    public void setOpenLight(int openLight) {
        this.openLight = openLight;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public void setIsFire(boolean isFire) {
        this.isFire = isFire ? 1 : 0;
    }

    protected boolean couldAddSendBytes() {
        // True only while the RxTx socket is open, as RxTxCommunicator.isConnected reports.
        return communicator.isConnected();
    }

    /**
     * 把当前控制状态组成帧放入sendQueue
     */
    public abstract void notifySend();

    /**
     * 开始每intervalMSeconds毫秒发送一次
     */
    public synchronized void startSend(int intervalMSeconds) {
        // Only one timer runs at a time; calling startSend again restarts it with the new
        // interval.
        stopSend();
        // The first tick comes after one interval and then every interval after that. For example,
        // 50 sends the state 1000/50 = 20 times a second.
        sendTask = Observable.interval(intervalMSeconds, intervalMSeconds, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                notifySend();
                byte[] bytes;
                // Drains everything queued so far. The base RxTxCommunicator.send drops frames
                // while its socket is null.
                while ((bytes = sendQueue.poll()) != null) {
                    communicator.send(bytes);
                }
            }
        });
    }

    public synchronized void stopSend() {
        if (sendTask != null) {
            sendTask.dispose();
        }
    }
}
