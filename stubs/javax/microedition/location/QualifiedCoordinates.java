/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one). */
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude, longitude;
    private final float altitude, horizontalAccuracy, verticalAccuracy;

    /**
     * Stores any values unchecked, unlike JSR-179, which throws IllegalArgumentException for
     * out-of-range coordinates.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getAltitude() { return altitude; }

    public float getHorizontalAccuracy() { return horizontalAccuracy; }

    public float getVerticalAccuracy() { return verticalAccuracy; }
}
