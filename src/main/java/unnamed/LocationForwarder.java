/*
 * Adapts the JSR-179 listener interface to a GpsLocationSource: position updates go to its
 * onLocationUpdated with both provider and location, and provider state changes go to
 * onProviderStateChanged with only the new state.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

final class LocationForwarder implements LocationListener {

    private GpsLocationSource owner;

    public LocationForwarder(final GpsLocationSource outer, final GpsLocationSource owner) {
        this.owner = owner;
    }

    public void locationUpdated(final LocationProvider provider, final Location location) {
        owner.onLocationUpdated(provider, location);
    }

    public void providerStateChanged(final LocationProvider provider, final int newState) {
        owner.onProviderStateChanged(newState);
    }
}
