package de.blinkt.openvpn.core;

/*
 * Plain stand-in for the OpenVPN library's connection levels (see README, stubs/).
 */
public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
