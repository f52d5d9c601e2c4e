package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/*
 * Plain stand-in for the OpenVPN library's profile (see README, stubs/): the parsed options, the
 * profile's name and the apps its tunnel is for.
 */
public class VpnProfile {
    public final Map<String, String> mOptions = new TreeMap<>();
    public final HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public String mName;
}
