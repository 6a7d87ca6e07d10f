/*
 * Sends fixed command frames through the device's RxTx communicator and turns bytes arriving from
 * it into remote record, photo and SSID events. connectInternal must run first. It connects the
 * communicator, starts a heartbeat, schedules a clock sync and installs a byte-by-byte receive
 * filter. That filter calls onRemoteCMDListener and caches the SSID. The command methods send on
 * background threads and report success as soon as send returns. disconnectInternal removes the
 * filter, stops the heartbeat and clears the cache, and isConnected is true only while the filter
 * is installed and the communicator reports connected.
 */
package com.velnorel.anykadevices;

import android.text.TextUtils;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.interfaces.Cancelable;
import com.velnorel.deviceshub.interfaces.NothingCancel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class IP213CMDCommunicator extends CMDCommunicator {

    private final AnykaDevices anykaDevices;

    /**
     * Time in milliseconds of the last forwarded remote start, stop and photo event. Each starts
     * at 0, so the first event of each kind always passes the 1000 ms throttle in the receive
     * filter.
     */
    private long lastStartRecordTime;
    private long lastStopRecordTime;
    private long lastTakePhotoTime;

    /**
     * Set after connectInternal installs the receive filter and cleared by disconnectInternal. It
     * is volatile so the value written there is visible to isConnected on other threads.
     */
    private volatile boolean isSetReceiveCallback = false;
    /**
     * SSID cached by the receive filter from the device's reply frame. getDevicesSSID answers from
     * it, and disconnectInternal resets it to null.
     */
    private String devicesSSID;


    public IP213CMDCommunicator(AnykaDevices anykaDevices) {
        super(anykaDevices);

        this.anykaDevices = anykaDevices;
    }

    /**
     * Only isReversal matters: true sends the onBytes frame and false the offBytes frame, while
     * isMirroring and direction are ignored. Sending runs on the io scheduler, and the callback
     * gets 0 with an empty message right after send, without waiting for any reply; NothingCancel
     * gives no way to stop it.
     */
    @Override
    public Cancelable rotateVideo(boolean isMirroring, int direction, final boolean isReversal, final OnExecuteCMDResult onExecuteCMDResult) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                ArrayList<byte[]> onBytes=new ArrayList<>(); //上下翻转
                onBytes.add(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x19, 0x02, 0x01, 0x1a
                });
                ArrayList<byte[]> offBytes=new ArrayList<>(); //上下正转
                offBytes.add(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x1a, 0x02, 0x01, 0x19
                });

                if(!isReversal){
                    for(byte[] bytes:offBytes){
                        anykaDevices.getRxTxCommunicator().send(bytes);
                    }
                }else{
                    for(byte[] bytes:onBytes){
                        anykaDevices.getRxTxCommunicator().send(bytes);
                    }
                }

                if(onExecuteCMDResult!=null){
                    onExecuteCMDResult.onResult(0,"");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return new NothingCancel();
    }


    /**
     * Sends the same seven-byte frame three times in a row on the io scheduler, ignoring all three
     * flag arguments. It then reports 0 as soon as the sends return.
     */
    @Override
    public Cancelable switchCamera(boolean isMirroring, int direction, boolean isReversal, final OnExecuteCMDResult onExecuteCMDResult) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                ArrayList<byte[]> bufferList = new ArrayList<>();
                bufferList.add(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x1b, 0x02, 0x01, 0x18
                });
                bufferList.add(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x1b, 0x02, 0x01, 0x18
                });
                bufferList.add(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x1b, 0x02, 0x01, 0x18
                });

                for (byte[] bytes : bufferList) {
                    anykaDevices.getRxTxCommunicator().send(bytes);
                }

                if(onExecuteCMDResult!=null){
                    onExecuteCMDResult.onResult(0,"");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        return new NothingCancel();
    }

    /**
     * The connect result is returned unchanged, but the heartbeat, the delayed clock sync and the
     * receive filter are set up whatever that result is.
     */
    @Override
    public int connectInternal() {
        int connectResult = anykaDevices.getRxTxCommunicator().connectInternal();
        // The heartbeat is started with 1000 and a one-byte zero payload, before the filter is
        // installed.
        anykaDevices.getRxTxCommunicator().startSendHeartBeatPackage(1000,new byte[1]);

        // syncTime runs one second after connecting, on the computation scheduler that
        // Observable.timer uses by default, rather than immediately.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                syncTime();
            }
        });

        ((AnykaRxTxCommunicator)anykaDevices.getRxTxCommunicator()).setOnReceiveDataFilter(new AnykaRxTxCommunicator.OnReceiveDataFilter() {
            // Seven-byte sliding window of the most recently received bytes. It starts as zeros,
            // so no frame can match until enough real bytes have arrived.
            final int bytesLength = 7;
            final byte[] bytes = new byte[bytesLength];

            //命令字
            final int CMD_REMOTE_ACTION = 0x17;
            final int CMD_TAKE_PHOTO = 0x18;
            final byte CMD_DEVICES_SSID = (byte) 0xa2;
            // Longer 38-byte window for the variable-length SSID reply: a 5-byte header plus up to
            // 33 bytes of string and checksum.
            final byte[] ssidWindow = new byte[5 + 33];

            @Override
            public void onFilter(byte bufferByte) {
                // 滑动窗口：左移一位并追加新字节
                System.arraycopy(bytes,1,bytes,0,bytes.length-1);
                bytes[bytes.length-1] = bufferByte;

                if (bytes.length == bytesLength && bytes[0] == (byte) 0xcc && bytes[1] == (byte) 0x5a
                    && (bytes[3] == CMD_REMOTE_ACTION)) {//开始/停止录像
                    //上位机下发消息
                    byte checkByte = bytes[6];

                    // The XOR of bytes 2 through 5 must equal byte 6; a mismatch, or no listener,
                    // drops the frame silently. Byte 5 equal to 1 means start and 0 means stop,
                    // other values are ignored, and each kind is forwarded at most once per 1000
                    // ms.
                    if(getCheckSum(bytes, 2, 5) == checkByte && onRemoteCMDListener!=null){
                        //开始录像
                        if (bytes[5] == 0x01) {
                            //不能频繁通知
                            if (System.currentTimeMillis() - lastStartRecordTime > 1000) {
                                onRemoteCMDListener.onRemoteStartRecord();
                                lastStartRecordTime=System.currentTimeMillis();
                            }
                        } else if(bytes[5] == 0x00){
                            //不能频繁通知
                            if (System.currentTimeMillis() - lastStopRecordTime > 1000) {
                                onRemoteCMDListener.onRemoteStopRecord();
                                lastStopRecordTime=System.currentTimeMillis();
                            }
                        }
                    }
                }

                if (bytes.length == bytesLength && bytes[0] == (byte) 0xcc && bytes[1] == (byte) 0x5a
                    && (bytes[3] == CMD_TAKE_PHOTO)) {//拍照
                    //上位机下发消息
                    // 不能频繁通知
                    if (System.currentTimeMillis() - lastTakePhotoTime > 1000) {
                        byte checkByte = bytes[6];
                        if(getCheckSum(bytes, 2, 5) == checkByte && onRemoteCMDListener!=null && bytes[5] == 0x01){
                            onRemoteCMDListener.onRemoteTakePhoto();
                            lastTakePhotoTime=System.currentTimeMillis();
                        }
                    }
                }

                // SSID回复最长32个字符：在更长的窗口里找以最后一个字节结尾的帧
                System.arraycopy(ssidWindow,1,ssidWindow,0,ssidWindow.length-1);
                ssidWindow[ssidWindow.length-1] = bufferByte;
                // For every received byte, each start offset from 0 to 32 is tried. Candidate
                // frames therefore run from the whole 38-byte window down to 6 bytes, and each
                // ends at the newest byte.
                for (int start = 0; start < ssidWindow.length - 5; start++) {
                    byte[] frame = Arrays.copyOfRange(ssidWindow, start, ssidWindow.length);
                    if((frame.length>5 && frame[0] == (byte) 0xcc && frame[1] == (byte) 0x5a
                            && (frame[3] == CMD_DEVICES_SSID))){
                        //上位机下发消息
                        byte checkByte = frame[frame.length - 1];
                        // The checksum covers index 2 up to the byte before the last, and the last
                        // byte is the checksum itself.
                        if (getCheckSum(frame, 2, frame.length - 2) == checkByte) {
                            int ssidLength=frame[4] & 0xff;
                            int resultLength=ssidLength-1;

                            // The length byte counts the string plus the trailing checksum. For a
                            // length byte of 4 the frame must be 9 bytes: bytes 5 to 7 become a
                            // 3-character string and byte 8 is the checksum. Start offsets whose
                            // length does not fit are skipped.
                            if(ssidLength+5==frame.length){
                                devicesSSID = new String(frame,5,resultLength);
                            }
                        }
                    }
                }
            }
        });

        // Marks the filter as installed so isConnected can report true.
        isSetReceiveCallback = true;

        return connectResult;
    }


    /**
     * Builds a 21-byte frame with the local time as text in bytes 5 to 19 and the XOR of bytes 2
     * to 19 in byte 20. It sends the frame on the io scheduler and reports no result.
     */
    public Cancelable syncTime() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                byte[] bytes = new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x1c, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                };
                // The pattern yields 15 characters (8 date digits, a space, 6 time digits), which
                // fill indices 5 through 19.
                System.arraycopy(getTimeString().getBytes(),0,bytes,5,15);

                fillCheckSum(bytes,2,19,20);

                anykaDevices.getRxTxCommunicator().send(bytes);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return new NothingCancel();
    }


    /**
     * Calendar.getInstance uses the default time zone, so the device is set to the phone's local
     * time.
     */
    private String getTimeString(){
        Calendar calendar = Calendar.getInstance();
        //时间填充 十五个字节
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        return sdf.format(calendar.getTime());
    }


    /**
     * Writes the XOR of bytes[startIndex..endIndex], both ends inclusive, into checksumIndex.
     * Seeding with the first byte gives the same value as starting from zero; for bytes 0x01,
     * 0x02, 0x04 the result is 0x07. getCheckSum applies the same rule when the receive filter
     * verifies incoming frames.
     */
    public void fillCheckSum(byte[] bytes, int startIndex, int endIndex, int checksumIndex){
        byte b = 0;
        for(int i=startIndex;i<=endIndex;i++){
            if(i==startIndex){
                b = bytes[startIndex];
            }else{
                b ^= bytes[i];
            }
        }

        bytes[checksumIndex]=b;
    }


    /**
     * Sends one fixed frame on the io scheduler and reports 0 right after; isRotate and mode are
     * not used.
     */
    @Override
    public Cancelable remoteStartRecord(boolean isRotate, int mode, final OnExecuteCMDResult onExecuteCMDResult) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                anykaDevices.getRxTxCommunicator().send(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x17, 0x02, 0x01, 0x14
                });

                if(onExecuteCMDResult!=null){
                    onExecuteCMDResult.onResult(0,"");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        return new NothingCancel();
    }

    /**
     * Same pattern as remoteStartRecord, but byte 5 is 0 instead of 1 and the send runs on a fresh
     * thread from Schedulers.newThread().
     */
    @Override
    public Cancelable remoteStopRecord(boolean isRotate, int mode, final OnExecuteCMDResult onExecuteCMDResult) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                anykaDevices.getRxTxCommunicator().send(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x17, 0x02, 0x00, 0x15
                });

                if(onExecuteCMDResult!=null){
                    onExecuteCMDResult.onResult(0,"");
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();

        return new NothingCancel();
    }

    /**
     * Sends the photo frame on a new thread and reports 0 once send returns; the arguments other
     * than the callback are unused.
     */
    @Override
    public Cancelable remoteTakePhoto(boolean isRotate, int mode, final OnExecuteCMDResult onExecuteCMDResult) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                anykaDevices.getRxTxCommunicator().send(new byte[]{
                        (byte) 0xcc, 0x5a, 0x00, 0x18, 0x02, 0x01, 0x1b
                });

                if(onExecuteCMDResult!=null){
                    onExecuteCMDResult.onResult(0,"");
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();
        return new NothingCancel();
    }

    /**
     * Answers immediately when the cached SSID is non-empty. Otherwise it polls once per second on
     * the main thread, re-sending the query until the receive filter fills devicesSSID or the
     * timeout passes.
     */
    @Override
    public Cancelable getDevicesSSID(final int timeOutSecond, final OnExecuteCMDResult onExecuteCMDResult) {
        if(!TextUtils.isEmpty(devicesSSID)){
            if(onExecuteCMDResult != null){
                onExecuteCMDResult.onResult(0,devicesSSID);
            }
            return new NothingCancel();
        }

        DisposableObserver disposableObserver = new DisposableObserver<Long>(){
            @Override
            public void onNext(Long aLong) {
                if(!TextUtils.isEmpty(devicesSSID)){
                    if(onExecuteCMDResult != null){
                        onExecuteCMDResult.onResult(0,devicesSSID);
                    }
                    dispose();
                    return;
                }

                // interval emits 0, 1, 2 and so on, one second apart, starting after one second.
                // With timeOutSecond 3 the query is sent at ticks 0, 1 and 2, and tick 3, about
                // four seconds in, reports -1. With 0, the first tick times out without sending.
                if(aLong >= timeOutSecond){
                    if(onExecuteCMDResult != null){
                        onExecuteCMDResult.onResult(-1,"");
                    }
                    dispose();
                    return;
                }

                // The send is moved off the main thread, where onNext runs because of observeOn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        anykaDevices.getRxTxCommunicator().send(new byte[]{
                                (byte) 0xcc, 0x5a, 0x00, (byte) 0xa2, 0x01, (byte) 0xa3
                        });
                    }
                }).start();
            }

            // Both an error and completion report -1 with an empty message.
            @Override
            public void onError(Throwable e) {
                if(onExecuteCMDResult != null){
                    onExecuteCMDResult.onResult(-1,"");
                }
            }

            @Override
            public void onComplete() {
                if(onExecuteCMDResult != null){
                    onExecuteCMDResult.onResult(-1,"");
                }
            }
        };

        Observable.interval(1,1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);

        // Wrapping the observer lets the caller dispose the poll early, after which no result is
        // delivered.
        return new Disposable2Cancelable(disposableObserver);
    }


    /**
     * Returns the XOR of bytes[fromIndex..toIndex], both ends inclusive, and verifies what
     * fillCheckSum writes. When toIndex is below fromIndex the loop never runs and the result is
     * 0.
     */
    public byte getCheckSum(byte[] bytes, int fromIndex, int toIndex) {
        byte xor = 0;
        for (int j = fromIndex; j <= toIndex; j++) {
            if (j == fromIndex) {
                xor = bytes[fromIndex];
            } else {
                xor = (byte) (xor ^ bytes[j]);
            }
        }
        return xor;
    }

    /**
     * Removes the receive filter, stops the heartbeat and clears the flag so isConnected turns
     * false. It also drops the cached SSID so the next getDevicesSSID queries the device again,
     * and it always returns 0.
     */
    @Override
    public int disconnectInternal() {
        ((AnykaRxTxCommunicator)anykaDevices.getRxTxCommunicator()).setOnReceiveDataFilter(null);
        anykaDevices.getRxTxCommunicator().stopSendHeartBeatPackage();

        isSetReceiveCallback = false;

        devicesSSID = null;

        return 0;
    }

    @Override
    public boolean isConnected() {
        // Both the communicator's own connected state and the installed filter are required.
        return anykaDevices.getRxTxCommunicator().isConnected() && isSetReceiveCallback;
    }

}
