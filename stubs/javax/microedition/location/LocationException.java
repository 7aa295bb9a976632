/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one). */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
