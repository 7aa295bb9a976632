/*
 * Turns a JSR-179 Location into this track point's fields. NMEA text attached to the location is
 * split into sentences, and each RMC, GGA or GLL sentence is parsed and merged through updateFrom.
 * The qualified coordinates then overwrite the position and fill speed, altitude, course and the
 * two accuracy values. When no RMC was seen and the point is not valid, date and time come from a
 * synthetic timestamp instead, and the fix type is set last for any non-null location.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationHandler extends TrackPoint {

    public LocationHandler() {
    }

    public void onLocation(final Location location) {
        if (location == null) {
            return;
        }

        final String nmeaString = location.getExtraInfo("application/X-jsr179-location-nmea");
        final QualifiedCoordinates qualifiedCoordinates = location.getQualifiedCoordinates();

        if (nmeaString != null) {
            int startPos = 0;
            int stopPos = 0;

            // Each pass cuts from startPos up to the next '$' after it, so "$GPRMC...$GPGGA..."
            // yields "$GPRMC..." and then "$GPGGA...". The last piece runs to the end and sets
            // startPos to -1, which ends the loop.
            while (startPos != -1 && stopPos != -1) {
                stopPos = nmeaString.indexOf('$', startPos + 1);
                String sentence;
                if (stopPos == -1) {
                    sentence = nmeaString.substring(startPos, nmeaString.length());
                } else {
                    sentence = nmeaString.substring(startPos, stopPos);
                }

                startPos = stopPos;
                // Characters 3 to 5 are the sentence type, e.g. "RMC" in "$GPRMC"; pieces under
                // six characters get an empty type and are skipped.
                final String type = sentence.length() < 6 ? "" : sentence.substring(3, 6);
                if (type.compareTo("RMC") == 0 || type.compareTo("GGA") == 0 || type.compareTo("GLL") == 0) {
                    updateFrom(NmeaParser.parse(sentence));
                }
            }
        }

        if (qualifiedCoordinates != null) {
            setLongitude(toDmsCoordinate(qualifiedCoordinates.getLongitude(), 1));
            setLatitude(toDmsCoordinate(qualifiedCoordinates.getLatitude(), 0));

            float value;
            // A NaN value leaves the previous speed, altitude or course in place.
            if (!Float.isNaN(value = location.getSpeed())) {
                setSpeed(value);
            }

            if (!Float.isNaN(value = qualifiedCoordinates.getAltitude())) {
                setAltitude(value);
            }

            if (!Float.isNaN(value = location.getCourse())) {
                setCourse(value);
            }

            setHdop(qualifiedCoordinates.getHorizontalAccuracy());
            setPdop(qualifiedCoordinates.getVerticalAccuracy());

            if (!isRmcSeen() && !isValid()) {
                // without parsed time data, step the last timestamp by one second per update
                if (timestamp != 0) {
                    timestamp += 1000;
                } else {
                    timestamp = location.getTimestamp();
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timestamp));
                date.day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
                date.month = calendar.get(Calendar.MONTH) + 1;
                date.year = calendar.get(Calendar.YEAR);
                time.set(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND) / 1000.0);
            }
        }

        // 1 for a valid location, 2 otherwise.
        setFixType(location.isValid() ? (byte) 1 : (byte) 2);
    }

    /**
     * Truncates toward zero, so all three parts carry the input's sign: 12.345 gives 12 degrees,
     * 20 minutes and about 42 seconds, and -12.5 gives -12, -30 and 0. Type 0 picks N or S, type 1
     * picks E or W, and any other type gives '?'.
     */
    private static Coordinate toDmsCoordinate(final double ddCoordinate, final int type) {
        final int degrees = (int) ddCoordinate;
        final int minutes = (int) ((ddCoordinate - degrees) * 60);
        final double seconds = ((ddCoordinate - degrees) * 3600) - (minutes * 60);

        char hemisphere = '?';
        switch (type) {
        case 0:
            if (ddCoordinate >= 0) {
                hemisphere = 'N';
            } else {
                hemisphere = 'S';
            }
            break;
        case 1:
            if (ddCoordinate >= 0) {
                hemisphere = 'E';
            } else {
                hemisphere = 'W';
            }
            break;
        }
        return new Coordinate(degrees, minutes, seconds, hemisphere);
    }

    /**
     * True once timestamp is non-zero; onLocation sets it on its fallback path from the location's
     * own timestamp.
     */
    public boolean hasValidFix() {
        return (timestamp != 0);
    }
}
