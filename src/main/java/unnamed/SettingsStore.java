/*
 * Persists application settings in one MIDP record store, one value per fixed record id, and
 * offers typed getters and setters over those ids. Each private read or write helper opens the
 * store, converts the value with Data streams (UTF string, int, long, or an Entry's own bytes),
 * reads or writes the record, and closes the store again, so no handle stays open between calls. A
 * record counts as present when its id is below the store's next record id. Writes to an id not
 * yet allocated first append one-byte placeholder records. Reads that find nothing return "", 0 or
 * 0L and, while writeDefaults is set, write that default back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore
{
    /**
     * The only instance, built eagerly in the static initializer and handed out by getInstance;
     * the read and write helpers synchronize on it.
     */
    private static final SettingsStore instance;
    
    /**
     * Reassigned by openStore at the start of each operation and closed at its end; it is null
     * until the first successful open.
     */
    private RecordStore store;
    
    /**
     * Set to true in the constructor and not changed anywhere in this class, so reads of missing
     * records always write their default back.
     */
    private boolean writeDefaults;
    
    /**
     * Stores entry.toBytes() at recordId with the same set-or-pad steps as writeString;
     * saveCurrentTrack and loadCurrentTrack use it for record 13.
     */
    private synchronized void writeObject(final Entry entry, final int recordId) {
        this.openStore();
        byte[] data;
        // A null byte array means there is nothing to store, so the store is closed before the
        // early return, keeping the open/close pairing balanced.
        if ((data = entry.toBytes()) == null) {
            this.closeStore();
            return;
        }
        try {
            // hasRecord only compares the id with the next record id, so a deleted id still
            // passes; setRecord then throws InvalidRecordIDException, which the outer catch
            // handles by padding.
            if (this.hasRecord(recordId)) {
                this.store.setRecord(recordId, data, 0, data.length);
            }
            else {
                try {
                    // pad the store with placeholder records until the wanted id exists
                    for (int i = 0; i != recordId; ++i) {
                        this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(recordId, data, 0, data.length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            // Reached when setRecord at the present-looking id was rejected; it repeats the
            // padding and then retries setRecord.
            try {
                for (int j = 0; j != recordId; ++j) {
                    this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(recordId, data, 0, data.length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        // Runs after every path, including swallowed exceptions, so each openStore is matched by
        // one close.
        this.closeStore();
    }
    
    /**
     * Decodes the record with readUTF, which expects the two-byte length prefix that writeString
     * produces; a missing or unreadable record yields "".
     */
    private synchronized String readString(final int recordId) {
        String value = "";
        this.openStore();
        try {
            if (this.hasRecord(recordId)) {
                final byte[] record;
                // The second getRecord copies the record into the array the first call returned,
                // so record holds the stored bytes.
                this.store.getRecord(recordId, record = this.store.getRecord(recordId), 0);
                value = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
            }
            else if (this.writeDefaults) {
                // writeString opens and closes the store again inside this open call; MIDP returns
                // the same store for a repeated open and counts opens, so the outer closeStore
                // still releases it.
                this.writeString(value, recordId);
            }
        }
        catch (Exception ex) {
            // Any failure resets the record to "", whatever writeDefaults holds. A one-byte
            // placeholder, for example, is too short for readUTF's two-byte length and raises
            // EOFException, so the placeholder is replaced.
            this.writeString("", recordId);
        }
        this.closeStore();
        return value;
    }
    
    /**
     * Encodes value as a two-byte length plus modified UTF-8. A null value makes writeUTF throw
     * NullPointerException, which the last catch swallows, so nothing is written.
     */
    private synchronized void writeString(final String value, final int recordId) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeUTF(value);
            if (this.hasRecord(recordId)) {
                // toByteArray returns a new copy on each call; both copies hold the same bytes, so
                // the offset and length match the data.
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                try {
                    for (int i = 0; i != recordId; ++i) {
                        this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            try {
                for (int j = 0; j != recordId; ++j) {
                    this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    /**
     * A missing record and a one-byte placeholder (EOFException in readInt) both yield 0, and the
     * record is then set to 0 when writeDefaults holds.
     */
    private synchronized int readInt(final int recordId) {
        int value = 0;
        this.openStore();
        try {
            if (this.hasRecord(recordId)) {
                final byte[] record = this.store.getRecord(recordId);
                value = new DataInputStream(new ByteArrayInputStream(record)).readInt();
            }
            else if (this.writeDefaults) {
                this.writeInt(0, recordId);
            }
        }
        catch (Exception ex) {
            if (this.writeDefaults) {
                this.writeInt(0, recordId);
            }
        }
        this.closeStore();
        return value;
    }
    
    /**
     * Writes value as four big-endian bytes. Unlike writeString, it pads by watching the ids that
     * addRecord returns.
     */
    private synchronized void writeInt(final int value, final int recordId) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeInt(value);
            if (this.hasRecord(recordId)) {
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                int id = 0;
                try {
                    // add placeholder records until the returned id reaches the wanted one
                    while (id != recordId) {
                        // In an empty store with recordId 4, the loop adds ids 1, 2, 3 and 4 and
                        // stops, so setRecord(4) overwrites the fourth placeholder.
                        id = this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            int id = 0;
            try {
                while (id != recordId) {
                    id = this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    /**
     * The recordId parameter is not used: record 12 is always read and defaulted, which is the id
     * getUploadInterval passes.
     */
    private synchronized long readLong(final int recordId) {
        long value = 0L;
        this.openStore();
        try {
            if (this.hasRecord(12)) {
                final byte[] record = this.store.getRecord(12);
                value = new DataInputStream(new ByteArrayInputStream(record)).readLong();
            }
            else if (this.writeDefaults) {
                this.writeLong(0L, 12);
            }
        }
        catch (Exception ex) {
            if (this.writeDefaults) {
                this.writeLong(0L, 12);
            }
        }
        this.closeStore();
        return value;
    }
    
    /**
     * Writes value as eight big-endian bytes and pads by returned id, as writeInt does.
     */
    private synchronized void writeLong(final long value, final int recordId) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeLong(value);
            if (this.hasRecord(recordId)) {
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                int id = 0;
                try {
                    while (id != recordId) {
                        id = this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            int id = 0;
            try {
                while (id != recordId) {
                    id = this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(recordId, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    /**
     * The true flag creates the store when it is absent. A RecordStoreException is swallowed and
     * leaves store at its previous value.
     */
    private void openStore() {
        try {
            this.store = RecordStore.openRecordStore("GPSed_beta", true);
        }
        catch (RecordStoreException ex) {}
    }
    
    private void closeStore() {
        try {
            this.store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * A new store's next id is 1, so every id of 1 or more counts as missing until records are
     * added.
     */
    private boolean hasRecord(final int recordId) throws RecordStoreException {
        if (recordId < this.store.getNextRecordID()) {
            return true;
        }
        return false;
    }
    
    public static SettingsStore getInstance() {
        return SettingsStore.instance;
    }
    
    /**
     * Record 1; an empty string, which includes a never-written record, comes back as null.
     */
    public final String getInstallationId() {
        final String string = this.readString(1);
        if (string.equals("")) {
            return null;
        }
        return string;
    }
    
    public final void setInstallationId(final String installationId) {
        this.writeString(installationId, 1);
    }
    
    /**
     * Stored as a long in record 12.
     */
    public final void setUploadInterval(final long interval) {
        this.writeLong(interval, 12);
    }
    
    public final long getUploadInterval() {
        return this.readLong(12);
    }
    
    public final void setPassword(final String password) {
        this.writeString(password, 2);
    }
    
    /**
     * Only strings of four or more characters are returned; "abc" or an unset record gives null.
     */
    public final String getPassword() {
        final String string = this.readString(2);
        if (string.length() > 3) {
            return string;
        }
        return null;
    }
    
    /**
     * The threshold here is three characters, not four as in getPassword: "ab" gives null, "abc"
     * is returned.
     */
    public final String getLogin() {
        final String string = this.readString(3);
        if (string.length() < 3) {
            return null;
        }
        return string;
    }
    
    public final void setLogin(final String login) {
        this.writeString(login, 3);
    }
    
    /**
     * Networks 0 to 3 map to records 33 to 36, stored as 1 or 0; any other network value writes
     * nothing.
     */
    public final void setNetworkEnabled(final int network, final boolean enabled) {
        switch (network) {
            case 0: {
                this.writeInt(enabled ? 1 : 0, 33);
                return;
            }
            case 1: {
                this.writeInt(enabled ? 1 : 0, 34);
                return;
            }
            case 2: {
                this.writeInt(enabled ? 1 : 0, 35);
                return;
            }
            case 3: {
                this.writeInt(enabled ? 1 : 0, 36);
                break;
            }
        }
    }
    
    /**
     * Only a stored 1 counts as enabled; an unset record reads as 0 and gives false.
     */
    public final boolean isNetworkEnabled(final int network) {
        switch (network) {
            case 0: {
                if (this.readInt(33) == 1) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (this.readInt(34) == 1) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt(35) == 1) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt(36) == 1) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Logins sit in the odd records 17, 19, 21 and 23, each just before the same network's
     * password record.
     */
    public final void setNetworkLogin(final int network, final String login) {
        switch (network) {
            case 0: {
                this.writeString(login, 17);
                return;
            }
            case 1: {
                this.writeString(login, 19);
                return;
            }
            case 2: {
                this.writeString(login, 21);
                return;
            }
            case 3: {
                this.writeString(login, 23);
                break;
            }
        }
    }
    
    /**
     * An unknown network returns "" without opening the store.
     */
    public final String getNetworkLogin(final int network) {
        switch (network) {
            case 0: {
                return this.readString(17);
            }
            case 1: {
                return this.readString(19);
            }
            case 2: {
                return this.readString(21);
            }
            case 3: {
                return this.readString(23);
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Passwords use the even records 18, 20, 22 and 24, one after each login.
     */
    public final void setNetworkPassword(final int network, final String password) {
        switch (network) {
            case 0: {
                this.writeString(password, 18);
                return;
            }
            case 1: {
                this.writeString(password, 20);
                return;
            }
            case 2: {
                this.writeString(password, 22);
                return;
            }
            case 3: {
                this.writeString(password, 24);
                break;
            }
        }
    }
    
    /**
     * An unknown network returns "" without opening the store.
     */
    public final String getNetworkPassword(final int network) {
        switch (network) {
            case 0: {
                return this.readString(18);
            }
            case 1: {
                return this.readString(20);
            }
            case 2: {
                return this.readString(22);
            }
            case 3: {
                return this.readString(24);
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Networks 0 to 3 map to records 25 to 28, stored as 1 or 0; other values write nothing.
     */
    public final void setEnabled(final int network, final boolean enabled) {
        switch (network) {
            case 0: {
                this.writeInt(enabled ? 1 : 0, 25);
                return;
            }
            case 1: {
                this.writeInt(enabled ? 1 : 0, 26);
                return;
            }
            case 2: {
                this.writeInt(enabled ? 1 : 0, 27);
                return;
            }
            case 3: {
                this.writeInt(enabled ? 1 : 0, 28);
                break;
            }
        }
    }
    
    /**
     * Only a stored 1 is true, so an unset record reads as disabled.
     */
    public final boolean isEnabled(final int network) {
        switch (network) {
            case 0: {
                if (this.readInt(25) == 1) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (this.readInt(26) == 1) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt(27) == 1) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt(28) == 1) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Stored as a UTF string in record 29.
     */
    public final void setBlogName(final String blogName) {
        this.writeString(blogName, 29);
    }
    
    public final String getBlogName() {
        return this.readString(29);
    }
    
    /**
     * Prompt numbers start at 1: prompts 1 to 3 map to records 30 to 32, and any other value
     * writes nothing.
     */
    public final void setPromptEnabled(final boolean enabled, final int prompt) {
        // stored inverted: 0 means active
        boolean off;
        if (enabled) {
            off = false;
        }
        else {
            off = true;
        }
        switch (prompt) {
            case 1: {
                this.writeInt(off ? 1 : 0, 30);
                return;
            }
            case 2: {
                this.writeInt(off ? 1 : 0, 31);
                return;
            }
            case 3: {
                this.writeInt(off ? 1 : 0, 32);
                break;
            }
        }
    }
    
    /**
     * Because the flag is stored inverted, an unset record (0) reports the prompt as enabled;
     * prompt numbers outside 1 to 3 give false.
     */
    public final boolean isPromptEnabled(final int prompt) {
        switch (prompt) {
            case 1: {
                if (this.readInt(30) == 0) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt(31) == 0) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt(32) == 0) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Blanks the login, password, per-network credentials and blog name, and zeroes both sets of
     * per-network flags. The installation id, interval, profile, prompt and auto-start flags,
     * paths, track data and record 37 are left as they are. Each write opens and closes the store
     * on its own.
     */
    public final void resetAll() {
        this.writeString("", 3);
        this.writeString("", 2);
        this.writeString("", 17);
        this.writeString("", 18);
        this.writeString("", 19);
        this.writeString("", 20);
        this.writeString("", 21);
        this.writeString("", 21);
        this.writeString("", 22);
        this.writeString("", 23);
        this.writeString("", 24);
        this.writeString("", 29);
        this.writeInt(0, 25);
        this.writeInt(0, 26);
        this.writeInt(0, 27);
        this.writeInt(0, 28);
        this.writeInt(0, 33);
        this.writeInt(0, 34);
        this.writeInt(0, 35);
        this.writeInt(0, 36);
        // Called only after every stored credential has been blanked.
        AppSettings.resetCredentials();
    }
    
    /**
     * Modes 1 to 4 map to 1, 3, 30 and 60 minutes in milliseconds (60000, 180000, 1800000,
     * 3600000); any other mode, including the unset 0, gives -1.
     */
    public final long getIntervalMillis() {
        switch (this.readInt(4)) {
            case 1: {
                return 60000L;
            }
            case 2: {
                return 180000L;
            }
            case 3: {
                return 1800000L;
            }
            case 4: {
                return 3600000L;
            }
            default: {
                return -1L;
            }
        }
    }
    
    public final int getIntervalMode() {
        return this.readInt(4);
    }
    
    public final void setIntervalMode(final int mode) {
        this.writeInt(mode, 4);
    }
    
    /**
     * A stored 0, which an unset record also reads as, is reported as level 2, so a level of 0 can
     * never be read back.
     */
    public final int getBacklightLevel() {
        final int level = this.readInt(16);
        if (level == 0) {
            return 2;
        }
        return level;
    }
    
    public final void setBacklightLevel(final int level) {
        this.writeInt(level, 16);
    }
    
    /**
     * Applies the profile that storeProfile saved: the GPS mode from record 6 and the device
     * address from record 5.
     */
    public final void loadProfile() {
        // The cast keeps only the low byte, so a stored 300 becomes 44.
        AppSettings.setGpsMode((byte)this.readInt(6));
        final String deviceName = this.readString(5);
        String gps;
        if (deviceName.equals("")) {
            gps = null;
        }
        else {
            gps = deviceName;
        }
        // An empty stored address is passed on as null under the key "gps", which undoes the ""
        // that storeProfile writes when there is no service.
        AppSettings.putValue("gps", gps);
    }
    
    /**
     * A read followed by a write of record 7; on a fresh store the first call returns 1, and
     * Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public final int incrementCounter() {
        final int count = this.readInt(7);
        this.writeInt(count + 1, 7);
        return count + 1;
    }
    
    public final void setSpeedUnit(final int speedUnit) {
        this.writeInt(speedUnit, 8);
    }
    
    public final void setAutoConnect(final int mode) {
        this.writeInt(mode, 9);
        // Pushes the new mode to AppSettings right after persisting it, so the running value
        // matches the stored one.
        AppSettings.getInstance().setAutoConnect(mode);
    }
    
    public final int getAutoConnect() {
        return this.readInt(9);
    }
    
    public final int getSpeedUnit() {
        return this.readInt(8);
    }
    
    /**
     * Saves the tracker's current mode in record 6 and the connected service's address in record
     * 5.
     */
    public final void storeProfile() {
        this.writeInt(LocationTracker.getInstance().getMode(), 6);
        String deviceName;
        if (ConnectionWorker.getInstance().getService() == null) {
            // No service is stored as "", which loadProfile turns back into null.
            deviceName = "";
        }
        else {
            deviceName = ConnectionWorker.getInstance().getService().getAddress();
        }
        this.writeString(deviceName, 5);
    }
    
    public final void setAutoStart(final boolean autoStart) {
        // stored inverted: 0 (also an unwritten record) means on
        this.writeInt(autoStart ? 0 : 1, 10);
    }
    
    public final boolean isAutoStart() {
        if (this.readInt(10) == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Record 15; an empty string gives null.
     */
    public final String getWorkDir() {
        final String string = this.readString(15);
        if (string.length() < 1) {
            return null;
        }
        return string;
    }
    
    public final void setWorkDir(final String dirPath) {
        this.writeString(dirPath, 15);
    }
    
    /**
     * Record 11; an empty string gives null.
     */
    public final String getLastTrackName() {
        final String string = this.readString(11);
        if (string.length() < 1) {
            return null;
        }
        return string;
    }
    
    public final void setLastTrackName(final String fileName) {
        // null is stored as "", which keeps it out of writeUTF and makes getLastTrackName return
        // null again.
        this.writeString(fileName == null ? "" : fileName, 11);
    }
    
    /**
     * Fills the caller's entry from record 13 with fromBytes. When the record is missing (and
     * writeDefaults holds), or any read fails, the entry's current contents are written to record
     * 13 instead.
     */
    public final synchronized void loadCurrentTrack(final Entry entry) {
        this.openStore();
        try {
            if (this.hasRecord(13)) {
                final byte[] record;
                this.store.getRecord(13, record = this.store.getRecord(13), 0);
                entry.fromBytes(record);
            }
            else if (this.writeDefaults) {
                this.writeObject(entry, 13);
            }
        }
        catch (Exception ex) {
            // This rewrite happens whatever writeDefaults holds.
            this.writeObject(entry, 13);
        }
        this.closeStore();
    }
    
    public final void saveCurrentTrack(final Entry entry) {
        this.writeObject(entry, 13);
    }
    
    /**
     * Joins Cipher.encode output for each element into one record 14. loadEntries reads this back
     * as chunks of marker, length and body, and expects the same marker constant. Elements are
     * cast to Entry.
     */
    public final synchronized void saveEntries(final Enumeration enumeration) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        this.openStore();
        try {
            while (enumeration.hasMoreElements()) {
                byteArrayOutputStream.write(Cipher.encode(-623191334, (Entry)enumeration.nextElement()));
            }
        }
        catch (IOException ex) {}
        try {
            // An empty enumeration writes a zero-length record, which loadEntries then reports as
            // null because the record has at most one byte.
            if (this.hasRecord(14)) {
                this.store.setRecord(14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                try {
                    // Adds 14 placeholders before setting record 14, the same padding as
                    // writeObject.
                    for (int i = 0; i != 14; ++i) {
                        this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex2) {}
            }
        }
        catch (InvalidRecordIDException ex3) {
            try {
                for (int j = 0; j != 14; ++j) {
                    this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex4) {}
        }
        catch (Exception ex5) {}
        this.closeStore();
    }
    
    /**
     * Returns null when record 14 is missing, holds at most one byte (a placeholder), or the store
     * fails. Otherwise it returns a Vector, which may be empty, of the entries decoded in order.
     */
    public final synchronized Vector loadEntries() {
        this.openStore();
        Vector entries = null;
        try {
            // The size test screens out the one-byte placeholder that padding leaves.
            if (this.hasRecord(14) && this.store.getRecordSize(14) > 1) {
                entries = new Vector();
                final byte[] record;
                this.store.getRecord(14, record = this.store.getRecord(14), 0);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                int offset = 0;
                try {
                    // each entry: int marker, int length, then length bytes
                    while (offset < record.length) {
                        final int marker = dataInputStream.readInt();
                        final int length = dataInputStream.readInt();
                        final byte[] data = new byte[length];
                        final int read = dataInputStream.read(data);
                        // A wrong marker or a short body stops parsing; the entries already
                        // decoded are kept.
                        if (marker != -623191334 || read != length) {
                            // Moving offset past the end is what ends the while loop.
                            offset = record.length + 1;
                        }
                        else {
                            final Entry entry = new Entry();
                            entry.fromBytes(data);
                            entries.addElement(entry);
                            // The 8 counts the two int header fields. For bodies of 20 and 30
                            // bytes, offset goes 0, then 28, then 66, which equals the record
                            // length and ends the loop.
                            offset += length + 8;
                        }
                    }
                }
                catch (IOException ex) {}
                // Closes here because this branch returns early; every other path reaches the
                // close below.
                this.closeStore();
                return entries;
            }
        }
        catch (RecordStoreException ex2) {}
        this.closeStore();
        return null;
    }
    
    // record 37 holds "key:value," pairs
    public final void setLastSentTime(final long key, final long value) {
        // offset tracks where the current token starts in mappings, moving on by the token's
        // length plus its comma. For "5:100,7:200," with key 7 and value 300, token "5:100" moves
        // offset to 6. The matching "7:200" is then replaced by "7:300", giving "5:100,7:300,".
        final String mappings = this.readString(37);
        final Tokenizer tokenizer = new Tokenizer(mappings, ",");
        int offset = 0;
        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            final int length = nextToken.length();
            if (!nextToken.equals("")) {
                if (nextToken.equals(",")) {
                    continue;
                }
                // A token without ':' or with a non-numeric key makes substring or parseLong
                // throw, and that exception reaches the caller.
                if (Long.parseLong(nextToken.substring(0, nextToken.indexOf(':'))) == key) {
                    final String prefix = nextToken.substring(0, nextToken.indexOf(':') + 1);
                    this.writeString(mappings.substring(0, offset) + prefix + value + mappings.substring(offset + length), 37);
                    return;
                }
                offset += length + 1;
            }
        }
        // With no match the pair is appended with a trailing comma, so "5:100," with key 9 and
        // value 1 becomes "5:100,9:1,".
        this.writeString(mappings + key + ":" + value + ",", 37);
    }
    
    /**
     * Returns the number after the last ':' of the first token whose key matches; an unset record
     * 37 reads as "" and gives -1.
     */
    public final long getLastSentTime(final long key) {
        final Tokenizer tokenizer = new Tokenizer(this.readString(37), ",");
        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            if (!nextToken.equals("")) {
                if (nextToken.equals(",")) {
                    continue;
                }
                if (Long.parseLong(nextToken.substring(0, nextToken.indexOf(':'))) == key) {
                    return Long.parseLong(nextToken.substring(nextToken.lastIndexOf(':') + 1, nextToken.length()));
                }
                continue;
            }
        }
        return -1L;
    }
    
    static {
        // Created when the class is initialized, so getInstance never returns null.
        instance = new SettingsStore();
    }
    
    /**
     * Private, so the static instance is the only one; store stays null until the first openStore.
     */
    private SettingsStore() {
        this.store = null;
        this.writeDefaults = true;
    }
}
