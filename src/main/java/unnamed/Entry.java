/*
 * Holds one recorded track's descriptive fields, running statistics, share bitmask, upload cursor
 * and last point, and packs them to and from a versioned byte array. Points fed one by one to
 * addPoint update the distance, speed and altitude aggregates in place and keep a private copy of
 * the newest point. The static helpers work on the track held by AppSettings, creating an empty
 * one on first use, and saveOffset writes that track back through SettingsStore after moving the
 * cursor. toBytes and fromBytes must keep the same field order, and the last point goes at the end
 * as a fixed 36-byte block that readPoint decodes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One track: name, description, times, statistics, last point,
 * share marks and upload cursor; kept in RMS as bytes.
 */
public final class Entry {

    long id;
    String fileName;
    String name;
    String description = "";
    byte access = 2;
    /**
     * Bit n is set once the track has been shared to network n, as markShared and isSharedTo treat
     * it.
     */
    byte shareMask;
    int decimationType;
    int pointsIntegrity;
    long createdTime;
    long recordedTime;
    long startTime;
    long duration;
    float distance;
    float maxSpeed;
    float avgSpeed;
    float maxAltitude;
    float avgAltitude;
    int points;
    int waypoints;
    /**
     * Upload cursor; in saveOffset a positive value moves status from 0 to 2.
     */
    long uploadOffset;
    /**
     * Raw upload state; getStatus reports 3 instead whenever the track has no points.
     */
    byte status;
    /**
     * Set by addPoint to a fresh copy of the added point, or directly by setLastPoint; serialized
     * only when non-null.
     */
    private TrackPoint lastPoint;

    public Entry() {
    }

    /** A new track: id, creation and start time are now. */
    public Entry(boolean fresh) {
        if (fresh) {
            // One timestamp serves as the id and as the creation, recording and start time, so the
            // id of a fresh track equals its creation time in milliseconds.
            id = createdTime = recordedTime = startTime = System.currentTimeMillis();
        }
    }

    public static Entry getCurrent() {
        // Lazily installs an empty, non-fresh entry (id and times 0), so callers never receive
        // null.
        if (AppSettings.getCurrentTrack() == null) {
            AppSettings.setCurrentTrack(new Entry());
        }
        return AppSettings.getCurrentTrack();
    }

    /** Stores the upload cursor of the current track (crash copy, RMS record 13). */
    public static void saveOffset(long offset) {
        Entry e = getCurrent();
        e.uploadOffset = offset;
        // Only state 0 is promoted to 2, so a track already at 1 stays there, and an offset of 0
        // leaves the status unchanged.
        if (offset > 0 && e.status == 0) {
            e.status = 2;
        }
        // Writes the whole entry, not just the offset.
        SettingsStore.getInstance().saveCurrentTrack(e);
    }

    public static long getSavedOffset() {
        return getCurrent().uploadOffset;
    }

    public final long getId() {
        return id;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        // Keeps description non-null, which toBytes relies on when it writes the description
        // without a null check.
        this.description = description == null ? "" : description;
    }

    public final byte getAccessType() {
        return access;
    }

    public final void setAccessType(byte access) {
        this.access = access;
    }

    public final int getPointsIntegrity() {
        return pointsIntegrity;
    }

    public final int getDecimationType() {
        return decimationType;
    }

    public final boolean isShared() {
        return shareMask != 0;
    }

    public final boolean isSharedTo(int network) {
        // Network numbers index bits of the byte mask; for example, network 2 tests 1 << 2 = 4.
        return (shareMask & (1 << network)) != 0;
    }

    public final boolean isMultiShared() {
        // Clearing the lowest set bit leaves something only when two or more bits are set: mask 5
        // (networks 0 and 2) gives 5 & 4 = 4, true, while mask 4 gives 4 & 3 = 0, false.
        return (shareMask & (shareMask - 1)) != 0;
    }

    public final void markShared(int network) {
        shareMask |= 1 << network;
    }

    /** 0 on phone, 1 on server, 2 partly on server, 3 empty. */
    public final byte getStatus() {
        return points == 0 ? 3 : status;
    }

