/*
 * Keeps one background thread that opens a stream connection to a service's SPP URL, builds NMEA
 * sentences from the bytes it reads, parses them into one shared TrackPoint and hands each valid
 * fix to LocationTracker. The attempts counter steers that thread: below 6 it connects or retries
 * with growing pauses, and at 6 or more it waits on the instance monitor until reset() sets the
 * counter to -1 and calls notifyAll. setService() parks the worker and starts the thread on first
 * use. shutdown(), stopRunning() and reset() close the streams from other threads, which sets
 * connectionState to 0 and ends any read loop at its next check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA sentences from a stream connection and passes complete
 * fixes on to the LocationTracker
 */
public final class ConnectionWorker implements Runnable
{

    /**
     * Shared between threads: -1 means no failure since data last arrived, values below 6 let
     * run() keep connecting, and 6 or more make it wait; setService() uses 7 and shutdown() uses
     * 11 for the waiting case.
     */
    private volatile int attempts = -1;
    /**
     * Codes set in this class: 0 after closing or an error, 3 while opening or between attempts, 1
     * once open or after a valid fix, 10 after over 10 s without fix type 1, 11 when retries end
     * or an unexpected error occurs, 17 when the service has no SPP URL.
     */
    private byte connectionState = 0;
    /**
     * run() synchronizes on this same instance, so its wait() and the notifyAll() calls in the
     * synchronized methods share one monitor.
     */
    private final static ConnectionWorker instance = new ConnectionWorker();
    /**
     * Set before the thread starts, so a later setService() does not start a second thread.
     */
    private volatile boolean running = false;

    private ServiceInfo service;
    private StreamConnection connection = null;
    private InputStream inputStream = null;
    /**
     * One TrackPoint is reused for every sentence; getGpsData() returns this same object while
     * run() keeps changing it.
     */
    private TrackPoint gpsData = new TrackPoint();
    /**
     * Time of the last chunk after which the fix type was 1; 0 until then and after reset().
     */
    private long lastFixTime = 0L;
    /**
     * Time of the last chunk that returned data; isTimedOut() compares it with lastFixTime and the
     * clock.
     */
    private long lastActivityTime = 0L;

    private ConnectionWorker()
    {
    }

    /**
     * Parks the worker: attempts at 11 keeps run() from connecting again, and closing the streams
     * ends a running read loop. After a 300 ms pause notifyAll wakes a waiting run(), which sees
     * the count still at 6 or more and waits again.
     */
    public final synchronized void shutdown()
    {
        this.attempts = 11;

        closeStreams();

        try
        {
            Thread.sleep(300L);
        }
        catch (InterruptedException e)
        {
        }

        notifyAll();
    }

    {
        connectionState = 0;
    }

    /**
     * Clearing running ends the outer loop of run(); closing the streams ends a read loop, and
     * notifyAll wakes a waiting thread so it can see the flag and return.
     */
    public final synchronized void stopRunning()
    {
        if (this.running)
        {
            this.running = false;
        }
        closeStreams();
        notifyAll();
    }

    /**
     * Copy the given service and start the worker thread if it is not
     * running yet
     * @param info ServiceInfo
     */
    public final void setService(ServiceInfo info)
    {

        // Parks the worker and drops any open connection before the service is replaced.
        shutdown();

        service = new ServiceInfo(info.getAddress(), info.getDeviceKind());
        service.setRecords(info.getRecords());
        service.setDisplayName(info.getDisplayName());
        service.setState(info.getState());

        // A count of 7 keeps the thread waiting until reset() asks for a connection.
        this.attempts = 7;

        // Start the thread only once
        if (!this.running && info.hasSpp())
        {
            this.running = true;
            // The thread runs the singleton, so its wait() uses the monitor that reset() notifies.
            new Thread(ConnectionWorker.getInstance()).start();
        }
    }

