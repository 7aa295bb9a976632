package javax.microedition.pim;

/** Stand-in for JSR-75 PIMItem: the members GPSed calls. */
public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
