package com.lordatra.smi.cache;

/**
 * Mode kept in the session settings ({@link SessionSettings#getMode()}): while it is PENDING or
 * ACTIVE, the "available" status text also gives the usage figures. Nothing calls setMode,
 * so it stays DEFAULT.
 */
public enum SessionMode {
    DEFAULT,
    IDLE,
    ACTIVE,
    PENDING
}
