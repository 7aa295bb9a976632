/*
 * Exercises NMEA parsing and the app's GPS source wizards end to end. boot starts an emulated
 * Bluetooth radio on a free local port, points the location provider at the walk file and starts
 * the app once. The tests then open screens, press soft commands through command and poll the
 * ScreenManager stack and the latest location. Later tests rely on state left by earlier ones: the
 * receiver process, the screen on top and the saved device.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Vector;

import main.gps.BaseScreen;
import main.gps.ScreenManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.GpsReceiver;

/**
 * GPS sources: the location API stand-in and a Bluetooth NMEA receiver on BlueCove's emulated radio,
 * driven through the app's screens as a new user would. The jobs run in name order on one app instance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsSourcesTest {

    /**
     * Absolute, so the receiver process and the location provider read the same file whatever
     * their working directory.
     */
    static final String WALK = new File("stubs/data/walk.txt").getAbsolutePath();
    static int port;
    static Process receiver;

    @BeforeClass
    public static void boot() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the radio
        // server can use it.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        System.setProperty("bluecove.emulator.properties", new File("stubs/data/bluecove.emulator.properties").getAbsolutePath());
        // The radio server runs on a daemon thread so it doesn't keep the test JVM alive.
        Thread radio = new Thread() {
            public void run() {
                com.intel.bluetooth.rmi.Server.start(String.valueOf(port));
            }
        };
        radio.setDaemon(true);
        radio.start();
        // These properties are set before MidpHarness.boot, which starts the app in this JVM.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
        System.setProperty("bluecove.inquiry.duration", "2");
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("gpsed.location.file", WALK);
        MidpHarness.boot();
    }

    @AfterClass
    public static void stopReceiver() {
        if (receiver != null) {
            receiver.destroy();
        }
    }

    // ---- helpers


    static int topId() {
        // Reads the top screen id under the ScreenManager class lock, and returns -1 when the
        // stack is empty.
        try {
            Vector ids = MidpHarness.stack("ids");
            synchronized (ScreenManager.class) {
                return ids.isEmpty() ? -1 : ((Integer) ids.lastElement()).intValue();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitTop(final int id, long millis) {
        // On failure the message gives the id that was actually on top when the time ran out.
        assertTrue("screen " + id + " expected, top is " + topId(), MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return topId() == id;
            }
        }, millis));
    }

    /** Soft command i of the top screen (action -1-i) */
    static void command(int action) throws Exception {
        // Acts on whatever screen is on top at the moment of the call, so callers wait for the
        // right screen first.
        Object top;
        synchronized (ScreenManager.class) {
            top = MidpHarness.stack("screens").lastElement();
        }
        ((BaseScreen) top).onAction(action);
    }

    /** Waits for a position newer than the given time near the walk's start */
    static TrackPoint waitFix(final long after, long millis) {
        assertTrue("no new fix", MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                TrackPoint p = AppSettings.getInstance().getLocation();
                // A fix counts only if it is newer than after and north of 52 degrees latitude.
                return p != null && p.getTimestamp() > after && p.getLatitude().toDecimal() > 52;
            }
        }, millis));
        TrackPoint p = AppSettings.getInstance().getLocation();
        // The accepted fix must then lie within 0.001 degree of latitude and 0.002 of longitude of
        // these values, with speed, course and altitude inside the bounds below.
        assertEquals(52.5163, p.getLatitude().toDecimal(), 0.001);
        assertEquals(13.3777, p.getLongitude().toDecimal(), 0.002);
        assertTrue("speed " + p.getSpeed(), p.getSpeed() > 1.1f && p.getSpeed() < 1.7f);
        assertTrue("course " + p.getCourse(), p.getCourse() > 60f && p.getCourse() < 101f);
        assertTrue("altitude " + p.getAltitude(), p.getAltitude() >= 34f && p.getAltitude() < 38.1f);
        return p;
    }

    static void startReceiver() throws Exception {
        // A second JVM on the same class path and registry port joins the same emulated radio; its
        // output goes to target/gps-receiver.log.
        receiver = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=" + port, "stub.GpsReceiver", WALK)
                .redirectErrorStream(true).redirectOutput(new File("target/gps-receiver.log")).start();
    }

    // ---- tests

    @Test
    public void a1_sentenceWithWrongChecksumIsIgnored() {
        // trim drops the line break that sentence appends, so the checksum is the last two
        // characters.
        String rmc = GpsReceiver.sentence("GPRMC,123519.00,A,5230.9780,N,01322.6620,E,2.72,80.0,010203,,,A").trim();
        assertTrue(NmeaParser.parse(rmc) instanceof GpsReading);
        // Replacing the last two characters with 01, or with 00 unless they already are 00, always
        // yields a different checksum.
        String bad = rmc.substring(0, rmc.length() - 2) + (rmc.endsWith("00") ? "01" : "00");
        assertNull(NmeaParser.parse(bad));
        // a checksum below 0x10 has a leading zero
        String low = "$GPGGA,123519.00,5230.9780,N,01322.6620,E,1,08,1.0,34.5,M,,,,*0B";
        assertTrue(NmeaParser.parse(low) instanceof FixReading);
        // a position sentence still ending in its line break
        assertTrue(NmeaParser.parse(GpsReceiver.sentence("GPGLL,5230.9780,N,01322.6620,E,123519.00,A,A")) instanceof PositionReading);
    }

    @Test
    public void a2_altitudeAndCourseEachUnderItsOwnName() throws Exception {
        // Two sentences feed one point: RMC brings position, speed and course, and GGA brings fix
        // quality and altitude.
        TrackPoint p = new TrackPoint();
        p.updateFrom(NmeaParser.parse(GpsReceiver.sentence("GPRMC,123519.00,A,5230.9780,N,01322.6620,E,2.72,80.0,010203,,,A").trim()));
        // DGPS fix (quality 2) counts as a fix
        p.updateFrom(NmeaParser.parse(GpsReceiver.sentence("GPGGA,123519.00,5230.9780,N,01322.6620,E,2,08,1.0,34.5,M,47.0,M,,").trim()));
        assertEquals(1, p.getFixType());
        assertTrue(p.hasValidFix());
        assertEquals(34.5f, p.getAltitude(), 0.01f);
        assertEquals(80.0f, p.getCourse(), 0.01f);
        // 2.72 knots times 0.5144 is about 1.399, within the 0.01 tolerance of 1.39.
        assertEquals(1.39f, p.getSpeed(), 0.01f);
        // Latitude 5230.9780 is 52 + 30.978/60 = 52.5163; longitude 01322.6620 gives 13 +
        // 22.662/60 = 13.3777.
        assertEquals("52.5163", p.getLatitude().toDecimalString());
        // fix bytes: time, lat, lon, altitude, speed, course
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(new GpsFix(p).toBytes()));
        assertEquals(p.getTimestamp(), in.readLong());
        assertEquals(52.5163, in.readDouble(), 1e-4);
        assertEquals(13.3777, in.readDouble(), 1e-4);
        assertEquals(34.5f, in.readFloat(), 0.01f);
        assertEquals(1.39f, in.readFloat(), 0.01f);
        assertEquals(80.0f, in.readFloat(), 0.01f);
        // south and west: the fix's radians are negative like its degrees
        p.updateFrom(NmeaParser.parse(GpsReceiver.sentence("GPGGA,123520.00,3352.1280,S,07037.2470,W,1,08,1.0,520.0,M,31.0,M,,").trim()));
        GpsFix south = new GpsFix(p);
        // 3352.1280 S is -(33 + 52.128/60) = -33.8688 and 07037.2470 W is -70.62078; both are
        // compared as radians within 1e-6.
        assertEquals(Math.toRadians(-33.8688), south.getLatitudeRadians(), 1e-6);
        assertEquals(Math.toRadians(-70.62078), south.getLongitudeRadians(), 1e-6);
    }

    @Test
    public void b_locationApiWizardShowsPosition() throws Exception {
        // Screen 61 with its first soft command should pass screen 22 and reach main screen 5 once
        // the provider answers.
        ScreenManager.openScreen(61);
        command(-1);
        waitTop(22, 2000);
        waitTop(5, 20000);
        waitFix(0, 5000);
        // Mode 3 is what the location API source leaves in the tracker.
        assertEquals(3, LocationTracker.getInstance().getMode());
    }

    @Test
    public void c_changeGpsFromSettings() throws Exception {
        // t is taken before the switch, so only a fix produced after it passes waitFix.
        long t = System.currentTimeMillis();
        ScreenManager.openScreen(41);
        command(-1);
        waitTop(22, 2000);
        waitTop(5, 20000);
        waitFix(t, 5000);
    }

    @Test
    public void d_noLocationProviderShowsScreen33() throws Exception {
        // Pointing the provider at a file that doesn't exist makes the location source fail.
        System.setProperty("gpsed.location.file", WALK + ".missing");
        ScreenManager.openScreen(41);
        command(-1);
        waitTop(22, 2000);
        assertTrue(MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return LocationTracker.getInstance().getEffectiveAction() == 4;
            }
        }, 5000));
        // Screen 33 stays on top for the next test, which starts there.
        waitTop(33, 40000);
    }

    @Test
    public void e_bluetoothGpsSearchSelectConnect() throws Exception {
        startReceiver();
        Thread.sleep(3000);
        long t = System.currentTimeMillis();
        command(-2); // 33: use a Bluetooth GPS
        waitTop(31, 2000);
        command(-1);
        waitTop(14, 2000);
        // A search may end on the device list 3, on 57 or directly on 5, so each of them is
        // accepted.
        assertTrue(MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return topId() == 3 || topId() == 57 || topId() == 5;
            }
        }, 30000));
        if (topId() == 3) {
            String[] names = (String[]) ((ScreenModel) MidpHarness.stack("screens").lastElement()).getContent();
            assertEquals("GPSed BT GPS", names[0]);
            // Soft command 3 (action -4) of the list is pressed once the receiver is confirmed as
            // its first entry.
            command(-4);
        }
        waitTop(5, 40000);
        waitFix(t, 10000);
        // The Bluetooth source sets mode 2 and saves the receiver's address under gps; the GPS
        // mode setting of 2 may take a moment, so it is polled.
        assertEquals(2, LocationTracker.getInstance().getMode());
        assertEquals(GpsReceiver.ADDRESS, AppSettings.getValue("gps"));
        assertTrue(MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return AppSettings.getGpsMode() == 2;
            }
        }, 10000));
    }

    @Test
    public void f_nextStartConnectsToSavedDevice() throws Exception {
        // Cancel on the connecting screen 57 while the receiver sends: reading stops and the stream closes
        ConnectionWorker.getInstance().stopRunning();
        // stopRunning plus requestRefresh play the Cancel; the worker must report itself
        // disconnected within 3 s.
        LocationTracker.getInstance().requestRefresh();
        assertTrue("disconnected", MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return !ConnectionWorker.getInstance().isConnected();
            }
        }, 3000));
        long last = AppSettings.getInstance().getLocation().getTimestamp();
        Thread.sleep(3000);
        // The location timestamp must stay the same for 3 s, which shows no reading goes on.
        assertEquals("no fix after Cancel", last, AppSettings.getInstance().getLocation().getTimestamp());
        // as after a restart: nothing connected, no device in the worker; only the saved one
        LocationTracker.clearAction();
        ConnectionWorker.getInstance().setService(new ServiceInfo("000000000000", (byte) 0));
        long t = System.currentTimeMillis();
        // Screen 1 should connect to the saved receiver and reach 5 with a fresh fix.
        ScreenManager.openScreen(1);
        waitTop(5, 40000);
        waitFix(t, 10000);
    }

    @Test
    public void g_connectionLostShowsScreen23ThenReconnects() throws Exception {
        receiver.destroy();
        receiver.waitFor();
        // Up to 90 s for the lost link to surface as screen 23 with effective action 11.
        waitTop(23, 90000);
        assertEquals(11, LocationTracker.getInstance().getEffectiveAction());
        startReceiver();
        Thread.sleep(3000);
        long t = System.currentTimeMillis();
        command(-1); // reconnect
        waitFix(t, 40000);
        // After reconnecting and a new fix, the effective action is back to 1.
        assertEquals(1, LocationTracker.getInstance().getEffectiveAction());
    }

    @Test
    public void h_noReceiverAtStartShowsScreen24() throws Exception {
        // The receiver from the previous test is stopped, and the worker is reset as at a start,
        // so the saved device can't be reached.
        receiver.destroy();
        receiver.waitFor();
        LocationTracker.clearAction();
        ConnectionWorker.getInstance().setService(new ServiceInfo("000000000000", (byte) 0));
        ScreenManager.openScreen(1);
        // Up to 90 s for the failed start to show screen 24; its first soft command leads to
        // search screen 14.
        waitTop(24, 90000);
        command(-1); // search again
        waitTop(14, 2000);
    }
}
