package com.velnorel.xr872devices;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.deviceshub.base.RxTxCommunicator;

public class XR872Devices extends Devices {
    private final XR872RxTxCommunicator rxTxCommunicator;
    private final XR872CMDCommunicator cmdCommunicator;

    public XR872Devices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new XR872RxTxCommunicator(this);
        cmdCommunicator = new XR872CMDCommunicator(this);
    }

    @Override
    public RxTxCommunicator getRxTxCommunicator() {
        return rxTxCommunicator;
    }

    @Override
    public CMDCommunicator getCMDCommunicator() {
        return cmdCommunicator;
    }
}
