package unnamed;

/**
 * Holds one point's time, latitude and longitude. Each field starts as a new default object, and
 * the setters store the given reference as is, including null.
 */
public class TrackHolder {
    private TimeOfDay time = new TimeOfDay();

    private Coordinate latitude = new Coordinate();

    private Coordinate longitude = new Coordinate();

    /**
     * Gets time.
     *
     * @return the time
     */
    public final TimeOfDay getTime() {
        return time;
    }

    /**
     * Sets time.
     *
     * @param time the time
     */
    public final void setTime(TimeOfDay time) {
        this.time = time;
    }

    /**
     * Gets latitude.
     *
     * @return the latitude
     */
    public final Coordinate getLatitude() {
        return latitude;
    }

    /**
     * Sets latitude.
     *
     * @param latitude the latitude
     */
    public final void setLatitude(Coordinate latitude) {
        this.latitude = latitude;
    }

    /**
     * Gets longitude.
     *
     * @return the longitude
     */
    public final Coordinate getLongitude() {
        return longitude;
    }

    /**
     * Sets longitude.
     *
     * @param longitude the longitude
     */
    public final void setLongitude(Coordinate longitude) {
        this.longitude = longitude;
    }


}
