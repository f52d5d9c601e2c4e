package com.lordatra.smi.internal;

/**
 * Kind of VPN the SDK runs; IN_APP routes only the app's own traffic (and the packages added to
 * the profile).
 */
public enum VpnType {
    IN_APP
}
