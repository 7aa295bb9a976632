package main.gps;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ConnectionWorker;
import unnamed.DeviceProfile;
import unnamed.SettingsStore;
import unnamed.TrackSyncer;

public final class GPSedMIDlet extends MIDlet {

    private static GPSedMIDlet instance;
    /** Sony Ericsson layout: soft key command types and stop instead of close/back */
    public static boolean sonyEricssonModel;
    private boolean started;

    public GPSedMIDlet() {
        // The static helpers (vibrate, openUrl, getVersion, shutdown) reach the platform through
        // this one instance, set here.
        instance = this;
    }

    public static GPSedMIDlet getInstance() {
        return instance;
    }

    protected void startApp() {
        if (started) {
            // a form on top of the back-stack stays the current displayable; the canvas shows every other screen
            if (!ScreenManager.isFormOnTop()) {
                Display.getDisplay(this).setCurrent(GameView.getInstance());
            }
            return;
        }
        started = true;
        // Read only on the first start; later startApp calls just bring the current displayable
        // back.
        sonyEricssonModel = "SE".equals(DeviceProfile.getInstance().getPlatform());
        // Screen 1 is the splash (viewType 0), so it is dropped from the stack when the next
        // screen opens.
        ScreenManager.openScreen(1);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void vibrate(int millis) {
        Display.getDisplay(instance).vibrate(millis);
    }

    /** Whether the phone has a built-in GPS; not detectable, so the external GPS texts are shown. */
    public static boolean hasInternalGps() {
        return false;
    }

    public static void openUrl(String url) throws ConnectionNotFoundException {
        instance.platformRequest(url);
    }

    /** MIDlet-Version of the JAD/manifest; 2.03 (the version sent to the server) when started without one */
    public static String getVersion() {
        String v = instance.getAppProperty("MIDlet-Version");
        return v != null ? v : "2.03";
    }

    public static void shutdown() {
        // Only a visible map has a running timer to stop.
        if (TrackMap.visible) {
            TrackMap.getInstance().stopTimer();
        }
        ConnectionWorker.getInstance().shutdown();
        TrackSyncer.stop();
        SettingsStore.getInstance().storeProfile();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
