/*
 * Integration tests that drive recording, storing, reloading and deleting GPS tracks through the
 * running emulator harness. They check the frame layout of the written track files, the position
 * dot on the map image, path simplification and decimation, and settings kept in RMS. Most tests
 * start with the record helper, which makes a new current Entry, opens its file through Compass
 * and queues synthetic GGA fixes in LocationTracker. The After hook puts the tracker back to state
 * 4 and resets Compass, so every test starts with no open track. The static second counter is
 * shared by all tests and is never reset, so fix timestamps keep rising across the whole run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.gps.TrackMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tracks recorded into .gpsed files (Compass, Entry, FileStream),
 * kept in the list, continued, edited, deleted; settings kept in RMS.
 */
public class TrackStoreTest {

    /**
     * Seconds counter for synthetic fixes; each fix call adds one, which sets both the GGA time
     * and the small position offset that helper callers add.
     */
    private static int second;

    /**
     * Runs once per class: it boots the emulator and then waits up to 20 s until the "err" setting
     * exists, before any test touches AppSettings.
     */
    @BeforeClass
    public static void boot() {
        MidpHarness.boot();
        MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                return AppSettings.getValue("err") != null;
            }
        }, 20000);
    }

    @After
    public void stopRecording() {
        // State 4 is the value the pause test sets to stop recording; discard(-1) and
        // Compass.reset() then drop queued fixes and any open track before the next test.
        LocationTracker.setState((byte) 4);
        LocationTracker.discard(-1);
        Compass.reset();
    }

    /** A GGA fix north-east of the last one (south of the equator at a negative lat), one second later. */
    private static TrackPoint fix(double lat, double lon) {
        // Advancing first keeps every fix strictly later than the previous one, including fixes
        // made by earlier tests.
        second++;
        // Hour is fixed at 12 and minutes and seconds come from the counter; e.g. second 75 gives
        // "120115.00". The longitude gets a leading "0" because GGA uses three degree digits, so
        // 11.5 becomes "01130.0000". Altitude 500+second changes with every fix.
        String s = "$GPGGA,12" + two(second / 60 % 60) + two(second % 60) + ".00," + nmea(Math.abs(lat)) + (lat < 0 ? ",S,0" : ",N,0") + nmea(lon)
                + ",E,1,08,0.9," + (500 + second) + ".0,M,46.9,M,,";
        TrackPoint p = new TrackPoint();
        p.updateFrom(NmeaParser.parse(s));
        // The assertion message carries the sentence, so a parser that rejects it shows exactly
        // what was sent.
        assertTrue("fix parsed: " + s, p.hasValidFix());
        return p;
    }

    private static String two(int n) {
        // Pads values 0–9 to two digits, e.g. 7 gives "07"; only values below 60 reach it here.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static String nmea(double deg) {
        // Splits degrees into whole degrees and decimal minutes, e.g. 48.1 gives d=48, m=6.0, then
        // "48" + "0" + "6.0000" = "4806.0000". Locale.ROOT keeps the decimal point a dot in any
        // default locale.
        int d = (int) deg;
        double m = (deg - d) * 60;
        return two(d) + (m < 10 ? "0" : "") + String.format(java.util.Locale.ROOT, "%.4f", m);
    }

    /** Form 17's path: a new current track, its file, recording, n fixes queued. */
    private static Entry record(String name, int n) {
        Entry e = new Entry(true);
        AppSettings.setCurrentTrack(e);
        e.setName(name);
        e.setDescription("desc of " + name);
        Compass.getInstance().createTrack();
        // 5 is the status these tests expect after every successful createTrack, save and load.
        assertEquals(5, Compass.getStatus());
        // State 2 is the recording state that form 17 also leaves behind, so the fixes below are
        // accepted and queued.
        LocationTracker.setState((byte) 2);
        addFixes(n);
        return e;
    }

    private static void addFixes(int n) {
        for (int i = 0; i < n; i++) {
            // Each fix is 0.0001 degrees north and east of the previous one. At latitude 48 that
            // is about 11 m north and 7 m east, roughly 13 m apart, which the distance assertions
            // rely on.
            LocationTracker.getInstance().addFix(fix(48.1 + second * 0.0001, 11.5 + second * 0.0001));
        }
    }

    private static File file(Entry e) {
        // Track files live in the emulator's file system root under the user's home, inside the
        // working directory held in the "wDir" setting.
        return new File(System.getProperty("user.home") + "/.microemulator/filesystem/" + AppSettings.getValue("wDir"), e.getFileName());
    }

    /** The frames of a track file as {type, payload length}. */
    private static List<int[]> frames(File f) throws IOException {
        List<int[]> list = new ArrayList<int[]>();
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            // Each frame is one type byte, a 4-byte big-endian payload length, then the payload.
            // The loop reads until the stream is empty, so a file with a trailing partial frame
            // throws EOFException here.
            while (in.available() > 0) {
                int[] fr = {in.readUnsignedByte(), in.readInt()};
                // Only the header is kept, as {type, length}; the payload is skipped, so a 5-byte
                // header plus length moves the stream to the next frame.
                in.skipBytes(fr[1]);
                list.add(fr);
            }
        } finally {
            in.close();
        }
        return list;
    }

    private static void waitLoaded() {
        MidpHarness.waitFor(new MidpHarness.Condition() {
            public boolean holds() {
                // loadTrack runs in the background, so this polls for up to 10 s until the status
                // is neither 64 nor 61 before the caller reads the result.
                return Compass.getStatus() != 64 && Compass.getStatus() != 61;
            }
        }, 10000);
    }

    private static Entry load(String fileName, boolean full) {
        Entry e = new Entry();
        e.setFileName(fileName);
        // loadTrack reads the file named by the current track, so the Entry must be made current
        // before the call.
        AppSettings.setCurrentTrack(e);
        Compass.getInstance().loadTrack(full);
        waitLoaded();
        return e;
    }

    @Test
    public void distanceGrowsWhenTheSourceReusesItsPoint() {
        // both GPS sources update one TrackPoint in place and hand it to addFix each time
        Entry e = record("reused", 0);
        // The one TrackPoint is overwritten and passed again on each turn. Three fixes give two
        // gaps of about 13 m, about 27 m in all, which passes only if each call adds a new
        // position.
        TrackPoint p = new TrackPoint();
        for (int i = 0; i < 3; i++) {
            p.copyFrom(fix(48.2 + second * 0.0001, 11.6 + second * 0.0001));
            LocationTracker.getInstance().addFix(p);
        }
        assertTrue("distance " + e.getDistance(), e.getDistance() > 20);
    }

    @Test
    public void mapFollowsAFixWhoseFlagsAreResetAfterHandover() {
        // ConnectionWorker hands its one point to addFix and resets its flags straight after
        record("map", 1);
        // The map is reset after one fix has been recorded, so it is laid out around the start of
        // this track.
        TrackMap.getInstance().reset(); // a map around this track's start (the track form starts one too)
        TrackMap.getInstance().startTimer();
        try {
            TrackPoint p = new TrackPoint();
            p.copyFrom(fix(48.1 + second * 0.0001, 11.5 + second * 0.0001));
            LocationTracker.getInstance().addFix(p);
            // Clearing the flags right after the handover checks that the map still gets the
            // position after the caller reuses its point.
            p.resetFlags();
            assertTrue("the orange position dot on the map", MidpHarness.waitFor(() -> dot() >= 0, 3000));
            // two more fixes move the dot; one far south makes the map zoom out to its widest scale, where it goes on
            for (int i = 0; i < 2; i++) {
                int before = dot();
                LocationTracker.getInstance().addFix(fix(48.1 + second * 0.0001, 11.5 + second * 0.0001));
                assertTrue(MidpHarness.waitFor(() -> dot() >= 0 && dot() != before, 3000));
            }
            // Latitude -65 is thousands of kilometres south of the start, so the dot leaves the
            // visible image and dot() returns -1.
            LocationTracker.getInstance().addFix(fix(-65, 11.5));
            assertTrue(MidpHarness.waitFor(() -> dot() < 0, 3000));
            LocationTracker.getInstance().addFix(fix(48.1 + second * 0.0001, 11.5 + second * 0.0001));
            assertTrue("the dot back near the start", MidpHarness.waitFor(() -> dot() >= 0, 3000));
        } finally {
            // Runs even when an assertion fails, so later tests never see a running map or a
            // visible map.
            TrackMap.getInstance().reset();
            TrackMap.visible = false;
        }
    }

    /** Where the map image shows the orange position dot (first pixel index), or -1. */
    private static int dot() {
        Image map = (Image) AppSettings.getValue("trPic");
        int[] rgb = new int[map.getWidth() * map.getHeight()];
        // Copies the whole image row by row, with scanlength equal to the width, so index i is row
        // i / width, column i % width.
        map.getRGB(rgb, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // The alpha byte is masked off and the rest is compared with a fixed RGB value; the
            // first match in row-major order is returned.
            if ((rgb[i] & 0xFFFFFF) == 16743936) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newTrackWritesFramesToNamedFileAndRefreshDrainsQueue() throws IOException {
        Entry e = record("Walk:1", 3);
        // The colon in "Walk:1" becomes "-", and the name gets a date-time stamp and the .gpsed
        // extension.
        assertTrue(e.getFileName(), e.getFileName().matches("Walk-1_\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.gpsed"));
        assertEquals(e.getFileName(), AppSettings.getValue("ltName"));
        assertTrue(Compass.keepsFiles());
        assertTrue(Compass.isTrackOpen());
        assertEquals(3, LocationTracker.getCount());
        assertEquals(3, e.getPointCount());
        assertTrue("distance grows", e.getDistance() > 10);
        // refresh writes the queued fixes to the file, which empties the in-memory queue.
        Compass.getInstance().refresh();
        assertEquals(0, LocationTracker.getCount());
        List<int[]> fr = frames(file(e));
        // Frame types 3, 1, 2, 4: 1 and 2 carry the name and the description (see the nextFrame
        // test), and 4 holds the fixes.
        assertEquals(4, fr.size());
        assertEquals(3, fr.get(0)[0]);
        assertEquals(1, fr.get(1)[0]);
        assertEquals(2, fr.get(2)[0]);
        assertEquals(4, fr.get(3)[0]);
        // 36 bytes per fix: three fixes give a 108-byte payload.
        assertEquals(3 * 36, fr.get(3)[1]);
        // The offset points at the start of the fix frame: file length minus its 5-byte header
        // minus 108 bytes of payload.
        assertEquals(file(e).length() - 5 - 3 * 36, Compass.getInstance().getOffset());
        // a new track named like that file writes the file anew
        Compass.getInstance().save();
        // Passing the existing file name as the new track name yields exactly that file name. With
        // no fixes the rewritten file has only three frames, not four.
        Entry again = record(e.getFileName(), 0);
        assertEquals(e.getFileName(), again.getFileName());
        assertEquals(3, frames(file(again)).size());
    }

    @Test
    public void formsStartTrackAddWaypointAndEdit() throws IOException {
        // Interval -1 is stored and then reloaded into AppSettings before form 17 is opened.
        SettingsStore.getInstance().setUploadInterval(-1);
        AppSettings.loadUploadInterval();
        TrackForm start = new TrackForm(17);
        start.name.setString("Form");
        start.description.setString("by form");
        start.commandAction(start.okCommand, start);
        Entry e = AppSettings.getCurrentTrack();
        assertEquals("Form", e.getName());
        assertEquals(2, LocationTracker.getState());
        assertTrue(file(e).exists());
        addFixes(1);
        // The waypoint form reads its position from "wpos", so it gets the tracker's first queued
        // fix.
        AppSettings.putValue("wpos", LocationTracker.getPosition(0));
        TrackForm wp = new TrackForm(65);
        wp.name.setString("camp");
        wp.commandAction(wp.okCommand, wp);
        TrackForm edit = new TrackForm(67);
        assertEquals("by form", edit.description.getString());
        edit.name.setString("Renamed");
        edit.commandAction(edit.okCommand, edit);
        assertEquals("Renamed", AppSettings.getTrack(e.getFileName()).getName());
        List<int[]> fr = frames(file(e));
        // The single fix is still queued and not written, so no type 4 frame appears. The waypoint
        // adds type 5 as the fourth frame, and the edit appends frames ending with a type 2
        // description frame.
        assertEquals(6, fr.size());
        assertEquals(5, fr.get(3)[0]);
        assertEquals(2, fr.get(5)[0]);
        // read back, the edit's name frame wins over the header's
        Compass.getInstance().save();
        // The full load replays the frames in file order, so the later name frame overrides the
        // header's.
        Entry back = load(e.getFileName(), true);
        assertEquals("Renamed", back.getName());
        assertEquals(1, back.getWaypointCount());
    }

    @Test
    public void pauseKeepsFileAndFinishSavesCompleteFileInList() throws IOException {
        Entry e = record("Pause", 2);
        LocationTracker.setState((byte) 4);
        // With the tracker at state 4, createTrack keeps the same file and flushes the two queued
        // fixes.
        Compass.getInstance().createTrack(); // pause path of checkTrackState: same file, queue written
        assertEquals(0, LocationTracker.getCount());
        LocationTracker.setState((byte) 2);
        addFixes(2);
        Compass.getInstance().save();
        assertEquals(5, Compass.getStatus());
        assertFalse(Compass.isTrackOpen());
        List<int[]> fr = frames(file(e));
        // Frames 3, 1, 2, then one fix frame from the pause and one from the save.
        assertEquals(5, fr.size());
        assertEquals(4, fr.get(4)[0]);
        assertNotNull(AppSettings.getTrack(e.getFileName()));
        Compass.getInstance().loadTrackList();
        assertTrue(((Vector) AppSettings.getValue("Tlist")).contains(e.getFileName()));
        Entry back = load(e.getFileName(), true);
        assertEquals(5, Compass.getStatus());
        // Both fix frames are read back: 2 + 2 = 4 points.
        assertEquals(4, back.getPointCount());
        assertEquals("Pause", back.getName());
        assertEquals(e.getId(), back.getId());
        // The fixes lie at least one second apart, so the loaded duration is positive.
        assertTrue(back.getDuration() > 0);
    }

    @Test
    public void continueAfterRestartAppendsToSameFile() throws IOException {
        Entry e = record("Cont", 2);
        Compass.getInstance().refresh();
        String name = e.getFileName();
        // Size after the two fixes are flushed, used below to check that later writes append
        // instead of rewrite.
        long size = file(e).length();
        // restart: the track is not indexed, screen 50 makes a new Entry and reads the file named by ltName
        AppSettings.removeTrack(name);
        Compass.reset();
        LocationTracker.setState((byte) 4);
        Entry again = new Entry(true);
        AppSettings.setCurrentTrack(again);
        // false is the partial load; it must still restore the id, point count and distance from
        // the file named by ltName.
        Compass.getInstance().loadTrack(false);
        waitLoaded();
        assertEquals(5, Compass.getStatus());
        assertEquals(name, again.getFileName());
        assertEquals(e.getId(), again.getId());
        assertEquals(2, again.getPointCount());
        assertTrue(again.getDistance() > 0);
        LocationTracker.setState((byte) 2);
        addFixes(3);
        Compass.getInstance().save();
        assertEquals(5, Compass.getStatus());
        // Three new fixes append exactly one frame: 5 header bytes + 3 × 36 bytes of payload.
        assertEquals(size + 5 + 3 * 36, file(e).length());
        assertEquals(5, load(name, true).getPointCount());
    }

    @Test
    public void trackListAndDelete() throws Exception {
        Entry e = record("Gone", 1);
        Compass.getInstance().save();
        String name = e.getFileName();
        Compass.getInstance().loadTrackList();
        assertTrue(((Vector) AppSettings.getValue("Tlist")).contains(name));
        assertEquals(name, AppSettings.getValue("ltName"));
        AppSettings.putValue("trTDN", name);
        // The return value 5 is the status the other file operations here also end on.
        assertEquals(5, Compass.getInstance().deleteTrack(name));
        assertFalse(file(e).exists());
        // finishDelete updates the list and clears "ltName", which pointed at the deleted file.
        Compass.getInstance().finishDelete();
        assertFalse(((Vector) AppSettings.getValue("Tlist")).contains(name));
        assertNull(AppSettings.getValue("ltName"));
        // a missing file reads as "not found"
        load(name, true);
        assertEquals(13, Compass.getStatus());
        // the delete wait screen over the track list ends on the notice that the track is deleted
        Entry other = record("Gone too", 1);
        Compass.getInstance().save();
        Compass.getInstance().loadTrackList();
        AppSettings.putValue("trTDN", other.getFileName());
        main.gps.ScreenManager.openScreen(62);
        main.gps.ScreenManager.openScreen(68);
        // The harness's screen id stack, read while screens 62 and 68 run.
        Vector ids = MidpHarness.stack("ids");
        assertTrue(MidpHarness.waitFor(() -> !ids.contains(new Integer(68)), 5000));
        Thread.sleep(500); // the rest of the tick that ended the wait screen
        assertFalse(file(other).exists());
        // When the wait screen closes, the stack ends with the track list (62) and then screen 15
        // on top.
        assertEquals(new Integer(15), ids.lastElement());
        assertEquals(new Integer(62), ids.elementAt(ids.size() - 2));
    }

    @Test
    public void unknownFrameTypeIsUnreadable() throws IOException {
        Entry e = record("Bad", 0);
        Compass.getInstance().save();
        FileOutputStream out = new FileOutputStream(file(e), true);
        // Type 9, length 1, one payload byte: a well-formed frame whose type the reader does not
        // know.
        out.write(new byte[] {9, 0, 0, 0, 1, 0});
        out.close();
        load(e.getFileName(), true);
        // Status 17 means the file is unreadable, even though every earlier frame is valid.
        assertEquals(17, Compass.getStatus());
    }

    @Test
    public void nextFrameSkipsOtherTypesAndPassesNameFrames() {
        Entry e = record("Next", 2);
        Compass.getInstance().refresh();
        Compass c = Compass.getInstance();
        // addOffset takes a relative change, so subtracting the current offset moves the cursor
        // back to 0.
        c.addOffset(-c.getOffset());
        // Only type 4 is asked for, so the header, name and description frames are skipped; the
        // payload is a Vector holding the two fixes.
        Frame f = c.nextFrame(new int[] {4}, Compass.getStream());
        assertEquals(4, f.getType());
        assertEquals(2, ((Vector) f.getPayload()).size());
        long atFixes = c.getOffset();
        assertTrue(atFixes > 0);
        // The cursor stays at the start of the fix frame, and the same value is recorded as the
        // Entry's saved offset.
        assertEquals(atFixes, Entry.getSavedOffset());
        // the fix frame is not passed until the syncer moves the cursor
        assertEquals(atFixes, c.getOffset());
        assertEquals(4, c.nextFrame(new int[] {4}, Compass.getStream()).getType());
        c.addOffset(-c.getOffset());
        // From offset 0 the type 3 frame is skipped because it is not in the list, and the name
        // frame comes first.
        Frame name = c.nextFrame(new int[] {4, 5, 1, 2}, Compass.getStream());
        assertEquals(1, name.getType());
        assertEquals("Next", name.getPayload());
        Frame desc = c.nextFrame(new int[] {4, 5, 1, 2}, Compass.getStream());
        assertEquals("desc of Next", desc.getPayload());
        // The name and description frames were passed, but the cursor stops before the fix frame.
        assertEquals(atFixes, c.getOffset());
        // Moving past the fix frame by its payload length plus the header size reaches the end of
        // the file, so nextFrame returns null.
        c.addOffset(f.getLength() + Compass.headerSize);
        assertNull(c.nextFrame(new int[] {4, 5, 1, 2}, Compass.getStream()));
    }

    @Test
    public void rmsFallbackReadsCommittedRecordsInOrder() throws IOException {
        GpsFileStore s = GpsFileStore.getInstance();
        // Store 3 is opened with false, which starts it empty (see the reopen below).
        s.open((byte) 3, false, null);
        s.writeFully(new byte[] {1, 2, 3});
        s.commit();
        // Uncommitted bytes do not count: the length stays 3 until the second commit makes it 5.
        s.writeFully(new byte[] {4, 5});
        assertEquals(3, s.getLength());
        s.commit();
        assertEquals(5, s.getLength());
        // Reading from index 2 crosses the record boundary: the records {1,2,3} and {4,5} give 3,
        // 4, 5.
        s.seekTo(2);
        byte[] b = new byte[3];
        assertEquals(3, s.readFully(b));
        assertEquals(3, b[0]);
        assertEquals(5, b[2]);
        // Reopening with true keeps the committed 5 bytes; with false the store is empty again.
        s.open((byte) 3, true, null);
        assertEquals(5, s.getLength());
        s.open((byte) 3, false, null);
        assertEquals(0, s.getLength());
        s.disconnect();
    }

    @Test
    public void checkpointAt180FixesKeepsTheUnnamedTrack() {
        // form 17 left empty; every 180th fix stores the track in RMS
        Entry e = record("", 180);
        assertEquals(180, e.getPointCount());
        String name = AppSettings.getInstance().getInfoLines()[4];
        assertTrue("track info line " + name, name.endsWith(": "));
    }

    /** PathSimplifier run to its end, as a caller loops on isRunning(); the kept indexes. */
    private static String simplify(int tolerance, int... xy) {
        Vector list = new Vector();
        for (int i = 0; i < xy.length; i += 2) {
            list.addElement(new Pair(xy[i], xy[i + 1]));
        }
        // The simplifier is static, so it is reset and given a tolerance before every run.
        PathSimplifier.reset();
        PathSimplifier.setTolerance(tolerance);
        IndexList indexes = new IndexList();
        // Each call does part of the work and returns the index list to pass back in. The counter
        // fails the test if the run does not end within 100 calls.
        for (int n = 0; PathSimplifier.isRunning(); n++) {
            assertTrue("simplifying ends", n < 100);
            indexes = PathSimplifier.simplify(list, indexes);
        }
        return PathSimplifier.getResult().toString();
    }

    @Test
    public void pathSimplifierKeepsEachIndexOnceAndEnds() {
        // All five points are collinear, so only the endpoints remain.
        assertEquals("[0, 4]", simplify(5, 0, 0, 10, 0, 20, 0, 30, 0, 40, 0));
        // (20,0) lies about 11.1 from the chord (0,0)–(30,20), which is above 5, so it stays.
        // (10,1) then lies 1 from the line (0,0)–(20,0), so it is dropped.
        assertEquals("[0, 2, 3]", simplify(5, 0, 0, 10, 1, 20, 0, 30, 20));
        assertEquals("[0, 1]", simplify(5, 0, 0, 10, 0));
        // a round trip ends where it started
        assertEquals("[0, 1, 2, 3, 4]", simplify(5, 0, 0, 100, 0, 100, 100, 0, 100, 0, 0));
    }

    /** Fixes the given metres north of lat, lon, through LocationTracker.smoothTrack: the indexes kept. */
    private static Vector decimate(double lat, double lon, double[] north) {
        Vector fixes = new Vector();
        for (int i = 0; i < north.length; i++) {
            // Dividing by 111320 turns metres north into degrees of latitude; each fix also
            // advances the shared clock by one second.
            fixes.addElement(new GpsFix(fix(lat + north[i] / 111320, lon)));
        }
        // The result holds the indexes of the fixes that are kept.
        return LocationTracker.smoothTrack(fixes.size(), fixes);
    }

    @Test
    public void decimationKeepsTheMoveAndTheEndsOfAStop() {
        // 25 fixes northwards 20 m apart, then a stop of 25 fixes: the stop keeps its first and last fix
        double[] track = new double[50];
        for (int i = 0; i < 50; i++) {
            // Offsets 0, 20, … 480 m up to index 24; indexes 24–49 all stay at 480 m, so the stop
            // begins at index 24.
            track[i] = Math.min(i, 24) * 20;
        }
        Vector kept = decimate(48.1, 11.5, track);
        // 27 = the 25 entries covering the move, plus indexes 25 and 49 at the ends of the stop.
        assertEquals(27, kept.size());
        assertEquals(25, ((Integer) kept.elementAt(25)).intValue());
        assertEquals(49, ((Integer) kept.elementAt(26)).intValue());
        // the same near 90 degrees east: the move is no stop either
        assertEquals(27, decimate(23.8, 90.4, track).size());
    }

    @Test
    public void promptChoicesHoldInRms() {
        PromptForm form = new PromptForm(106);
        javax.microedition.lcdui.ChoiceGroup g = (javax.microedition.lcdui.ChoiceGroup) form.get(0);
        // The first and third choices are selected; OK stores them in RMS.
        g.setSelectedFlags(new boolean[] {true, false, true});
        form.commandAction(form.okCommand, form);
        AppSettings.setSyncEnabled(true);
        // Reloading from RMS overwrites the sync flag set just above, so the stored selection
        // (sync off) wins.
        AppSettings.getInstance().loadSettings();
        assertTrue(AppSettings.getUploadEnabled());
        assertFalse(AppSettings.getSyncEnabled());
        assertTrue(AppSettings.getAutoStart());
    }
}
