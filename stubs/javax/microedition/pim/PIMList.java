package javax.microedition.pim;

import java.util.Enumeration;

/** Stand-in for JSR-75 PIMList: the members GPSed calls. */
public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    void close() throws PIMException;
}
