package com.lordatra.smi.handler;

public interface ConnectionListener {
    void onEvent(ConnectionState connState);
}
