/*
 * Abstract BroadcastReceiver base whose log, logError and logWarning helpers tag each message
 * through FbbUtils with the runtime subclass's simple name.
 */
package com.telreza.boilerplate.base;

import android.content.BroadcastReceiver;

import com.telreza.boilerplate.utils.FbbUtils;

public abstract class FbbBroadcastReceiver extends BroadcastReceiver {

    public void log(String data) {
        FbbUtils.log(this.getClass().getSimpleName(), data);
    }

    public void logError(String data) {
        FbbUtils.logError(this.getClass().getSimpleName(), data);
    }

    public void logWarning(String data) {
        FbbUtils.logWarning(this.getClass().getSimpleName(), data);
    }
}
