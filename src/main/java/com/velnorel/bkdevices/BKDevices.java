/*
 * Builds a BK device with all three channels. The command and video channels reach each other and
 * the RxTx channel through this object's getters.
 */
package com.velnorel.bkdevices;

import com.velnorel.deviceshub.base.Devices;

public class BKDevices extends Devices {

    public BKDevices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new BKRxTxCommunicator(this);
        cmdCommunicator = new BKCMDCommunicator(this);
        videoCommunicator = new BKVideoCommunicator(this);
    }
}
