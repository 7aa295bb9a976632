package javax.microedition.pim;

/** Stand-in for JSR-75 Contact: the field ids GPSed reads (JSR-75 values). */
public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int NAME_OTHER = 2;
    int NAME_PREFIX = 3;
}
