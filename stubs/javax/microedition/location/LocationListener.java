/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one). */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
