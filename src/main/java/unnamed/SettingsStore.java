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
    private static final SettingsStore instance;
    
    private RecordStore store;
    
    private boolean writeDefaults;
    
    private synchronized void writeObject(final Entry entry, final int n) {
        this.openStore();
        byte[] r;
        if ((r = entry.toBytes()) == null) {
            this.closeStore();
            return;
        }
        try {
            if (this.hasRecord(n)) {
                this.store.setRecord(n, r, 0, r.length);
            }
            else {
                try {
                    // pad the store with placeholder records until the wanted id exists
                    for (int i = 0; i != n; ++i) {
                        this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(n, r, 0, r.length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            try {
                for (int j = 0; j != n; ++j) {
                    this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(n, r, 0, r.length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    private synchronized String readString(final int n) {
        String utf = "";
        this.openStore();
        try {
            if (this.hasRecord(n)) {
                final byte[] record;
                this.store.getRecord(n, record = this.store.getRecord(n), 0);
                utf = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
            }
            else if (this.writeDefaults) {
                this.writeString(utf, n);
            }
        }
        catch (Exception ex) {
            this.writeString("", n);
        }
        this.closeStore();
        return utf;
    }
    
    private synchronized void writeString(final String s, final int n) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeUTF(s);
            if (this.hasRecord(n)) {
                this.store.setRecord(n, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                try {
                    for (int i = 0; i != n; ++i) {
                        this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(n, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            try {
                for (int j = 0; j != n; ++j) {
                    this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(n, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    private synchronized int readInt2(final int n) {
        int int1 = 0;
        this.openStore();
        try {
            if (this.hasRecord(n)) {
                final byte[] record = this.store.getRecord(n);
                int1 = new DataInputStream(new ByteArrayInputStream(record)).readInt();
            }
            else if (this.writeDefaults) {
                this.writeInt(0, n);
            }
        }
        catch (Exception ex) {
            if (this.writeDefaults) {
                this.writeInt(0, n);
            }
        }
        this.closeStore();
        return int1;
    }
    
    private synchronized void writeInt(final int n, final int n2) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeInt(n);
            if (this.hasRecord(n2)) {
                this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                int n3 = 0;
                try {
                    // add placeholder records until the returned id reaches the wanted one
                    while (n3 != n2) {
                        n3 = this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            int n4 = 0;
            try {
                while (n4 != n2) {
                    n4 = this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
    private synchronized long readLong2(final int n) {
        long long1 = 0L;
        this.openStore();
        try {
            if (this.hasRecord(12)) {
                final byte[] record = this.store.getRecord(12);
                long1 = new DataInputStream(new ByteArrayInputStream(record)).readLong();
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
        return long1;
    }
    
    private synchronized void writeLong(final long n, final int n2) {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        this.openStore();
        try {
            dataOutputStream.writeLong(n);
            if (this.hasRecord(n2)) {
                this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                int n3 = 0;
                try {
                    while (n3 != n2) {
                        n3 = this.store.addRecord(new byte[1], 0, 1);
                    }
                    this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                }
                catch (Exception ex) {}
            }
        }
        catch (InvalidRecordIDException ex2) {
            int n4 = 0;
            try {
                while (n4 != n2) {
                    n4 = this.store.addRecord(new byte[1], 0, 1);
                }
                this.store.setRecord(n2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        this.closeStore();
    }
    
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
    
    private boolean hasRecord(final int n) throws RecordStoreException {
        if (n < this.store.getNextRecordID()) {
            return true;
        }
        return false;
    }
    
    public static SettingsStore getInstance() {
        return SettingsStore.instance;
    }
    
    public final String getName() {
        final String string = this.readString(1);
        if (string.equals("")) {
            return null;
        }
        return string;
    }
    
    public final void setName(final String s) {
        this.writeString(s, 1);
    }
    
    public final void setTimestamp(final long n) {
        this.writeLong(n, 12);
    }
    
    public final long getTimestamp() {
        return this.readLong2(12);
    }
    
    public final void setToken(final String s) {
        this.writeString(s, 2);
    }
    
    public final String getToken() {
        final String string = this.readString(2);
        if (string.length() > 3) {
            return string;
        }
        return null;
    }
    
    public final String getPassword() {
        final String string = this.readString(3);
        if (string.length() < 3) {
            return null;
        }
        return string;
    }
    
    public final void setPassword(final String s) {
        this.writeString(s, 3);
    }
    
    public final void setFlag(final int n, final boolean b) {
        switch (n) {
            case 0: {
                this.writeInt(b ? 1 : 0, 33);
                return;
            }
            case 1: {
                this.writeInt(b ? 1 : 0, 34);
                return;
            }
            case 2: {
                this.writeInt(b ? 1 : 0, 35);
                return;
            }
            case 3: {
                this.writeInt(b ? 1 : 0, 36);
                break;
            }
        }
    }
    
    public final boolean isFlag(final int n) {
        switch (n) {
            case 0: {
                if (this.readInt2(33) == 1) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (this.readInt2(34) == 1) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt2(35) == 1) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt2(36) == 1) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    public final void setLabel(final int n, final String s) {
        switch (n) {
            case 0: {
                this.writeString(s, 17);
                return;
            }
            case 1: {
                this.writeString(s, 19);
                return;
            }
            case 2: {
                this.writeString(s, 21);
                return;
            }
            case 3: {
                this.writeString(s, 23);
                break;
            }
        }
    }
    
    public final String getLabel(final int n) {
        switch (n) {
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
    
    public final void setAlias(final int n, final String s) {
        switch (n) {
            case 0: {
                this.writeString(s, 18);
                return;
            }
            case 1: {
                this.writeString(s, 20);
                return;
            }
            case 2: {
                this.writeString(s, 22);
                return;
            }
            case 3: {
                this.writeString(s, 24);
                break;
            }
        }
    }
    
    public final String getAlias(final int n) {
        switch (n) {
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
    
    public final void setEnabled(final int n, final boolean b) {
        switch (n) {
            case 0: {
                this.writeInt(b ? 1 : 0, 25);
                return;
            }
            case 1: {
                this.writeInt(b ? 1 : 0, 26);
                return;
            }
            case 2: {
                this.writeInt(b ? 1 : 0, 27);
                return;
            }
            case 3: {
                this.writeInt(b ? 1 : 0, 28);
                break;
            }
        }
    }
    
    public final boolean isEnabled(final int n) {
        switch (n) {
            case 0: {
                if (this.readInt2(25) == 1) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (this.readInt2(26) == 1) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt2(27) == 1) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt2(28) == 1) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    public final void setTitle(final String s) {
        this.writeString(s, 29);
    }
    
    public final String getTitle() {
        return this.readString(29);
    }
    
    public final void setActive(final boolean b, final int n) {
        // stored inverted: 0 means active
        boolean b2;
        if (b) {
            b2 = false;
        }
        else {
            b2 = true;
        }
        switch (n) {
            case 1: {
                this.writeInt(b2 ? 1 : 0, 30);
                return;
            }
            case 2: {
                this.writeInt(b2 ? 1 : 0, 31);
                return;
            }
            case 3: {
                this.writeInt(b2 ? 1 : 0, 32);
                break;
            }
        }
    }
    
    public final boolean isActive(final int n) {
        switch (n) {
            case 1: {
                if (this.readInt2(30) == 0) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (this.readInt2(31) == 0) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (this.readInt2(32) == 0) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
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
        AppSettings.resetCredentials();
    }
    
    public final long getIntervalMillis() {
        switch (this.readInt2(4)) {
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
        return this.readInt2(4);
    }
    
    public final void setIntervalMode(final int n) {
        this.writeInt(n, 4);
    }
    
    public final int getUpdateMode() {
        final int int1 = this.readInt2(16);
        if (int1 == 0) {
            return 2;
        }
        return int1;
    }
    
    public final void setUpdateMode(final int n) {
        this.writeInt(n, 16);
    }
    
    public final void apply() {
        AppSettings.setGpsMode((byte)this.readInt2(6));
        final String string = this.readString(5);
        String s;
        if (string.equals("")) {
            s = null;
        }
        else {
            s = string;
        }
        AppSettings.putValue("gps", s);
    }
    
    public final int incrementCounter() {
        final int int1 = this.readInt2(7);
        this.writeInt(int1 + 1, 7);
        return int1 + 1;
    }
    
    public final void setRetries(final int n) {
        this.writeInt(n, 8);
    }
    
    public final void setTimeout(final int n) {
        this.writeInt(n, 9);
        AppSettings.getInstance().setMode(n);
    }
    
    public final int getTimeout() {
        return this.readInt2(9);
    }
    
    public final int getRetries() {
        return this.readInt2(8);
    }
    
    public final void storeProfile() {
        this.writeInt(LocationTracker.getInstance().getMode(), 6);
        String string;
        if (ConnectionWorker.getInstance().getSettings() == null) {
            string = "";
        }
        else {
            string = ConnectionWorker.getInstance().getSettings().getName();
        }
        this.writeString(string, 5);
    }
    
    public final void setAutoStart(final boolean autoStart) {
        // stored inverted: 0 (also an unwritten record) means on
        this.writeInt(autoStart ? 0 : 1, 10);
    }
    
    public final boolean isAutoStart() {
        if (this.readInt2(10) == 0) {
            return true;
        }
        return false;
    }
    
    public final String getServer() {
        final String string = this.readString(15);
        if (string.length() < 1) {
            return null;
        }
        return string;
    }
    
    public final void setServer(final String s) {
        this.writeString(s, 15);
    }
    
    public final String getHost() {
        final String string = this.readString(11);
        if (string.length() < 1) {
            return null;
        }
        return string;
    }
    
    public final void setHost(final String s) {
        this.writeString(s == null ? "" : s, 11);
    }
    
    public final synchronized void loadObject(final Entry entry) {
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
            this.writeObject(entry, 13);
        }
        this.closeStore();
    }
    
    public final void saveObject(final Entry entry) {
        this.writeObject(entry, 13);
    }
    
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
            if (this.hasRecord(14)) {
                this.store.setRecord(14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                try {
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
    
    public final synchronized Vector loadEntries() {
        this.openStore();
        Vector vector = null;
        try {
            if (this.hasRecord(14) && this.store.getRecordSize(14) > 1) {
                vector = new Vector();
                final byte[] record;
                this.store.getRecord(14, record = this.store.getRecord(14), 0);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                int n = 0;
                try {
                    // each entry: int marker, int length, then length bytes
                    while (n < record.length) {
                        final int int1 = dataInputStream.readInt();
                        final int int2 = dataInputStream.readInt();
                        final byte[] array = new byte[int2];
                        final int read = dataInputStream.read(array);
                        if (int1 != -623191334 || read != int2) {
                            n = record.length + 1;
                        }
                        else {
                            final Entry entry = new Entry();
                            entry.fromBytes(array);
                            vector.addElement(entry);
                            n += int2 + 8;
                        }
                    }
                }
                catch (IOException ex) {}
                this.closeStore();
                return vector;
            }
        }
        catch (RecordStoreException ex2) {}
        this.closeStore();
        return null;
    }
    
    // record 37 holds "key:value," pairs
    public final void putMapping(final long n, final long n2) {
        final String string = this.readString(37);
        final Tokenizer tokenizer = new Tokenizer(string, ",");
        int n3 = 0;
        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            final int length = nextToken.length();
            if (!nextToken.equals("")) {
                if (nextToken.equals(",")) {
                    continue;
                }
                if (Long.parseLong(nextToken.substring(0, nextToken.indexOf(58))) == n) {
                    final String string2 = nextToken.substring(0, nextToken.indexOf(58) + 1);
                    this.writeString(String.valueOf(string.substring(0, n3)) + string2 + n2 + string.substring(n3 + length), 37);
                    return;
                }
                n3 += length + 1;
            }
        }
        this.writeString(String.valueOf(string) + n + ":" + n2 + ",", 37);
    }
    
    public final long getMapping(final long n) {
        final Tokenizer tokenizer = new Tokenizer(this.readString(37), ",");
        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            if (!nextToken.equals("")) {
                if (nextToken.equals(",")) {
                    continue;
                }
                if (Long.parseLong(nextToken.substring(0, nextToken.indexOf(58))) == n) {
                    return Long.parseLong(nextToken.substring(nextToken.lastIndexOf(58) + 1, nextToken.length()));
                }
                continue;
            }
        }
        return -1L;
    }
    
    static {
        instance = new SettingsStore();
    }
    
    private SettingsStore() {
        this.store = null;
        this.writeDefaults = true;
    }
}
