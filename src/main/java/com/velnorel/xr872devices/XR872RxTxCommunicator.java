/*
 * RxTx channel whose optional filter can rewrite or swallow each received datagram before the base
 * callback sees it.
 */
package com.velnorel.xr872devices;

import com.velnorel.deviceshub.base.RxTxCommunicator;

public class XR872RxTxCommunicator extends RxTxCommunicator {

    public interface OnReceiveDataFilter {
        /**
         * @return 过滤后剩下的数据，为空时不再往下传
         */
        byte[] onFilter(byte[] data);
    }

    private volatile OnReceiveDataFilter onReceiveDataFilter;

    public XR872RxTxCommunicator(XR872Devices xr872Devices) {
        super(xr872Devices);
    }

    public void setOnReceiveDataFilter(OnReceiveDataFilter onReceiveDataFilter) {
        this.onReceiveDataFilter = onReceiveDataFilter;
    }

    @Override
    protected void onReceive(byte[] data) {
        // Read once, so the null check and the call use the same filter.
        OnReceiveDataFilter filter = onReceiveDataFilter;
        if (filter != null) {
            data = filter.onFilter(data);
        }
        // Empty datagrams are also dropped when no filter is set.
        if (data != null && data.length > 0) {
            super.onReceive(data);
        }
    }
}
