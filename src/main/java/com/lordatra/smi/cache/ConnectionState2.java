package com.lordatra.smi.cache;

/**
 * Mode of the settings' connection: IDLE while nothing runs, PENDING while a login is under way,
 * ACTIVE once the gateway answered.
 */
public enum ConnectionState2 {
    DEFAULT,
    IDLE,
    ACTIVE,
    PENDING
}
