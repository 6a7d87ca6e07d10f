/*
 * Command channel for BK devices that uses the RxTx socket and learns the device MAC.
 * connectInternal connects the RxTx channel, opens the gate for MAC replies and calls getMacString
 * on the video channel. When a reply arrives, onReceiveMac stores the MAC and hands it to both the
 * video and RxTx channels. isConnected needs both an open RxTx socket and the open gate.
 * switchCamera flips the video channel between cameras and reports code 0 at once.
 */
package com.velnorel.bkdevices;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.interfaces.Cancelable;
import com.velnorel.deviceshub.interfaces.NothingCancel;

import java.nio.charset.StandardCharsets;

public class BKCMDCommunicator extends CMDCommunicator {
    private static final byte[] get_mac_cmd = new byte[]{0x20, 0x38};

    private final BKDevices bkDevices;
    private volatile boolean isSetReceiveCallback = false;

    public volatile String macString;

    public BKCMDCommunicator(BKDevices bkDevices) {
        super(bkDevices);
        this.bkDevices = bkDevices;
    }

    /**
     * Passes encrypt false, so the request goes out as plain bytes whether or not a key has
     * already been set.
     */
    public void sendGetMacCMD() {
        ((BKRxTxCommunicator) bkDevices.getRxTxCommunicator()).send(get_mac_cmd, false);
    }

    /**
     * 设备回复的MAC字符串（xx:xx:xx:xx:xx:xx）
     * @return 是MAC回复时为true
     */
    boolean onReceiveMac(byte[] data) {
        // Replies count only after connectInternal has opened the gate. The length 17 is six
        // two-digit hex groups plus five colons, for example "a4:cf:12:34:56:78" (6×2+5 = 17).
        if (!isSetReceiveCallback || data.length != 17) {
            return false;
        }
        String mac = new String(data, StandardCharsets.US_ASCII);
        if (!mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            return false;
        }
        macString = mac;
        // The video and RxTx channels both receive the same MAC string.
        bkDevices.getVideoCommunicator().setMacString(mac);
        ((BKRxTxCommunicator) bkDevices.getRxTxCommunicator()).setMacString(mac);
        // Returning true tells BKRxTxCommunicator.onReceive to drop this datagram instead of
        // passing it to the receive callback.
        return true;
    }

    @Override
    public int connectInternal() {
        // A negative result is passed up, and Communicator.connect then retries after its delay.
        int ret = bkDevices.getRxTxCommunicator().connectInternal();
        if (ret < 0) {
            return ret;
        }
        // Set only once the socket exists, so isConnected stays false until this point and MAC
        // replies are accepted from here on.
        isSetReceiveCallback = true;
        ((BKVideoCommunicator) bkDevices.getVideoCommunicator()).getMacString();
        return 0;
    }

    @Override
    public Cancelable switchCamera(boolean isMirroring, int direction, boolean isReversal, OnExecuteCMDResult onExecuteCMDResult) {
        BKVideoCommunicator videoCommunicator = (BKVideoCommunicator) bkDevices.getVideoCommunicator();
        // Toggles to whichever camera is not current. The mirroring, direction and reversal
        // arguments are not used.
        videoCommunicator.switchCamera(!videoCommunicator.isMainCamera());
        if (onExecuteCMDResult != null) {
            onExecuteCMDResult.onResult(0, "");
        }
        return new NothingCancel();
    }

    @Override
    public boolean isConnected() {
        return bkDevices.getRxTxCommunicator().isConnected() && isSetReceiveCallback;
    }

    @Override
    public int disconnectInternal() {
        // Only closes the MAC gate. The RxTx socket is left as it is and has to be disconnected
        // through its own channel.
        isSetReceiveCallback = false;
        return 0;
    }
}
