/*
 * Reassembles MJPEG frames from video datagrams. When a key is set, each chunk first goes through
 * TxEncryptionUtil.encrypt. The bytes are then scanned one by one: an FF D8 pair starts a frame in
 * a fixed buffer, and an FF D9 pair ends it and reports it to the callback. A marker can span two
 * datagrams because the previous byte is kept in lastByte between calls.
 */
package com.velnorel.bkdevices;

import java.util.Arrays;

/**
 * 从MJPEG的UDP数据中取出整帧（FF D8 到 FF D9）
 */
public class BKVideoFrameDataExtractor {

    public interface OnFrameDataCallback {
        void onFrameDataAvailable(byte[] frameData, int frameIndex, int frameSize);
    }

    private static final int MAX_FRAME_SIZE = 300000;

    /**
     * Reused for every frame, so the callback must copy the bytes before the next onVideoData call
     * overwrites them.
     */
    private final byte[] frameData = new byte[MAX_FRAME_SIZE];
    private final TxEncryptionUtil txEncryptionUtil = new TxEncryptionUtil();
    private OnFrameDataCallback onFrameDataCallback;
    private int frameSize = -1; // -1：不在帧内
    private int frameIndex = 0;
    private byte lastByte;

    public volatile long lastFrameStartRecTime;

    public BKVideoFrameDataExtractor() {
        txEncryptionUtil.updateKey(null);
    }

    public void setOnFrameDataCallback(OnFrameDataCallback onFrameDataCallback) {
        this.onFrameDataCallback = onFrameDataCallback;
    }

    public void setDecryptKey(String macString) {
        txEncryptionUtil.updateKey(macString);
    }

    public void onVideoData(byte[] data, int length) {
        if (txEncryptionUtil.key != -1) {
            data = txEncryptionUtil.encrypt(Arrays.copyOf(data, length));
        }
        for (int i = 0; i < length; i++) {
            byte b = data[i];
            if (lastByte == (byte) 0xFF && b == (byte) 0xD8) {
                // The FF was only held in lastByte, so it is written back here, and the D8 then
                // lands at index 1 below.
                frameData[0] = (byte) 0xFF;
                frameSize = 1;
                lastFrameStartRecTime = System.currentTimeMillis();
            }
            if (frameSize >= 0) {
                // Bytes past the buffer are counted but not stored, so frameSize shows an
                // oversized frame when its end marker arrives.
                if (frameSize < MAX_FRAME_SIZE) {
                    frameData[frameSize] = b;
                }
                frameSize++;
                if (lastByte == (byte) 0xFF && b == (byte) 0xD9) {
                    // 超过缓冲区大小的帧丢弃
                    if (frameSize <= MAX_FRAME_SIZE && onFrameDataCallback != null) {
                        onFrameDataCallback.onFrameDataAvailable(frameData, frameIndex++, frameSize);
                    }
                    frameSize = -1;
                }
            }
            lastByte = b;
        }
    }
}
