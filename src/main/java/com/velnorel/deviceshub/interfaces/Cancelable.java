/*
 * Handle returned by device commands, so a caller can stop a command that is still running.
 */
package com.velnorel.deviceshub.interfaces;

public interface Cancelable {
    void cancel();
}
