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
    private double firstLatitude;
    private double secondLatitude;
    private double firstLongitude;
    private double secondLongitude;
    private long timestamp = 0;
    private byte status = 0;

    public GpsFix()
    {
        status = 2;
        altitude = 0F;
        heading = 0F;
        speed = 0F;
        firstLatitude = 0.0d;
        secondLatitude = 0.0d;
        firstLongitude = 0.0d;
        secondLongitude = 0.0d;
    }

    public GpsFix(TrackPoint track)
    {
        copyFrom(track);
    }

    public final void copyFrom(TrackPoint track)
    {

        // Just import all data from the TrackPoint
        status = track.getFixType();
        firstLatitude = track.getLongitude().toDecimal();
        secondLatitude = track.getLatitude().toDecimal();
        firstLongitude = track.getLongitude().toRadians();
        secondLongitude = track.getLatitude().toRadians();
        altitude = track.getAltitude();
        heading = track.getCourse();
        timestamp = track.getTimestamp();
        speed = track.getSpeed();
    }

    public final double getFirstLatitude()
    {
        return firstLatitude;
    }

    public final double getFirstLongitude()
    {
        return firstLongitude;
    }

    public final double getSecondLatitude()
    {
        return secondLatitude;
    }

    public final double getSecondLongitude()
    {
        return secondLongitude;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final String toString()
    {

        String lat0 = null;
        String lat1 = null;

        // Prefix the coordinates with ' '
        lat0 = new StringBuffer().append(" ").append(firstLatitude).toString();
        lat1 = new StringBuffer().append(" ").append(secondLatitude).toString();

        return (new StringBuffer()).append(status).append(';').append(lat0).append(';').append(lat1).append(';').append(altitude).append(';').append(speed).append(';').append(heading).append(';').append(timestamp).toString();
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

        try
        {
            dataStream.writeLong(timestamp);
            dataStream.writeDouble(this.secondLatitude);
            dataStream.writeDouble(this.firstLatitude);
            dataStream.writeFloat(this.altitude);
            dataStream.writeFloat(this.speed);
            dataStream.writeFloat(this.heading);
        }
        catch (IOException ioe)
        {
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

        GpsFix gpsFix = new GpsFix();

        ByteArrayInputStream byteStream;
        DataInputStream dataStream;

        byteStream = new ByteArrayInputStream(serializedGpsFix);
        dataStream = new DataInputStream(byteStream);

        gpsFix.timestamp = dataStream.readLong();
        gpsFix.secondLatitude = dataStream.readDouble();
        gpsFix.firstLatitude = dataStream.readDouble();
        gpsFix.altitude = dataStream.readFloat();
        gpsFix.speed = dataStream.readFloat();
        gpsFix.heading = dataStream.readFloat();

        return (gpsFix);
    }

}
