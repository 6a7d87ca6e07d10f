package com.velnorel.bkdevices;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.deviceshub.base.RxTxCommunicator;
import com.velnorel.deviceshub.base.VideoCommunicator;

public class BKDevices extends Devices {
    private final BKRxTxCommunicator rxTxCommunicator;
    private final BKCMDCommunicator cmdCommunicator;
    private final BKVideoCommunicator videoCommunicator;

    public BKDevices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new BKRxTxCommunicator(this);
        cmdCommunicator = new BKCMDCommunicator(this);
        videoCommunicator = new BKVideoCommunicator(this);
    }

    @Override
    public RxTxCommunicator getRxTxCommunicator() {
        return rxTxCommunicator;
    }

    @Override
    public CMDCommunicator getCMDCommunicator() {
        return cmdCommunicator;
    }

    @Override
    public VideoCommunicator getVideoCommunicator() {
        return videoCommunicator;
    }
}
