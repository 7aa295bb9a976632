/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one).
 *
 * getInstance returns a provider that replays the fixes of the text file named by the system property
 * gpsed.location.file, one a second (the listener's interval), in a loop; no such file: getInstance returns null
 * (no location provider). File format, one fix a line, '#' starts a comment:
 *     latitude longitude altitude speed course
 * in decimal degrees (south/west negative), metres, m/s and degrees, e.g. "52.520100 13.404900 34.0 1.4 90.0"
 * (stubs/data/walk.txt, also read by stub.GpsReceiver).
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private final List<double[]> fixes;
    private Thread replay;

    protected LocationProvider(List<double[]> fixes) {
        this.fixes = fixes;
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String name = System.getProperty("gpsed.location.file");
        if (name == null || !new File(name).isFile()) {
            return null;
        }
        try {
            List<double[]> fixes = readFixes(name);
            return fixes.isEmpty() ? null : new LocationProvider(fixes);
        } catch (IOException e) {
            throw new LocationException(e.toString());
        }
    }

    /** Reads "lat lon alt speed course" lines; shared with stub.GpsReceiver */
    public static List<double[]> readFixes(String name) throws IOException {
        List<double[]> fixes = new ArrayList<double[]>();
        BufferedReader in = new BufferedReader(new FileReader(name));
        try {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                double[] fix = new double[5];
                for (int i = 0; i < 5; i++) {
                    fix[i] = Double.parseDouble(f[i]);
                }
                fixes.add(fix);
            }
        } finally {
            in.close();
        }
        return fixes;
    }

    public int getState() {
        return AVAILABLE;
    }

    public void reset() {
    }

    /** Starts (or with null stops) the replay to the listener: one fix every interval seconds (-1: 1 s) */
    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        if (replay != null) {
            replay.interrupt();
            replay = null;
        }
        if (listener == null) {
            return;
        }
        final long period = interval > 0 ? interval * 1000L : 1000L;
        replay = new Thread("location replay") {
            public void run() {
                for (int i = 0; !isInterrupted(); i = (i + 1) % fixes.size()) {
                    double[] f = fixes.get(i);
                    QualifiedCoordinates qc = new QualifiedCoordinates(f[0], f[1], (float) f[2], 5f, 10f);
                    listener.locationUpdated(LocationProvider.this, new Location(qc, (float) f[3], (float) f[4], System.currentTimeMillis()));
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        replay.setDaemon(true);
        replay.start();
    }
}
