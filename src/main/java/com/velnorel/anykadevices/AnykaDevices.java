package com.velnorel.anykadevices;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.deviceshub.base.RxTxCommunicator;

public class AnykaDevices extends Devices {
    private final AnykaRxTxCommunicator rxTxCommunicator;
    private final IP213CMDCommunicator cmdCommunicator;

    public AnykaDevices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new AnykaRxTxCommunicator(this);
        cmdCommunicator = new IP213CMDCommunicator(this);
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
