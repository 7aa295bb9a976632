package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for JSR-75 PIM: one read-only contact list, read from the UTF-8 file named by the
 * system property gpsed.pim.file. One contact a line: {@code name;number;number...}
 * (a name without numbers is allowed); empty lines and lines starting with '#' are skipped.
 * Without the property (or file) openPIMList throws PIMException, as on a phone without an address book.
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    protected PIM() {
    }

    public static PIM getInstance() {
        return new PIM() {
            public PIMList openPIMList(int type, int mode) throws PIMException {
                String file = System.getProperty("gpsed.pim.file");
                if (type != CONTACT_LIST || file == null) {
                    throw new PIMException("no address book");
                }
                final Vector contacts = new Vector();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    try {
                        for (String line; (line = in.readLine()) != null;) {
                            if (line.trim().length() > 0 && !line.startsWith("#")) {
                                contacts.addElement(new FileContact(line.split(";")));
                            }
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    throw new PIMException(e.getMessage());
                }
                return new ContactList() {
                    public Enumeration items() {
                        return contacts.elements();
                    }

                    public boolean isSupportedField(int field) {
                        return field == Contact.FORMATTED_NAME || field == Contact.TEL;
                    }

                    public void close() {
                    }
                };
            }
        };
    }

    public abstract PIMList openPIMList(int type, int mode) throws PIMException;

    /** A contact of the file: formatted name + phone numbers. */
    private static final class FileContact implements Contact {
        private final String[] parts;

        FileContact(String[] parts) {
            this.parts = parts;
        }

        public int countValues(int field) {
            return field == FORMATTED_NAME ? 1 : field == TEL ? parts.length - 1 : 0;
        }

        public String getString(int field, int index) {
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException();
            }
            return (field == FORMATTED_NAME ? parts[0] : parts[index + 1]).trim();
        }

        public String[] getStringArray(int field, int index) {
            throw new IllegalArgumentException("field not supported");
        }
    }
}
