package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.gps.GPSedMIDlet;
import main.gps.ScreenManager;

/**
 * Collects position fixes from the active provider and keeps the
 * pending track points. Runs a background thread that watches the
 * connection state and dispatches the requested actions.
 */
public final class LocationTracker implements Runnable {

    /** Current tracker state flags */
    private static byte state = 8;

    /** Set when GPS fix is lost, cleared when acquired again */
    public static boolean fixLost;

    /** Reusable string buffer for status text generation */
    private StringBuffer statusText = new StringBuffer();

    /** Track points waiting to be saved */
    private static final Vector pendingFixes;

    /** Singleton instance */
    private static LocationTracker instance;

    /** Flag to stop tracking thread */
    private static boolean running;

    /**
     * Time of the last valid fix or of the last connection restart
     */
    private long lastFixTime = 0L;
    
    /** 
     * Current location data provider:
     * BluetoothDeviceScanner or GpsLocationSource
     */
    private static Transport provider;

    /** 
     * Measurement source mode; 2 uses the Bluetooth scanner,
     * 3 the location provider
     */
    private byte mode = 0;

    /** Current action code handled by the worker thread */
    private static byte action;

    static {
        // The results of these probes are not kept. A missing class is caught and ignored.
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            Class.forName("javax.wireless.messaging.TextMessage");
        } catch (Exception e) {

        }
        // The initial capacity matches the 4000-point threshold in addFix. Growth steps of 2000
        // cover points added past that threshold.
        pendingFixes = new Vector(4000, 2000);
        running = false;
        action = 0;
        entries = new Hashtable();
    }

    /** Initializes the instance and starts the background thread */
    private LocationTracker() {
        // The flag is set before the thread starts, so the loop does not exit on its first check.
        running = true;
        new Thread(this).start();
    }

    /**
     * Sets the measurement source mode and switches the active
     * provider: mode 2 uses a BluetoothDeviceScanner, mode 3 the
     * GpsLocationSource.
     * @param val new mode
     */
    public final void setMode(byte val) {
        mode = val;

        // An existing scanner is kept. Any other provider is released before being replaced.
        if (mode == 2) {
            if (provider == null) {
                provider = new BluetoothDeviceScanner();
            } else if (!(provider instanceof BluetoothDeviceScanner)) {
                provider.release();
                provider = new BluetoothDeviceScanner();
            }
        } else if (mode == 3) {
            // Only a scanner is released here. The location source is a singleton, and the tracker
            // is registered on it again on every call.
            if (provider instanceof BluetoothDeviceScanner) {
                provider.release();
            }
            provider = GpsLocationSource.getInstance();
            provider.setTracker(this);
        }
    }

    /**
     * Main thread loop. Watches the current action code and
     * dispatches work: queries the provider, closes it on request
     * and monitors connection health in mode 2. Waits for a
     * notification when there is nothing to do.
     */
    public final void run() {
        // Each case that ends in continue dispatches again at once. Cases that break fall through
        // to the wait below.
        for (; running;) {
            try {
                switch (action) {

                    case 1:
                        // Action 1 persists the mode and then falls through into the watchdog
                        // shared with action 10.
                        syncMode();
                        // fall through

                    case 10:
                        // location API watchdog: no update for 10 s
                        if (mode == 3 && action == 1 && System.currentTimeMillis() - GpsLocationSource.getInstance().getLastUpdateTime() > 10000L) {
                            action = 10;
                        }
                        if (mode == 2) {
                            // watchdog - check if connection is in timeout status
                            if (ConnectionWorker.getInstance().isConnected() &&
                                    (ConnectionWorker.getInstance().isTimedOut() ||
                                    (lastFixTime > 0L && Math.abs(System.currentTimeMillis() - lastFixTime) > 60000L))) {
                                // Stamping the restart time makes the next restart wait a full
                                // interval again.
                                lastFixTime = System.currentTimeMillis();

                                // resume connection
                                ConnectionWorker.getInstance().shutdown();
                                ConnectionWorker.getInstance().reset();

                            } else if ((ConnectionWorker.getInstance().getConnectionState() == 3) &&
                                    (Math.abs(System.currentTimeMillis() - lastFixTime) > 100000L)) {
                                lastFixTime = System.currentTimeMillis();

                                // resume connection
                                ConnectionWorker.getInstance().shutdown();
                                ConnectionWorker.getInstance().reset();

                            } else if (getEffectiveAction() == 1 && isLocationSupported() &&
                                    !(provider instanceof BluetoothDeviceScanner) &&
                                    System.currentTimeMillis() -
                                            ((GpsLocationSource) provider).getLastUpdateTime() > 10000L) {
                                action = 10;
                            }

                            try {
                                // Mode 2 polls every 5 s through this sleep and skips the wait
                                // below. Requests therefore take effect within about 5 s, not on
                                // notify.
                                Thread.sleep(5000);

                                if (ConnectionWorker.getInstance().getConnectionState() == 0) {
                                    // connection needs reset
                                    lastFixTime = System.currentTimeMillis();
                                    ConnectionWorker.getInstance().reset();
                                }
                            } catch (InterruptedException t) {
                            }

                            continue;
                        }
                        break;

                    case 2:
                        action = provider == null ? 0 : provider.search();
                        // In mode 3 a search result of 7 is followed straight away by connect.
                        if (action == 7 && mode == 3) {
                            action = provider.connect();
                        }
                        continue;

                    case 3:
                        action = provider == null ? 0 : provider.connect();
                        continue;

                    case 12:
                        if (provider != null) {
                            provider.stop();
                        }
                        action = 0;
                        // The provider is stopped first. The action then takes the worker's
                        // connection state, so the next pass dispatches on that value.
                        action = ConnectionWorker.getInstance().getConnectionState();
                        continue;

                    case 15:
                        // Action 15 re-enters the loop without waiting until another thread
                        // changes the action.
                        continue;

                    default:
                        break;
                }

                // wait until another thread wakes this thread again
                synchronized(this) {
                    try {
                        // In mode 3 this waits at most 5 s, so the location watchdog keeps
                        // running. Other modes wait until one of the request methods calls
                        // notifyAll. setAction alone does not wake the thread.
                        wait(mode == 3 ? 5000L : 0L);
                    } catch (InterruptedException t) {
                    }
                }
            } catch (OutOfMemoryError error) {
                // The error is recorded and screen 9 is opened. The loop continues as long as
                // running stays true.
                AppSettings.addError("oom");
                ScreenManager.openScreen(9);
            } catch (Throwable t) {
                // keep the worker thread alive
            }
        }
    }

    /**
     * Persists the current mode to settings if it differs.
     * In mode 2 also stores the connection setting under "gps".
     */
    public final void syncMode() {
        // check if mode has been changed
        if (AppSettings.getGpsMode() != mode) {
            // The profile is stored while the settings still hold the old mode.
            SettingsStore.getInstance().storeProfile();

            AppSettings.setGpsMode(mode);

            if (mode == 2) {
                AppSettings.putValue("gps", ConnectionWorker.getInstance().getService().getAddress());
            }
        }
    }

    /** Returns milliseconds elapsed since last valid GPS fix */
    public final long millisSinceFix() {
        // abs keeps the result positive if the clock moves backwards. Before any fix, this is the
        // time since the epoch.
        return Math.abs(System.currentTimeMillis() - lastFixTime);
    }

    /**
     * Adds a new GPS point: fills missing values from the last track
     * point, updates the current position and queues the point. When
     * the queue is full the save action is requested; every 180 points
     * the state is published.
     * @param point GPS point to add
     */
    public final void addFix(TrackPoint point) {
        // Points without a valid fix are dropped entirely and do not refresh lastFixTime.
        if (point != null && point.hasValidFix()) {
            lastFixTime = System.currentTimeMillis();

            // A missing altitude or course is copied from the last track point, or set to 0 on an
            // empty track.
            if (Float.isNaN(point.getAltitude())) {
                if (AppSettings.getCurrentTrack().getLastPoint() != null) {
                    point.setAltitude(AppSettings.getCurrentTrack().getLastPoint().getAltitude());
                } else {
                    point.setAltitude(0.0F);
                }
            }

            if (Float.isNaN(point.getCourse())) {
                if (AppSettings.getCurrentTrack().getLastPoint() != null) {
                    point.setCourse(AppSettings.getCurrentTrack().getLastPoint().getCourse());
                } else {
                    point.setCourse(0.0F);
                }
            }

            // set location in temporary container
            AppSettings.getInstance().setLocation(point);

            // check if we are saving points
            if (!LocationTracker.isNotRecording()) {
                // At 4000 queued points a save is requested. The new point is still queued, so the
                // queue can grow past 4000.
                if (pendingFixes.size() >= 4000) {
                    // no more room - request saving
                    action = 16;

                    if (!Compass.isTrackOpen() || !(TrackSyncer.isRunning())) {
                        GPSedMIDlet.vibrate(300);
                        state = 4;
                    }
                }

                // Each point goes both to the pending queue and to the current track.
                pendingFixes.addElement(new GpsFix(point));
                AppSettings.getCurrentTrack().addPoint(point);

                // The size is checked after adding, so state is saved at 180, 360, 540 points and
                // so on. On those points, the due check below is skipped.
                if ((pendingFixes.size() > 0) && (pendingFixes.size() % 180) == 0) {
                    if (Compass.hasInstance()) {
                        Compass.getInstance().refresh();
                    }

                    LocationTracker.saveState();
                } else if (Compass.isDue()) {
                    // live upload: the chosen interval has passed
                    Compass.getInstance().refresh();
                }
            }
        }
    }

    /** Returns true if the state flag 2 (recording) is not set */
    public static boolean isNotRecording() {
        // Only bit 2 is tested. For example, state 4 or 8 reads as not recording.
        if ((state & 2) == 0) {
            return true;
        }
        return false;
    }

    /** Returns current tracker state flags */
    public static byte getState() {
        return state;
    }

    /**
     * Stores the current track and the current entry
     * in the settings store.
     */
    public static void saveState() {
        SettingsStore.getInstance().saveCurrentTrack(AppSettings.getCurrentTrack());

        SettingsStore.getInstance().saveCurrentTrack(Entry.getCurrent());
    }

    /** Removes the given number of pending points, or all of them for -1 */
    public static void discard(int fixCount) {
        if (fixCount == -1) {
            // clean all points
            pendingFixes.removeAllElements();
        } else {
            // Points are removed from the front, oldest first. A count larger than the queue
            // throws, and negative counts other than -1 remove nothing.
            for (; fixCount > 0; --fixCount) {
                pendingFixes.removeElementAt(0);
            }
        }
    }

    /** Returns the singleton instance */
    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /** Returns true if java ME location api is supported */
    public static boolean isLocationSupported() {
        if (System.getProperty("microedition.location.version") != null) {
            return true;
        }
        return false;
    }

    /** Sets the current tracker action */
    public static void setAction(byte val) {
        action = val;
    }

    /** Returns total number of pending points */
    public static int getCount() {
        return pendingFixes.size();
    }

    /** Returns the pending point at the given index */
    public static GpsFix getPosition(int index) {
        // Only the upper bound is checked. A negative index throws.
        if (index >= pendingFixes.size()) {
            return null;
        }
        return (GpsFix) pendingFixes.elementAt(index);
    }

    /**
     * Sets the tracker state; state 8 resets the current track's
     * distance and time and clears the host and "ltName" settings.
     */
    public static void setState(byte val) {
        state = val;

        // State 8 also clears the last track name and the "ltName" setting.
        if (state == 8) {
            if (AppSettings.getCurrentTrack() != null) {
                AppSettings.getCurrentTrack().setDistance(0.0F);
                AppSettings.getCurrentTrack().setDuration(0L);
            }

            SettingsStore.getInstance().setLastTrackName(null);

            AppSettings.putValue("ltName", null);
        }
    }

    /** Returns an enumeration of the stored services */
    public static Enumeration enumerateEntries() {
        return entries.elements();
    }

    /** Returns the name (Bluetooth address) of the service listed under the given display name */
    public static String getServiceAddress(String displayName) {
        // The name must be present in entries. An unknown name gives a null lookup, which throws
        // here.
        return ((ServiceInfo) entries.get(displayName)).getAddress();
    }

    /** Returns the protocol of the service listed under the given display name */
    public static byte getDeviceKind(String displayName) {
        return ((ServiceInfo) entries.get(displayName)).getDeviceKind();
    }
    /** Found services keyed by display name */
    static final Hashtable entries;

    /** Requests action 3 to be handled by the worker thread */
    public final synchronized void requestConnect() {
        action = 3;

        notifyAll();
    }

    /**
     * Shuts down the connection worker, then wakes the worker thread
     * to query the provider.
     */
    public final synchronized void requestSearch() {
        // The connection worker is shut down before action 2 is set and the thread is woken.
        ConnectionWorker.getInstance().shutdown();
        action = 2;

        notifyAll();
    }

    /** Returns current measurement source mode */
    public final byte getMode() {
        return mode;
    }

    /** Resets action, tears down connections, and reinitializes states */
    public static void reset() {
        action = 0;

        ConnectionWorker.getInstance().stopRunning();

        if (provider != null) {
            provider.release();
        }

        // reset does not notify the worker thread. It sees action 0 on its next pass.
        state = 4;
    }

    /** Returns the effective action considering mode and connection state */
    public final byte getEffectiveAction() {
        // in mode 2 the connection state is reported instead
        if (mode == 2) {
            // In mode 2, action 1 is reported as the worker's connection state rather than as
            // "connected".
            if (action == 1) {
                return ConnectionWorker.getInstance().getConnectionState();
            }
        }

        return action;
    }

    /** Requests the worker to close the provider and re-read the connection state */
    public final synchronized void requestRefresh() {
        action = 12;
        notifyAll();
    }

    /** Builds the status text for display based on the current action */
    public final String buildStatusText() {
        switch (getEffectiveAction()) {
            case 0:
                // delete clamps its end to the current length, so passing the capacity empties the
                // buffer.
                statusText.delete(0, statusText.capacity());

                if (ConnectionWorker.getInstance().getGpsData().getTimestamp() > 0L) {
                    statusText.append(Localizer.getInstance().localize("dsc")).append(" ");

                    long sec = (System.currentTimeMillis() - ConnectionWorker.getInstance().getLastActivityTime()) / 1000;

                    // Up to 60 s is shown in seconds, beyond that in whole minutes. For example,
                    // 150 s shows as 2.
                    if (sec > 60) {
                        // measurement was long  time ago
                        long min = sec / 60;

                        statusText.append(min).append(" ").append(Localizer.getInstance().localize("fp2"));
                    } else {
                        statusText.append(sec).append(" ").append(Localizer.getInstance().localize("fp1"));
                    }
                } else {
                    statusText.append(Localizer.getInstance().localize("GPS_NOT_FOUND"));
                }

                return statusText.toString();

            case 1:
                return Localizer.getInstance().localize("cn");

            case 2:
                return Localizer.getInstance().localize("dsk");

            case 3:
                return Localizer.getInstance().localize("cning");

            case 4:
                return Localizer.getInstance().localize("ldnf");

            case 6:
                return Localizer.getInstance().localize("btoff");

            case 7:
                return Localizer.getInstance().localize("scpl");

            case 8:
                return Localizer.getInstance().localize("Sf");

            case 10:
                statusText.delete(0, statusText.capacity());

                // This is read as (no worker fix and no location update) or no local fix. Either
                // case shows the fixing message.
                if (ConnectionWorker.getInstance().getLastFixTime() <= 0L &&
                        (!isLocationSupported() || (GpsLocationSource.getInstance().getLastUpdateTime() <= 0L)) ||
                        lastFixTime <= 0L) {
                    // waiting for valid GPS measurement
                    statusText.append(Localizer.getInstance().localize("FIXING_POSITION"));

                } else {
                    long noFixLifetime = millisSinceFix();

                    // After more than 5 minutes without a fix, fixLost is set. For example, 420000
                    // ms shows as 7 minutes.
                    if (noFixLifetime > 300000L) {
                        fixLost = true;
                        statusText.append(Localizer.getInstance().localize("FIX_LOST")).append(" ");

                        long min = noFixLifetime / 60000;

                        statusText.append(min).append(" ").append(Localizer.getInstance().localize("fp2"));
                    } else {
                        fixLost = false;
                        statusText.append(Localizer.getInstance().localize("fp")).append(" ");

                        if (noFixLifetime > 60000) {
                            long min = noFixLifetime / 60000;

                            statusText.append(min).append(" ").append(Localizer.getInstance().localize("fp2"));
                        } else if (noFixLifetime > 10000) {
                            long sec = noFixLifetime / 1000;

                            statusText.append(sec).append(" ").append(Localizer.getInstance().localize("fp1"));
                        } else {
                            // recent fix; report connected again
                            action = 1;
                            return Localizer.getInstance().localize("cn");
                        }
                    }
                }

                return statusText.toString();

            case 11:
                return Localizer.getInstance().localize("utc");

            case 17:
                return Localizer.getInstance().localize("nrd");

            case 18:
                return Localizer.getInstance().localize("nrc");

            default:

                return "";
        }
    }

    /** Resets the current action to idle */
    public static void clearAction() {
        action = 0;
    }

    // smooths and decimates the given points
    public static Vector smoothTrack(int num_pts,
            Vector pointVector) {
        // At least 3 points are required. pointVector must hold at least num_pts elements.
        if (num_pts < 3) {
            return null;
        }

        GpsFix fix;
        int[] useTime = new int[num_pts];
        double[] useLat = new double[num_pts];
        double[] useLon = new double[num_pts];
        int smoothingRadius = 25;

        // The radius of 25 is capped at the point count. For example, 10 points give a radius of
        // 10.
        if (smoothingRadius > num_pts) {
            smoothingRadius = num_pts; //use all input points
        }

        // store track into arrays for smoothing/decimating...
        for (int i = 0; i < num_pts; i++) {
            fix = (GpsFix) pointVector.elementAt(i);

            if (fix == null) {
                return null;
            }

            // Timestamps are narrowed to int because the decimator takes int times.
            useTime[i] = (int) (fix.getTimestamp());
            useLat[i] = fix.getLatitude();
            useLon[i] = fix.getLongitude();
        }

        return TrackDecimator.decimate(num_pts, smoothingRadius,
                useTime, useLat, useLon, 25.0);
    }

    // smooths the given points with the given window
    public static Vector smoothTrackWithWindow(int num_pts,
            Vector pointVector,
            int window) {

        // Windowed smoothing needs at least 9 points, or it returns null.
        if (num_pts < 9) {
            return null;
        }

        Vector smoothedLat;
        Vector smoothedLon;
        Vector merged = null;

        GpsFix fix;
        int[] useTime = new int[num_pts];
        double[] useLat = new double[num_pts];
        double[] useLon = new double[num_pts];
        int smoothingRadius = 25;

        if (smoothingRadius > num_pts) {

            smoothingRadius = num_pts; //use all input points

        }

        try {
            // store track into arrays for smoothing/decimating...
            for (int i = 0; i < num_pts; i++) {
                fix = (GpsFix) pointVector.elementAt(i);

                if (fix == null) {
                    return null;
                }

                useTime[i] = (int) (fix.getTimestamp());
                useLat[i] = fix.getLatitude();
                useLon[i] = fix.getLongitude();
            }

            smoothedLat = TrackSmoother.smooth(num_pts, useTime, useLat, smoothingRadius, window);
            smoothedLon = TrackSmoother.smooth(num_pts, useTime, useLon, smoothingRadius, window);

            merged = TrackSmoother.merge(smoothedLat, smoothedLon);

            // The per-axis vectors are emptied once they have been merged.
            smoothedLat.removeAllElements();
            smoothedLon.removeAllElements();

            return merged;
        } catch (Exception e) {
        }

        // After an exception this is null, unless the failure came after the merge.
        return merged;
    }
}
