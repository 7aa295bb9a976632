package main.gps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceProfile;

/**
 * The one canvas: paints the current view, ticks it every 200 ms and passes keys and pointer events on.
 */
public final class GameView extends Canvas implements Runnable {

    private static final GameView instance = new GameView();
    /**
     * Read once from the shared instance when the class loads; 240 px or wider counts as wide.
     */
    public static final boolean wideScreen = instance.getWidth() >= 240;
    /** Tokens for dispatchCommand: they end a wait screen with success or error. */
    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command errorCommand = new Command("Error", Command.CANCEL, 1);

    private GameScene current;
    private boolean paused;
    private Thread ticker;

    public static GameView getInstance() {
        return instance;
    }

    public static int getCanvasWidth() {
        return instance.getWidth();
    }

    public static int getCanvasHeight() {
        return instance.getHeight();
    }

    /**
     * Any Throwable from the lookup, such as a denied or unknown key, becomes null.
     */
    public static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isNotSamsung() {
        return !"samsung".equals(DeviceProfile.getInstance().getPlatform());
    }

    public void showScreen(GameScene scene) {
        current = scene;
        Display display = Display.getDisplay(GPSedMIDlet.getInstance());
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }
        // One ticker thread for the whole run, started by the first showScreen; its loop never
        // ends.
        if (ticker == null) {
            ticker = new Thread(this);
            ticker.start();
        }
        renderFrame();
    }

    public GameScene getCurrentScreen() {
        return current;
    }

    public void renderFrame() {
        try {
            repaint();
        } catch (RuntimeException e) {
            // MicroEmulator's event queue can fail on a repaint from two threads at once; the next one paints
        }
    }

    /** Hands c to the current view as if the platform had sent it. */
    public void dispatchCommand(Command c) {
        // not while a form covers the canvas: the form (26) waits for the reply itself
        if (current != null && !ScreenManager.isFormOnTop()) {
            current.commandAction(c, this);
        }
    }

    /**
     * Command changes run on the event thread: MicroEmulator walks the command list there (showNotify) and its
     * event thread dies, freezing the phone, when another thread (syncer, file reader) changes the list meanwhile.
     */
    public void addCommand(final Command c) {
        Display.getDisplay(GPSedMIDlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                GameView.super.addCommand(c);
            }
        });
    }

    public void removeCommand(final Command c) {
        Display.getDisplay(GPSedMIDlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                GameView.super.removeCommand(c);
            }
        });
    }

    /** true pauses the tick, false resumes it */
    public void setPaused(boolean pause) {
        // Only the 200 ms tick stops; paint, keys and pointer events still reach the view.
        paused = pause;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(200);
                // A paused or hidden canvas gets no onRefresh. Anything thrown by the view is
                // swallowed, so one failing tick never stops the ticker.
                if (!paused && current != null && isShown()) {
                    current.onRefresh();
                }
            } catch (Throwable t) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (current == null) {
            return;
        }
        if (current.getType() != 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        current.paint(g);
    }

    protected void keyPressed(int keyCode) {
        if (current != null) {
            // Raw key codes are mapped per device before the view sees them.
            current.handleKey(DeviceProfile.getInstance().mapKeyCode(keyCode));
        }
    }

    protected void pointerReleased(int x, int y) {
        if (current != null) {
            current.onPointerReleased(x, y);
        }
    }

    /**
     * The whole view is redrawn when the canvas comes back from behind a form or a system screen.
     */
    protected void showNotify() {
        if (current != null) {
            current.redraw();
        }
    }
}
