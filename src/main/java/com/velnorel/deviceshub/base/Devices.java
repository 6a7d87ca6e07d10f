/*
 * Holds one device's address, ports, optional network and connect thread. Its channels find one
 * another through this object. Chip subclasses assign the channel fields in their constructors,
 * and getVideoCommunicator stays null for chips that set none.
 */
package com.velnorel.deviceshub.base;

import android.net.Network;

/**
 * 一台设备：地址和端口由调用者给出
 */
public abstract class Devices {
    private final String devicesIP;
    private final int rxTxPort;
    private final int viedoPort;
    private final ConnectHandler connectHandler;
    /**
     * Read by RxTxCommunicator.connectInternal, so a change here affects only sockets created
     * afterwards.
     */
    private volatile Network network;
    private volatile boolean sendVideoHeatBeat = false;

    // 各芯片的构造函数创建自己的通道
    protected RxTxCommunicator rxTxCommunicator;
    protected CMDCommunicator cmdCommunicator;
    protected VideoCommunicator videoCommunicator;

    public Devices(String devicesIP, int rxTxPort, int viedoPort) {
        this.devicesIP = devicesIP;
        this.rxTxPort = rxTxPort;
        this.viedoPort = viedoPort;
        // Each Devices object starts its own connect thread here in the constructor.
        this.connectHandler = new ConnectHandler(this);
    }

    public String getDevicesIP() {
        return devicesIP;
    }

    public int getRxTxPort() {
        return rxTxPort;
    }

    public int getViedoPort() {
        return viedoPort;
    }

    public RxTxCommunicator getRxTxCommunicator() {
        return rxTxCommunicator;
    }

    public CMDCommunicator getCMDCommunicator() {
        return cmdCommunicator;
    }

    /**
     * @return 视频通道，芯片没有时为null
     */
    public VideoCommunicator getVideoCommunicator() {
        return videoCommunicator;
    }

    public ConnectHandler getConnectHandler() {
        return connectHandler;
    }

    /**
     * @return 需要绑定的WiFi网络，未设置时为null
     */
    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public boolean isSendVideoHeatBeat() {
        return sendVideoHeatBeat;
    }

    public void setSendVideoHeatBeat(boolean sendVideoHeatBeat) {
        this.sendVideoHeatBeat = sendVideoHeatBeat;
    }
}
