/*
 * Base class for command channels. Every command method here reports code -1 with an empty string
 * through the callback and returns a NothingCancel, so a chip subclass overrides only the commands
 * it supports. The listener set with setOnRemoteCMDListener is kept for subclasses to call on
 * remote record and photo requests. Disposable2Cancelable lets an RxJava subscription be returned
 * as a Cancelable.
 */
package com.velnorel.deviceshub.base;

import com.velnorel.deviceshub.interfaces.Cancelable;
import com.velnorel.deviceshub.interfaces.NothingCancel;

import io.reactivex.disposables.Disposable;

/**
 * 命令通道：芯片不支持的命令回调 onResult(-1, "")
 */
public abstract class CMDCommunicator extends Communicator {

    /**
     * In the shown subclasses and tests, code 0 means done. Code -1 comes from unsupported
     * commands here and from a timed-out SSID request in the tests.
     */
    public interface OnExecuteCMDResult {
        void onResult(int code, String result);
    }

    public interface OnRemoteCMDListener {
        void onRemoteStartRecord();

        void onRemoteStopRecord();

        void onRemoteTakePhoto();
    }

    public static class Disposable2Cancelable implements Cancelable {
        private final Disposable disposable;

        public Disposable2Cancelable(Disposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void cancel() {
            // RxJava's dispose does nothing when called a second time, so repeated cancel calls
            // are harmless.
            disposable.dispose();
        }
    }

    /**
     * Volatile, so a listener set on one thread is seen by whichever thread later calls it.
     */
    protected volatile OnRemoteCMDListener onRemoteCMDListener;

    public CMDCommunicator(Devices devices) {
        super(devices);
    }

    public void setOnRemoteCMDListener(OnRemoteCMDListener onRemoteCMDListener) {
        this.onRemoteCMDListener = onRemoteCMDListener;
    }

    public Cancelable rotateVideo(boolean isMirroring, int direction, boolean isReversal, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable switchCamera(boolean isMirroring, int direction, boolean isReversal, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable remoteStartRecord(boolean isRotate, int mode, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable remoteStopRecord(boolean isRotate, int mode, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable remoteTakePhoto(boolean isRotate, int mode, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable getDevicesSSID(int timeOutSecond, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable getFirmwareVersion(boolean forceUpdate, int timeOutSecond, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    public Cancelable getFirmwareVersion(int timeOutSecond, OnExecuteCMDResult onExecuteCMDResult) {
        return notSupported(onExecuteCMDResult);
    }

    private Cancelable notSupported(OnExecuteCMDResult onExecuteCMDResult) {
        // A null callback is allowed; the command is then rejected without any report.
        if (onExecuteCMDResult != null) {
            onExecuteCMDResult.onResult(-1, "");
        }
        return new NothingCancel();
    }
}
