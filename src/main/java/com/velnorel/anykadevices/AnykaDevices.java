/*
 * Builds a device whose RxTx channel is an AnykaRxTxCommunicator and whose command channel is an
 * IP213CMDCommunicator, leaving the video channel null.
 */
package com.velnorel.anykadevices;

import com.velnorel.deviceshub.base.Devices;

public class AnykaDevices extends Devices {

    public AnykaDevices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new AnykaRxTxCommunicator(this);
        cmdCommunicator = new IP213CMDCommunicator(this);
    }
}
