/*
 * RxTx channel for BK devices. It can encrypt outgoing data with a key set from the device MAC. It
 * offers every incoming datagram to the command channel first, so a MAC reply is consumed before
 * the receive callback sees anything.
 */
package com.velnorel.bkdevices;

import com.velnorel.deviceshub.base.RxTxCommunicator;

public class BKRxTxCommunicator extends RxTxCommunicator {
    private final BKDevices bkDevices;
    private final TxEncryptionUtil txEncryptionUtil = new TxEncryptionUtil();

    public BKRxTxCommunicator(BKDevices bkDevices) {
        super(bkDevices);
        this.bkDevices = bkDevices;
        txEncryptionUtil.updateKey(null);
    }

    /**
     * 用设备的MAC更新加密key
     */
    public void setMacString(String macString) {
        txEncryptionUtil.updateKey(macString);
    }

    @Override
    public void send(byte[] data) {
        send(data, true);
    }

    /**
     * @param encrypt 已知key时是否加密发送
     */
    public void send(byte[] data, boolean encrypt) {
        if (encrypt && txEncryptionUtil.key != -1) {
            // Encrypts a copy, so the caller's array is left unchanged; this matters for a shared
            // constant such as the MAC request.
            data = txEncryptionUtil.encrypt(data.clone());
        }
        super.send(data);
    }

    @Override
    protected void sendHeartBeat(byte[] beatData) {
        // Heartbeats always go out unencrypted, even after a key is known.
        send(beatData, false);
    }

    @Override
    protected void onReceive(byte[] data) {
        if (!((BKCMDCommunicator) bkDevices.getCMDCommunicator()).onReceiveMac(data)) {
            super.onReceive(data);
        }
    }
}
