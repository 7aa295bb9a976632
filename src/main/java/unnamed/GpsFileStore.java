/*
 * A single record store named "FileGPSed" is exposed as one byte stream, reached through
 * getInstance. Writes go to an in-memory buffer until commit appends them as one record. Reads
 * treat all records, in ID order, as one continuous byte sequence and use the inherited position
 * as an absolute offset. open must run first because it opens or creates the store; in write mode
 * without append it first deletes the store. disconnect closes the store, and status is left at 5
 * on success, -16 when opening fails and 0 after disconnect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GpsFileStore extends StreamProtocol {
    private static GpsFileStore instance;
    private ByteArrayOutputStream buffer;
    private RecordStore recordStore;

    private GpsFileStore() {
        super((byte) 2);
        this.buffer = new ByteArrayOutputStream();
        this.recordStore = null;
        // Bytes written through the inherited output land in the buffer, and reach the store only
        // when commit runs.
        this.output = this.buffer;
        // The same fixed name is used for the record store, so the name and path reported by this
        // stream match the store they touch.
        this.name = this.path = "FileGPSed";
    }

    public final void open(final byte mode, final String fileName) {
        this.open(mode, false, fileName);
    }

    /** Opens the store; without append a new track starts: the old records are purged. */
    public final void open(final byte mode, final boolean append, final String fileName) {
        this.openMode = mode;
        // Only the write bit of the mode counts, so Connector.READ_WRITE also purges the store
        // when append is false.
        if (!append && (mode & Connector.WRITE) != 0) {
            this.delete(fileName);
        }
        // Drops any uncommitted bytes left from an earlier session.
        this.buffer.reset();
        this.setPosition(0L);
        // When opening fails, recordStore stays null, so read returns -1, getLength returns 0 and
        // commit throws.
        if (!this.openRecordStore(true)) {
            this.status = -16;
            return;
        }
        this.status = 5;
    }

    public final void rewind() {
        this.setPosition(0L);
    }

    public final int available() {
        if (this.input != null) {
            // Gives the current position as an int, or -1 while no input stream is set.
            return (int) this.getPosition();
        }
        return -1;
    }

    public final long seek(final long offset) {
        // The move is relative and not clamped; a position past the end makes read return -1.
        this.setPosition(this.getPosition() + offset);
        return this.getPosition();
    }

    public final void write(final byte[] b, final int off, final int len) throws IOException {
        this.output.write(b, off, len);
    }

    /** Reads committed bytes: the records one after another. */
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        try {
            // skip starts as the absolute position and shrinks by each record's size until it
            // falls inside a record. With records of 100 and 50 bytes and position 120, record 1
            // is passed, skip becomes 20 in record 2, and at most 30 bytes are copied.
            long skip = this.getPosition();
            for (int id = 1; this.recordStore != null && id < this.recordStore.getNextRecordID(); id++) {
                final int size = this.recordStore.getRecordSize(id);
                if (skip < size) {
                    // A single call never crosses into the next record, so it may return fewer
                    // than len bytes even when more data follows.
                    final int count = Math.min(len, size - (int) skip);
                    System.arraycopy(this.recordStore.getRecord(id), (int) skip, b, off, count);
                    this.setPosition(this.getPosition() + count);
                    return count;
                }
                skip -= size;
            }
        } catch (RecordStoreException ex) {
            throw new IOException(ex.toString());
        }
        // Reached when the position is at or past the total length of all records, or when the
        // store is not open.
        return -1;
    }

    /** Commits the written bytes as one record. */
    public final void commit() throws IOException {
        final byte[] data = this.buffer.toByteArray();
        // The buffer is emptied before the store call, so these bytes are not kept if adding them
        // fails.
        this.buffer.reset();
        try {
            // An empty buffer adds no record, so every stored record has at least one byte.
            if (data.length > 0) {
                this.recordStore.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
            // Any failure, including a store that is not open, surfaces as an IOException whose
            // message is "-1".
            throw new IOException(String.valueOf(-1));
        }
    }

    public final void disconnect() {
        if (this.recordStore != null) {
            try {
                // Close errors are ignored, so the reference and status are always cleared.
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        this.recordStore = null;
        this.status = 0;
    }

    /** Deletes the store: there is one track at most and it is not kept after upload. */
    public final byte delete(final String fileName) {
        // The store must be closed before it can be deleted. The fileName argument is not used,
        // and a store that does not exist is quietly ignored.
        this.disconnect();
        try {
            RecordStore.deleteRecordStore("FileGPSed");
        } catch (RecordStoreException ex2) {
        }
        return 5;
    }

    public final long getLength() {
        long length = 0L;
        try {
            for (int id = 1; this.recordStore != null && id < this.recordStore.getNextRecordID(); id++) {
                // Sums the record sizes, which is the same sequence that read walks. If an
                // exception occurs part way through, the partial sum is returned.
                length += this.recordStore.getRecordSize(id);
            }
        } catch (RecordStoreException ex) {
        }
        return length;
    }

    private boolean openRecordStore(final boolean createIfNecessary) {
        try {
            this.recordStore = RecordStore.openRecordStore("FileGPSed", createIfNecessary);
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    public static GpsFileStore getInstance() {
        if (GpsFileStore.instance == null) {
            // The single instance is created lazily on first use and then shared by every caller.
            GpsFileStore.instance = new GpsFileStore();
        }
        return GpsFileStore.instance;
    }
}
