package com.lordatra.smi.util;

/**
 * The device's last known location, as {@link LastLocationProvider} last read it.
 */
public final class SmiLocation {

    private static SmiLocation instance;

    private volatile double latitude;
    private volatile double longitude;

    private SmiLocation() {
    }

    public static synchronized SmiLocation getInstance() {
        if (instance == null) {
            instance = new SmiLocation();
        }
        return instance;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
