package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/*
 * Plain stand-in for the OpenVPN library's config parser (see README, stubs/): reads one option a
 * line ("name arguments"), skipping blank lines and comments, into a profile.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, String> options = new LinkedHashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            options.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        if (options.isEmpty()) {
            throw new ConfigParseError("No options in the config");
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (options.isEmpty()) {
            throw new ConfigParseError("No config parsed");
        }
        VpnProfile profile = new VpnProfile();
        profile.mOptions.putAll(options);
        return profile;
    }
}
