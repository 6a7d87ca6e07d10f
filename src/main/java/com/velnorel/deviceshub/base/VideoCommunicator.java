/*
 * Base class for video channels. A player pulls frames with read, and the channel reports the
 * stream format, maximum frame size and frame rate.
 */
package com.velnorel.deviceshub.base;

import java.nio.ByteBuffer;

/**
 * 视频通道：播放器通过read读取一帧
 */
public abstract class VideoCommunicator extends Communicator {
    /**
     * 超过这么多毫秒没有收到帧，read请求重连
     */
    public int readFrameTimeOut = 3000;

    public VideoCommunicator(Devices devices) {
        super(devices);
    }

    public abstract int read(ByteBuffer buffer, int length);

    public abstract String videoStreamFormat();

    public abstract int maxFrameSize();

    public abstract int seek(long timeMillis, int seekflag);

    public int maxFPS() {
        return 30;
    }

    /**
     * Does nothing here; BKCMDCommunicator passes the device MAC to it.
     */
    public void setMacString(String macString) {
    }
}
