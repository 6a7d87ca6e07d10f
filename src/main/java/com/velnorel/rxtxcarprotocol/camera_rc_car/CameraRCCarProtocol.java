/*
 * Drives a camera RC car link. Received bytes pass through an 8-byte sliding window that
 * recognises 7- and 8-byte frames and turns their command byte into carMsgCallback events.
 * notifySend packs the inherited control values into a 7-byte frame that replaces whatever is
 * already queued.
 */
package com.velnorel.rxtxcarprotocol.camera_rc_car;

import com.velnorel.deviceshub.base.RxTxCommunicator;
import com.velnorel.rxtxcarprotocol.base.RxTxProtocol;

public class CameraRCCarProtocol extends RxTxProtocol {
    final byte[] bytes = new byte[7];
    /**
     * bytes[2] carries this counter modulo 256, so frames are numbered 1, 2, …, 255, 0.
     */
    int cmdNum = 0;
    /**
     * Holds the last 8 received bytes, oldest first; its all-zero start can never match the 0xCC
     * header check.
     */
    private final byte[] receiveDataBytes = new byte[8];

    public CameraRCCarProtocol(RxTxCommunicator communicator) {
        super(communicator);

        communicator.setOnReceiveCallback(new RxTxCommunicator.OnReceiveCallback() {
            @Override
            public void onReceive(byte[] data) {
                for (byte d : data) {
                    // Slide the receive window by one byte and append the new byte
                    System.arraycopy(receiveDataBytes, 1, receiveDataBytes, 0, receiveDataBytes.length - 1);
                    receiveDataBytes[receiveDataBytes.length - 1] = d;
                    // 7-byte frame ending at the last byte
                    if (receiveDataBytes[receiveDataBytes.length - 7] == (byte) 0xCC
                            && receiveDataBytes[receiveDataBytes.length - 6] == (byte) 0x5A
                            && receiveDataBytes[receiveDataBytes.length - 4] == (byte) 0x66) {
                        // A 7-byte frame sits at window indices 1..7: the XOR of indices 3..6 must
                        // equal index 7, and the command is index 6.
                        if (getCheckSum(receiveDataBytes, receiveDataBytes.length - 5, receiveDataBytes.length - 2)
                                == receiveDataBytes[receiveDataBytes.length - 1]) {
                            byte cmd = receiveDataBytes[receiveDataBytes.length - 2];
                            parseCMD(cmd);
                        }
                    }
                    // 8-byte frame ending at the last byte
                    if (receiveDataBytes[receiveDataBytes.length - 8] == (byte) 0xCC
                            && receiveDataBytes[receiveDataBytes.length - 7] == (byte) 0x5A
                            && receiveDataBytes[receiveDataBytes.length - 5] == (byte) 0x66) {
                        // An 8-byte frame fills the whole window: the XOR of indices 2..6 is
                        // checked against index 7, and the command is index 5.
                        if (getCheckSum(receiveDataBytes, receiveDataBytes.length - 6, receiveDataBytes.length - 2)
                                == receiveDataBytes[receiveDataBytes.length - 1]) {
                            byte cmd = receiveDataBytes[receiveDataBytes.length - 3];
                            parseCMD(cmd);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every bit except bit 1 fires its callback on each valid frame that sets it, so a held bit
     * repeats. Bit 1 fires only when it changes, tracked through isRecording. Example: 0x03 while
     * idle gives take-photo and record-start, and a later 0x00 gives record-stop. A null callback
     * leaves isRecording untouched.
     */
    private void parseCMD(byte cmd) {
        if (carMsgCallback != null) {
            if (((cmd >> 0) & 1) == 1) {
                carMsgCallback.didRecvTakePhotoCmd();
            }
            if (((cmd >> 1) & 1) == 1 && !isRecording) {
                carMsgCallback.didRecvRecordStartCmd();
                isRecording = true;
            }
            if (((cmd >> 1) & 1) == 0 && isRecording) {
                carMsgCallback.didRecvRecordStopCmd();
                isRecording = false;
            }
            if (((cmd >> 2) & 1) == 1) {
                carMsgCallback.didRecvCameraZoomInCmd();
            }
            if (((cmd >> 3) & 1) == 1) {
                carMsgCallback.didRecvCameraZoomOutCmd();
            }
            if (((cmd >> 4) & 1) == 1) {
                carMsgCallback.didRecvScreenFlippingCmd();
            }
            if (((cmd >> 5) & 1) == 1) {
                carMsgCallback.didRecvGravitySensingSwitchingCmd();
            }
            if (((cmd >> 6) & 1) == 1) {
                carMsgCallback.didRecvVideoFilterSwitchingCmd();
            }
            if (((cmd >> 7) & 1) == 1) {
                carMsgCallback.didRecvCancelVideoFilterCmd();
            }
        }
    }

    volatile boolean isRecording = false;

    // XOR of datas[fromIndex..toIndex], both inclusive
    public byte getCheckSum(byte[] datas, int fromIndex, int toIndex) {
        // If fromIndex > toIndex the loop never runs and 0 is returned; for example 0x01, 0x02,
        // 0x04 give 0x07.
        byte checkSum = 0;
        for (int i = fromIndex; i <= toIndex; i++) {
            if (i == fromIndex) {
                checkSum = datas[fromIndex];
            } else {
                checkSum = (byte) (checkSum ^ datas[i]);
            }
        }
        return checkSum;
    }


    @Override
    public void notifySend() {
        int cmd = 0;
        bytes[0] = (byte) 0xCC;
        bytes[1] = (byte) 0x5A;
        bytes[2] = (byte) (++cmdNum % 256);
        bytes[3] = (byte) 0x67;
        bytes[4] = (byte) 0x02;
        if (accelerator > 0f) {
            cmd |= 1;
        }
        if (accelerator < 0f) {
            cmd |= (1 << 1);
        }
        if (direction < 0f) {
            cmd |= (1 << 2);
        }
        if (direction > 0f) {
            cmd |= (1 << 3);
        }

        // A non-zero openLight sets bits 4 and 5 together, overriding volumePositionValue for this
        // frame.
        if (openLight != 0) {
            cmd |= (0x1 << 4);
            cmd |= (0x1 << 5);
        } else {
            if (volumePositionValue > 0.0f) {
                cmd |= (0x1 << 4);
            }
            if (volumePositionValue < 0.0f) {
                cmd |= (0x1 << 5);
            }
        }

        if (cameraPositionValue > 0.0f) {
            cmd |= (0x1 << 6);
        }
        if (cameraPositionValue < 0.0f) {
            cmd |= (0x1 << 7);
        }
        // These are cleared after each frame, so a volume or camera value reaches only one frame
        // unless it is set again.
        volumePositionValue = 0;
        cameraPositionValue = 0;

        bytes[5] = (byte) cmd;
        // XOR of bytes 2..5; for example sequence 0x01, then 0x67, 0x02 and command 0x01 give
        // 0x65.
        bytes[6] = (byte) ((bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5]) & 0xFF);

        if (couldAddSendBytes()) {
            sendQueue.clear();
            // The shared buffer is cloned so that later notifySend calls cannot alter the frame
            // already queued.
            sendQueue.add(bytes.clone());
        }
    }
}
