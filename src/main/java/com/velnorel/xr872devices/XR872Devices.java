/*
 * Builds an XR872 device with an XR872RxTxCommunicator and an XR872CMDCommunicator, and no video
 * channel.
 */
package com.velnorel.xr872devices;

import com.velnorel.deviceshub.base.Devices;

public class XR872Devices extends Devices {

    public XR872Devices(String devicesIP, int rxTxPort, int viedoPort) {
        super(devicesIP, rxTxPort, viedoPort);
        rxTxCommunicator = new XR872RxTxCommunicator(this);
        cmdCommunicator = new XR872CMDCommunicator(this);
    }
}
