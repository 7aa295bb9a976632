/*
 * Drives the running MIDlet through ScreenManager and the view GameView currently shows, and reads
 * the back stack through MidpHarness as two parallel vectors, "ids" for screen ids and "screens"
 * for the matching models, with the top at the end. Class setup boots the app once and waits for
 * the wizard, and each test then reopens screen 58 and checks that it is the only entry. The key,
 * tap and action helpers call the top screen's handlers directly, as its view would after mapping
 * an event. The app's singletons live on between tests, so the test that starts the map timer and
 * changes the tracking state resets both in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.gps.BaseScreen;
import main.gps.GPSedMIDlet;
import main.gps.GameScene;
import main.gps.GameView;
import main.gps.ScreenManager;
import main.gps.TrackMap;

/**
 * Start-up, main screens, help/about/exit, error list, text layout, resume, and the back-stack rules of ScreenManager,
 * driven through the running MIDlet (MicroEmulator headless).
 */
public class ScreenFrameworkTest {

    @BeforeClass
    public static void bootToWizard() {
        MidpHarness.boot();
        // Boot returns before start-up is done, so this polls for up to 20 seconds until 58
        // appears anywhere in the stack; Vector.contains compares with equals, which is why the id
        // is boxed.
        assertTrue("first run ends on wizard page 58", MidpHarness.waitFor(() -> MidpHarness.stack("ids").contains(new Integer(58)), 20000));
    }

    /** Every test starts on a fresh wizard page 1, the only screen on the stack. */
    @Before
    public void home() {
        ScreenManager.openScreen(58);
        assertEquals(1, depth());
    }


    private static int topId() {
        return ((Integer) MidpHarness.stack("ids").lastElement()).intValue();
    }

    private static ScreenModel top() {
        return (ScreenModel) MidpHarness.stack("screens").lastElement();
    }

    private static int depth() {
        return MidpHarness.stack("ids").size();
    }

    private static String text(String key) {
        return Localizer.getInstance().localize(key);
    }

    /** A mapped key (DeviceProfile.mapKeyCode result) as GameView.keyPressed hands it to the view. */
    private static void key(int code) {
        // The code is passed as an already mapped value. In these tests 224 moves right and 223
        // moves left through the main screens, while in the help menus 222 moves the selection and
        // 225 opens the selected entry.
        GameView.getInstance().getCurrentScreen().handleKey(code);
    }

    /** A pointer release as GameView.pointerReleased hands it to the view. */
    private static void tap(int x, int y) {
        GameView.getInstance().getCurrentScreen().onPointerReleased(x, y);
    }

    private static void action(int id) {
        ((BaseScreen) top()).onAction(id);
    }

    private static void paintCurrent() {
        GameScene view = GameView.getInstance().getCurrentScreen();
        // Painting into an off-screen image of the canvas size runs the view's paint code without
        // a visible display, so a drawing error fails the test as an exception.
        view.paint(Image.createImage(GameView.getCanvasWidth(), GameView.getCanvasHeight()).getGraphics());
    }

    @Test
    public void startUpSplashLoadsAndTicksIntoWizard() {
        // Screen 1 is the splash: while it is up the view reports type 0, and the images that
        // later screens take from AppSettings are already loaded.
        ScreenManager.openScreen(1);
        assertEquals(1, topId());
        assertEquals(0, GameView.getInstance().getCurrentScreen().getType());
        assertTrue(AppSettings.getValue("0_big") instanceof Image);
        assertTrue(AppSettings.getValue("track_part_on_server") instanceof Image);
        assertTrue(MidpHarness.waitFor(() -> topId() == 58, 10000));
        assertFalse("the splash is not kept", MidpHarness.stack("ids").contains(new Integer(1)));
        assertEquals(1, depth());
    }

