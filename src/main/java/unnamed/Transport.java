package unnamed;

/**
 * A source of GPS fixes driven by the LocationTracker thread.
 * getFlags and getType block and return the next status code.
 */
public interface Transport {

    /** Releases the source before a switch or a reset */
    void open();

    /** Stops a running search or connection */
    void close();

    /** Searches for devices (action 2) */
    byte getFlags();

    /** Connects to the chosen device (action 3) */
    byte getType();

    /** Hands the tracker to the source */
    void handle(LocationTracker tracker);
}
