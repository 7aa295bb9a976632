/*
 * Holds a snapshot of one TrackPoint: the fix type as status, longitude and latitude in decimal
 * degrees and in radians, altitude, course as heading, speed and timestamp. toString() gives a
 * semicolon-separated line, and toBytes()/fromBytes() convert to and from a 36-byte big-endian
 * record of timestamp, latitude, longitude, altitude, speed and heading. Status and the radian
 * values are not part of that record, so an instance from fromBytes() keeps status 2 and radians
 * 0.0 from the no-argument constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GpsFix
{

    private float altitude;
    private float heading;
    private float speed;
    private double longitude;
    private double latitude;
    private double longitudeRadians;
    private double latitudeRadians;
    private long timestamp = 0;
    /**
     * Holds the TrackPoint fix type once copyFrom() has run; 2 after the no-argument constructor.
     */
    private byte status = 0;

    public GpsFix()
    {
        status = 2;
        altitude = 0F;
        heading = 0F;
        speed = 0F;
        longitude = 0.0d;
        latitude = 0.0d;
        longitudeRadians = 0.0d;
        latitudeRadians = 0.0d;
    }

    public GpsFix(TrackPoint track)
    {
        copyFrom(track);
    }

    public final void copyFrom(TrackPoint track)
    {

        // Just import all data from the TrackPoint
        status = track.getFixType();
        // Both forms are computed here once, so the getters never convert.
        longitude = track.getLongitude().toDecimal();
        latitude = track.getLatitude().toDecimal();
        longitudeRadians = track.getLongitude().toRadians();
        latitudeRadians = track.getLatitude().toRadians();
        altitude = track.getAltitude();
        heading = track.getCourse();
        timestamp = track.getTimestamp();
        speed = track.getSpeed();
    }

    public final double getLongitude()
    {
        return longitude;
    }

    public final double getLongitudeRadians()
    {
        return longitudeRadians;
    }

    public final double getLatitude()
    {
        return latitude;
    }

    public final double getLatitudeRadians()
    {
        return latitudeRadians;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Coordinates get a leading space; a fresh instance prints "2; 0.0; 0.0;0.0;0.0;0.0;0".
     */
    public final String toString()
    {

        String lon = null;
        String lat = null;

        // Prefix the coordinates with ' '
        lon = new StringBuffer().append(" ").append(longitude).toString();
        lat = new StringBuffer().append(" ").append(latitude).toString();

        return (new StringBuffer()).append(status).append(';').append(lon).append(';').append(lat).append(';').append(altitude).append(';').append(speed).append(';').append(heading).append(';').append(timestamp).toString();
    }

    /**
     * Serialize this instance to a byte[]
     * @return byte[]
     */
    public final byte[] toBytes()
    {
        ByteArrayOutputStream byteStream;
        DataOutputStream dataStream;
        byte[] data;

        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);

        // Field order here must match the reads in fromBytes(): 8 + 8 + 8 + 4 + 4 + 4 = 36 bytes.
        try
        {
            dataStream.writeLong(timestamp);
            dataStream.writeDouble(this.latitude);
            dataStream.writeDouble(this.longitude);
            dataStream.writeFloat(this.altitude);
            dataStream.writeFloat(this.speed);
            dataStream.writeFloat(this.heading);
        }
        catch (IOException ioe)
        {
            // Callers get null instead of an exception when writing fails.
            return (null);
        }

        data = byteStream.toByteArray();

        return (data);
    }

    /*
     * Unserialize this instance from a byte array and create GpsFix instance
     */
    public static GpsFix fromBytes(byte[] serializedGpsFix) throws IOException
    {

        // The no-argument constructor supplies status 2 and the radians, which the record does not
        // hold.
        GpsFix gpsFix = new GpsFix();

        ByteArrayInputStream byteStream;
        DataInputStream dataStream;

        byteStream = new ByteArrayInputStream(serializedGpsFix);
        dataStream = new DataInputStream(byteStream);

        // An array shorter than 36 bytes makes one of these reads throw EOFException.
        gpsFix.timestamp = dataStream.readLong();
        gpsFix.latitude = dataStream.readDouble();
        gpsFix.longitude = dataStream.readDouble();
        gpsFix.altitude = dataStream.readFloat();
        gpsFix.speed = dataStream.readFloat();
        gpsFix.heading = dataStream.readFloat();

        return (gpsFix);
    }

}