    @Test
    public void wizardForwardAndBack() {
        assertEquals(text("sE1"), top().getTitle());
        assertTrue(top().isContentKey());
        assertTrue(text((String) top().getContent()).startsWith("Welcome"));
        paintCurrent();
        // Forward (-1) pushes the next page each time, so the stack grows from 58 to 58 59, then
        // on up to 58 59 60 61.
        action(-1);
        assertEquals(59, topId());
        assertEquals(2, depth());
        action(-1);
        assertEquals(60, topId());
        assertEquals(text("s3"), top().getTitle());
        action(-1);
        assertEquals(61, topId());
        assertEquals(text("s4"), top().getTitle());
        // Back (-2) pops one page per press, 61 to 60 to 59, so the depth returns to 2 and then to
        // 1 at the first page.
        action(-2);
        assertEquals(60, topId());
        action(-2);
        assertEquals(59, topId());
        assertEquals("back unwinds instead of growing the stack", 2, depth());
        action(-2);
        assertEquals(58, topId());
        assertEquals(1, depth());
    }

    @Test
    public void mainScreensCycleWithLeftRight() {
        // Tracking state 2, a current track and a running map timer are set before screen 5 opens;
        // the finally block resets the map and the state.
        LocationTracker.setState((byte) 2);
        AppSettings.setCurrentTrack(new Entry(true));
        TrackMap.getInstance().startTimer();
        try {
            ScreenManager.openScreen(5);
            assertTrue(GameView.getInstance().getCurrentScreen() instanceof TrackingScreen);
            assertEquals(4, top().getLayout());
            paintCurrent();
            String status = LocationTracker.getInstance().buildStatusText();
            assertTrue(status, status.startsWith(text("GPS_NOT_FOUND")) || status.startsWith(text("dsc")));
            // Right walks 5, 16, 74 and back to 5; left walks the same ring the other way and
            // again ends at depth 2.
            key(224);
            assertEquals(16, topId());
            String[] lines = (String[]) top().getContent();
            assertTrue(lines[0], lines[0].startsWith(text("lat") + ": "));
            assertTrue(lines[4], lines[4].startsWith(text("name") + ": "));
            paintCurrent();
            key(224);
            assertEquals(74, topId());
            paintCurrent();
            key(224);
            assertEquals(5, topId());
            assertEquals("re-opening 5 unwinds 16 and 74", 2, depth());
            key(223);
            assertEquals(74, topId());
            key(223);
            assertEquals(16, topId());
            key(223);
            assertEquals(5, topId());
            assertEquals(2, depth());
            // the header arrows take taps as the left and right keys, a tap elsewhere does nothing
            int arrowY = (GameView.wideScreen ? 44 : 29) - 3;
            // arrowY is a few pixels above 44 or 29, depending on GameView.wideScreen. The right
            // arrow is hit one pixel inside its inset and moves 5 to 16, and the left arrow, hit
            // at its inset, moves 74 back to 16.
            tap(GameView.getCanvasWidth() / 2, GameView.getCanvasHeight() / 2);
            assertEquals(5, topId());
            tap(GameView.getCanvasWidth() - AppSettings.headerArrowInset - 1, arrowY);
            assertEquals(16, topId());
            key(224);
            assertEquals(74, topId());
            tap(GameView.getCanvasWidth() / 2, GameView.getCanvasHeight() / 2);
            assertEquals(74, topId());
            tap(AppSettings.headerArrowInset, arrowY);
            assertEquals(16, topId());
        } finally {
            TrackMap.getInstance().reset();
            TrackMap.visible = false;
            LocationTracker.setState((byte) 8);
        }
    }

    @Test
    public void helpMenuAndFaq() {
        // Trace: in menu 46, opening the first entry gives 52. After one selection step, opening
        // gives the FAQ list 53, and one step inside that list opens question 39.
        ScreenManager.openScreen(46);
        key(225);
        assertEquals(52, topId());
        assertEquals(text("miH"), top().getTitle());
        action(-1);
        assertEquals(46, topId());
        key(222);
        key(225);
        assertEquals(53, topId());
        key(222);
        key(225);
        assertEquals(39, topId());
        assertEquals(text("faq2"), top().getTitle());
        action(-1);
        assertEquals(53, topId());
        // Back (-2) from 53 returns to 46, and one more step from the FAQ entry opens 54, whose
        // content is the bare key sT rather than a localized text.
        action(-2);
        assertEquals(46, topId());
        key(222); // the menu kept its selection (FAQ)
        key(225);
        assertEquals(54, topId());
        assertEquals("sT", top().getContent());
    }

