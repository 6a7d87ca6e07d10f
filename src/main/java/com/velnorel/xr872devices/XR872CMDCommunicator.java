/*
 * Implements device commands for the device behind xr872Devices over its rx/tx communicator.
 * connectInternal connects and installs a receive filter that watches every byte for remote record
 * and photo frames. The same filter swallows reply frames carrying the SSID, client flag or
 * firmware version and stores them in fields. The three getters either return a stored value at
 * once or poll once per second, sending a request each tick until the filter stores a reply or the
 * timeout passes. disconnectInternal removes the filter and clears the stored values, and
 * isConnected stays false until the filter is installed.
 */
package com.velnorel.xr872devices;

import android.text.TextUtils;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.interfaces.Cancelable;
import com.velnorel.deviceshub.interfaces.NothingCancel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class XR872CMDCommunicator extends CMDCommunicator {
    private final XR872Devices xr872Devices;
    /**
     * Set only after connectInternal installs the filter and cleared by disconnectInternal;
     * isConnected requires it.
     */
    private volatile boolean isSetReceiveCallback = false;
    /**
     * Written by the receive filter and read by the getters; null or empty means no reply has
     * arrived yet, and disconnectInternal resets all three values.
     */
    private String devicesSSID;
    private String clientFlag;
    private String firmwareVersion;
    /**
     * Times of the last accepted record and photo frames, used to ignore further frames of the
     * same kind within 1000 ms.
     */
    private long lastTakePhotoTime;
    private long lastRecordTime;

    public XR872CMDCommunicator(XR872Devices xr872Devices) {
        super(xr872Devices);
        this.xr872Devices = xr872Devices;
    }

    @Override
    public Cancelable rotateVideo(boolean isMirroring, int direction, boolean isReversal, OnExecuteCMDResult onExecuteCMDResult) {
        // Runs on the io scheduler so the caller is not blocked. Each frame goes out three times,
        // and the callback then reports 0 on the io thread without waiting for any reply.
        // NothingCancel means the send cannot be stopped.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                ArrayList<byte[]> onBytes = new ArrayList<>();
                // Each frame's last byte is the XOR of bytes 2..5, for example 0x00^0x19^0x02^0x01
                // = 0x1A, the same form that onRemoteCMD checks.
                onBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x19, 0x02, 0x01, 0x1A});
                onBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x19, 0x02, 0x01, 0x1A});
                onBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x19, 0x02, 0x01, 0x1A});

                ArrayList<byte[]> offBytes = new ArrayList<>();
                offBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1A, 0x02, 0x01, 0x19});
                offBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1A, 0x02, 0x01, 0x19});
                offBytes.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1A, 0x02, 0x01, 0x19});
                // isReversal chooses which of the two frame lists is sent.
                if (!isReversal) {
                    for (byte[] bytes : offBytes) {
                        xr872Devices.getRxTxCommunicator().send(bytes);
                    }

                } else {
                    for (byte[] bytes : onBytes) {
                        xr872Devices.getRxTxCommunicator().send(bytes);
                    }
                }
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(0, "");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return new NothingCancel();
    }


    @Override
    public Cancelable switchCamera(boolean isMirroring, int direction, boolean isReversal, final OnExecuteCMDResult onExecuteCMDResult) {
        // Same pattern as rotateVideo: one frame is sent three times on the io scheduler, then
        // success is reported unconditionally.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                ArrayList<byte[]> commands = new ArrayList<>();
                commands.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1B, 0x02, 0x01, 0x18});
                commands.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1B, 0x02, 0x01, 0x18});
                commands.add(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x1B, 0x02, 0x01, 0x18});

                for (byte[] bytes : commands) {
                    xr872Devices.getRxTxCommunicator().send(bytes);
                }
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(0, "");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return new NothingCancel();
    }



    @Override
    public int connectInternal() {
        // The filter is installed whatever the connect result is, and that result is returned
        // unchanged; the cast requires the communicator to be an XR872RxTxCommunicator.
        int connectInternal = xr872Devices.getRxTxCommunicator().connectInternal();
        ((XR872RxTxCommunicator) xr872Devices.getRxTxCommunicator()).setOnReceiveDataFilter(new XR872RxTxCommunicator.OnReceiveDataFilter() {
            // This buffer persists across filter calls, so a remote command split over several
            // chunks is still assembled.
            final byte[] remoteCMDbytes = new byte[7];

            @Override
            public byte[] onFilter(byte[] data) {
                // Feed every byte through a 7-byte sliding window to catch remote commands
                for (int i = 0; i < data.length; i++) {
                    byte b = data[i];
                    System.arraycopy(remoteCMDbytes, 1, remoteCMDbytes, 0, remoteCMDbytes.length - 1);
                    remoteCMDbytes[remoteCMDbytes.length - 1] = b;
                    // Checked after every byte, so each 7-byte position in the stream is tried
                    // once.
                    onRemoteCMD(remoteCMDbytes);
                }

                // Replies are consumed (empty array returned) once their value has been stored
                if (data.length > 5 && data[0] == (byte) 0xCC && data[1] == (byte) 0x5A && data[3] == (byte) 0xA2) {
                    if (getCheckSum(data, 2, data.length - 2) == data[data.length - 1]) {
                        int length = data[4] & 0xFF;
                        if (length + 5 == data.length) {
                            // Decoded with the platform default charset.
                            devicesSSID = new String(data, 5, length - 1);
                            return new byte[0];
                        }
                    }
                }

                if (data.length > 5 && data[0] == (byte) 0xCC && data[1] == (byte) 0x5A && data[3] == (byte) 0x32) {
                    if (getCheckSum(data, 2, data.length - 2) == data[data.length - 1]) {
                        int length = data[4] & 0xFF;
                        if (length + 5 == data.length) {
                            clientFlag = new String(data, 5, length - 1);
                            return new byte[0];
                        }
                    }
                }

                if (data.length > 5 && data[0] == (byte) 0xCC && data[1] == (byte) 0x5A && data[3] == (byte) 0x30) {
                    if (getCheckSum(data, 2, data.length - 2) == data[data.length - 1]) {
                        int length = data[4] & 0xFF;
                        if (length + 5 == data.length) {
                            firmwareVersion = new String(data, 5, length - 1);
                            return new byte[0];
                        }
                    }
                }
                // Anything that is not a valid reply, including a reply split across chunks,
                // passes through unchanged.
                return data;
            }
        });
        isSetReceiveCallback = true;
        return connectInternal;
    }

    /**
     * Called with the window after each byte. A frame counts only when its XOR of bytes 2..5
     * equals byte 6, a listener is set, and 1000 ms have passed since the last accepted frame of
     * its kind. Byte 5 then selects the callback; other values are ignored but still restart the
     * 1000 ms wait.
     */
    private void onRemoteCMD(byte[] data) {
        if (data.length == 7 && data[0] == (byte) 0xCC && data[1] == (byte) 0x5A && data[3] == (byte) 0x17) {
            if (System.currentTimeMillis() - lastRecordTime > 1000) {
                if (getCheckSum(data, 2, 5) == data[6] && onRemoteCMDListener != null) {
                    lastRecordTime = System.currentTimeMillis();
                    int value = data[5];
                    if (value == 0x1) {
                        onRemoteCMDListener.onRemoteStartRecord();
                    } else if (value == 0x2) {
                        onRemoteCMDListener.onRemoteStopRecord();
                    }
                }
            }
        }
        // Only value 1 triggers a photo callback.
        if (data.length == 7 && data[0] == (byte) 0xCC && data[1] == (byte) 0x5A && data[3] == (byte) 0x18) {
            if (System.currentTimeMillis() - lastTakePhotoTime > 1000) {
                if (getCheckSum(data, 2, 5) == data[6] && onRemoteCMDListener != null) {
                    lastTakePhotoTime = System.currentTimeMillis();
                    int value = data[5];
                    if (value == 0x1) {
                        onRemoteCMDListener.onRemoteTakePhoto();
                    }
                }
            }
        }
    }

    @Override
    public Cancelable getDevicesSSID(final int timeOutSecond, final CMDCommunicator.OnExecuteCMDResult onExecuteCMDResult) {
        // A stored SSID is reported synchronously, so the callback runs before this method
        // returns.
        if (!TextUtils.isEmpty(devicesSSID)) {
            if (onExecuteCMDResult != null) {
                onExecuteCMDResult.onResult(0, devicesSSID);
            }
            return new NothingCancel();
        }
        final DisposableObserver<Long> observer = new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if (!TextUtils.isEmpty(devicesSSID)) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(0, devicesSSID);
                    }
                    dispose();
                    return;
                }
                // Ticks count from 0, one second apart, after a one-second delay. With
                // timeOutSecond 3, requests go out at 1, 2 and 3 s and failure -1 is reported at 4
                // s. A reply stored in the meantime is reported at the next tick instead.
                if (aLong >= timeOutSecond) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(-1, "");
                    }
                    dispose();
                    return;
                }

                // The send runs on a new thread because onNext runs on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Request frames end with the XOR of bytes 2..4: 0x00^0xA2^0x01 = 0xA3.
                        xr872Devices.getRxTxCommunicator().send(new byte[]{(byte) 0xCC, 0x5A, 0x00, (byte) 0xA2, 0x01, (byte) 0xA3});
                    }
                }).start();
            }

            @Override
            public void onError(Throwable e) {
                // An error reports -1, the same as a timeout.
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }

            @Override
            public void onComplete() {
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }
        };
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        // The returned Cancelable wraps the observer that does the polling.
        return new Disposable2Cancelable(observer);
    }

    /**
     * Same polling as getDevicesSSID, but for clientFlag with its own request frame.
     */
    public Cancelable getClientFlag(final int timeOutSecond, final CMDCommunicator.OnExecuteCMDResult onExecuteCMDResult) {
        if (!TextUtils.isEmpty(clientFlag)) {
            if (onExecuteCMDResult != null) {
                onExecuteCMDResult.onResult(0, clientFlag);
            }
            return new NothingCancel();
        }
        final DisposableObserver<Long> observer = new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if (!TextUtils.isEmpty(clientFlag)) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(0, clientFlag);
                    }
                    dispose();
                    return;
                }
                if (aLong >= timeOutSecond) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(-1, "");
                    }
                    dispose();
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        xr872Devices.getRxTxCommunicator().send(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x32, 0x01, 0x33});
                    }
                }).start();
            }

            @Override
            public void onError(Throwable e) {
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }

            @Override
            public void onComplete() {
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }
        };
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        return new Disposable2Cancelable(observer);
    }

    @Override
    public Cancelable getFirmwareVersion(boolean forceUpdate, final int timeOutSecond, final CMDCommunicator.OnExecuteCMDResult onExecuteCMDResult) {
        // forceUpdate drops the stored version, so a fresh reply must arrive before success is
        // reported.
        if (forceUpdate) {
            firmwareVersion = null;
        }
        if (!TextUtils.isEmpty(firmwareVersion)) {
            if (onExecuteCMDResult != null) {
                onExecuteCMDResult.onResult(0, firmwareVersion);
            }
            return new NothingCancel();
        }
        // Polling and timeout work as in getDevicesSSID.
        final DisposableObserver<Long> longDisposableObserver = new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if (!TextUtils.isEmpty(firmwareVersion)) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(0, firmwareVersion);
                    }
                    dispose();
                    return;
                }

                if (aLong >= timeOutSecond) {
                    if (onExecuteCMDResult != null) {
                        onExecuteCMDResult.onResult(-1, "");
                    }
                    dispose();
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        xr872Devices.getRxTxCommunicator().send(new byte[]{(byte) 0xCC, 0x5A, 0x00, 0x30, 0x01, 0x31});
                    }
                }).start();
            }

            @Override
            public void onError(Throwable e) {
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }

            @Override
            public void onComplete() {
                if (onExecuteCMDResult != null) {
                    onExecuteCMDResult.onResult(-1, "");
                }
            }
        };
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(longDisposableObserver);
        return new Disposable2Cancelable(longDisposableObserver);
    }

    @Override
    public Cancelable getFirmwareVersion(final int timeOutSecond, final CMDCommunicator.OnExecuteCMDResult onExecuteCMDResult) {
        // This overload always forces a fresh query.
        return getFirmwareVersion(true, timeOutSecond, onExecuteCMDResult);
    }


    @Override
    public boolean isConnected() {
        return xr872Devices.getRxTxCommunicator().isConnected() && isSetReceiveCallback;
    }

    // XOR of datas[fromIndex..toIndex], both inclusive
    public byte getCheckSum(byte[] datas, int fromIndex, int toIndex) {
        // Returns 0 if fromIndex > toIndex; for example 0x19, 0x02, 0x01 give 0x1A.
        byte checkSum = 0;
        for (int i = fromIndex; i <= toIndex; i++) {
            if (i == fromIndex) {
                checkSum = datas[fromIndex];
            } else {
                checkSum = (byte) (checkSum ^ datas[i]);
            }
        }
        return checkSum;
    }

    @Override
    public int disconnectInternal() {
        ((XR872RxTxCommunicator) xr872Devices.getRxTxCommunicator()).setOnReceiveDataFilter(null);
        isSetReceiveCallback = false;
        devicesSSID = null;
        clientFlag = null;
        firmwareVersion = null;
        return 0;
    }
}
