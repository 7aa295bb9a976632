package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * The track file store. A track file is a row of frames
 * [u8 type][int32 length][payload]: 3 meta, 1 name, 2 description,
 * 4 fixes (36 bytes each), 5 waypoint. Writes the current track, reads
 * tracks back, lists and deletes them, and keeps the upload cursor.
 */
public final class Compass implements Runnable {

    /**
     * Frame header: 1 type byte plus a 4-byte big-endian payload length.
     */
    public static final int headerSize = 5;

    private static Compass instance;
    /** 0 idle, 1 write failed, 3 security, 5 ok, 61 deleting, 64 loading, else FileStream codes */
    private static volatile byte status;

    private final StreamProtocol stream;
    private boolean keepsFiles;
    private long offset;
    private long lastSync;
    private boolean full;
    private int job;
    private volatile Thread worker;

    private Compass() {
        // Tracks are kept as files only when FileConnection exists and opening the working
        // directory reports 5. Otherwise the GpsFileStore is used.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            stream = new FileStream();
            stream.open((byte) 4, "");
            keepsFiles = stream.getStatus() == 5;
        } else {
            stream = GpsFileStore.getInstance();
        }
    }

    public static synchronized Compass getInstance() {
        if (instance == null) {
            instance = new Compass();
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /** True while the current track's file is open. */
    public static boolean isTrackOpen() {
        return instance != null && instance.isOpen();
    }

    /** True when tracks are kept as files (a FileConnection working directory). */
    public static boolean keepsFiles() {
        return getInstance().keepsFiles;
    }

    public static byte getStatus() {
        return status;
    }

    /**
     * Clearing worker makes run discard the result of a job still running; status goes back to
     * idle.
     */
    public static void cancel() {
        if (instance != null) {
            instance.worker = null;
        }
        status = 0;
    }

    public static void reset() {
        cancel();
        if (instance != null) {
            instance.stream.disconnect();
        }
    }

    public static String getFilePath() {
        return getInstance().stream.getPath();
    }

    public static StreamProtocol getStream() {
        return getInstance().stream;
    }

    /** The upload of the current track is complete. */
    public static void finishSync() {
        Compass c = getInstance();
        Entry e = AppSettings.getCurrentTrack();
        if (e != null) {
            // The saved cursor moves to the end of the file, so the uploaded frames are not sent
            // again.
            Entry.saveOffset(c.stream.getLength());
            e.status = 1;
            if (c.stream instanceof FileStream) {
                AppSettings.saveTrack(e);
            }
        }
        // Without files the stored data is deleted once uploaded instead of being kept.
        if (!(c.stream instanceof FileStream)) {
            c.stream.delete(null);
        }
        reset();
    }

    private boolean isOpen() {
        Entry e = AppSettings.getCurrentTrack();
        // A file of another track that is still open counts as closed, so open() reconnects to the
        // right one.
        return stream.getStatus() == 5 && e != null && e.getFileName() != null && e.getFileName().equals(stream.getName());
    }

    /** Opens the current track's file for reading and appending, unless it is open. */
    private boolean open() {
        if (isOpen()) {
            return true;
        }
        Entry e = AppSettings.getCurrentTrack();
        if (e == null || e.getFileName() == null) {
            return false;
        }
        stream.disconnect();
        stream.open((byte) Connector.READ_WRITE, true, e.getFileName());
        return stream.getStatus() == 5;
    }

    private static byte code(byte type) {
        // -16 and -1 become 1 (write failed); other stream codes pass through.
        return type == -16 || type == -1 ? 1 : type;
    }

    /** Appends one frame to the current track's file and commits it. */
    private boolean append(int type, byte[] payload) {
        // Header and payload are built in one buffer and written with one writeFully and commit.
        // Any failure, including a file that cannot be opened, sets status 1 and returns false.
        try {
            if (open()) {
                // Example: a frame of 10 fixes has a 360-byte payload and takes 365 bytes.
                ByteArrayOutputStream b = new ByteArrayOutputStream(payload.length + headerSize);
                DataOutputStream d = new DataOutputStream(b);
                d.writeByte(type);
                d.writeInt(payload.length);
                d.write(payload);
                stream.writeFully(b.toByteArray());
                stream.commit();
                return true;
            }
        } catch (Throwable t) {
        }
        status = 1;
        return false;
    }

    private boolean appendText(int type, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            // A null text is written as an empty string, so the frame always holds a readable UTF
            // string.
            new DataOutputStream(b).writeUTF(text == null ? "" : text);
        } catch (IOException e) {
        }
        return append(type, b.toByteArray());
    }

    /** Opens a new file for the current track and writes its header (frames 3, 1, 2). */
    public final synchronized void createTrack() {
        // A track that is already open only gets its queued fixes written, with no second header.
        if (open()) {
            refresh();
            return;
        }
        Entry e = AppSettings.getCurrentTrack();
        stream.disconnect();
        stream.open((byte) Connector.READ_WRITE, false, null);
        if (stream.getStatus() != 5) {
            status = 1;
            return;
        }
        e.setFileName(stream.getName());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeLong(e.id);
            d.writeLong(e.createdTime);
            d.writeByte(e.access);
            d.writeInt(e.decimationType);
            d.writeInt(e.pointsIntegrity);
        } catch (IOException x) {
        }
        // Frames go in the order 3, 1, 2. The upload cursor is set after them only when all three
        // were written, so the upload starts at the first frame after the header.
        if (append(3, b.toByteArray()) && appendText(1, e.getName()) && appendText(2, e.getDescription())) {
            offset = stream.getLength();
            AppSettings.setUploadOffset(offset);
            e.uploadOffset = offset;
            SettingsStore.getInstance().saveCurrentTrack(e);
            SettingsStore.getInstance().setLastTrackName(e.getFileName());
            AppSettings.putValue("ltName", e.getFileName());
            status = 5;
        }
    }

    /** Live upload: the file is opened (or created) and the syncer started. */
    public final void upload() {
        if (!open()) {
            createTrack();
        }
        TrackSyncer.getInstance().startSync();
    }

    /** Writes the queued fixes as one frame; in live mode starts an upload when the interval has passed. */
    public final synchronized void refresh() {
        flush();
        if (isDue()) {
            // Set before the start, so a failed upload waits a full interval before the next try.
            lastSync = System.currentTimeMillis();
            TrackSyncer.getInstance().startSync();
        }
    }

    /** Live upload: the chosen interval has passed since the last upload and the syncer is free. */
    public static boolean isDue() {
        // An interval of 0 or less turns interval uploads off.
        return instance != null && AppSettings.getUploadInterval() > 0L && TrackSyncer.isLoggedIn() && !TrackSyncer.isRunning()
                && System.currentTimeMillis() - instance.lastSync >= AppSettings.getUploadInterval();
    }

    /** Writes the queued fixes as one frame. */
    private void flush() {
        int n = LocationTracker.getCount();
        if (n > 0 && open()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream(n * 36);
            for (int i = 0; i < n; i++) {
                byte[] fix = LocationTracker.getPosition(i).toBytes();
                b.write(fix, 0, fix.length);
            }
            if (append(4, b.toByteArray())) {
                // Fixes leave the queue only once their frame is written; on failure they stay for
                // the next flush.
                LocationTracker.discard(n);
            }
        }
    }

    /** Writes what is queued, closes the file and keeps the track in the index. */
    public final synchronized void save() {
        Entry e = AppSettings.getCurrentTrack();
        // Reports 5 even when there is no track file to save.
        status = 5;
        if (e == null || e.getFileName() == null) {
            return;
        }
        if (open()) {
            // no interval upload here: finishing starts the last one, which marks the track finished
            flush();
        } else {
            status = code(stream.getStatus());
        }
        stream.disconnect();
        AppSettings.saveTrack(e);
        AppSettings.persistTracks();
    }

    /** Form 65: appends a waypoint at AppSettings "wpos". */
    public final synchronized void addWaypoint(String label) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeLong(System.currentTimeMillis());
            d.writeUTF(label == null ? "" : label);
            // Payload order: time, label, 36-byte fix. toFrame reads a waypoint back in this
            // order.
            d.write(((GpsFix) AppSettings.getValue("wpos")).toBytes());
        } catch (IOException x) {
        }
        if (append(5, b.toByteArray())) {
            // The waypoint count grows only when the frame was written.
            AppSettings.getCurrentTrack().waypoints++;
        }
    }

    /** Form 67: appends the current name and description, so the upload sends the edit. */
    public final synchronized void updateNameDescription() {
        Entry e = AppSettings.getCurrentTrack();
        // Edits are appended, not overwritten. load applies every name and description frame in
        // order, so the last one wins.
        if (appendText(1, e.getName()) && appendText(2, e.getDescription())) {
            status = 5;
        }
    }

    /** Reads the current track's file in the background (status 64 until done). */
    public final void loadTrack(boolean full) {
        this.full = full;
        start(1, (byte) 64);
    }

    /** Deletes AppSettings "trTDN" in the background (status 61 until done). */
    public final void startDelete() {
        start(2, (byte) 61);
    }

    private void start(int job, byte busy) {
        this.job = job;
        status = busy;
        // Each job gets a new thread. An older one still running goes on, but its result is
        // ignored because worker no longer refers to it.
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        byte result = job == 2 ? deleteTrack((String) AppSettings.getValue("trTDN")) : load();
        if (worker == Thread.currentThread()) {
            status = result;
        }
    }

    private synchronized byte load() {
        Entry e = AppSettings.getCurrentTrack();
        if (e.getFileName() == null) {
            e.setFileName((String) AppSettings.getValue("ltName"));
            if (e.getFileName() == null) {
                return 13;
            }
        }
        Entry known = AppSettings.getTrack(e.getFileName());
        // Statistics are rebuilt from the fix frames when full is asked for or the track is not in
        // the index. Otherwise the index copy stands and fix and waypoint frames are not counted.
        boolean stats = full || known == null;
        if (known != null && known != e) {
            // The index copy comes first; the file's header, name and description frames then
            // overwrite those fields.
            e.fromBytes(known.toBytes());
        }
        // Disconnecting first makes open() reopen the file.
        stream.disconnect();
        if (!open()) {
            return code(stream.getStatus());
        }
        try {
            if (stats) {
                e.points = e.waypoints = 0;
                e.distance = e.maxSpeed = e.avgSpeed = e.maxAltitude = e.avgAltitude = 0;
                e.setLastPoint(null);
            }
            long first = 0;
            stream.seekTo(0);
            byte[] head = new byte[headerSize];
            // A header shorter than 5 bytes ends the loop as the end of the file. A short payload
            // or an unknown type gives 17.
            while (stream.readFully(head) == headerSize) {
                byte[] p = new byte[new DataInputStream(new ByteArrayInputStream(head, 1, 4)).readInt()];
                if (stream.readFully(p) < p.length) {
                    return 17;
                }
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(p));
                switch (head[0]) {
                    case 3:
                        e.id = d.readLong();
                        e.createdTime = d.readLong();
                        e.access = d.readByte();
                        e.decimationType = d.readInt();
                        e.pointsIntegrity = d.readInt();
                        break;
                    case 1:
                        e.setName(d.readUTF());
                        break;
                    case 2:
                        e.setDescription(d.readUTF());
                        break;
                    case 4:
                        // Bytes past the last whole 36-byte fix are ignored.
                        for (int i = p.length / 36; stats && i > 0; i--) {
                            TrackPoint point = Entry.readPoint(d);
                            if (first == 0) {
                                first = point.getTimestamp();
                            }
                            e.addPoint(point);
                        }
                        break;
                    case 5:
                        e.waypoints += stats ? 1 : 0;
                        break;
                    default:
                        return 17;
                }
            }
            if (stats && first != 0) {
                e.startTime = first;
                e.duration = e.recordedTime - first;
            }
            offset = e.uploadOffset;
            // The stream is left at the upload cursor for the syncer.
            stream.seekTo(offset);
            return 5;
        } catch (SecurityException x) {
            // A denied access gives 3; any other failure gives 17.
            return 3;
        } catch (Throwable x) {
            return 17;
        }
    }

    /** Lists the *.gpsed files of the working directory into AppSettings "Tlist". */
    public final synchronized void loadTrackList() {
        Vector list = new Vector();
        if (stream instanceof FileStream) {
            stream.disconnect();
            stream.open((byte) 4, "");
            // Without files the list stays empty.
            list = ((FileStream) stream).listFiles();
        }
        AppSettings.putValue("Tlist", list);
    }

    /** Deletes a track file; returns the FileStream code (5 = deleted). */
    public final synchronized byte deleteTrack(String name) {
        stream.disconnect();
        try {
            return stream.delete(name);
        } catch (Throwable t) {
            // Any exception gives -8.
            return -8;
        }
    }

    public final void finishDelete() {
        String name = (String) AppSettings.getValue("trTDN");
        Vector list = (Vector) AppSettings.getValue("Tlist");
        if (list != null) {
            list.removeElement(name);
        }
        // Deleting the last track clears the remembered name both in the store and in the
        // settings.
        if (name != null && name.equals(AppSettings.getValue("ltName"))) {
            SettingsStore.getInstance().setLastTrackName("");
            AppSettings.putValue("ltName", null);
        }
        reset();
    }

    public final long getOffset() {
        return offset;
    }

    public final void addOffset(long n) {
        offset += n;
    }

    /**
     * Returns the first frame at or after the upload cursor whose type is in
     * types; frames of other types are skipped, and name/description frames
     * are passed as well, since the upload does not move the cursor for them.
     */
    public final synchronized Frame nextFrame(int[] types, StreamProtocol s) {
        try {
            if (!open()) {
                return null;
            }
            byte[] head = new byte[headerSize];
            while (true) {
                // Seeks every round. Only skipped frames and name/description frames move the
                // cursor, so a returned fix or waypoint frame is read again until the caller moves
                // the cursor with addOffset.
                s.seekTo(offset);
                if (s.readFully(head) < headerSize) {
                    return null;
                }
                byte[] p = new byte[new DataInputStream(new ByteArrayInputStream(head, 1, 4)).readInt()];
                if (s.readFully(p) < p.length) {
                    return null;
                }
                int type = head[0];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == type) {
                        return toFrame(type, p);
                    }
                }
                // Skipped frames move the cursor, and it is saved, so they are not read again.
                offset += headerSize + p.length;
                Entry.saveOffset(offset);
            }
        } catch (Throwable t) {
            // Any read error ends like the end of the file, with null.
            return null;
        }
    }

    private Frame toFrame(int type, byte[] p) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(p));
        Object payload;
        byte[] fix = new byte[36];
        if (type == 1 || type == 2) {
            payload = d.readUTF();
            offset += headerSize + p.length;
            Entry.saveOffset(offset);
        } else if (type == 4) {
            Vector fixes = new Vector();
            for (int i = p.length / 36; i > 0; i--) {
                d.readFully(fix);
                fixes.addElement(GpsFix.fromBytes(fix));
            }
            payload = fixes;
        } else {
            Record r = new Record(d.readLong());
            r.setLabel(d.readUTF());
            d.readFully(fix);
            r.setTarget(GpsFix.fromBytes(fix));
            payload = r;
        }
        // Handing out fix or waypoint data turns a track of status 0 into 2.
        if (type >= 4 && Entry.getCurrent().status == 0) {
            Entry.getCurrent().status = 2;
        }
        // The payload length goes with the frame, since fix and waypoint frames leave the cursor
        // where it was.
        return new Frame(type, payload, p.length);
    }
}