    @Test
    public void aboutShowsVersion() {
        ScreenManager.openScreen(8);
        String about = (String) top().getContent();
        assertTrue(about, about.startsWith(text("a1") + GPSedMIDlet.getVersion()));
        assertTrue(about.endsWith(text("a2")));
        paintCurrent();
        action(-1);
        assertEquals(58, topId());
    }

    @Test
    public void exitNoReturnsToTheScreenBelow() {
        ScreenManager.openScreen(11);
        assertEquals(text("exMs"), text((String) top().getContent()));
        action(-2);
        assertEquals(58, topId());
        assertEquals(1, depth());
    }

    @Test
    public void errorListShowsLocalizedAndRawCodes() {
        // The null call adds nothing the list shows. The content holds only the two codes, the
        // known one localized and the unknown one as given, joined by "~", and opening screen 9
        // empties the stored errors.
        AppSettings.addError((String) null);
        AppSettings.addError("BT_OFF");
        AppSettings.addError("E4711");
        ScreenManager.openScreen(9);
        assertEquals(text("BT_OFF") + "~E4711", top().getContent());
        assertEquals(text("err"), top().getTitle());
        assertEquals(0, AppSettings.getErrors().size());
        paintCurrent();
        action(-1);
        assertEquals(58, topId());
    }

    @Test
    public void waitScreensAreNotKeptAndCurrentIsTheOneBelow() {
        ScreenManager.openScreen(8);
        Object about = MidpHarness.stack("screens").lastElement();
        assertSame(MidpHarness.stack("screens").elementAt(0), ScreenManager.getScreenBelow());
        // With 58 and 8 open, getScreenBelow gave the wizard. Once wait screen 10 shows its
        // ProgressForm, it gives the about model, the screen just under the wait screen.
        ScreenManager.openScreen(10);
        assertTrue(GameView.getInstance().getCurrentScreen() instanceof ProgressForm);
        assertSame(about, ScreenManager.getScreenBelow());
        // Opening 9 drops the wait screen from the stack, so the about screen stays directly under
        // the error list.
        ScreenManager.openScreen(9);
        assertFalse(MidpHarness.stack("ids").contains(new Integer(10)));
        assertSame(about, ScreenManager.getScreenBelow());
        ScreenManager.popScreen(0);
        assertEquals(8, topId());
        assertSame("the covered instance comes back", about, MidpHarness.stack("screens").lastElement());
    }

    @Test
    public void errorOnWaitScreenCascadesDownToTheErrorList() {
        ScreenManager.openScreen(8);
        ScreenManager.openScreen(10);
        // The error command on wait screen 10 removes both 10 and the about screen and opens the
        // error list over 58, leaving 58, 9.
        GameView.getInstance().dispatchCommand(GameView.errorCommand);
        assertEquals(9, topId());
        assertEquals(58, ((Integer) MidpHarness.stack("ids").elementAt(0)).intValue());
        assertEquals(2, depth());
    }

    @Test
    public void cancelAfterANoticeReturnsToTheScreenBeforeIt() {
        AppSettings.setCurrentTrack(new Entry(true));
        ScreenManager.openScreen(111);
        action(-1); // public, not logged in and no account data: notice 114, whose OK opens the login 26
        assertEquals(114, topId());
        action(-1);
        LoginForm login = (LoginForm) MidpHarness.stack("screens").lastElement();
        // Cancel on the login goes back past notice 114 to 111, the screen that led to the notice.
        login.commandAction(AppSettings.cancelCommand, login);
        assertEquals(111, topId());
        ScreenManager.openScreen(71);
        action(-2); // send SMS: notice 115 on the charges, whose OK opens the recipient question 118
        action(-1);
        assertEquals(118, topId());
        // -3 is the question's third command; it returns to 71, past both 118 and notice 115.
        action(-3);
        assertEquals(71, topId());
    }