    public final void run()
    {
        int bytesRead;
        byte[] sentence;
        byte[] chunk;

        // Main connection loop
        while (this.running)
        {

            try
            {

                // Wait until the attempts are reset
                if (this.attempts >= 6)
                {

                    // The check is repeated inside the lock so a notifyAll() from reset() between
                    // the two checks is not missed.
                    synchronized (ConnectionWorker.getInstance())
                    {
                        try
                        {
                            // reset may have come between the check above and here
                            if (this.attempts >= 6)
                                wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                    // After waking, the outer loop checks running and the counter again.
                    continue;
                }
                else
                {

                    // Without a service offering SPP there is nothing to open, so the worker goes
                    // back to waiting.
                    if (this.service == null || !this.service.hasSpp())
                    {
                        this.attempts = 7;
                        continue;
                    }

                    // Connection attempts
                    while (this.running && (this.attempts < 6))
                    {

                        if(running)
                        {

                            try
                            {

                                // Open the connection if there is none
                                if (!isConnected() || (inputStream == null))
                                {

                                    if (service.getSppUrl() == null)
                                    {
                                        // No stream is opened, so the read loop below is skipped
                                        // and the pass counts as a failed attempt.
                                        this.connectionState = 17;
                                    }
                                    else
                                    {

                                        // Old sentence data must not mix with data from the new
                                        // connection.
                                        gpsData.clear();
                                        gpsData.resetFlags();

                                        // Drops a stream left from a failed read, since the state
                                        // is no longer 1 or 10.
                                        closeStreams();

                                        this.connectionState = 3;

                                        this.connection = (StreamConnection)Connector.open(service.getSppUrl());
                                        inputStream = connection.openInputStream();

                                        this.connectionState = 1;
                                    }
                                }

                                // Runs on every pass, whether or not a stream was opened.
                                LocationTracker.getInstance().setAction((byte) 1);

                                bytesRead = 0;
                                int positionCounter = 0;

                                // Sentences start with '$' and end with CR
                                sentence = new byte[512];
                                chunk = new byte[512];

                                // A closeStreams() call from another thread sets the state to 0
                                // and the stream to null, which ends this loop.
                                while (this.running && (bytesRead != -1) && (this.connectionState != 0) && (this.inputStream != null))
                                {
                                    try
                                    {
                                        bytesRead = this.inputStream.read(chunk, 0, chunk.length);
                                    }
                                    catch (NullPointerException npe)
                                    {
                                        // Another thread may null the stream between the loop
                                        // check and the read; this makes that look like a dropped
                                        // connection.
                                        throw new IOException("NullPointer");
                                    }

                                    // Nothing read: the stream has been closed
                                    if (bytesRead <= 0)
                                    {
                                        this.connectionState = 0;
                                        throw new IOException("Disconnect empty stream");
                                    }

                                    // Data was received, so reconnect quickly next time
                                    this.attempts = -1;

                                    // Bytes before a '$' all land in slot 0 and are overwritten.
                                    // For "x$GPGGA,1\r\n", 'x' is replaced by '$', the following
                                    // bytes count up, and at '\r' "$GPGGA,1" without the CR is
                                    // parsed; the counter goes to -1, then to 0, so '\n' lands in
                                    // slot 0 and is overwritten by the next '$'.
                                    for (int j = 0; j < bytesRead; j++)
                                    {

                                        sentence[positionCounter] = chunk[j];

                                        // A complete sentence starting with '$' ends at CR
                                        if ((sentence[positionCounter] == '\r') && (sentence[0] == '$'))
                                        {
                                            gpsData.updateFrom(NmeaParser.parse(new String(sentence, 0, positionCounter)));

                                            positionCounter = -1;
                                        }

                                        // Skip bytes until a '$' starts a sentence
                                        if ((positionCounter != 0) || (sentence[positionCounter] == '$'))
                                        {
                                            positionCounter++;
                                        }

                                        // Drop a sentence that does not fit in the buffer
                                        if (positionCounter >= sentence.length)
                                        {
                                            // A partial sentence of 512 bytes without a CR is
                                            // dropped and collection starts over.
                                            positionCounter = 0;
                                        }
                                    }

                                    lastActivityTime = System.currentTimeMillis();

                                    if (gpsData.getFixType() == 1)
                                    {

                                        lastFixTime = System.currentTimeMillis();

                                        if (gpsData.hasValidFix())
                                        {
                                            this.connectionState = 1;
                                            // The flags are reset after handing over, so the next
                                            // fix is only added once its own sentences have set
                                            // them again.
                                            LocationTracker.getInstance().addFix(gpsData);

                                            gpsData.resetFlags();

                                            try
                                            {
                                                // Pauses 500 ms before reading more after each
                                                // handed-over fix.
                                                Thread.sleep(500);
                                            }
                                            catch (InterruptedException e)
                                            {
                                            }

                                            continue;
                                        }

                                        if (isTimedOut())
                                        {
                                            // The throw lands in the IOException catch below; with
                                            // attempts at -1 the retry counts up to 0 and
                                            // reconnects with no pause.
                                            this.attempts = -1;
                                            gpsData.resetFlags();
                                            throw new IOException("Reset");
                                        }

                                        continue;
                                    }
                                    else
                                    {

                                        // No fix for more than 10 seconds
                                        if ((System.currentTimeMillis() - lastFixTime) > 10000)
                                        {
                                            // State 10 still counts as connected in isConnected().
                                            this.connectionState = 10;
                                        }

                                        continue;
                                    }

                                }

                            }
                            catch (IOException ioe)
                            {
                                // The streams are left open here; the next pass sees the state is
                                // not connected and closes them before reopening.
                                this.connectionState = 0;
                            }
                            catch (IllegalArgumentException iae)
                            {
                                this.connectionState = 0;
                            }
                            catch (SecurityException exc)
                            {
                                this.connectionState = 0;
                                closeStreams();
                            }
                            catch (NullPointerException npi)
                            {
                                this.connectionState = 0;
                                // An NPE with the stream and connection both still set is passed
                                // on to the outer catch, which parks the worker.
                                if ((this.inputStream != null) && (this.connection != null))
                                {
                                    throw new NullPointerException(npi.getMessage());
                                }
                            }

                        }

                        // A count of exactly 6 here leaves without one more pause.
                        if (this.attempts == 6)
                            break;

                        // Wait longer after three attempts; state 3, as 0 makes the tracker restart the attempts
                        try
                        {
                            this.attempts++;
                            this.connectionState = 3;
                            // Pauses after the counter rises from -1: 0, 200, 400 and 600 ms, then
                            // 6000, 7500 and 9000 ms at 4, 5 and 6, after which the loop ends and
                            // the state becomes 11.
                            Thread.sleep(((this.attempts > 3 ? 1500 : 200) * this.attempts));
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                    // All attempts have failed
                    this.connectionState = 11;
                }

            }
            catch (Throwable t)
            {
                // Any other failure parks the worker until reset() is called.
                closeStreams();
                this.connectionState = 11;
                this.attempts = 7;
            }
        }

        // Stopped: release the connection
        closeStreams();
    }

    /**
     * The only method here that sets attempts below 6, so a parked worker connects again only
     * after this call; notifyAll wakes it, and closing the streams ends a running read loop so a
     * fresh connection is made.
     */
    public final synchronized void reset()
    {
        this.lastFixTime = 0L;
        this.attempts = -1;
        closeStreams();
        notifyAll();
    }

    /**
     * True for state 1 (open or valid fix) and 10 (open but no recent fix).
     */
    public final boolean isConnected()
    {
        if ((this.connectionState == 1) || (this.connectionState == 10))
            return (true);
        else
            return (false);
    }

    /**
     * Only once the parsed data has a timestamp: true when the last fix and last activity are over
     * 20 s apart, or over 20 s have passed since the last activity.
     */
    public final boolean isTimedOut()
    {

        if (this.gpsData.getTimestamp() > 0)
        {

            // More than 20 seconds without data
            if ((Math.abs(this.lastFixTime - this.lastActivityTime) > 20000) || (Math.abs(System.currentTimeMillis() - this.lastActivityTime) > 20000))
            {
                return (true);
            }
        }

        return (false);
    }

    public final static ConnectionWorker getInstance()
    {
        return (ConnectionWorker.instance);
    }

    public final long getLastActivityTime()
    {
        return (ConnectionWorker.getInstance().lastActivityTime);
    }

    public final long getLastFixTime()
    {
        return (ConnectionWorker.getInstance().lastFixTime);
    }

    public final byte getConnectionState()
    {
        return (ConnectionWorker.getInstance().connectionState);
    }

    /**
     * Close the input stream and the connection it relies on
     */
    private void closeStreams()
    {
        // The finally block closes the connection even when closing the stream throws.
        try
        {
            if (this.inputStream != null)
            {
                this.inputStream.close();
            }
        }
        catch (IOException ioe)
        {
        }
        finally
        {
            try
            {
                if (this.connection != null)
                {
                    this.connection.close();
                }
            }
            catch (IOException ioexc)
            {
            }
        }

        this.inputStream = null;
        this.connection = null;
        // State 0 makes isConnected() false and ends the read loop in run().
        this.connectionState = 0;
    }

    public final ServiceInfo getService()
    {
        return (service);
    }

    public final TrackPoint getGpsData()
    {
        return (gpsData);
    }
}
