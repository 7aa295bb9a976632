package javax.microedition.pim;

/** Stand-in for JSR-75 PIMException. */
public class PIMException extends Exception {
    public PIMException() {
    }

    public PIMException(String message) {
        super(message);
    }
}
