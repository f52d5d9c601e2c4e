package com.lordatra.smi.cache;

/**
 * Which configuration the session state runs with.
 */
public enum ConfigHolder {
    DEFAULT
}