    /** The displayable shown once the display's queued changes are done. */
    private static Object shown() {
        Display display = Display.getDisplay(GPSedMIDlet.getInstance());
        boolean[] done = {false};
        // callSerially queues the lambda behind the display's pending changes, so getCurrent is
        // read only after they are applied; the one-element array lets the lambda set the flag.
        display.callSerially(() -> done[0] = true);
        assertTrue(MidpHarness.waitFor(() -> done[0], 5000));
        return display.getCurrent();
    }

    @Test
    public void resumeKeepsTheFormOnTop() throws Exception {
        // Screen 12 is shown as its own displayable rather than drawn on the GameView canvas, and
        // a pause and resume through MicroEmulator's MIDlet access keeps it current.
        ScreenManager.openScreen(12);
        Object login = MidpHarness.stack("screens").lastElement();
        assertSame(login, shown());
        org.microemu.MIDletAccess app = org.microemu.MIDletBridge.getMIDletAccess(GPSedMIDlet.getInstance());
        app.pauseApp();
        app.startApp();
        assertSame(login, shown());
        ScreenManager.openScreen(8);
        app.pauseApp();
        app.startApp();
        // Once a canvas screen such as 8 is on top, resuming shows the GameView.
        assertSame(GameView.getInstance(), shown());
    }

    @Test(timeout = 20000)
    public void textLayoutWrapsWideCharsEmptyTextAndShortBoxes() {
        javax.microedition.lcdui.Font f = javax.microedition.lcdui.Font.getDefaultFont();
        javax.microedition.lcdui.Graphics g = Image.createImage(50, 50).getGraphics();
        TextLayout narrow = new TextLayout();
        // The line is exactly one W wide, so "WW" breaks between the characters; the result lists
        // the lines joined by "~" and ends with a \2 character.
        narrow.setRight(f.charWidth('W'));
        assertEquals("a char as wide as the line takes a line of its own", "W~W~\2", narrow.wrapText(f, "WW", true));
        TextLayout empty = new TextLayout();
        empty.setRight(50);
        empty.setBottom(50);
        empty.setLineMetrics(f.getHeight(), 2);
        String none = empty.wrapText(f, "", true);
        assertEquals(0, TextLayout.lineCount(none));
        assertTrue(empty.drawText(g, f, 0, none, true));
        TextLayout low = new TextLayout();
        low.setRight(50);
        // The box is half a line high, so recalculateLayout leaves room for zero lines.
        low.setBottom(f.getHeight() / 2);
        low.setLineMetrics(f.getHeight(), 2);
        low.recalculateLayout();
        assertEquals("a box lower than a line holds none", 0, low.getMaxLines());
    }

    @Test
    public void popOnTheLastScreenKeepsItOrShowsErrors() {
        // Popping the only screen keeps it, and with nothing under it getScreenBelow is null; with
        // argument 2 the same pop opens error list 9 instead.
        ScreenManager.popScreen(0);
        assertEquals(58, topId());
        assertNull(ScreenManager.getScreenBelow());
        ScreenManager.popScreen(2);
        assertEquals(9, topId());
    }

    @Test
    public void localizerKeepsSpacesAndFallsBackToTheKey() {
        Localizer l = Localizer.getInstance();
        // An unknown key comes back unchanged and null gives null. Values keep their leading and
        // trailing spaces, keys are case-sensitive (dsc and Dsc give different texts), and a1
        // contains "~".
        assertEquals("no.such.key", l.localize("no.such.key"));
        assertNull(l.localize(null));
        assertTrue(l.localize("ENTER_ACCOUNT_FOR_POSTING_1").endsWith("for "));
        assertTrue(l.localize("LDN").startsWith(" "));
        assertEquals("Disconnected", l.localize("dsc"));
        assertEquals("Description", l.localize("Dsc"));
        assertTrue(l.localize("a1").indexOf('~') > 0);
    }
}
