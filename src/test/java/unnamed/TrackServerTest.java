/*
 * Tests run in name order and share one app, one server and one fix clock. a_ registers bob, the
 * upload tests log in as carol and make tracks through Compass, and the last two check the message
 * encoding and the digest on their own. Fixes are built from NMEA sentences whose time rises by
 * one second per call, so points stay in order across tests. awaitSynced waits for TrackSyncer to
 * stop, and answerThenLoseServer holds the stub so that one request is answered and the next meets
 * a closed port. The proxy port, carol's password and the server are put back in finally blocks
 * where a test changes them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.TrackerServer;

/**
 * Account, login and uploads against the stub tracking server, driven through TrackSyncer,
 * LoginForm and Compass as the program drives them. The app reaches the server through the HTTP proxy settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackServerTest {
    private static TrackerServer server;
    private static int port;
    /**
     * Counts the seconds of fix time already used. It only grows, so each new fix is later than
     * every earlier one in this run.
     */
    private static int second;

    @BeforeClass
    public static void boot() throws Exception {
        MidpHarness.boot();
        server = new TrackerServer();
        port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Boot is done once the app has stored its error list under "err", and errors() casts that
        // value.
        assertTrue(MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return AppSettings.getValue("err") != null;
            }
        }, 20000));
    }

    @AfterClass
    public static void shutdown() {
        TrackSyncer.stop();
        server.stop();
    }

    @Before
    public void clearErrors() {
        // Each test starts with an empty error list, so any entry comes from that test.
        errors().removeAllElements();
    }

    private static Vector errors() {
        return (Vector) AppSettings.getValue("err");
    }

    private static void await(String what, MidpHarness.Condition c) {
        assertTrue(what, MidpHarness.waitFor(c, 15000));
    }

    private static void awaitSynced() {
        await("upload finished", new MidpHarness.Condition() {
            public boolean holds() {
                // The check is only !isRunning, so it also holds before an upload has begun;
                // callers start the upload first.
                return !TrackSyncer.isRunning();
            }
        });
    }

    /** Logs in through form 26 as the user does. */
    private static void login(String login, String password) {
        // Follows the same path as pressing OK on form 26; callers await the result.
        LoginForm f = new LoginForm(26);
        f.login.setString(login);
        f.password.setString(password);
        f.commandAction(f.okCommand, f);
    }

    private static void loggedIn() {
        // carol is added on first use with password secret2; f_ changes it and puts it back.
        if (!server.accounts.containsKey("carol")) {
            server.accounts.put("carol", "secret2");
        }
        login("carol", "secret2");
        await("logged in", new MidpHarness.Condition() {
            public boolean holds() {
                return TrackSyncer.isLoggedIn();
            }
        });
    }

    /** A valid fix from the GPS, one second after the previous one. */
    private static TrackPoint fix() {
        second++;
        // Builds the hhmmss time: second 5 gives 121005 and second 61 gives 121101, with the
        // seconds padded to two digits.
        String t = "12" + (10 + second / 60) + (second % 60 < 10 ? "0" : "") + second % 60;
        TrackPoint p = new TrackPoint();
        p.updateFrom(NmeaParser.parse("$GPGGA," + t + ",4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"));
        // GGA carries the fix quality and altitude, and RMC the valid flag, speed and course. The
        // latitude minutes end in 10 + second % 90, so second 5 gives 4807.015 and second 90 wraps
        // to 4807.010.
        p.updateFrom(NmeaParser.parse("$GPRMC," + t + ",A,4807.0" + (10 + second % 90) + ",N,01131.000,E,022.4,084.4,230394,003.1,W"));
        return p;
    }

    private static void record(int n) {
        for (int i = 0; i < n; i++) {
            LocationTracker.getInstance().addFix(fix());
        }
    }

    /** Form 17: a new track; live upload when an interval is chosen and the phone is logged in. */
    private static Entry newTrack(String name, boolean live) {
        // Clears the updated flag, resets Compass and calls discard(-1) before the new Entry
        // becomes current and tracking state 2 is set.
        TrackSyncer.clearTrackUpdated();
        Compass.reset();
        LocationTracker.discard(-1);
        Entry e = new Entry(true);
        e.setName(name);
        e.setDescription("");
        AppSettings.setCurrentTrack(e);
        LocationTracker.setState((byte) 2);
        // With createTrack the server has no track until a later sync, as c_ checks.
        if (live) {
            Compass.getInstance().upload();
        } else {
            Compass.getInstance().createTrack();
        }
        return e;
    }

    /** Logged in, a live upload due at every fix, and a new track already on the server. */
    private static Entry liveTrack(String name) {
        loggedIn();
        // Interval 1 makes every fix due for upload; the track is already on the server when the
        // helper returns.
        SettingsStore.getInstance().setUploadInterval(1);
        AppSettings.loadUploadInterval();
        Entry e = newTrack(name, true);
        awaitSynced();
        return e;
    }

    private static TrackerServer.Track serverTrack(Entry e) {
        return server.getTrack("carol", e.getId());
    }

    /** Holds the server while the program sends; on release the server answers it, and the next request finds no server. */
    private static void answerThenLoseServer(Runnable send, Runnable beforeAnswer) throws Exception {
        // Binding port 0 and closing the socket yields a port with nothing listening, so a request
        // sent there is refused.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        synchronized (server) {
            send.run();
            // The pause lets the request reach the stub, which waits on this monitor. beforeAnswer
            // then changes the stub's state, and the proxy port moves before the lock is released.
            Thread.sleep(300);
            beforeAnswer.run();
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
    }

    private static void assertInOrderNoneTwice(TrackerServer.Track t, int n) {
        // Equal stored and received counts mean no fix reached the server twice, and both must
        // equal n.
        assertEquals(n, t.points.size());
        assertEquals("a fix was sent twice", n, t.received);
    }

    @Test
    public void a_registerLoginWrongPasswordAndRestart() throws Exception {
        LoginForm f = new LoginForm(12);
        f.login.setString("bob");
        f.password.setString("secret1");
        f.email.setString("bob@example.org");
        // Form 12 registers bob; the wait covers both the server account and the installation id
        // the app stores.
        f.commandAction(f.registerCommand, f);
        await("registered", new MidpHarness.Condition() {
            public boolean holds() {
                return server.accounts.containsKey("bob") && SettingsStore.getInstance().getInstallationId() != null;
            }
        });
        assertEquals("bob", SettingsStore.getInstance().getLogin());

        login("bob", "wrong");
        await("server's message", new MidpHarness.Condition() {
            public boolean holds() {
                return !errors().isEmpty();
            }
        });
        // The error text comes from the server's reply, and no session is opened.
        assertEquals("Wrong login or password", errors().elementAt(0));
        assertFalse(TrackSyncer.isLoggedIn());

        login("bob", "secret1");
        await("logged in", new MidpHarness.Condition() {
            public boolean holds() {
                return TrackSyncer.isLoggedIn();
            }
        });
        assertTrue(server.installations.contains(SettingsStore.getInstance().getInstallationId()));

        // restart: no session; the stored account logs in again by itself when the server asks (Error 22)
        TrackSyncer.stop();
        // After stop there is no session, but the login name stays stored, as a new form 26 shows.
        assertFalse(TrackSyncer.isLoggedIn());
        assertEquals("bob", new LoginForm(26).login.getString());
        CommandMessage m = new CommandMessage("CreateOrUpdateTrack");
        m.put("id", 77L);
        m.setString("name", "after restart");
        TrackSyncer.getInstance().enqueue(m);
        await("track made after the re-login", new MidpHarness.Condition() {
            public boolean holds() {
                return server.getTrack("bob", 77L) != null;
            }
        });
        // Track 77 existing and an open session show that the syncer logged in again and resent
        // the command.
        assertTrue(TrackSyncer.isLoggedIn());

        // the server asks for a new login and is lost before it: the login fails once and is not sent on and on
        try {
            answerThenLoseServer(new Runnable() {
                public void run() {
                    CommandMessage lost = new CommandMessage("CreateOrUpdateTrack");
                    lost.put("id", 78L);
                    TrackSyncer.getInstance().enqueue(lost);
                }
            }, new Runnable() {
                public void run() {
                    server.sessions.clear();
                }
            });
            await("the lost server's error", new MidpHarness.Condition() {
                public boolean holds() {
                    return !errors().isEmpty();
                }
            });
            Thread.sleep(1000);
            // Trace: track 78 is answered with a login request, and that login meets the closed
            // port. One second later, the error list must hold no more than two entries.
            assertTrue(errors().size() + " errors", errors().size() <= 2);
        } finally {
            // Restoring the proxy port lets the later tests reach the stub again.
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    @Test
    public void b_liveUploadSendsPointsAsTheyCome() {
        loggedIn();
        SettingsStore.getInstance().setIntervalMode(1);
        SettingsStore.getInstance().setUploadInterval(1);
        AppSettings.loadUploadInterval();
        Entry e = newTrack("live", true);
        awaitSynced();
        assertEquals("live", serverTrack(e).name);
        // After each batch of fixes, refresh is called and the sync awaited; the server then holds
        // 5 and then 12 points, none of them twice.
        record(5);
        Compass.getInstance().refresh();
        awaitSynced();
        assertInOrderNoneTwice(serverTrack(e), 5);
        record(7);
        Compass.getInstance().refresh();
        awaitSynced();
        assertInOrderNoneTwice(serverTrack(e), 12);
        long[] times = new long[12];
        int i = 0;
        for (Long t : serverTrack(e).points.keySet()) {
            times[i++] = t.longValue();
        }
        assertTrue(times[0] < times[11]);
    }

    @Test
    public void c_savedTrackUploadWithPrivacyAndCancel() throws Exception {
        loggedIn();
        // Interval -1 means no live upload, so after save the server has no track yet.
        SettingsStore.getInstance().setUploadInterval(-1);
        AppSettings.loadUploadInterval();
        Entry e = newTrack("saved", false);
        record(4);
        Compass.getInstance().refresh();
        record(3);
        LocationTracker.setState((byte) 8);
        Compass.getInstance().save();
        assertNull(serverTrack(e));

        // 62 → 64 → 10 with privacy 112 "private"
        e.setAccessType((byte) 1);
        // The entry's access type 1 is private. prepareOfflineUpload and startSync send the saved
        // file, and the server must store that access, all 7 points and the finished mark.
        TrackSyncer.prepareOfflineUpload();
        TrackSyncer.getInstance().startSync();
        awaitSynced();
        TrackerServer.Track t = serverTrack(e);
        assertEquals(1, t.access);
        assertInOrderNoneTwice(t, 7);
        assertTrue(t.finished);

        // cancel while the first request is on its way: nothing more reaches the server
        Entry other = newTrack("cancelled", false);
        record(6);
        LocationTracker.setState((byte) 8);
        Compass.getInstance().save();
        // Holding the server monitor keeps the first request unanswered while stop runs. Half a
        // second after release, the syncer must be idle and the track absent or without points.
        synchronized (server) {
            TrackSyncer.prepareOfflineUpload();
            TrackSyncer.getInstance().startSync();
            Thread.sleep(300);
            TrackSyncer.stop();
        }
        Thread.sleep(500);
        assertFalse(TrackSyncer.isRunning());
        assertTrue(serverTrack(other) == null || serverTrack(other).points.isEmpty());
    }

    @Test
    public void d_finishUploadsWaypointsAndRename() {
        loggedIn();
        SettingsStore.getInstance().setUploadInterval(-1);
        AppSettings.loadUploadInterval();
        Entry e = newTrack("hike", false);
        record(3);
        // wpos is set to the last recorded point before the waypoint Summit is added.
        AppSettings.putValue("wpos", LocationTracker.getPosition(LocationTracker.getCount() - 1));
        Compass.getInstance().refresh();
        Compass.getInstance().addWaypoint("Summit");
        record(2);
        e.setName("Hike renamed");
        Compass.getInstance().updateNameDescription();
        // finish (107): the track is saved and uploaded
        LocationTracker.setState((byte) 8);
        // Saving and syncing after the finish must deliver the new name, one waypoint and all five
        // points.
        Compass.getInstance().save();
        TrackSyncer.prepareOfflineUpload();
        TrackSyncer.getInstance().startSync();
        awaitSynced();
        TrackerServer.Track t = serverTrack(e);
        assertEquals("Hike renamed", t.name);
        assertEquals(1, t.waypoints.size());
        assertTrue(t.waypoints.containsValue("Summit"));
        assertInOrderNoneTwice(t, 5);
    }

    @Test
    public void e_serverLostDuringLiveUploadGoesOfflineAfterTwoTries() throws Exception {
        loggedIn();
        SettingsStore.getInstance().setUploadInterval(200);
        AppSettings.loadUploadInterval();
        // The server is stopped before the live track starts, so every request fails; the finally
        // block restarts it on the port the proxy points at.
        server.stop();
        try {
            Entry e = newTrack("offline", true);
            record(3);
            await("offline", new MidpHarness.Condition() {
                public boolean holds() {
                    return AppSettings.getUploadInterval() == -1;
                }
            });
            assertFalse(TrackSyncer.isRunning());
            assertFalse(TrackSyncer.isLoggedIn());
            assertEquals(-1, SettingsStore.getInstance().getUploadInterval());
            // The entry keeps a file name after going offline.
            assertNotNull(e.getFileName());
        } finally {
            server.start(port);
        }
    }

    @Test
    public void f_sessionExpiredDuringUploadResendsTheRefusedPoints() {
        Entry e = liveTrack("expiring");
        record(4);
        // Clearing the sessions expires the login in the middle of the upload. The syncer logs in
        // again with the stored password, and the 4 points arrive once.
        server.sessions.clear();
        Compass.getInstance().refresh();
        awaitSynced();
        assertTrue(TrackSyncer.isLoggedIn());
        assertInOrderNoneTwice(serverTrack(e), 4);

        // expired again, and the stored password is no longer taken: the upload stops instead of logging in on and on
        server.accounts.put("carol", "changed");
        try {
            // With carol's password changed on the server, the stored one is refused. The upload
            // must stop with no session, and the server must still hold only the 4 earlier points.
            server.sessions.clear();
            record(2);
            Compass.getInstance().refresh();
            await("upload stopped", new MidpHarness.Condition() {
                public boolean holds() {
                    return !TrackSyncer.isRunning();
                }
            });
            assertFalse(TrackSyncer.isLoggedIn());
            assertInOrderNoneTwice(serverTrack(e), 4);
        } finally {
            server.accounts.put("carol", "secret2");
        }
    }

    @Test
    public void g_unknownTrackIsCreatedBeforeItsPoints() throws Exception {
        Entry e = liveTrack("forgotten");
        // Emptying the server's tracks makes the next points refer to an unknown track, so the
        // track must be made again with its name before its 3 points.
        server.tracks.clear();
        record(3);
        Compass.getInstance().refresh();
        awaitSynced();
        assertEquals("forgotten", serverTrack(e).name);
        assertInOrderNoneTwice(serverTrack(e), 3);

        // forgotten again, and the server is lost before the track is made anew: the screens still tick
        try {
            answerThenLoseServer(new Runnable() {
                public void run() {
                    record(1);
                    Compass.getInstance().refresh();
                }
            }, new Runnable() {
                public void run() {
                    server.tracks.clear();
                }
            });
            await("offline", new MidpHarness.Condition() {
                public boolean holds() {
                    return AppSettings.getUploadInterval() == -1;
                }
            });
            // paused is a private field of GameView, read here through reflection on its instance.
            java.lang.reflect.Field paused = main.gps.GameView.class.getDeclaredField("paused");
            paused.setAccessible(true);
            assertFalse("the view's tick stays paused", paused.getBoolean(main.gps.GameView.getInstance()));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    @Test
    public void h_finishingALiveTrackSendsItsPrivacyAndEndsIt() {
        Entry e = liveTrack("finishing");
        SettingsForm.endPrompts((byte) 0, true); // 101: Public
        record(4); // the first fix goes at once (the interval has passed), the others come while it is on its way
        awaitSynced();
        assertTrue("sent when the interval has passed, not only every 180 fixes", serverTrack(e).points.size() > 0);
        // Finish track: screen 7 saves the file and, on its next tick, starts the last upload
        AppSettings.getInstance().setTrackState((byte) 8);
        Compass.getInstance().save();
        awaitSynced();
        // Calling checkTrackState(true, 5) runs the check of that next tick directly.
        CommandScreen.checkTrackState(true, 5);
        awaitSynced();
        assertTrue(serverTrack(e).finished);
        // Access 0 matches the public choice sent through endPrompts, and the finished track
        // leaves no last track name stored.
        assertEquals(0, serverTrack(e).access);
        assertInOrderNoneTwice(serverTrack(e), 4);
        assertNull("not offered to continue after a restart", SettingsStore.getInstance().getLastTrackName());
    }

    @Test
    public void messageRoundTripOfEveryTagAndList() throws Exception {
        CommandMessage m = new CommandMessage("Login");
        m.setString("login", "bob");
        // A null string is not written, so it reads back as null; an absent int reads as 0.
        m.setString("skipped", null);
        m.put("i", -7);
        m.put("l", 1L << 40);
        m.setBytes("b", new byte[] {1, 2, 3});
        m.setString("password", "pw");
        Vector list = CommandMessage.parse(m.toBytes());
        assertEquals(1, list.size());
        CommandMessage r = (CommandMessage) list.elementAt(0);
        assertEquals("Login", r.getCommand());
        assertEquals("bob", r.getString("login"));
        assertNull(r.getString("skipped"));
        assertEquals(-7, r.getInt("i"));
        assertEquals(1L << 40, r.getLong("l"));
        assertArrayEquals(new byte[] {1, 2, 3}, r.getBytes("b"));
        assertEquals(0, r.getInt("absent"));

        CommandMessage login = new CommandMessage("Login");
        login.setString("login", "bob");
        login.setString("password", "pw");
        // Pins the encoded size of a Login with two short strings, so any change to the framing
        // shows up here.
        assertEquals(41, login.toBytes().length);
        CommandMessage id = new CommandMessage("LoggedIn");
        id.setString("id", "42");
        Vector two = new Vector();
        two.addElement(login);
        two.addElement(id);
        Vector back = CommandMessage.parse(CommandMessage.serializeAll(two));
        assertEquals("LoggedIn", ((CommandMessage) back.elementAt(1)).getCommand());
        // The id is written as the string "42" and read back with getInt as 42.
        assertEquals(42, ((CommandMessage) back.elementAt(1)).getInt("id"));
        // An empty list still serializes to 4 bytes.
        assertEquals(4, CommandMessage.serializeAll(new Vector()).length);
    }

    @Test
    public void md5OfAbc() {
        Codec c = new Codec(null);
        c.update("abc".getBytes());
        // A Codec built with null digests "abc", and the test compares the hex form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Codec.toHex(c.digest()));
        Codec longer = new Codec(null);
        // 100 bytes span more than one 64-byte block, so the padding after a full block is checked
        // too.
        longer.update(new byte[100]);
        assertEquals("6d0bb00954ceb7fbee436bb55a8397a9", Codec.toHex(longer.digest()));
    }
}
