/*
 * One GPS point is built up from several kinds of readings. updateFrom merges a FixReading
 * (position, satellites, altitude, HDOP, fix quality), a GpsReading (position, speed, course,
 * date, status) or a PositionReading (position only) into the same fields. The rmcSeen flag makes
 * the GpsReading the preferred source of the timestamp: a FixReading computes it only until a
 * GpsReading has been seen. Speed is kept both as raw knots and as a rounded converted value, and
 * toString writes the point as one line separated by semicolons. resetFlags and clear prepare the
 * point for reuse.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class TrackPoint {
    protected TimeOfDay time;
    private Coordinate latitude;
    private Coordinate longitude;
    /**
     * The raw value from the reading. speed is always derived from it through setSpeedKnots,
     * unless setSpeed overrides it.
     */
    private float speedKnots;
    private float speed;
    private float altitude;
    private float course;
    private int satellites;
    protected CalendarDate date;
    private boolean valid;
    private boolean rmcSeen;
    private boolean gllSeen;
    /**
     * This is 2 at construction and after resetFlags. It becomes 1 for fix quality 1 or 2, or for
     * a status other than "V".
     */
    private byte fixType;
    private float hdop;
    private float pdop;
    /**
     * Milliseconds since the epoch in GMT, built by computeTimestamp from date and time. It stays
     * 0 until then, and clear sets it back to 0.
     */
    protected long timestamp;

    public TrackPoint() {
        this.speed = 0.0f;
        this.altitude = 0.0f;
        this.course = 0.0f;
        this.satellites = 0;
        this.valid = false;
        this.rmcSeen = false;
        this.gllSeen = false;
        this.fixType = 2;
        this.hdop = 0.0f;
        this.pdop = 0.0f;
        this.timestamp = 0L;
        this.time = new TimeOfDay();
        this.latitude = new Coordinate();
        this.longitude = new Coordinate();
        this.date = new CalendarDate();
        this.fixType = 2;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void copyFrom(final TrackPoint trackPoint) {
        // Time, coordinates and date are copied through constructors, so later changes to the
        // source do not reach this point.
        this.time = new TimeOfDay(trackPoint.time);
        this.latitude = new Coordinate(trackPoint.latitude);
        this.longitude = new Coordinate(trackPoint.longitude);
        this.satellites = trackPoint.satellites;
        // Speed is recomputed from the source's knots, so a value the source set through setSpeed
        // is not carried over.
        this.setSpeedKnots(trackPoint.speedKnots);
        this.course = trackPoint.course;
        this.altitude = trackPoint.altitude;
        this.date = new CalendarDate(trackPoint.date);
        this.valid = trackPoint.valid;
        this.rmcSeen = trackPoint.rmcSeen;
        this.gllSeen = trackPoint.gllSeen;
        this.fixType = trackPoint.fixType;
        this.timestamp = trackPoint.timestamp;
        this.hdop = trackPoint.hdop;
        this.pdop = trackPoint.pdop;
    }

    /**
     * Gives the same answer as isValid, but it is not final, so a subclass can apply its own test.
     */
    public boolean hasValidFix() {

        if (valid) { // valid, accept as is
            return (true);
        }
        return (false); // invalid, reject
    }

    public final void updateFrom(final TrackHolder trackHolder) {
        // A null holder, or a holder of any other type, leaves the point unchanged.
        if(trackHolder == null) return;
        if (trackHolder instanceof FixReading) {
            final FixReading fixReading = (FixReading) trackHolder;
            // Stores the objects the getters return, rather than copies made here.
            this.time = fixReading.getTime();
            this.latitude = fixReading.getLatitude();
            this.longitude = fixReading.getLongitude();
            this.satellites = fixReading.getSatellites();
            this.altitude = fixReading.getAltitude();
            this.hdop = fixReading.getHdop();
            // For fix quality 1 or 2, the timestamp is built from this reading's time and whatever
            // date was kept from an earlier GpsReading, but only while no GpsReading has been
            // seen.
            if (fixReading.getFixQuality() == 1 || fixReading.getFixQuality() == 2) {
                if (!this.rmcSeen) {
                    this.computeTimestamp();
                }
                this.fixType = 1;
            } else {
                this.fixType = 2;
            }
            // Only a FixReading sets valid, so a point fed only the other two kinds of reading
            // stays invalid.
            this.valid = true;
        } else if (trackHolder instanceof GpsReading) {
            final GpsReading gpsReading = (GpsReading) trackHolder;
            this.time = gpsReading.getTime();
            this.latitude = gpsReading.getLatitude();
            this.longitude = gpsReading.getLongitude();
            this.setSpeedKnots(gpsReading.getSpeed());
            this.course = gpsReading.getCourse();
            this.date = gpsReading.getDate();
            // Only the exact status "V" gives 2; any other status gives 1.
            this.fixType = (byte) ((gpsReading.getStatus().compareTo("V") == 0) ? 2 : 1);
            // A GpsReading always recomputes the timestamp, because it carries both date and time.
            this.computeTimestamp();
            this.rmcSeen = true;
        } else if (trackHolder instanceof PositionReading) {
            final PositionReading positionReading = (PositionReading) trackHolder;
            this.time = positionReading.getTime();
            this.latitude = positionReading.getLatitude();
            this.longitude = positionReading.getLongitude();
            this.gllSeen = true;
        }
    }

    public String toString() {
        String lon = null;
        String lat = null;
        // West longitudes and south latitudes are written with a leading minus sign.
        if (this.longitude.hemisphere == 'W') {
            lon = "-" + this.longitude.toRadiansString();
        } else {
            lon = this.longitude.toRadiansString();
        }
        if (this.latitude.hemisphere == 'S') {
            lat = "-" + this.latitude.toRadiansString();
        } else {
            lat = this.latitude.toRadiansString();
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(this.fixType).append(';').append(lon).append(';').append(lat).append(';');
        sb.append(this.altitude).append(';');
        sb.append(this.speed).append(';');
        // The fields are fixType;lon;lat;altitude;speed;course;date-time. The speed written is the
        // converted value, not the knots.
        sb.append(this.course).append(';').append(this.date.toString()).append('-');
        sb.append(this.time.toString());
        return sb.toString();
    }

    private void computeTimestamp() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int year = this.date.year;
        // Years 0 to 80 map to 2000 and later, 81 to 99 to the 1900s, and 100 to 999 gain 1000.
        // Any larger year is used as it is, so 7 becomes 2007 and 95 becomes 1995.
        if (year <= 80) {
            year += 2000;
        } else if (year <= 99 && year >= 81) {
            year += 1900;
        } else if (year <= 999 && year >= 100) {
            year += 1000;
        }
        calendar.set(Calendar.YEAR, year);
        // The stored month is 1-based and Calendar months are 0-based, so 1 becomes January.
        calendar.set(Calendar.MONTH, this.date.month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, this.date.day);
        calendar.set(Calendar.HOUR_OF_DAY, this.time.getHours());
        calendar.set(Calendar.MINUTE, this.time.getMinutes());
        calendar.set(Calendar.SECOND, this.time.getSeconds());
        // Milliseconds are cleared, so two readings from the same second give the same timestamp.
        calendar.set(Calendar.MILLISECOND, 0);
        this.timestamp = calendar.getTime().getTime();
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final Coordinate getLongitude() {
        return this.longitude;
    }

    protected final void setLongitude(final Coordinate longitude) {
        this.longitude = longitude;
    }

    public final Coordinate getLatitude() {
        return this.latitude;
    }

    protected final void setLatitude(final Coordinate latitude) {
        this.latitude = latitude;
    }

    private void setSpeedKnots(final float speedKnots) {
        this.speedKnots = speedKnots;
        // Knots times 0.514 gives m/s, which is rounded to 2 decimals and parsed back, so 10 knots
        // gives about 5.14.
        this.speed = Float.parseFloat(Coordinate.formatDecimals(speedKnots * 0.514, 2));
    }

    public final float getAltitude() {
        return this.altitude;
    }

    protected final void setAltitude(final float altitude) {
        this.altitude = altitude;
    }

    public final float getCourse() {
        return this.course;
    }

    public final void setCourse(final float course) {
        this.course = course;
    }

    public final int getSatellites() {
        return this.satellites;
    }

    public final byte getFixType() {
        return this.fixType;
    }

    protected final void setFixType(final byte fixType) {
        this.fixType = fixType;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final boolean isRmcSeen() {
        return this.rmcSeen;
    }

    public final void setSpeed(final float speed) {
        // This changes only the converted value; speedKnots keeps the last reading.
        this.speed = speed;
    }

    public final void resetFlags() {
        // Clears valid, both seen flags and the fix type, but keeps position, motion and
        // timestamp. The object's lock is held for the update.
        synchronized (this) {
            this.valid = false;
            this.gllSeen = false;
            this.rmcSeen = false;
            this.fixType = 2;
        }
    }

    public final void clear() {
        // Zeroes motion values and the timestamp under the object's lock. Position and flags are
        // kept.
        synchronized (this) {
            this.speed = 0.0f;
            this.speedKnots = 0.0f;
            this.course = 0.0f;
            this.altitude = 0.0f;
            this.timestamp = 0L;
        }
    }

    public final void setHdop(final float hdop) {
        this.hdop = hdop;
    }

    public final void setPdop(final float pdop) {
        this.pdop = pdop;
    }
}
