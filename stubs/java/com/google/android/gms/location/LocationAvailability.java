/*
 * Stand-in for Google Play services' location availability (see LocationServices.java).
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[" + available + "]";
    }
}
