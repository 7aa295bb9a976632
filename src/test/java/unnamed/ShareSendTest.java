/*
 * Boots the MIDlet once with an emulated Bluetooth stack, a contacts file and an SMS outbox in a
 * temporary directory, and a stub TrackerServer reached through the HTTP proxy properties. It then
 * wraps MicroEmulator in a proxy that records every platformRequest URL. Before each test, bob is
 * logged in if no session is open, screen 8 is opened and a fresh current track named Walk is set.
 * Tests then go screen by screen: press sends a command to the top model or form, and waitTop
 * polls until the expected id is on top, since the app changes screens from its own threads. Reads
 * of the stack lock ScreenManager.class, the same lock the polling takes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import main.gps.BaseScreen;
import main.gps.ScreenManager;
import stub.FileReceiver;
import stub.TrackerServer;

/**
 * Sharing to social networks and sending a track or the position, each job as a
 * user would go through the screens: the test presses the commands of the screen on top.
 */
public class ShareSendTest {

    private static TrackerServer server;
    private static File tmp;
    private static File received;
    private static FileReceiver receiver;
    /**
     * Holds the URLs the app passed to platformRequest, in call order; the map test clears it
     * before pressing.
     */
    private static final Vector requests = new Vector();

    @BeforeClass
    public static void setUp() throws Exception {
        tmp = Files.createTempDirectory("h5").toFile();
        System.setProperty("bluecove.stack", "emulator");
        EmulatorTestsHelper.startInProcessServer();
        // the phone's radio serves every thread of the app; the receiver gets its own (runNewEmulatorStack)
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        File pim = new File(tmp, "contacts.txt");
        // The contacts file has a comment line, then one name;numbers entry per line. Anna Berg
        // carries two numbers and sorts before Zed Zulu, which the SMS test relies on.
        Files.write(pim.toPath(), "# name;numbers\nZed Zulu;+4933333\nAnna Berg;+4911111;+4922222\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("gpsed.pim.file", pim.getPath());
        System.setProperty("gpsed.sms.outbox", new File(tmp, "outbox.txt").getPath());
        server = new TrackerServer();
        // start(0) takes a free port and returns it, and the proxy properties route the app's HTTP
        // to that port.
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        server.accounts.put("bob", "secret");
        // Accounts for networks 0 and 1 on the server. The sharing tests show these as Facebook
        // and MySpace, and network 1 accepts only the password good.
        server.addNetwork(0, "fb", "fbpw", null);
        server.addNetwork(1, "ms", "good", null);
        MidpHarness.boot();
        // the platform: record the URLs the app hands over
        final MicroEmulator emu = MIDletBridge.getMicroEmulator();
        // The proxy is installed after boot, around the emulator that boot set up. platformRequest
        // is recorded and answers false, which in MIDP tells the app it need not exit first; every
        // other call goes on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(a[0]);
                            return Boolean.FALSE;
                        }
                        return m.invoke(emu, a);
                    }
                }));
        received = new File(tmp, "received");
        receiver = new FileReceiver(received);
        // The receiver runs on a new emulated stack of its own, so the app can discover it as a
        // separate device.
        EmulatorTestsHelper.runNewEmulatorStack(receiver);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        receiver.stop();
        server.stop();
    }

    @Before
    public void logIn() {
        // The session lasts across tests, so the login is sent only when none is open, and is then
        // awaited for up to 30 seconds.
        if (!TrackSyncer.isLoggedIn()) {
            CommandMessage msg = new CommandMessage("Login");
            msg.setString("login", "bob");
            msg.setString("password", "secret");
            TrackSyncer.getInstance().enqueue(msg);
            assertTrue("logged in", waitFor(new MidpHarness.Condition() {
                public boolean holds() {
                    return TrackSyncer.isLoggedIn();
                }
            }));
        }
        ScreenManager.openScreen(8);
        Entry track = new Entry(true);
        track.setName("Walk");
        AppSettings.setCurrentTrack(track);
    }

    // --- sharing to social networks ---

    @Test
    public void shareTrackAfterEnteringTheNetworkAccount() {
        AppSettings.putValue("LOGIN_FACEBOOK", "");
        // An empty Facebook login and all four networks disabled make checkSharing open share form
        // 83.
        for (int n = 0; n < 4; n++) {
            AppSettings.setNetworkEnabled(n, false);
        }
        CommandScreen.checkSharing();
        AccountForm share = (AccountForm) waitTop(83);
        ((ChoiceGroup) AccountForm.getItems(share)[1]).setSelectedIndex(0, true);
        // setSelectedIndex does not notify listeners in MIDP, so itemStateChanged is called by
        // hand; selecting network 0 opens its settings form 92.
        new SettingsItemListener(share).itemStateChanged(AccountForm.getItems(share)[1]);
        SettingsForm facebook = (SettingsForm) waitTop(92);
        assertEquals("Facebook settings", facebook.getTitle());
        // Filling fb/fbpw and confirming returns to form 83, where the message is then typed.
        fill(facebook, new String[] {"fb", "fbpw"});
        ((TextField) AccountForm.getItems(share)[0]).setString("Nice walk");
        synchronized (TrackSyncer.getInstance()) { // the reply must not come before the wait screen (a fast local server)
            press(waitTop(83), AppSettings.confirmCommand);
        }
        Object privacy = waitTop(110);
        synchronized (TrackSyncer.getInstance()) {
            press(privacy, 0); // public
        }
        waitTop(79);
        assertTrue(text("mes"), text("mes").startsWith("The track was posted to Facebook"));
        assertTrue(AppSettings.getCurrentTrack().isSharedTo(0));
        // The server records the share on network 0, and the app enables that network and stores
        // fb as its login.
        assertEquals("[0]", server.getTrack("bob", AppSettings.getCurrentTrack().getId()).sharedOn.toString());
        assertTrue(AppSettings.isNetworkEnabled(0));
        assertEquals("fb", SettingsStore.getInstance().getNetworkLogin(0));
    }

    @Test
    public void refusedNetworkLoginOpensItsFormAgain() {
        AppSettings.putValue("LOGIN_MYSPACE", "ms");
        AppSettings.putValue("PASSWORD_MYSPACE", "bad");
        for (int n = 0; n < 4; n++) {
            // Only network 1 is enabled and its stored password is wrong; failedLoginScreens is
            // emptied before the login runs.
            AppSettings.setNetworkEnabled(n, n == 1);
        }
        AppSettings.failedLoginScreens.removeAllElements();
        synchronized (TrackSyncer.getInstance()) {
            AppSettings.getInstance().login(false);
        }
        waitTop(103);
        // Notice 103 names MySpace. Its first command opens settings form 97, where good
        // credentials lead on to privacy screen 110.
        assertTrue(String.valueOf(((CommandScreen) top()).getContent()).indexOf("MySpace") > 0);
        press(top(), 0);
        SettingsForm form = (SettingsForm) waitTop(97);
        assertEquals("MySpace settings", form.getTitle());
        synchronized (TrackSyncer.getInstance()) {
            fill(form, new String[] {"ms", "good"});
        }
        waitTop(110);
    }

    @Test
    public void promptsAndAlwaysNoHoldAfterRestart() {
        // All three prompts are enabled and loaded before screens 109, 108 and 86 ask their
        // questions.
        SettingsStore.getInstance().setPromptEnabled(true, 1);
        SettingsStore.getInstance().setPromptEnabled(true, 2);
        SettingsStore.getInstance().setPromptEnabled(true, 3);
        AppSettings.getInstance().loadSettings();
        ScreenManager.openScreen(109);
        press(waitTop(109), 1); // share
        waitTop(76);
        ScreenManager.openScreen(108);
        press(waitTop(108), 2); // always no
        waitTop(5);
        AppSettings.putValue("mes", Localizer.getInstance().localize("ALERT_1"));
        ScreenManager.openScreen(86);
        press(waitTop(86), 2); // always no to sharing, then asked about the upload
        // After the first always no, 86 stays on top with ALERT_2 as its message; the second
        // always no ends on screen 5.
        waitTop(86);
        assertEquals(Localizer.getInstance().localize("ALERT_2"), text("mes"));
        press(top(), 2);
        waitTop(5);
        AppSettings.setAutoStart(true);
        AppSettings.setUploadEnabled(true);
        AppSettings.setSyncEnabled(true);
        // The three flags are forced on before the reload, and each must come back false from
        // loadSettings.
        AppSettings.getInstance().loadSettings(); // a restart reads the stored answers
        assertFalse(AppSettings.getAutoStart());
        assertFalse(AppSettings.getUploadEnabled());
        assertFalse(AppSettings.getSyncEnabled());
    }

    @Test
    public void bloggerNeedsABlogName() {
        ScreenManager.openScreen(95);
        SettingsForm blogger = (SettingsForm) waitTop(95);
        // An empty blog name opens notice 15, whose first command returns to the same Blogger form
        // instance. A second fill with a name stores it and gives network 3 credentials.
        fill(blogger, new String[] {"bl", "blpw", ""});
        press(waitTop(15), 0);
        assertEquals(blogger, waitTop(95));
        fill(blogger, new String[] {"bl", "blpw", "myblog"});
        assertEquals("myblog", SettingsStore.getInstance().getBlogName());
        assertTrue(AppSettings.hasCredentials(3));
    }

    @Test
    public void sharingASharedTrackAsksFirst() {
        // Network 2 is marked as already shared, so checkSharing asks first on 85, naming Twitter,
        // and command 0 goes on to 76.
        AppSettings.getCurrentTrack().markShared(2);
        CommandScreen.checkSharing();
        waitTop(85);
        assertTrue(text("mes"), text("mes").startsWith("This track was already shared on Twitter"));
        press(top(), 0);
        waitTop(76);
    }

    // --- sending a track or the position ---

    @Test
    public void sendTrackByBluetooth() throws Exception {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // The bytes follow a varied pattern, so a shifted or truncated copy fails the array
            // comparison.
            bytes[i] = (byte) (i * 7);
        }
        String name = "Walk_2024.05.01-10-00-00.gpsed";
        writeTrackFile(name, bytes);
        // Entries are cleared so that screen 70 finds no known target and searches; the search
        // returns to 69 with the devices it found.
        LocationTracker.entries.clear();
        AppSettings.putValue("fTSnd", name);
        ScreenManager.openScreen(69);
        ScreenManager.openScreen(70); // no targets known yet: search
        waitTop(69);
        String target = null;
        for (Enumeration e = LocationTracker.entries.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // The device whose kind is 3 is taken as the receiver; if several match, the last one
            // enumerated wins.
            if (LocationTracker.getDeviceKind(key) == 3) {
                target = key;
            }
        }
        assertNotNull("receiver found", target);
        FileSender.getInstance().reset();
        // The sender is reset and pointed at the receiver's service. Opening 25 starts the send,
        // and the test waits for message TSs before comparing bytes.
        FileSender.getInstance().select(new ServiceInfo(LocationTracker.getServiceAddress(target), LocationTracker.getDeviceKind(target)));
        ScreenManager.openScreen(25);
        final File got = new File(received, name);
        waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return Localizer.getInstance().localize("TSs").equals(AppSettings.getValue("mes"));
            }
        });
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void sendWithoutReceiverShowsError() throws Exception {
        writeTrackFile("x.gpsed", new byte[10]);
        AppSettings.putValue("fTSnd", "x.gpsed");
        AppSettings.addError(null);
        FileSender.getInstance().reset();
        // No emulated device has this address, so the send ends on error list 9 with error 18 and
        // the text ucNR1.
        FileSender.getInstance().select(new ServiceInfo("0B1000000999", (byte) 2));
        ScreenManager.openScreen(25);
        String shown = String.valueOf(((CommandScreen) waitTop(9)).getContent());
        assertEquals(18, FileSender.getInstance().getError()); // not reachable
        assertTrue(shown, shown.indexOf(Localizer.getInstance().localize("ucNR1")) >= 0);
    }

    @Test
    public void myPositionOpensTheMapInTheBrowser() {
        setPosition();
        ScreenManager.openScreen(71);
        CommandScreen screen = (CommandScreen) waitTop(71);
        // After action -20, screen 71's content shows the position. 5230.000 N and 01324.000 E
        // read as 52° 30' and 13° 24', which gives 52.5 and 13.4 in the URL checked below.
        screen.onAction(-20);
        String shown = String.valueOf(screen.getContent());
        assertTrue(shown, shown.indexOf("52") > 0 && shown.indexOf("13") > 0);
        requests.removeAllElements();
        // Command 0 asks the platform to open the map URL; the proxy records the URL instead, and
        // the screen moves on to 15.
        press(screen, 0);
        waitTop(15);
        assertEquals(1, requests.size());
        String url = (String) requests.elementAt(0);
        assertTrue(url, url.startsWith("http://map.example/w.php?lat=52.5") && url.indexOf("&lon=13.4") > 0);
    }

    @Test
    public void sendPositionBySmsToAContact() throws Exception {
        setPosition();
        ScreenManager.openScreen(71);
        press(waitTop(71), 1);
        press(waitTop(115), 0);
        press(waitTop(118), 0); // pick from the address book
        waitTop(119);
        // Names come sorted, so Anna Berg is first. Action -1 picks her and lists her numbers on
        // 120, where index 1 is +4922222, so index 0 is +4911111.
        assertEquals("Anna Berg", AppSettings.getSortedNames()[0]);
        ((BaseScreen) top()).onAction(-1);
        waitTop(120);
        assertEquals("+4922222", AppSettings.getPhoneNumbers()[1]);
        ((BaseScreen) top()).onAction(-1);
        SmsForm sms = (SmsForm) waitTop(72);
        // Picking the first number fills the recipient field of SMS form 72. Confirming sends the
        // message, and the outbox file is written with a To line, the form's text and the
        // position.
        assertEquals("+4911111", ((TextField) sms.get(0)).getString());
        press(sms, AppSettings.confirmCommand);
        final File outbox = new File(System.getProperty("gpsed.sms.outbox"));
        assertTrue(waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return outbox.exists();
            }
        }));
        String sent = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.startsWith("To: +4911111\n") && sent.indexOf(((TextField) sms.get(1)).getString()) > 0);
        assertTrue(sent, sent.indexOf("52") > 0 && sent.indexOf("13") > 0);
    }

    // --- helpers ---

    private static void setPosition() {
        TrackPoint p = new TrackPoint();
        p.setLatitude(new Coordinate("5230.000", "N"));
        p.setLongitude(new Coordinate("01324.000", "E"));
        AppSettings.getInstance().setLocation(p);
    }

    private static void writeTrackFile(String name, byte[] bytes) throws Exception {
        // The file goes under .microemulator/filesystem in the user's home, in the c/h5 folder
        // that wDir then names.
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/h5");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(bytes);
        out.close();
        AppSettings.putValue("wDir", "c/h5/");
    }

    private static String text(String key) {
        // String.valueOf turns a missing value into "null", so the assertions print it instead of
        // failing on a cast.
        return String.valueOf(AppSettings.getValue(key));
    }

    private static void fill(Form form, String[] values) {
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        press(form, AppSettings.confirmCommand);
    }

    /** Presses command i of a screen model, as its view does */
    private static void press(Object screen, int i) {
        ((BaseScreen) screen).onAction(-1 - i);
    }

    /**
     * Delivers the command to the form's listener as LCDUI would.
     */
    private static void press(Object form, javax.microedition.lcdui.Command c) {
        ((CommandListener) form).commandAction(c, (Displayable) form);
    }

    private static boolean waitFor(MidpHarness.Condition c) {
        return MidpHarness.waitFor(c, 30000);
    }


    private static Object top() {
        // Uses the same lock as the check in waitTop.
        synchronized (ScreenManager.class) {
            return MidpHarness.stack("screens").lastElement();
        }
    }

    /** Waits until screen id is on top and returns it */
    private static Object waitTop(final int id) {
        boolean on = waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                synchronized (ScreenManager.class) {
                    Vector ids = MidpHarness.stack("ids");
                    return !ids.isEmpty() && ((Integer) ids.lastElement()).intValue() == id;
                }
            }
        });
        // On a timeout, the message shows the whole stack and the current errors.
        assertTrue("screen " + id + " on top, stack " + MidpHarness.stack("ids") + " err " + AppSettings.getValue("err"), on);
        return top();
    }
}
