package com.lordatra.smi;

/**
 * Receives every sponsored data result the SDK publishes.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}
