/*
 * Stand-in for a Bluetooth GPS receiver: a program on BlueCove's emulated radio that offers an SPP service
 * (btspp, UUID 0x1101, name "NMEA GPS") and, to each client in turn, writes a $GPRMC and a $GPGGA sentence (with
 * checksums) a second for the fixes of a file, in a loop. The file ("lat lon alt speed course" a line, see
 * javax.microedition.location.LocationProvider) is the first argument or -Dgpsed.nmea.file (default
 * stubs/data/walk.txt).
 *
 * Run beside the emulator server and the MIDlet, e.g.
 *   java -cp bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar com.intel.bluetooth.emu.EmuServer   (with
 *        -Dbluecove.emulator.properties=stubs/data/bluecove.emulator.properties: gives this device its name)
 *   java -cp target/classes:...bluecove jars -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost stub.GpsReceiver
 * The device address is -Dbluecove.deviceAddress (default 0B10000000A1, named "GPSed BT GPS" in that properties file).
 */
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.location.LocationProvider;

public class GpsReceiver {
    public static final String ADDRESS = "0B10000000A1";

    private static volatile boolean stopped;
    private static StreamConnectionNotifier notifier;
    private static StreamConnection connection;

    public static void main(String[] args) throws Exception {
        if (System.getProperty("bluecove.stack") == null) {
            System.setProperty("bluecove.stack", "emulator");
        }
        if (System.getProperty("bluecove.deviceAddress") == null) {
            System.setProperty("bluecove.deviceAddress", ADDRESS);
        }
        serve(args.length > 0 ? args[0] : System.getProperty("gpsed.nmea.file", "stubs/data/walk.txt"));
    }

    /** Offers the service and streams to one client after the other until stop() */
    public static void serve(String file) throws IOException {
        List<double[]> fixes = LocationProvider.readFixes(file);
        stopped = false;
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=NMEA GPS;authenticate=false;encrypt=false");
        System.out.println("GPS receiver " + LocalDevice.getLocalDevice().getBluetoothAddress() + " \"" + LocalDevice.getLocalDevice().getFriendlyName() + "\" ready");
        int i = 0;
        try {
            while (!stopped) {
                connection = notifier.acceptAndOpen();
                OutputStream out = connection.openOutputStream();
                try {
                    for (; !stopped; i = (i + 1) % fixes.size()) {
                        out.write((rmc(fixes.get(i)) + gga(fixes.get(i))).getBytes("US-ASCII"));
                        out.flush();
                        Thread.sleep(1000);
                    }
                } catch (IOException e) {
                    // client gone: wait for the next one
                } catch (InterruptedException e) {
                    stopped = true;
                } finally {
                    close(connection);
                }
            }
        } catch (IOException e) {
            if (!stopped) {
                throw e;
            }
        } finally {
            close(notifier);
        }
    }

    /** Switches the receiver off: the service disappears and the connection drops */
    public static void stop() {
        stopped = true;
        close(notifier);
        close(connection);
    }

    private static void close(javax.microedition.io.Connection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    static String rmc(double[] f) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return sentence(String.format(Locale.US, "GPRMC,%s,A,%s,%.2f,%.1f,%02d%02d%02d,,,A", time(c), position(f), f[3] / 0.514, f[4],
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100));
    }

    static String gga(double[] f) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return sentence(String.format(Locale.US, "GPGGA,%s,%s,1,08,1.0,%.1f,M,47.0,M,,", time(c), position(f), f[2]));
    }

    private static String time(Calendar c) {
        return String.format(Locale.US, "%02d%02d%02d.00", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** ddmm.mmmm,N,dddmm.mmmm,E */
    private static String position(double[] f) {
        double lat = Math.abs(f[0]), lon = Math.abs(f[1]);
        return String.format(Locale.US, "%02d%07.4f,%s,%03d%07.4f,%s", (int) lat, (lat - (int) lat) * 60, f[0] < 0 ? "S" : "N",
                (int) lon, (lon - (int) lon) * 60, f[1] < 0 ? "W" : "E");
    }

    /** "$" + body + "*" + checksum (XOR of the body) + CR LF */
    public static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }
}
