/*
 * Abstract base for a byte stream whose subclasses supply opening, reading, writing, seeking,
 * rewinding, committing and deleting. The base keeps the name, path, open mode, status and a
 * current position. readFully and writeFully build whole-buffer transfers on the abstract read and
 * write, and seekTo moves the tracked position by rewinding and then seeking from the start.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Base class for a stream with input, output and a seekable position.
 */

public abstract class StreamProtocol {

    protected String path;
    protected String name;
    protected InputStream input;
    protected OutputStream output;
    protected byte openMode;
    private long position = 0;
    protected byte status;

    /**
     * The kind argument is not stored; every stream starts with status 0 and read-write mode until
     * a subclass changes them.
     */
    public StreamProtocol(byte kind) {
        this.status = 0;
        this.openMode = Connector.READ_WRITE;
    }

    public abstract void open(byte mode, boolean append, String fileName);

    public abstract void open(byte mode, String fileName);

    /** Reads until b is full or the stream ends; returns the bytes read. */
    public final int readFully(byte[] b) throws IOException {
        int n = 0;
        // Stops early when read returns 0 or -1, so a short count means the stream ended; an empty
        // array returns 0 without calling read.
        for (int r; n < b.length && (r = read(b, n, b.length - n)) > 0; n += r) {
        }
        return n;
    }

    public int available() throws IOException {
        return 0;
    }

    public abstract void rewind() throws IOException;

    public abstract long seek(long offset) throws IOException;

    public abstract void write(byte[] b, int off, int len) throws IOException;

    public final void writeFully(byte[] b)
            throws IOException {
        write(b, 0, b.length);
    }

    public abstract int read(byte[] b, int off, int len) throws IOException;

    public abstract void commit() throws IOException;

    public abstract void disconnect();

    public final String getName() {
        return this.name;
    }

    public final void setName(String s) {
        this.name = s;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getPosition() {
        return this.position;
    }

    /**
     * @param pos position
     */
    public final void setPosition(long pos) {
        this.position = pos;
    }

    /**
     * @param offset offset
     */
    public final void seekTo(long offset) throws IOException {
        // Does nothing when already at offset. Otherwise it rewinds and seeks from the start, and
        // the position becomes whatever seek returns, which may differ from offset.
        if (this.position == offset)
            return;
        this.rewind();
        position = seek(offset);
    }

    /**
     * Deletes the named file.
     * @return the state afterwards, 5 when deleted
     */
    public abstract byte delete(String fileName);

    public final byte getStatus() {
        return status;
    }

    /**
     * @return stream size
     */
    public abstract long getLength();
}
