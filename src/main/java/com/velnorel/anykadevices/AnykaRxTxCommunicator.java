/*
 * Adds an optional per-byte filter to the RxTx channel. Each received datagram is fed to the
 * filter one byte at a time and is then passed unchanged to the base callback.
 */
package com.velnorel.anykadevices;

import com.velnorel.deviceshub.base.RxTxCommunicator;

public class AnykaRxTxCommunicator extends RxTxCommunicator {

    public interface OnReceiveDataFilter {
        void onFilter(byte bufferByte);
    }

    private volatile OnReceiveDataFilter onReceiveDataFilter;

    public AnykaRxTxCommunicator(AnykaDevices anykaDevices) {
        super(anykaDevices);
    }

    public void setOnReceiveDataFilter(OnReceiveDataFilter onReceiveDataFilter) {
        this.onReceiveDataFilter = onReceiveDataFilter;
    }

    @Override
    protected void onReceive(byte[] data) {
        // Read once, so that a filter swapped during the loop cannot split one datagram between
        // two filters.
        OnReceiveDataFilter filter = onReceiveDataFilter;
        if (filter != null) {
            for (byte b : data) {
                filter.onFilter(b);
            }
        }
        // The filter only observes bytes, so the full datagram reaches the callback whether or not
        // a filter is set.
        super.onReceive(data);
    }
}
