package main.gps;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.AccountForm;
import unnamed.CommandScreen;
import unnamed.ListMenuScreen;
import unnamed.LoginForm;
import unnamed.PromptForm;
import unnamed.SettingsForm;
import unnamed.SmsForm;
import unnamed.TrackForm;

/**
 * Opens screens by id and keeps the back-stack: a BaseScreen model or an lcdui form per entry.
 */
public final class ScreenManager {

    /**
     * Ids are wrapped in commas so lookups match whole numbers only: ",6," does not match inside
     * ",16,".
     */
    private static final String LISTS = ",3,6,16,19,20,21,46,53,62,69,73,89,113,117,119,120,";
    private static final String WAITS = ",7,10,14,22,25,50,57,64,68,70,77,78,84,88,91,104,107,121,122,123,";
    private static final Vector ids = new Vector();
    private static final Vector screens = new Vector();

    /**
     * Every stack change holds the class lock. popScreen can call openScreen and itself while
     * holding it, because the lock is reentrant.
     */
    public static synchronized void openScreen(int id) {
        // An id is at most once on the stack: reopening it unwinds down to and including that
        // entry, then creates a new instance.
        int i = ids.indexOf(new Integer(id));
        if (i >= 0) {
            // re-open: release that instance and everything above it
            while (ids.size() > i) {
                drop();
            }
        } else if (!screens.isEmpty() && screens.lastElement() instanceof BaseScreen) {
            ((BaseScreen) screens.lastElement()).hide();
        }
        // wait screens, the splash and the notices whose one command opens the next screen are not kept under it
        int topId = ids.isEmpty() ? -1 : ((Integer) ids.lastElement()).intValue();
        int top = viewType(topId);
        if (top == 0 || top == 2 || topId == 114 || topId == 115) {
            drop();
        }
        Object s = create(id);
        ids.addElement(new Integer(id));
        screens.addElement(s);
        show(s, 0);
    }

    public static synchronized void popScreen(int event) {
        // The bottom screen is never popped; event 2 there opens screen 9 instead.
        if (ids.size() < 2) {
            if (event == 2) {
                openScreen(9);
            }
            return;
        }
        drop();
        Object s = screens.lastElement();
        // With event 99 a form that comes to the top is popped as well, and the screen under it
        // gets event 0.
        if (!(s instanceof BaseScreen) && event == 99) {
            popScreen(0);
        } else {
            show(s, event);
        }
    }

    /** Returns the screen under the active one, or null. */
    public static synchronized Object getScreenBelow() {
        return screens.size() < 2 ? null : screens.elementAt(screens.size() - 2);
    }

    /** Whether an lcdui form covers the canvas; unsynchronized, as the syncer's thread asks it. */
    static boolean isFormOnTop() {
        return !screens.isEmpty() && !(screens.lastElement() instanceof BaseScreen);
    }

    /**
     * Only BaseScreen models are released; forms are just taken off the stack.
     */
    private static void drop() {
        Object s = screens.lastElement();
        screens.removeElementAt(screens.size() - 1);
        ids.removeElementAt(ids.size() - 1);
        if (s instanceof BaseScreen) {
            ((BaseScreen) s).release();
        }
    }

    private static void show(Object s, int event) {
        if (s instanceof BaseScreen) {
            ((BaseScreen) s).onEvent(event);
        } else {
            Display.getDisplay(GPSedMIDlet.getInstance()).setCurrent((Displayable) s);
        }
    }

    private static Object create(int id) {
        switch (id) {
            case 12:
            case 26:
                return new LoginForm(id);
            case 17:
            case 65:
            case 67:
                return new TrackForm(id);
            case 72:
                return new SmsForm(id);
            case 76:
            case 83:
            case 87:
                return new AccountForm(id);
            case 106:
                return new PromptForm(id);
            default:
                // Ids 92-99 are settings forms, unless a case above names the id.
                if (id >= 92 && id <= 99) {
                    return new SettingsForm(id);
                }
                if (LISTS.indexOf("," + id + ",") >= 0) {
                    return new ListMenuScreen(id, 0);
                }
                return new CommandScreen(id, viewType(id));
        }
    }

    /** 0 splash, 2 wait screen, 3 main GPS screen, 4 map, 1 others */
    static int viewType(int id) {
        // Examples: viewType(1) = 0, viewType(5) = 3, viewType(7) = 2 (listed in WAITS),
        // viewType(2) = 1.
        return id == 1 ? 0 : id == 5 ? 3 : id == 74 ? 4 : WAITS.indexOf("," + id + ",") >= 0 ? 2 : 1;
    }
}
