/*
 * Shared connect and disconnect logic for the command, video and RxTx channels. connect posts a
 * retry loop to the device's connect thread. disconnect clears that loop, removes it from the
 * thread's queue if it has not started, and then calls the subclass disconnectInternal.
 */
package com.velnorel.deviceshub.base;

/**
 * 命令、视频、收发通道共用的连接逻辑
 */
public abstract class Communicator {
    private static final int RECONNECT_DELAY_MILLIS = 1000;

    protected final Devices devices;
    private volatile Runnable connectTask;

    public Communicator(Devices devices) {
        this.devices = devices;
    }

    /**
     * 在连接线程上连接，失败（返回负数）时稍后重试，直到disconnect
     */
    public int connect() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The loop ends when connectInternal succeeds, or once disconnect or a newer
                // connect replaces connectTask. A replaced loop can still finish the attempt or
                // sleep it is in.
                while (connectTask == this && connectInternal() < 0) {
                    try {
                        Thread.sleep(RECONNECT_DELAY_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        connectTask = task;
        devices.getConnectHandler().getHandler().post(task);
        // Always returns 0; the real result only comes later, on the connect thread.
        return 0;
    }

    public int disconnect() {
        Runnable task = connectTask;
        connectTask = null;
        if (task != null) {
            devices.getConnectHandler().getHandler().removeCallbacks(task);
        }
        return disconnectInternal();
    }

    public abstract int connectInternal();

    public abstract int disconnectInternal();

    public abstract boolean isConnected();
}
