/*
 * Returned for commands that finish at once, so callers can always call cancel safely.
 */
package com.velnorel.deviceshub.interfaces;

/**
 * 没有可取消的操作
 */
public class NothingCancel implements Cancelable {
    @Override
    public void cancel() {
    }
}
