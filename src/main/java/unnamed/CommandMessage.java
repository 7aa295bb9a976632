/*
 * Holds a protocol command with its fields in two parallel vectors indexed alike, and converts
 * lists of commands to and from the big-endian wire form. Setters store Integer, Long, String or
 * byte[]; write picks the tag from the stored type, and parse rebuilds messages through the same
 * setters, so a decoded field reads back with the getters as it was encoded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One command of the server protocol: a name and an ordered list of typed fields.
 * Wire format (big-endian): list = int count, message x count; message = UTF command,
 * short n, field x n; field = UTF name, byte tag, value (1 int, 2 long, 3 UTF, 4 int length + bytes).
 */
public final class CommandMessage {
    private final String command;
    private final Vector names = new Vector();
    private final Vector values = new Vector();

    public CommandMessage(String command) {
        this.command = command;
    }

    public final String getCommand() {
        return command;
    }

    /**
     * Null values are dropped, leaving the field absent; a name already present keeps its position
     * and has its value replaced, so the field order on the wire is the order in which names were
     * first set.
     */
    private void set(String name, Object value) {
        if (value == null) {
            return;
        }
        int i = names.indexOf(name);
        if (i < 0) {
            names.addElement(name);
            values.addElement(value);
        } else {
            values.setElementAt(value, i);
        }
    }

    private Object get(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : values.elementAt(i);
    }

    public final void setString(String name, String value) {
        set(name, value);
    }

    public final void setLong(String name, long value) {
        set(name, new Long(value));
    }

    public final void setBytes(String name, byte[] value) {
        set(name, value);
    }

    public final void put(String name, long value) {
        set(name, new Long(value));
    }

    public final void put(String name, int value) {
        set(name, new Integer(value));
    }

    public final void put(String name, byte[] value) {
        set(name, value);
    }

    /**
     * Any stored type is turned into text by toString, so a Long 5 reads back as "5".
     */
    public final String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    /**
     * Converts whatever is stored: a String such as "42" gives 42, while a missing field, a String
     * that does not parse, or a byte[] gives 0.
     */
    public final long getLong(String name) {
        Object v = get(name);
        if (v instanceof Long) {
            return ((Long) v).longValue();
        } else if (v instanceof Integer) {
            return ((Integer) v).intValue();
        } else if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public final int getInt(String name) {
        // Narrows the long by cast, so a stored Long beyond the int range wraps rather than
        // failing.
        return (int) getLong(name);
    }

    public final byte[] getBytes(String name) {
        Object v = get(name);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeUTF(command);
        out.writeShort(names.size());
        for (int i = 0; i < names.size(); i++) {
            out.writeUTF((String) names.elementAt(i));
            Object v = values.elementAt(i);
            if (v instanceof Integer) {
                out.writeByte(1);
                out.writeInt(((Integer) v).intValue());
            } else if (v instanceof Long) {
                out.writeByte(2);
                out.writeLong(((Long) v).longValue());
            } else if (v instanceof String) {
                out.writeByte(3);
                out.writeUTF((String) v);
            } else {
                byte[] bytes = (byte[]) v;
                out.writeByte(4);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
    }

    /**
     * Wraps this message in a list of one, so the bytes begin with count 1; a command "ping" with
     * int field "n" = 7 takes 4+6+2+3+1+4 = 20 bytes.
     */
    public final byte[] toBytes() {
        Vector list = new Vector();
        list.addElement(this);
        return serializeAll(list);
    }

    public static byte[] serializeAll(Vector messages) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // An IOException is swallowed and the bytes written up to that point are returned.
        try {
            out.writeInt(messages.size());
            for (int i = 0; i < messages.size(); i++) {
                ((CommandMessage) messages.elementAt(i)).write(out);
            }
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    public static Vector parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Vector list = new Vector();
        // A zero or negative count yields an empty list; data that ends early makes the stream
        // throw EOFException.
        for (int count = in.readInt(); count > 0; count--) {
            CommandMessage m = new CommandMessage(in.readUTF());
            for (int n = in.readShort(); n > 0; n--) {
                String name = in.readUTF();
                // An unknown tag aborts the whole parse, since the value's length is unknown and
                // the following fields could not be located.
                switch (in.readByte()) {
                    case 1:
                        m.put(name, in.readInt());
                        break;
                    case 2:
                        m.put(name, in.readLong());
                        break;
                    case 3:
                        m.setString(name, in.readUTF());
                        break;
                    case 4:
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        m.put(name, bytes);
                        break;
                    default:
                        throw new IOException();
                }
            }
            list.addElement(m);
        }
        return list;
    }
}
