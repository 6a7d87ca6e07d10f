/*
 * UDP control channel to the device's RxTx port. connectInternal opens a socket, binds it to the
 * device network if one is set, resolves the device address and starts a receive thread. That
 * thread hands each datagram to onReceive, which subclasses override to filter data before the
 * callback. send does nothing until connected. Heartbeats repeat a fixed packet on an RxJava
 * interval. disconnectInternal closes the socket, which also ends the receive thread.
 */
package com.velnorel.deviceshub.base;

import android.net.Network;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 控制通道：UDP发往设备地址的RxTx端口
 */
public class RxTxCommunicator extends Communicator {

    public interface OnReceiveCallback {
        void onReceive(byte[] data);
    }

    /**
     * Null while disconnected; both isConnected and send depend on it.
     */
    private volatile DatagramSocket socket;
    private volatile InetAddress inetAddress;
    private volatile OnReceiveCallback onReceiveCallback;
    /**
     * Accessed only inside the synchronized start and stop methods.
     */
    private Disposable sendBeatTask;

    public RxTxCommunicator(Devices devices) {
        super(devices);
    }

    public void setOnReceiveCallback(OnReceiveCallback onReceiveCallback) {
        this.onReceiveCallback = onReceiveCallback;
    }

    @Override
    public synchronized int connectInternal() {
        // Already connected: a second call opens no new socket or receive thread.
        if (socket != null) {
            return 0;
        }
        try {
            final DatagramSocket datagramSocket = new DatagramSocket();
            Network network = devices.getNetwork();
            if (network != null) {
                // Binding sends this socket's traffic over the given Network instead of the system
                // default.
                network.bindSocket(datagramSocket);
            }
            // A failed lookup is also an IOException, so the result is -1 and socket stays null.
            inetAddress = InetAddress.getByName(devices.getDevicesIP());
            // Assigned before the thread starts, so send works as soon as this method returns.
            socket = datagramSocket;
            Thread receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // receive cuts a datagram longer than 2048 bytes to 2048.
                    byte[] data = new byte[2048];
                    DatagramPacket receivePacket = new DatagramPacket(data, data.length);
                    // A close from disconnectInternal makes receive throw and sets isClosed, which
                    // ends this loop.
                    while (!datagramSocket.isClosed()) {
                        try {
                            datagramSocket.receive(receivePacket);
                            // The copy trims the data to the received length and gives each
                            // consumer its own array, because data is reused by the next receive.
                            onReceive(Arrays.copyOf(data, receivePacket.getLength()));
                        } catch (IOException e) {
                            // 关闭socket后退出
                        }
                    }
                }
            }, "RxTxReceive");
            receiveThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 收到一个数据报；子类在交给回调之前先过滤
     */
    protected void onReceive(byte[] data) {
        OnReceiveCallback callback = onReceiveCallback;
        if (callback != null) {
            callback.onReceive(data);
        }
    }

    public void send(byte[] data) {
        DatagramSocket datagramSocket = socket;
        if (datagramSocket == null) {
            return;
        }
        try {
            // A send error is printed and the datagram is dropped without a retry.
            datagramSocket.send(new DatagramPacket(data, data.length, inetAddress, devices.getRxTxPort()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null;
    }

    public synchronized void startSendHeartBeatPackage(int intervalMSeconds, final byte[] beatData) {
        // Cancels any earlier beat task, so only one runs at a time.
        stopSendHeartBeatPackage();
        // interval waits one period before the first beat, then repeats every intervalMSeconds on
        // RxJava's computation scheduler.
        sendBeatTask = Observable.interval(intervalMSeconds, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                sendHeartBeat(beatData);
            }
        });
    }

    /**
     * A hook for subclasses; BKRxTxCommunicator overrides it to send heartbeats unencrypted.
     */
    protected void sendHeartBeat(byte[] beatData) {
        send(beatData);
    }

    public synchronized void stopSendHeartBeatPackage() {
        if (sendBeatTask != null) {
            sendBeatTask.dispose();
        }
    }

    @Override
    public synchronized int disconnectInternal() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        return 0;
    }
}
