/*
 * Receives a video stream over UDP from a device and hands each frame to the player's read calls.
 * connectInternal opens a datagram socket, starts a background receive loop that feeds packets
 * into BKVideoFrameDataExtractor, then sends the start command. The extractor's frame callback
 * copies each accepted frame into one of two fixed 300000-byte buffers, which cycle between
 * writableByteQueue and readableByteQueue; read drains the readable side and returns the buffer.
 * The command channel's macString gates display and startup when the MAC flags are set.
 * disconnectInternal clears macString and disposes the receive task, which sends the stop command
 * and closes its socket.
 */
package com.velnorel.bkdevices;

import android.net.Network;
import android.os.Build;

import com.velnorel.deviceshub.base.VideoCommunicator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class BKVideoCommunicator extends VideoCommunicator {
    private static final String TAG = "BKVideoCommunicator";

    private final BKDevices devices;


    DatagramSocket socket;
    private InetAddress inetAddress;

    private Disposable receiveTask;
    private Disposable sendBeatTask;

    /**
     * When true, getMacString polls the command channel for the MAC every getMacPeriod
     * milliseconds until it arrives.
     */
    private boolean getMacStringUtilReceived = false;
    /**
     * When true, the frame callback discards frames until macString is set, and discards the first
     * frame after that as well.
     */
    private boolean displayAfterReceivedMac = false;

    /**
     * When true, connectInternal returns -1 until macString is known, then sleeps
     * delayStartVideoAfterReceivedMac ms before opening the socket.
     */
    private boolean startVideoAfterReceivedMac = false;
    public int delayStartVideoAfterReceivedMac = 0;
    public int getMacPeriod = 500;

    /**
     * Pause after disposing the receive task and before isConnected is cleared in
     * disconnectInternal.
     */
    public int waitDisconnectMillis = 100;

    private Disposable calFlowTask;
    private int totalBytesCount;

    private Disposable getMacStringTask;
    private final int frameBufferSize = 300000;
    /**
     * Code that read returns while not connected: -1 at first, -11 from connect until setup
     * succeeds, then CONNECT_SUCCESS.
     */
    private volatile int connectStatusFlagForIJK = -1;
    private volatile boolean isConnecting = false;
    private volatile boolean isConnected = false;
    private static final int CONNECT_SUCCESS = 0;
    private final BKVideoFrameDataExtractor frameDataExtractor;
    private volatile long lastFrameStartRecTime;
    private JudgeErrorFrameCallback judgeErrorFrameCallback;
    private volatile long lastReadFrameSuccessTime;
    private boolean needJudge;
    private int judgeFrameNums;
    private int errorFrameSize;

    int frameCount = 0;
    int errorFrameCount = 0;

    /**
     * While positive, each frame that passes the other checks decrements it and is dropped instead
     * of queued.
     */
    private volatile int needDropFrameCount = 0; // 需要丢弃的帧计数器

    /**
     * Each entry pairs a frame buffer with the number of valid bytes in it; an entry is in exactly
     * one of the two queues at a time.
     */
    ConcurrentLinkedQueue<Map.Entry<byte[], Integer>> readableByteQueue = new ConcurrentLinkedQueue<Map.Entry<byte[], Integer>>();
    ConcurrentLinkedQueue<Map.Entry<byte[], Integer>> writableByteQueue = new ConcurrentLinkedQueue<Map.Entry<byte[], Integer>>();

    private final byte[] stop_video_cmd = new byte[]{0x20, 0x37};
    /**
     * Volatile because switchCamera replaces it on the handler thread while connectInternal and
     * isMainCamera read it elsewhere.
     */
    private volatile byte[] start_video_cmd = new byte[]{0x20, 0x36, 0x01};
    private final byte[] start_camera1_cmd = new byte[]{0x20, 0x36, 0x01};
    private final byte[] start_camera2_cmd = new byte[]{0x20, 0x36, 0x02};

    public BKVideoCommunicator(BKDevices devices) {
        super(devices);
        this.devices = devices;

        readableByteQueue.clear();
        writableByteQueue.clear();
        // Only two buffers exist, so at most two frames wait for read and later frames are lost
        // until read frees one.
        writableByteQueue.add(new AbstractMap.SimpleEntry<byte[], Integer>(new byte[frameBufferSize], 0));
        writableByteQueue.add(new AbstractMap.SimpleEntry<byte[], Integer>(new byte[frameBufferSize], 0));

        frameDataExtractor = new BKVideoFrameDataExtractor();


        // 配置帧数据回调
        frameDataExtractor.setOnFrameDataCallback(new BKVideoFrameDataExtractor.OnFrameDataCallback() {

            // Counts frames seen since macString became non-null and resets to 0 while it is null;
            // the first such frame gives 1, which is below 2, so display starts with the second.
            int hasMacCount = 0;

            @Override
            public void onFrameDataAvailable(byte[] frameData, int frameIndex, int frameSize) {

                // Stamped before any filtering, so read's timeout measures arriving frames even
                // when they are discarded.
                lastReadFrameSuccessTime = System.currentTimeMillis();
                if (displayAfterReceivedMac) {
                    if (((BKCMDCommunicator) devices.getCMDCommunicator()).macString == null) {
                        hasMacCount = 0;
                        return;
                    } else if (++hasMacCount < 2) {
                        return;
                    }
                }
                ++frameCount;

                if (needJudge) {

                    if (frameSize > errorFrameSize) {
                        ++errorFrameCount;
                    }

                    // Example: judgeFrameNums 30, 16 of the first 30 frames larger than
                    // errorFrameSize gives 0.53 > 0.5, so frameError(true) and judgeFrameNums
                    // becomes Integer.MAX_VALUE, which keeps every later frame discarded below
                    // while needJudge holds; 15 of 30 gives frameError(false) and frames from 31
                    // on pass.
                    if (frameCount == judgeFrameNums) {
                        if (judgeErrorFrameCallback != null) {
                            if (errorFrameCount * 1.0f/frameCount > 0.5f) {
                                judgeErrorFrameCallback.frameError(true);
                                judgeFrameNums = Integer.MAX_VALUE;
                            } else {
                                judgeErrorFrameCallback.frameError(false);
                            }
                        }
                    }
                    if (frameCount <= judgeFrameNums) { // 判断期间抛弃帧
                        return;
                    }
                }

                // 丢帧。
                if (needDropFrameCount > 0) {
                    needDropFrameCount--;
                    return;
                }

                // A null poll means both buffers are waiting in readableByteQueue, and this frame
                // is dropped; frameSize above frameBufferSize would make arraycopy throw.
                Map.Entry<byte[], Integer> e = writableByteQueue.poll();
                if (e != null) {
                    e.setValue(frameSize);
                    System.arraycopy(frameData, 0, e.getKey(), 0, frameSize);
                    readableByteQueue.add(e);

                    lastFrameStartRecTime = frameDataExtractor.lastFrameStartRecTime;
                }
            }
        });
    }

    public long getLastFrameStartRecTime() {
        return lastFrameStartRecTime;
    }

    @Override
    public int read(ByteBuffer buffer, int length) {
        // -11 is also the "no frame yet" result at the end, so the caller sees the same code while
        // connecting and while waiting for data.
        if (isConnecting) {
            return -11;
        }
        if (connectStatusFlagForIJK != CONNECT_SUCCESS) {
            return connectStatusFlagForIJK;
        }
        Map.Entry<byte[], Integer> e = readableByteQueue.poll();
        if (e != null) {
            final int len = e.getValue().intValue();
            ((Buffer) buffer).clear();
            buffer.put(e.getKey(), 0, len);
            // The entry goes back to the writable side right after the copy, letting the callback
            // refill it with the next frame.
            writableByteQueue.add(e);
            return len;
        }
        else {
            // A zero timestamp, set by disconnect, disables this; after requesting a reconnect the
            // timestamp is reset so the next request waits a full readFrameTimeOut again.
            if (lastReadFrameSuccessTime != 0 && (System.currentTimeMillis() - lastReadFrameSuccessTime) > readFrameTimeOut) {
                devices.getConnectHandler().notifyReconnectVideo();
                lastReadFrameSuccessTime = System.currentTimeMillis();
            }
        }
        return -11;
    }

    @Override
    public String videoStreamFormat() {
        return "mjpeg";
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 开始连接底层视频数据源
     */
    @Override
    public int connect() {

        // Makes read return -11 until connectInternal reports success; the frame counters reset
        // below start a fresh judging period.
        if(!isConnected()) {
            connectStatusFlagForIJK = -11;
        }
        if(devices.isSendVideoHeatBeat()) {
            // Sends one zero byte every 1000 ms through the RxTx communicator.
            startSendHeartBeatPackage(1000, new byte[1]);
        }
        super.connect();
        frameCount = 0;
        errorFrameCount = 0;
        return 0;
    }

    @Override
    public void setMacString(String macString) {
        frameDataExtractor.setDecryptKey(macString);
    }

    @Override
    public int connectInternal() {
        // An open connection is reported as success without opening another socket.
        if(isConnected) {
            connectStatusFlagForIJK = CONNECT_SUCCESS;
            return CONNECT_SUCCESS;
        }
        {
            // The command channel must connect first; its negative code is passed straight back.
            int ret = devices.getCMDCommunicator().connectInternal();
            if(ret < 0) {
                return ret;
            }
        }
        if(startVideoAfterReceivedMac) {
            if (((BKCMDCommunicator) devices.getCMDCommunicator()).macString == null) {
                return -1;
            }
        }

        if(startVideoAfterReceivedMac) {
            try {
                Thread.sleep(delayStartVideoAfterReceivedMac);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Keeps read returning -11 while the socket is being set up.
        isConnecting = true;
        try {
            socket = new DatagramSocket();
            Network network = devices.getNetwork();
            if(network != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    network.bindSocket(socket);
                }
            }
            inetAddress = InetAddress.getByName(devices.getDevicesIP());
            DatagramPacket sendPacket = new DatagramPacket(start_video_cmd, start_video_cmd.length, inetAddress, devices.getViedoPort());

            // Flags are set before the start command is sent, so read accepts frames from the
            // first reply.
            isConnecting = false;
            connectStatusFlagForIJK = CONNECT_SUCCESS;
            isConnected = true;

            lastReadFrameSuccessTime = System.currentTimeMillis();
            if(receiveTask != null) {
                receiveTask.dispose();
            }
            // 接收任务固定使用本次创建的socket
            final DatagramSocket finalSocket = socket;
            receiveTask = Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception{
                    // Datagrams longer than this buffer are truncated by receive.
                    byte[] data = new byte[14720];
                    DatagramPacket receivePacket = new DatagramPacket(data, data.length);
                    while (!e.isDisposed())
                    {
                        try {
                            // Blocks until a datagram arrives; closing the socket in doOnDispose
                            // makes it throw, which ends the loop.
                            finalSocket.receive(receivePacket);
                            if(receivePacket.getLength() > 0) {
                                // totalBytesCount is shared with the flow timer thread, so both
                                // update it under this object's monitor.
                                synchronized (BKVideoCommunicator.this) {
                                    totalBytesCount += receivePacket.getLength();
                                }
                                frameDataExtractor.onVideoData(receivePacket.getData(), receivePacket.getLength());
                            }
                        } catch (Exception exception) {
                            // onComplete disposes the emitter, so isDisposed turns true and the
                            // loop exits after any receive failure.
                            e.onComplete();
                            exception.printStackTrace();
                        }
                    }
                    try {
                        DatagramPacket stopPacket = new DatagramPacket(stop_video_cmd, stop_video_cmd.length, inetAddress, devices.getViedoPort());
                        finalSocket.send(stopPacket);
                        finalSocket.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // 重连后已换成新socket时不改连接状态
                    if(socket == finalSocket) {
                        isConnected = false;
                    }
                }
            }).subscribeOn(Schedulers.newThread()).doOnDispose(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        DatagramPacket stopPacket = new DatagramPacket(stop_video_cmd, stop_video_cmd.length, inetAddress, devices.getViedoPort());
                        finalSocket.send(stopPacket);
                        finalSocket.close();
                    } catch (Exception exception) {

                    }
                }
            }).subscribeOn(Schedulers.newThread()).subscribe();

            try {
                // Gives the new receive thread 10 ms to reach receive before the start command
                // goes out.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            socket.send(sendPacket);
        } catch (IOException ex) {
            ex.printStackTrace();
            if(socket != null) {
                socket.close();
            }
            isConnecting = false;
            isConnected = false;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
        return CONNECT_SUCCESS;
    }

    /**
     * Disposes any earlier poll first, so at most one runs; with getMacStringUtilReceived false no
     * poll is started at all.
     */
    public void getMacString() {
        if(getMacStringTask != null) {
            getMacStringTask.dispose();
        }
        if(getMacStringUtilReceived) {
            getMacStringTask = Observable.interval(getMacPeriod, getMacPeriod, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribeWith(new DisposableObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    BKCMDCommunicator bkCmdCommunicator = (BKCMDCommunicator) devices.getCMDCommunicator();
                    if(bkCmdCommunicator.macString == null) {
                        bkCmdCommunicator.sendGetMacCMD();
                    } else {
                        this.dispose();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public interface OnFlowByteCount {
        void onBytesCount(int totalBytesInSeconds);
    }

    /**
     * Every calSeconds seconds the callback gets the bytes received since the last report, then
     * the count restarts; for example calSeconds 2 with 500000 bytes received reports 500000, not
     * a per-second rate.
     */
    public void startCalVideoFlow(int calSeconds, OnFlowByteCount onFlowByteCount) {
        synchronized (this) {
            totalBytesCount = 0;
        }
        // Disposing the previous timer keeps only one report stream running.
        stopCalVideoFlow();
        calFlowTask = Observable.interval(calSeconds, calSeconds, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                synchronized (BKVideoCommunicator.this) {
                    if(onFlowByteCount != null) {
                        onFlowByteCount.onBytesCount(totalBytesCount);
                    }
                    totalBytesCount = 0;
                }
            }
        });
    }

    public void stopCalVideoFlow() {
        if(calFlowTask != null) {
            calFlowTask.dispose();
        }
    }

    @Override
    public int disconnect() {
        // Zero switches off read's timeout-driven reconnect while disconnected.
        lastReadFrameSuccessTime = 0;
        stopSendHeartBeatPackage();
        return super.disconnect();
    }

    @Override
    public int maxFPS() {
        return super.maxFPS();
    }

    @Override
    public int disconnectInternal() {
        ((BKCMDCommunicator) devices.getCMDCommunicator()).macString = null;
        if(getMacStringTask != null) {
            getMacStringTask.dispose();
        }
        try {
            // After this 1000 ms pause, disposing receiveTask triggers its doOnDispose, which
            // sends stop and closes the socket.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(receiveTask != null) {
            receiveTask.dispose();
        }
        try {
            Thread.sleep(waitDisconnectMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isConnected = false;
        return 0;
    }

    /**
     * This overload leaves startVideoAfterReceivedMac unchanged.
     */
    public void setGetMacStringUtilReceived(boolean getMacStringUtilReceived, boolean displayAfterReceivedMac) {
        this.getMacStringUtilReceived = getMacStringUtilReceived;
        this.displayAfterReceivedMac = displayAfterReceivedMac;
    }

    /**
     *
     * @param getMacStringUtilReceived 是否连接命令通道后尝试连接mac字符串
     * @param displayAfterReceivedMac 是否接收到mac字符串再显示
     * @param startVideoAfterReceivedMac 是否接收到Mac字符串再开始视频传输
     */
    public void setGetMacStringUtilReceived(boolean getMacStringUtilReceived, boolean displayAfterReceivedMac, boolean startVideoAfterReceivedMac) {
        this.getMacStringUtilReceived = getMacStringUtilReceived;
        this.displayAfterReceivedMac = displayAfterReceivedMac;
        this.startVideoAfterReceivedMac = startVideoAfterReceivedMac;
    }

    /**
     * 开始发送心跳包
     * @param intervalMSeconds
     * @param beatData 心跳包数据
     * @return
     */
    public boolean startSendHeartBeatPackage(int intervalMSeconds, final byte[] beatData) {
        if(sendBeatTask != null) {
            sendBeatTask.dispose();
        }
        // The first beat goes out after one interval, not immediately; the result is always true.
        sendBeatTask = Observable.interval(intervalMSeconds, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                ((BKRxTxCommunicator)devices.getRxTxCommunicator()).send(beatData, false);
            }
        });
        return true;
    }

    /**
     * On the connect handler's thread, sends stop, waits 50 ms, then starts the chosen camera;
     * start_video_cmd changes only after both sends succeed, so later reconnects use the same
     * camera.
     */
    protected void switchCamera(boolean toMainCamera) {
        final byte[] reqCmd;
        if (toMainCamera) // 切换到主摄像头
        {
            reqCmd = start_camera1_cmd;
        }
        else
        {
            reqCmd = start_camera2_cmd;
        }

        devices.getConnectHandler().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(socket == null) {
                    return;
                }
                DatagramPacket stopPacket = new DatagramPacket(stop_video_cmd, stop_video_cmd.length, inetAddress, devices.getViedoPort());
                DatagramPacket sendPacket = new DatagramPacket(reqCmd, reqCmd.length, inetAddress, devices.getViedoPort());
                try {
                    socket.send(stopPacket);

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    socket.send(sendPacket);
                    start_video_cmd = reqCmd;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * frameCount is reset only in connect, so enabling judging mid-stream compares judgeFrameNums
     * against frames already counted.
     */
    public void judgeErrorFrame(boolean needJudge, int judgeFrameNums, int errorFrameSize, JudgeErrorFrameCallback judgeErrorFrameCallback) {
        this.judgeErrorFrameCallback = judgeErrorFrameCallback;
        this.judgeFrameNums = judgeFrameNums;
        this.errorFrameSize = errorFrameSize;
        this.needJudge = needJudge;
    }

    public boolean isMainCamera() {
        // Compares contents; the initial start_video_cmd equals the camera1 command, so this is
        // true until a switch to camera2.
        return Arrays.equals(start_video_cmd, start_camera1_cmd);
    }

    public interface JudgeErrorFrameCallback {
        void frameError(boolean isError);
    }

    public void stopSendHeartBeatPackage() {
        if(sendBeatTask != null) {
            sendBeatTask.dispose();
        }
    }

    @Override
    public int maxFrameSize() {
        // Matches the size of each frame buffer, the largest frame the callback can copy.
        return frameBufferSize;
    }

    @Override
    public int seek(long timeMillis, int seekflag) {
        // Seeking has no effect; the result is always 0.
        return 0;
    }
}