    public final float getDistance() {
        return distance;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void updateDuration() {
        // Refreshes only while LocationTracker reports state 2 and a start time exists; otherwise
        // the stored duration, such as one read by fromBytes, is kept.
        if (LocationTracker.getState() == 2 && startTime > 0) {
            duration = System.currentTimeMillis() - startTime;
        }
    }

    public final long getStartTime() {
        return startTime;
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final float getAverageSpeed() {
        return avgSpeed;
    }

    public final float getMaxAltitude() {
        return maxAltitude;
    }

    public final float getAverageAltitude() {
        return avgAltitude;
    }

    public final long getCreatedTime() {
        return createdTime;
    }

    public final long getRecordedTime() {
        return recordedTime;
    }

    public final void setRecordedTime(long time) {
        recordedTime = time;
    }

    public final int getPointCount() {
        return points;
    }

    public final int getWaypointCount() {
        return waypoints;
    }

    public final TrackPoint getLastPoint() {
        return lastPoint;
    }

    public final void setLastPoint(TrackPoint point) {
        lastPoint = point;
    }

    /** Counts a point: distance from the previous one, speeds, altitudes, times. */
    public final void addPoint(TrackPoint p) {
        // The first point adds no distance, since there is no earlier point to measure from.
        if (lastPoint != null && points > 0) {
            double lat1 = Math.toRadians(lastPoint.getLatitude().toDecimal());
            double lat2 = Math.toRadians(p.getLatitude().toDecimal());
            // Equirectangular approximation: the longitude difference is scaled by the cosine of
            // the mean latitude, and the result is treated as flat x/y in radians.
            double dx = Math.toRadians(p.getLongitude().toDecimal() - lastPoint.getLongitude().toDecimal()) * Math.cos((lat1 + lat2) / 2);
            // Multiplying by the mean Earth radius in metres gives metres; a latitude change of
            // 0.001 rad alone adds about 6371 m.
            distance += (float) (6371000.0 * Math.sqrt(dx * dx + (lat2 - lat1) * (lat2 - lat1)));
        }
        points++;
        maxSpeed = Math.max(maxSpeed, p.getSpeed());
        // Running mean without a stored sum: with an average of 2 after one point, a second speed
        // of 4 gives 2 + (4 - 2) / 2 = 3.
        avgSpeed += (p.getSpeed() - avgSpeed) / points;
        // The first point sets the maximum outright, so the initial 0 cannot beat a track that
        // stays below sea level.
        maxAltitude = points == 1 ? p.getAltitude() : Math.max(maxAltitude, p.getAltitude());
        avgAltitude += (p.getAltitude() - avgAltitude) / points;
        // Points with no timestamp leave the recorded time as it was.
        if (p.getTimestamp() > 0) {
            recordedTime = p.getTimestamp();
        }
        // Stores a copy rather than p itself, so the caller may go on reusing p.
        lastPoint = new TrackPoint();
        lastPoint.copyFrom(p);
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            // Format marker written first; fromBytes reads it and discards it.
            d.writeByte(1);
            d.writeLong(id);
            // writeUTF cannot take null, so absent names are written as empty strings and
            // fromBytes turns them back into null.
            d.writeUTF(fileName == null ? "" : fileName);
            d.writeUTF(name == null ? "" : name);
            d.writeUTF(description);
            d.writeByte(access);
            d.writeByte(shareMask);
            d.writeInt(decimationType);
            d.writeInt(pointsIntegrity);
            d.writeLong(createdTime);
            d.writeLong(recordedTime);
            d.writeLong(startTime);
            d.writeLong(duration);
            d.writeFloat(distance);
            d.writeFloat(maxSpeed);
            d.writeFloat(avgSpeed);
            d.writeFloat(maxAltitude);
            d.writeFloat(avgAltitude);
            d.writeInt(points);
            d.writeInt(waypoints);
            d.writeLong(uploadOffset);
            d.writeByte(status);
            // A flag tells fromBytes whether the 36-byte point block follows.
            d.writeBoolean(lastPoint != null);
            if (lastPoint != null) {
                d.write(new GpsFix(lastPoint).toBytes());
            }
        } catch (IOException e) {
            // On failure, callers get null rather than a partial record.
            return null;
        }
        return b.toByteArray();
    }

    public final void fromBytes(byte[] data) {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
        // If the record is short or malformed, the empty catch keeps the fields already read and
        // leaves the rest at their previous values.
        try {
            // Skips the format byte without checking it.
            d.readByte();
            id = d.readLong();
            fileName = d.readUTF();
            name = d.readUTF();
            if (fileName.length() == 0) {
                fileName = null;
            }
            if (name.length() == 0) {
                name = null;
            }
            description = d.readUTF();
            access = d.readByte();
            shareMask = d.readByte();
            decimationType = d.readInt();
            pointsIntegrity = d.readInt();
            createdTime = d.readLong();
            recordedTime = d.readLong();
            startTime = d.readLong();
            duration = d.readLong();
            distance = d.readFloat();
            maxSpeed = d.readFloat();
            avgSpeed = d.readFloat();
            maxAltitude = d.readFloat();
            avgAltitude = d.readFloat();
            points = d.readInt();
            waypoints = d.readInt();
            uploadOffset = d.readLong();
            status = d.readByte();
            lastPoint = d.readBoolean() ? readPoint(d) : null;
        } catch (IOException e) {
        }
    }

    /** Reads a 36-byte fix (time, lat, lon, altitude, speed, course) as a TrackPoint. */
    static TrackPoint readPoint(DataInputStream d) throws IOException {
        TrackPoint p = new TrackPoint();
        // Layout: an 8-byte time, two 8-byte doubles of decimal degrees, then three 4-byte floats,
        // 36 bytes in all.
        p.timestamp = d.readLong();
        p.setLatitude(toCoordinate(d.readDouble(), 'N', 'S'));
        p.setLongitude(toCoordinate(d.readDouble(), 'E', 'W'));
        p.setAltitude(d.readFloat());
        p.setSpeed(d.readFloat());
        p.setCourse(d.readFloat());
        // A point read from storage always gets fix type 1.
        p.setFixType((byte) 1);
        return p;
    }

    private static Coordinate toCoordinate(double value, char plus, char minus) {
        double a = Math.abs(value);
        // Splits unsigned decimal degrees: -12.5 gives 12 degrees, 30 minutes, 0 seconds and the
        // minus letter, S for a latitude.
        int deg = (int) a;
        int min = (int) ((a - deg) * 60);
        return new Coordinate(deg, min, (a - deg - min / 60.0) * 3600, value < 0 ? minus : plus);
    }
}
