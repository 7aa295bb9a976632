package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * Location API source (JSR-179): the phone's built-in or paired GPS.
 * Each update goes through a LocationHandler to the LocationTracker.
 */
public final class GpsLocationSource implements Transport {

    private static GpsLocationSource instance;

    private LocationProvider provider;
    private LocationTracker tracker;
    private final LocationHandler handler = new LocationHandler();
    private long lastUpdateTime;

    public static synchronized GpsLocationSource getInstance() {
        if (instance == null) {
            instance = new GpsLocationSource();
        }
        return instance;
    }

    /** Time of the last valid update, 0 if none */
    public final long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public final void setTracker(LocationTracker tracker) {
        this.tracker = tracker;
    }

    /** @return 7 provider found, 4 none, 9 not permitted */
    public final byte search() {
        try {
            provider = LocationProvider.getInstance(new Criteria());
        } catch (LocationException e) {
            // No provider meeting the criteria is reported as 4, not as an error.
            provider = null;
        } catch (SecurityException e) {
            return 9;
        }
        return (byte) (provider == null ? 4 : 7);
    }

    /** Registers for one update a second. @return 10 waiting for a fix, 11 out of service, 4 no provider, 9 not permitted */
    public final byte connect() {
        // The provider is searched lazily on the first connect, and again after release().
        if (provider == null) {
            byte status = search();
            if (status != 7) {
                return status;
            }
        }
        if (provider.getState() == LocationProvider.OUT_OF_SERVICE) {
            return 11;
        }
        // Asks for one update per second; -1 leaves the timeout and maximum age at the provider
        // defaults.
        provider.setLocationListener(new LocationForwarder(this, this), 1, -1, -1);
        return 10;
    }

    public final void onLocationUpdated(LocationProvider source, Location location) {
        // The handler takes every update first, so hasValidFix() reflects this location.
        handler.onLocation(location);
        if (location != null && location.isValid() && handler.hasValidFix()) {
            lastUpdateTime = System.currentTimeMillis();
            LocationTracker.setAction((byte) 1);
            tracker.addFix(handler);
            // Wakes threads waiting on the tracker; notifyAll needs the tracker's monitor to be
            // held.
            synchronized (tracker) {
                tracker.notifyAll();
            }
        } else {
            LocationTracker.setAction((byte) 10);
        }
    }

    public final void onProviderStateChanged(int state) {
        if (state == LocationProvider.OUT_OF_SERVICE) {
            LocationTracker.setAction((byte) 11);
        } else if (state == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            LocationTracker.setAction((byte) 10);
        }
    }

    /** Stops the updates */
    public final void stop() {
        if (provider != null) {
            // A null listener removes the registration; reset() also ends any pending location
            // request.
            provider.setLocationListener(null, -1, -1, -1);
            provider.reset();
        }
    }

    /** Stops the updates and forgets the provider */
    public final void release() {
        stop();
        // The next connect() will search for a provider again.
        provider = null;
    }
}
