package unnamed;

/**
 * A source of GPS fixes driven by the LocationTracker thread.
 * search and connect block and return the next status code.
 */
public interface Transport {

    /** Releases the source before a switch or a reset */
    void release();

    /** Stops a running search or connection */
    void stop();

    /** Searches for devices (action 2) */
    byte search();

    /** Connects to the chosen device (action 3) */
    byte connect();

    /** Hands the tracker to the source */
    void setTracker(LocationTracker tracker);
}
