package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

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
        this.output = this.buffer;
    }

    public final void reportError(final byte version, final String s) {
        this.reportMessage(version, false, s);
    }

    public final void reportMessage(final byte version, final boolean b, final String s) {
        this.version = version;
        if (!this.openRecordStore(b)) {
            this.type = -16;
            return;
        }
        this.type = 5;
    }

    public final void flush() {
        this.setPosition(0L);
    }

    public final int available() {
        if (this.input != null) {
            return (int) this.getPosition();
        }
        return -1;
    }

    public final long seek(final long n) {
        return 0L;
    }

    public final void write(final byte[] array, final int n, final int n2) throws IOException {
        this.output.write(array, 0, n2);
    }

    public final int read(final byte[] array, final int n, final int n2) {
        return -1;
    }

    public final void close2() throws IOException {
        this.buffer.flush();
        throw new IOException(String.valueOf(-1));
    }

    public final void disconnect() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    public final byte typeOf(final String s) {
        if (this.openRecordStore(false)) {
            try {
                int n = this.recordStore.getSize();
                while (n > 0 && n < this.recordStore.getNextRecordID()) {
                    this.recordStore.deleteRecord(n--);
                }
            } catch (RecordStoreException ex2) {
                return 13;
            }
        }
        return 5;
    }

    public final long getLength() {
        return 0L;
    }

    private boolean openRecordStore(final boolean b) {
        try {
            this.recordStore = RecordStore.openRecordStore("FileGPSed", b);
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    public static GpsFileStore getInstance() {
        if (GpsFileStore.instance == null) {
            GpsFileStore.instance = new GpsFileStore();
        }
        return GpsFileStore.instance;
    }
}
