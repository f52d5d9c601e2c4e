package de.blinkt.openvpn.core;

import android.content.Context;

/*
 * Plain stand-in for the OpenVPN library's log entry (see README, stubs/).
 */
public class LogItem {
    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
