package javax.microedition.pim;

/** Stand-in for JSR-75 ContactList. */
public interface ContactList extends PIMList {
}
