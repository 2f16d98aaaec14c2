/*
 * Stand-in for Google Play services' location request (see LocationServices.java).
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final long intervalMillis;

    private LocationRequest(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static final class Builder {
        private final long intervalMillis;

        /**
         * The priority is ignored in this stub, unlike Play services, which keeps it in the
         * request.
         */
        public Builder(int priority, long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        /** Accuracy is left to the platform provider here. */
        public Builder setWaitForAccurateLocation(boolean wait) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis);
        }
    }
}
