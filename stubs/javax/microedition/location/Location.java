/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one). */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed, course;
    private final long timestamp;

    protected Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.timestamp = timestamp;
    }

    public boolean isValid() { return coordinates != null; }

    public QualifiedCoordinates getQualifiedCoordinates() { return coordinates; }

    /** Ground speed in m/s */
    public float getSpeed() { return speed; }

    /** Course over ground in degrees from true north */
    public float getCourse() { return course; }

    public long getTimestamp() { return timestamp; }

    /** No extra info (no embedded NMEA) in the stand-in */
    public String getExtraInfo(String mimeType) { return null; }
}
