package unnamed;

import main.gps.GPSedMIDlet;

/**
 * Test helper: starts GPSed in MicroEmulator's headless host, once per test JVM,
 * with the system class loader (so tests see the app's statics), RMS in memory
 * and JSR-75 files under ${user.home}/.microemulator/filesystem (roots c/ and e/).
 */
public final class MidpHarness {

    /**
     * Set on the first call only, so every test class in the JVM shares one MIDlet.
     */
    private static boolean booted;

    private MidpHarness() {
    }

    /** Boots MicroEmulator with GPSedMIDlet and waits until the MIDlet exists. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        // Must be set before MicroEmulator touches AWT.
        System.setProperty("java.awt.headless", "true");
        // The system class loader lets the tests reach the same static fields as the app.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "main.gps.GPSedMIDlet"});
        // The wait's result is not checked, so boot returns after 20 seconds even if no MIDlet
        // appeared.
        waitFor(new Condition() {
            public boolean holds() {
                return GPSedMIDlet.getInstance() != null;
            }
        }, 20000);
    }

    /** ScreenManager's back-stack: "ids" (Integer screen ids) or "screens" (the screens themselves). */
    public static java.util.Vector stack(String name) {
        try {
            // The private static fields of ScreenManager are read by reflection, hence the null
            // receiver.
            java.lang.reflect.Field f = main.gps.ScreenManager.class.getDeclaredField(name);
            f.setAccessible(true);
            return (java.util.Vector) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A state a test waits for. */
    public interface Condition {
        boolean holds();
    }

    /** Polls the condition every 50 ms; returns whether it held before the timeout. */
    public static boolean waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports false.
                return false;
            }
        }
        // One last check after the deadline, so a condition that comes true at the very end still
        // counts.
        return c.holds();
    }
}
