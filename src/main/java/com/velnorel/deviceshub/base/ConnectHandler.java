/*
 * Owns one background HandlerThread per device, on which connect loops and video reconnects run
 * one after another.
 */
package com.velnorel.deviceshub.base;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 连接线程：连接、断开、重连都在这个后台线程上执行
 */
public class ConnectHandler {
    private final Devices devices;
    private final Handler handler;

    public ConnectHandler(Devices devices) {
        this.devices = devices;
        HandlerThread handlerThread = new HandlerThread("ConnectHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 重连视频：先断开再连接
     */
    public void notifyReconnectVideo() {
        // Posted rather than run directly, so it waits behind any connect loop already running on
        // this thread until that loop ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoCommunicator videoCommunicator = devices.getVideoCommunicator();
                if (videoCommunicator != null) {
                    videoCommunicator.disconnect();
                    videoCommunicator.connect();
                }
            }
        });
    }
}
