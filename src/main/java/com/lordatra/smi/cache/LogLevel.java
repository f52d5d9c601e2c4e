package com.lordatra.smi.cache;

/**
 * Signing levels of a request: LOW sends the plain endpoint, MEDIUM a host signature, HIGH and
 * above a full signature. DEFAULT is the level the settings start with.
 */
public enum LogLevel {
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    DEFAULT(HIGH.value);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getLevel() {
        return value;
    }
}
