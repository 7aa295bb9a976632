/*
 * Holds the application's process-wide state as one singleton plus many static fields. These
 * include a string-keyed store that mixes startup images with credentials, captions and an error
 * list, a table of saved track entries keyed by lower-cased file name, and flags for networks,
 * uploads and contacts. loadSettings must run before most other methods: it fills the store from
 * bundled PNG resources and from SettingsStore, seeds the location and unit words, and drains
 * stored track entries into the table. Formatting methods turn the current location and current
 * track into text in the unit chosen by speedUnit, some also writing a caption back into the
 * store, and drawing helpers paint digit strings and the compass ball from stored images. The
 * login flow compares a digest of each enabled network's stored login with one kept by storeHash
 * and, on mismatch, queues an account check through TrackSyncer before choosing a screen.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.gps.GameView;
import main.gps.ScreenManager;

/**
 * The private constructor keeps this class to one instance; that instance carries per-session
 * display state (location, position text, backlight, unit words, SMS number), while everything
 * else is static and reached without it.
 */
public final class AppSettings
{
    /**
     * Built by its field initializer before the static block runs, because static initializers
     * execute in source order; the constructor must therefore touch only instance fields, since
     * statics such as statusKeys are still null at that moment.
     */
    private static final AppSettings _instance = new AppSettings();
    public static final Font smallFont;
    /**
     * Each of these layout values is fixed once per run in the static block, picking the first
     * alternative when GameView.wideScreen is true and the second otherwise; GameView must have
     * settled that flag before this class is first used.
     */
    public static final int headerArrowInset;
    public static final int satelliteIconX;
    public static final int satelliteIconY;
    public static final int satelliteCountX;
    public static final int satelliteCountY;
    public static final int clockY;
    public static final int statusIconX;
    public static final int statusTextX;
    public static final int topOffset;
    public static final int speedLabelShift;
    public static final int distanceLabelShift;
    public static final int timeLabelShift;
    public static final int speedIconX;
    public static final int minorStep;
    public static final int majorStep;
    public static final int shadowOffset;
    public static final int baseIndex;
    public static final int innerPadding;
    public static final int outerPadding;
    public static final int thinStroke;
    public static final int thickStroke;
    public static final int compassRadius;
    /**
     * True from class load until clearFirstLaunch runs; nothing in this class sets it back to
     * true, so it reports only whether clearing has happened yet in this run.
     */
    private static boolean firstLaunch;
    /**
     * Loaded from SettingsStore in loadSettings; setAutoConnect changes only this copy and does
     * not write it back.
     */
    private int autoConnect;
    private byte trackState;
    /**
     * One table shared by images (under the names in imageNames), credential strings, captions
     * written by the formatters and the error Vector under "err". A Hashtable cannot hold null
     * values, which is why putValue turns a null into a removal.
     */
    private static final Hashtable store;
    /**
     * Saved track entries keyed by file name lower-cased, so getTrack, removeTrack and saveTrack
     * all ignore case; two names that differ only in case share one slot and the later one
     * replaces the earlier.
     */
    private static final Hashtable tracks;
    public static final int[] selectionColors;
    /**
     * Localization keys; within this class only indices 2 and 3 are read, by setLocation for the
     * latitude and longitude labels.
     */
    private static String[] statusKeys;
    /**
     * One key per line of getInfoLines, where the index also picks the value appended after the
     * label; reordering this array changes which value follows which label, and index 3 is printed
     * as a bare caption.
     */
    private static String[] displayKeys;
    private static byte mapType;
    private static long startTime;
    /**
     * Cached copies of the upload interval and its mode, refreshed from SettingsStore only by
     * loadUploadInterval, so they go stale if SettingsStore changes without that call.
     */
    private static long uploadInterval;
    private static long screenShownTime;
    /**
     * Each name is loaded from the resource "/name.png" and stored under the same name;
     * drawDigits, drawCompassBall and getTrackStateIcon look images up by these exact strings, so
     * renaming an entry here requires renaming it at each lookup too.
     */
    private final String[] imageNames = { "vert-arrows", "world_directions", "status_main", "arrow_left_big", "arrow_right_big",
            "satellites_big", "tracking_gr_icon_big", "0_med", "1_med", "2_med", "3_med", "4_med", "5_med", "6_med",
            "7_med", "8_med", "9_med", "colon_med", "dot_med", "bg_medium", "speed_icon", "distance_icon", "0_big",
            "1_big", "2_big", "3_big", "4_big", "5_big", "6_big", "7_big", "8_big", "9_big", "dot_big", "bg_big",
            "course_icon", "compass_big", "time_icon", "compass_ball", "scroll_down", "scroll_up", "alert_red_icon_big",
            "tracking_yel_icon_big", "pause_gr_icon_big", "pause_yel_icon_big", "status_second", "progress", "bg_small",
            "compass_small", "arrow_left_small", "arrow_right_small", "satellites_small", "tracking_gr_icon_small",
            "tracking_yel_icon_small", "pause_gr_icon_small", "pause_yel_icon_small", "alert_red_icon_small", "0_small",
            "1_small", "2_small", "3_small", "4_small", "5_small", "6_small", "7_small", "8_small", "9_small",
            "colon_small", "dot_small", "track_on_mobile_icon", "track_on_server_icon", "empty_track_icon",
            "track_part_on_server" };
    /**
     * Created once in the static block with localized labels. closeCommand, backCommand and
     * stopCommand share one label key but differ in command type and priority, which decides how
     * the platform places them.
     */
    public static final Command settingsCommand;
    public static final Command aboutCommand;
    public static final Command helpCommand;
    public static final Command closeCommand;
    public static final Command backCommand;
    public static final Command okCommand;
    public static final Command confirmCommand;
    public static final Command cancelCommand;
    public static final Command stopCommand;
    public static final Command exitCommand;
    public static final Command dismissCommand;
    private static int speedUnit;
    private static long uploadOffset;
    private static byte uploadIntervalMode;
    private static boolean recording;
    private static byte gpsMode;
    /**
     * Localized unit words filled in by loadSettings and null before it; only the duration line of
     * getInfoLines uses them.
     */
    private String dayUnit;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    private static int serverPointsCount;
    /**
     * Shared by all track formatters. getInfoLines and formatDateTime dereference it without a
     * check, while formatDistance and formatDuration return fixed zero text when it is null.
     */
    private static Entry currentTrack;
    /**
     * Rebuilt on every setLocation call from the localized latitude and longitude labels; it stays
     * null until the first setLocation.
     */
    private String positionText;
    private static byte subscribed;
    private TrackPoint location;
    /**
     * Held one higher than the value the public accessors use, so the constructor default of 1
     * reads back as 0 through getBacklightLevel.
     */
    private int backlightLevel;
    private long lastTimestamp;
    /**
     * Index i names network i in every switch of this class (0 to 3), and joinNetworkNames relies
     * on that alignment.
     */
    public static final String[] networkNames;
    /**
     * login overwrites this with each enabled network it visits, so afterwards it holds the
     * highest enabled index.
     */
    private static int networkIndex;
    private static int encryptionType;
    /**
     * Set only by setSocialLogin; after login it holds the result for the last enabled network
     * processed.
     */
    private static byte[] encryptedPassword;
    private static boolean facebookEnabled;
    private static boolean myspaceEnabled;
    private static boolean twitterEnabled;
    private static boolean bloggerEnabled;
    /**
     * Hex digest strings written by storeHash and read by login; each stays null until storeHash
     * runs for that network, so login treats that network as not matching.
     */
    private static String facebookHash;
    private static String myspaceHash;
    private static String twitterHash;
    private static String bloggerHash;
    private static boolean syncEnabled;
    private static boolean autoStart;
    private static boolean uploadEnabled;
    private static String[] trackDetails;
    private static String[] sortedNames;
    private static String[] phoneNumbers;
    private static Object contactList;
    /**
     * Maps contact keys to phone data as filled elsewhere, until sortContacts replaces it with a
     * table keyed by the string forms of sorted positions ("0", "1", ...).
     */
    private static Hashtable contactPhones;
    private String smsNumber;
    private static boolean contactsLoaded;
    /**
     * Cleared by setUploadEnabled(false) and setSyncEnabled(false) respectively; login reads both
     * to choose the screen after a sync login.
     */
    public static boolean uploadQueued;
    public static boolean syncQueued;
    /**
     * Starts at -1 in the static block and is reset to 0 at the start of each login, then counts
     * enabled networks whose digest did not match.
     */
    public static int failedLogins;
    public static Stack failedLoginScreens;
    public static int failedNetwork;
    public static boolean syncRequested;
    
    /**
     * Only instance fields are set here; backlightLevel 1 means the public level starts at 0, and
     * smsNumber starts as a non-null string so getSmsNumber returns non-null until set otherwise.
     */
    private AppSettings() {
        super();
        this.trackState = 0;
        this.positionText = null;
        this.backlightLevel = 1;
        this.lastTimestamp = 0L;
        this.smsNumber = "";
    }
    
    /**
     * Returns null for an absent key; callers cast the result to the type they stored under that
     * key.
     */
    public static Object getValue(final String key) {
        return AppSettings.store.get(key);
    }
    
    /**
     * A null value removes the key instead of storing it, since Hashtable.put rejects null; so
     * putValue(key, null) followed by getValue(key) yields null.
     */
    public static void putValue(final String key, final Object value) {
        if (value != null) {
            AppSettings.store.put(key, value);
        }
        else {
            AppSettings.store.remove(key);
        }
    }
    
    public static AppSettings getInstance() {
        return AppSettings._instance;
    }
    
    /**
     * Order matters: images first, then the error list, then the cached settings and the tracks.
     * restoreTrack, addError, buildUrl and getInfoLines all depend on values placed here.
     */
    public final void loadSettings() {
        try {
            // Loads from the last name down to the first. Because the try wraps the whole loop, an
            // IOException ends loading, and every name earlier in the array than the failing one
            // stays absent, so its lookups return null.
            for (int i = this.imageNames.length - 1; i >= 0; --i) {
                AppSettings.store.put(this.imageNames[i], Image.createImage("/" + this.imageNames[i] + ".png"));
            }
        }
        catch (IOException ex) {}
        // Creates the error list that getErrors and addError reach through the store; addError
        // before this point dereferences null.
        putValue("err", new Vector());
        loadUploadInterval();
        AppSettings.speedUnit = SettingsStore.getInstance().getSpeedUnit();
        putValue("ltName", SettingsStore.getInstance().getLastTrackName());
        putValue("wDir", SettingsStore.getInstance().getWorkDir());
        this.autoConnect = SettingsStore.getInstance().getAutoConnect();
        this.backlightLevel = SettingsStore.getInstance().getBacklightLevel();
        // A freshly constructed TrackPoint gives getLocation, buildUrl and getInfoLines something
        // to read before any real position arrives; going through setLocation also builds
        // positionText, which needs Localizer.
        this.setLocation(new TrackPoint());
        this.dayUnit = Localizer.getInstance().localize("day");
        this.hourUnit = Localizer.getInstance().localize("hr");
        this.minuteUnit = Localizer.getInstance().localize("min");
        this.secondUnit = Localizer.getInstance().localize("sec");
        // Drains the loaded vector from the front into tracks, so the vector ends empty; a null
        // result simply leaves tracks unchanged.
        final Vector entries = SettingsStore.getInstance().loadEntries();
        if (entries != null) {
            while (entries.size() > 0) {
                final Entry track;
                AppSettings.tracks.put((track = (Entry)entries.elementAt(0)).getFileName().toLowerCase(), track);
                entries.removeElementAt(0);
            }
        }
        // Credentials for networks 0 to 3 go into the store under fixed keys; hasCredentials,
        // login, storeHash and resetCredentials read the same keys, so all must stay in step.
        putValue("LOGIN_FACEBOOK", SettingsStore.getInstance().getNetworkLogin(0));
        putValue("PASSWORD_FACEBOOK", SettingsStore.getInstance().getNetworkPassword(0));
        SettingsStore.getInstance().isEnabled(0);
        putValue("LOGIN_MYSPACE", SettingsStore.getInstance().getNetworkLogin(1));
        putValue("PASSWORD_MYSPACE", SettingsStore.getInstance().getNetworkPassword(1));
        SettingsStore.getInstance().isEnabled(1);
        putValue("LOGIN_TWITTER", SettingsStore.getInstance().getNetworkLogin(2));
        putValue("PASSWORD_TWITTER", SettingsStore.getInstance().getNetworkPassword(2));
        SettingsStore.getInstance().isEnabled(2);
        putValue("LOGIN_BLOGGER", SettingsStore.getInstance().getNetworkLogin(3));
        putValue("PASSWORD_BLOGGER", SettingsStore.getInstance().getNetworkPassword(3));
        SettingsStore.getInstance().isEnabled(3);
        putValue("blogName", SettingsStore.getInstance().getBlogName());
        AppSettings.facebookEnabled = SettingsStore.getInstance().isNetworkEnabled(0);
        AppSettings.myspaceEnabled = SettingsStore.getInstance().isNetworkEnabled(1);
        AppSettings.twitterEnabled = SettingsStore.getInstance().isNetworkEnabled(2);
        AppSettings.bloggerEnabled = SettingsStore.getInstance().isNetworkEnabled(3);
        // Goes through the setters rather than the fields so that a disabled flag also clears the
        // matching queued flag; autoStart has no such side effect and is assigned directly.
        setUploadEnabled(SettingsStore.getInstance().isPromptEnabled(1));
        setSyncEnabled(SettingsStore.getInstance().isPromptEnabled(2));
        AppSettings.autoStart = SettingsStore.getInstance().isPromptEnabled(3);
    }
    
    public static void setStartTime(final long lng) {
        AppSettings.startTime = lng;
    }
    
    /**
     * Copies the interval and its mode from SettingsStore into the static cache that
     * getUploadInterval and getUploadIntervalMode return.
     */
    public static void loadUploadInterval() {
        AppSettings.uploadInterval = SettingsStore.getInstance().getUploadInterval();
        AppSettings.uploadIntervalMode = (byte)SettingsStore.getInstance().getIntervalMode();
    }
    
    /**
     * Writes SettingsStore's millisecond interval back as its upload interval, then reloads the
     * cache so the getters here report the new value immediately.
     */
    public static void applyUploadInterval() {
        SettingsStore.getInstance().setUploadInterval(SettingsStore.getInstance().getIntervalMillis());
        loadUploadInterval();
    }
    
    /**
     * Needs loadSettings first, since it reads "ltName" and the tracks table. When the last track
     * name is null or not in the table, a new Entry is filled by SettingsStore.loadCurrentTrack
     * and becomes the current track instead.
     */
    static void restoreTrack() {
        Entry track = getTrack((String)getValue("ltName"));
        if (track == null) {
            SettingsStore.getInstance().loadCurrentTrack(track = new Entry());
        }
        setCurrentTrack(track);
    }
    
    public static long getStartTime() {
        return AppSettings.startTime;
    }
    
    public static long getUploadInterval() {
        return AppSettings.uploadInterval;
    }
    
    public static byte getUploadIntervalMode() {
        return AppSettings.uploadIntervalMode;
    }
    
    /**
     * Splits height evenly among the colors and gives the last stripe the remainder. For height 10
     * and three colors, stripeHeight is 3, stripes start at y, y+3 and y+6, and the last one is 4
     * high. colors must be non-empty, or the division throws ArithmeticException.
     */
    public static void fillStripes(final Graphics g, final int x, final int y, final int width, final int height, final int[] colors) {
        final int stripeHeight = height / colors.length;
        for (int i = 0; i < colors.length - 1; ++i) {
            g.setColor(colors[i]);
            g.fillRect(x, y + stripeHeight * i, width, stripeHeight);
        }
        g.setColor(colors[colors.length - 1]);
        g.fillRect(x, y + stripeHeight * (colors.length - 1), width, height - stripeHeight * (colors.length - 1));
    }
    
    public final String getPositionText() {
        return this.positionText;
    }
    
    /**
     * Builds a query with the current latitude and longitude in decimal form, requiring a location
     * set by loadSettings or setLocation. The "un" parameter is added whenever "UL" is present,
     * even as an empty string after resetCredentials, and canvas width and height follow only when
     * withScreenSize is true.
     */
    public static StringBuffer buildUrl(final boolean withScreenSize) {
        final StringBuffer sb = new StringBuffer("http://map.example/w.php?lat=");
        sb.append(getInstance().location.getLatitude().toDecimalString());
        sb.append("&lon=");
        sb.append(getInstance().location.getLongitude().toDecimalString());
        final Object value;
        if ((value = AppSettings.store.get("UL")) != null) {
            sb.append("&un=").append(value);
        }
        if (withScreenSize) {
            sb.append("&sw=").append(GameView.getInstance().getCanvasWidth());
            sb.append("&sh=").append(GameView.getInstance().getCanvasHeight());
        }
        return sb;
    }
    
    public final TrackPoint getLocation() {
        return this.location;
    }
    
    /**
     * Produces text of the form "<lat label> : ~<latitude>~<long label> : ~<longitude>", using
     * TrackPoint's own string form of each coordinate.
     */
    public final void setLocation(final TrackPoint location) {
        this.location = location;
        this.positionText = Localizer.getInstance().localize(AppSettings.statusKeys[2]) + " : " + '~' + this.location.getLatitude() + '~';
        this.positionText = this.positionText + Localizer.getInstance().localize(AppSettings.statusKeys[3]) + " : " + '~' + this.location.getLongitude();
    }
    
    /**
     * Converts the raw speed, which the factors treat as metres per second, and records a matching
     * caption under "SPEED_RESOURCE_STR" for the caller to display. With unit 0 a speed of 10
     * becomes 36 and the caption names km/h. For any other unit value the speed stays raw and the
     * caption is not updated.
     */
    public final String formatSpeed() {
        float speed = this.location.getSpeed();
        if (AppSettings.speedUnit == 2) {
            speed = (float)(speed * 1.9455);
            putValue("SPEED_RESOURCE_STR", "Speed (knots):");
        }
        else if (AppSettings.speedUnit == 1) {
            speed = (float)(speed * 2.25);
            putValue("SPEED_RESOURCE_STR", "Speed (mph):");
        }
        else if (AppSettings.speedUnit == 0) {
            speed = (float)(speed * 3.6);
            putValue("SPEED_RESOURCE_STR", "Speed (km/h):");
        }
        // NaN survives the multiplication, so a missing speed is caught here after conversion and
        // shown as "?" instead of being formatted.
        if (Float.isNaN(speed)) {
            return "?";
        }
        return Coordinate.formatDecimals(speed, 2);
    }
    
    /**
     * Returns the track distance, held in metres, as text and stores the matching caption under
     * "DISTANCE_RESOURCE_STR". Metric switches to kilometres only above 1000 m: 2500 m gives 2.5
     * to two decimals in km, while exactly 1000 m stays in metres. Imperial switches to miles
     * above 1609 m, so 1000 m gives 3280 ft.
     */
    public static String formatDistance() {
        if (AppSettings.currentTrack == null) {
            putValue("DISTANCE_RESOURCE_STR", "Distance (m):");
            return "0.0";
        }
        // Nautical mode divides by 1852 metres per nautical mile with no lower threshold, so short
        // tracks show fractions such as 0.27 nm for 500 m.
        final float distance = AppSettings.currentTrack.getDistance();
        if (AppSettings.speedUnit == 2) {
            putValue("DISTANCE_RESOURCE_STR", "Distance (nm):");
            return Coordinate.formatDecimals(distance / 1852.0f, 2);
        }
        if (AppSettings.speedUnit == 1) {
            if (distance > 1609.0f) {
                putValue("DISTANCE_RESOURCE_STR", "Distance (mi):");
                return Coordinate.formatDecimals(distance / 1609.0f, 2);
            }
            putValue("DISTANCE_RESOURCE_STR", "Distance (ft):");
            return Coordinate.formatDecimals(distance * 3.28, 1);
        }
        else {
            if (distance > 1000.0f) {
                putValue("DISTANCE_RESOURCE_STR", "Distance (km):");
                return Coordinate.formatDecimals(distance / 1000.0f, 2);
            }
            putValue("DISTANCE_RESOURCE_STR", "Distance (m):");
            return Coordinate.formatDecimals(distance / 10.0f * 10.0f, 1);
        }
    }
    
    /**
     * Builds one display line per displayKeys entry, each a localized label followed by ": " and
     * the value chosen by its index. The current track must be non-null, since its duration is
     * refreshed first so case 5 shows elapsed time up to now.
     */
    public final String[] getInfoLines() {
        AppSettings.currentTrack.updateDuration();
        final String[] lines = new String[AppSettings.displayKeys.length];
        for (int i = 0; i < lines.length; ++i) {
            lines[i] = Localizer.getInstance().localize(AppSettings.displayKeys[i]);
            // Index 3 is a caption line, so it gets neither the ": " separator nor a value.
            if (i != 3) {
                lines[i] += ": ";
                switch (i) {
                    case 0: {
                        lines[i] += this.location.getLatitude();
                        break;
                    }
                    case 1: {
                        lines[i] += this.location.getLongitude();
                        break;
                    }
                    case 2: {
                        lines[i] += formatLength(this.location.getAltitude());
                        break;
                    }
                    case 4: {
                        lines[i] += AppSettings.currentTrack.getName();
                        break;
                    }
                    case 5: {
                        // Splits whole seconds into days, hours, minutes and seconds, zero-padding
                        // the last three. For 90061 s this gives 1 day, 1 hour, 1 minute and 1
                        // second, printed as "1<day> 01<hr> 01<min> 01<sec>" with the localized
                        // unit words; the day part is omitted when it is zero.
                        final long seconds = AppSettings.currentTrack.getDuration() / 1000L;
                        final StringBuffer sb = new StringBuffer();
                        final long days = seconds / 86400L;
                        final long hours = seconds / 3600L % 24L;
                        final long minutes = seconds % 3600L / 60L;
                        final long secs = seconds % 60L;
                        if (days > 0L) {
                            sb.append(days).append(this.dayUnit).append(' ');
                        }
                        if (hours < 10L) {
                            sb.append("0").append(hours);
                        }
                        else {
                            sb.append(hours);
                        }
                        sb.append(this.hourUnit).append(' ');
                        if (minutes < 10L) {
                            sb.append("0").append(minutes);
                        }
                        else {
                            sb.append(minutes);
                        }
                        sb.append(this.minuteUnit).append(' ');
                        if (secs < 10L) {
                            sb.append("0").append(secs);
                        }
                        else {
                            sb.append(secs);
                        }
                        sb.append(this.secondUnit);
                        lines[i] += sb.toString();
                        break;
                    }
                    case 6: {
                        // Uses the same thresholds and factors as formatDistance but appends a
                        // short unit suffix instead of setting a caption.
                        final float distance = AppSettings.currentTrack.getDistance();
                        if (AppSettings.speedUnit == 2) {
                            lines[i] += Coordinate.formatDecimals(distance / 1852.0f, 2) + "nm";
                        }
                        else if (AppSettings.speedUnit == 1) {
                            if (distance > 1609.0f) {
                                lines[i] += Coordinate.formatDecimals(distance / 1609.0f, 2) + "mi";
                            }
                            else {
                                lines[i] += Coordinate.formatDecimals(distance * 3.28, 1) + "ft";
                            }
                        }
                        else if (distance > 1000.0f) {
                            lines[i] += Coordinate.formatDecimals(distance / 1000.0f, 2) + "km";
                        }
                        else {
                            lines[i] += Coordinate.formatDecimals(distance / 10.0f * 10.0f, 1) + "m";
                        }
                        break;
                    }
                    case 7: {
                        lines[i] += formatSpeed(AppSettings.currentTrack.getMaxSpeed());
                        break;
                    }
                    case 8: {
                        lines[i] += formatSpeed(AppSettings.currentTrack.getAverageSpeed());
                        break;
                    }
                    case 9: {
                        lines[i] += formatLength(AppSettings.currentTrack.getMaxAltitude());
                        break;
                    }
                    case 10: {
                        lines[i] += formatLength(AppSettings.currentTrack.getAverageAltitude());
                        break;
                    }
                    case 11: {
                        lines[i] += Compass.getFilePath();
                        break;
                    }
                }
            }
        }
        return lines;
    }
    
    /**
     * Same factors as the public formatSpeed but returns the value with a suffix and touches no
     * caption. With an unknown unit the raw speed still gets the "km/h" suffix, and NaN is passed
     * on to formatDecimals unchecked.
     */
    private static String formatSpeed(float speed) {
        String tail = "km/h";
        if (AppSettings.speedUnit == 2) {
            speed = (float)(speed * 1.9455);
            tail = "kn";
        }
        else if (AppSettings.speedUnit == 1) {
            speed = (float)(speed * 2.25);
            tail = "mph";
        }
        else if (AppSettings.speedUnit == 0) {
            speed = (float)(speed * 3.6);
        }
        return Coordinate.formatDecimals(speed, 2) + tail;
    }
    
    /**
     * Formats a length in metres. Nautical mode shows feet below 1800 m and nautical miles from
     * there up, so 1500 m gives 4920.0 ft. Imperial mode always uses feet, and metric switches to
     * kilometres at 1000 m.
     */
    private static String formatLength(final float length) {
        String s = "";
        if (AppSettings.speedUnit == 2) {
            if (length < 1800.0f) {
                s = Coordinate.formatDecimals(length * 3.28, 1) + "ft";
            }
            else {
                s = Coordinate.formatDecimals(length / 1852.0f, 2) + "nm";
            }
        }
        else if (AppSettings.speedUnit == 1) {
            s = Coordinate.formatDecimals(length * 3.28, 1) + "ft";
        }
        else if (length < 1000.0f) {
            s = Coordinate.formatDecimals(length / 10.0f * 10.0f, 1) + "m";
        }
        else {
            s = Coordinate.formatDecimals(length / 1000.0f, 2) + "km";
        }
        return s;
    }
    
    /**
     * Returns "HH:mm:ss" from the track duration after refreshing it. 3725000 ms gives 3725 s,
     * which is 1 h, 2 min and 5 s, printed as "01:02:05". Hours are taken modulo 24, so whole days
     * do not appear; getInfoLines shows them separately. A null track gives a fixed zero string.
     */
    public static String formatDuration() {
        if (AppSettings.currentTrack == null) {
            return "0:00:00";
        }
        AppSettings.currentTrack.updateDuration();
        final long seconds = AppSettings.currentTrack.getDuration() / 1000L;
        final StringBuffer sb = new StringBuffer();
        final long hours = seconds / 3600L % 24L;
        final long minutes = seconds % 3600L / 60L;
        final long secs = seconds % 60L;
        if (hours < 10L) {
            sb.append("0").append(hours);
        }
        else {
            sb.append(hours);
        }
        sb.append(':');
        if (minutes < 10L) {
            sb.append("0").append(minutes);
        }
        else {
            sb.append(minutes);
        }
        sb.append(':');
        if (secs < 10L) {
            sb.append("0").append(secs);
        }
        else {
            sb.append(secs);
        }
        return sb.toString();
    }
    
    public static Vector getErrors() {
        return (Vector)AppSettings.store.get("err");
    }
    
    /**
     * A null argument clears the list; any other string is appended. Both branches need the "err"
     * Vector that loadSettings creates.
     */
    public static void addError(final String s) {
        if (s == null) {
            ((Vector)AppSettings.store.get("err")).removeAllElements();
        }
        else {
            ((Vector)AppSettings.store.get("err")).addElement(s);
        }
    }
    
    public static long getScreenShownTime() {
        return AppSettings.screenShownTime;
    }
    
    public static void setScreenShownTime(final long screenShownTime) {
        AppSettings.screenShownTime = screenShownTime;
    }
    
    /**
     * Changes only the cached unit, not SettingsStore, and takes effect on the next call to any
     * formatter.
     */
    public static void setSpeedUnit(final int speedUnit) {
        AppSettings.speedUnit = speedUnit;
    }
    
    public final int getAutoConnect() {
        return this.autoConnect;
    }
    
    protected final void setAutoConnect(final int autoConnect) {
        this.autoConnect = autoConnect;
    }
    
    /**
     * Converts the stored one-based level back to the zero-based value callers use.
     */
    public final int getBacklightLevel() {
        return this.backlightLevel - 1;
    }
    
    /**
     * Stores n + 1 and writes that same one-based value to SettingsStore, so loadSettings reads
     * back the one-based form.
     */
    public final void setBacklightLevel(final int n) {
        this.backlightLevel = n + 1;
        SettingsStore.getInstance().setBacklightLevel(this.backlightLevel);
    }
    
    public static void setRecording(final boolean recording) {
        AppSettings.recording = recording;
    }
    
    public static boolean isRecording() {
        return AppSettings.recording;
    }
    
    /**
     * With forFileName true, formats the track's creation time as "yyyy.MM.dd-HH-mm-ss", the form
     * parseDateTime reads; otherwise formats its recorded time as "yyyy.MM.dd / HH:mm". Fields
     * below 10 get a leading zero. The current track must be non-null.
     */
    public static String formatDateTime(final boolean forFileName) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(forFileName ? AppSettings.currentTrack.getCreatedTime() : AppSettings.currentTrack.getRecordedTime()));
        final StringBuffer sb = new StringBuffer();
        sb.append(calendar.get(Calendar.YEAR)).append('.');
        // Calendar.MONTH counts from 0, so one is added to print the calendar month.
        final int month = calendar.get(Calendar.MONTH) + 1;
        sb.append((month < 10) ? "0" : "").append(month).append('.');
        final int day;
        sb.append(((day = calendar.get(Calendar.DAY_OF_MONTH)) < 10) ? "0" : "").append(day).append(forFileName ? "-" : " / ");
        final int hour;
        sb.append(((hour = calendar.get(Calendar.HOUR_OF_DAY)) < 10) ? "0" : "").append(hour).append(forFileName ? "-" : ":");
        final int minute;
        sb.append(((minute = calendar.get(Calendar.MINUTE)) < 10) ? "0" : "").append(minute);
        if (forFileName) {
            final int second;
            sb.append('-').append(((second = calendar.get(Calendar.SECOND)) < 10) ? "0" : "").append(second);
        }
        // Writes the instant just formatted back as the track's recorded time, so a file-name call
        // copies the creation time into the recorded time.
        AppSettings.currentTrack.setRecordedTime(calendar.getTime().getTime());
        return sb.toString();
    }
    
    // Parses the "yyyy.MM.dd-HH-mm-ss" form produced by formatDateTime(true)
    public static long parseDateTime(final String s) {
        // The calendar starts at the current time, and each field is overwritten as it is parsed,
        // walking separators in order: year up to the first '.', month up to the next '.', day up
        // to the first '-', then hour and minute up to the following dashes, and seconds to the
        // end.
        Calendar calendar = null;
        try {
            int month = 0;
            calendar = Calendar.getInstance();
            final int monthStart;
            int dot = s.indexOf(".");
            calendar.set(Calendar.YEAR, Integer.parseInt(s.substring(0, dot)));
            monthStart = (dot = dot + 1);
            // Subtracts one to turn the printed month into Calendar's zero-based month, and clamps
            // a result below zero, such as from a printed 0, to the first month.
            calendar.set(Calendar.MONTH, ((month = Integer.parseInt(s.substring(monthStart, dot = s.indexOf(".", dot))) - 1) < 0) ? 0 : month);
            final int dayStart;
            int dayEnd = (dayStart = dot + 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(dayStart, dayEnd = s.indexOf("-", dayEnd))));
            final int hourStart;
            int hourEnd = (hourStart = dayEnd + 1);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(hourStart, hourEnd = s.indexOf("-", hourEnd))));
            final int minuteStart;
            int minuteEnd = (minuteStart = hourEnd + 1);
            calendar.set(Calendar.MINUTE, Integer.parseInt(s.substring(minuteStart, minuteEnd = s.indexOf("-", minuteEnd))));
            calendar.set(Calendar.SECOND, Integer.parseInt(s.substring(minuteEnd + 1, s.length())));
        }
        catch (NumberFormatException ex) {}
        catch (IllegalArgumentException ex2) {}
        return calendar.getTime().getTime();
    }
    
    public static int getGpsMode() {
        return AppSettings.gpsMode;
    }
    
    public static void setGpsMode(final byte gpsMode) {
        AppSettings.gpsMode = gpsMode;
    }
    
    public static byte getMapType() {
        return AppSettings.mapType;
    }
    
    public static void setMapType(final byte mapType) {
        AppSettings.mapType = mapType;
    }
    
    public static boolean isFirstLaunch() {
        return AppSettings.firstLaunch;
    }
    
    /**
     * Clears the flag whatever argument is passed.
     */
    public static void clearFirstLaunch(final boolean b) {
        AppSettings.firstLaunch = false;
    }
    
    public final long getLastTimestamp() {
        return this.lastTimestamp;
    }
    
    public final void setLastTimestamp(final long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
    
    public static int getServerPointsCount() {
        return AppSettings.serverPointsCount;
    }
    
    public static void setServerPointsCount(final int serverPointsCount) {
        AppSettings.serverPointsCount = serverPointsCount;
    }
    
    public static long getUploadOffset() {
        return AppSettings.uploadOffset;
    }
    
    public static void setUploadOffset(final long uploadOffset) {
        AppSettings.uploadOffset = uploadOffset;
    }
    
    public final byte getTrackState() {
        return this.trackState;
    }
    
    public final void setTrackState(final byte trackState) {
        this.trackState = trackState;
    }
    
    /**
     * Derives a key from the TrackSyncer session id, as UTF-8 bytes or the platform default
     * encoding if UTF-8 is unsupported, encrypts the password with it and stores the login under
     * "SOCIAL_NETWORK_LOGIN". Each call replaces both results from the previous call.
     */
    public static void setSocialLogin(final String login, final String password) {
        final String sessionId = TrackSyncer.getSessionId();
        byte[] bytes;
        try {
            bytes = sessionId.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            bytes = sessionId.getBytes();
        }
        AppSettings.encryptedPassword = new Cipher(bytes).encrypt(password);
        putValue("SOCIAL_NETWORK_LOGIN", login);
    }
    
    public static Entry getCurrentTrack() {
        return AppSettings.currentTrack;
    }
    
    public static void setCurrentTrack(final Entry currentTrack) {
        AppSettings.currentTrack = currentTrack;
    }
    
    public static int getSubscribed() {
        return AppSettings.subscribed;
    }
    
    public static void setSubscribed(final byte subscribed) {
        AppSettings.subscribed = subscribed;
    }
    
    /**
     * Returns null both for a null name and for a name not in the table; lookup ignores case.
     */
    public static Entry getTrack(final String fileName) {
        if (fileName == null) {
            return null;
        }
        return (Entry)AppSettings.tracks.get(fileName.toLowerCase());
    }
    
    /**
     * The name must be non-null. SettingsStore is written only when an entry was actually removed.
     */
    public static void removeTrack(final String fileName) {
        if (AppSettings.tracks.get(fileName.toLowerCase()) != null) {
            AppSettings.tracks.remove(fileName.toLowerCase());
            persistTracks();
        }
    }
    
    /**
     * Copies the entry through its byte form, so the table never holds the caller's object. An
     * existing stored entry is refreshed in place, which keeps any references to it valid;
     * otherwise a new copy is added. Nothing is written to SettingsStore until persistTracks runs.
     */
    public static void saveTrack(final Entry entry) {
        final byte[] bytes = entry.toBytes();
        if (AppSettings.tracks.get(entry.getFileName().toLowerCase()) != null) {
            getTrack(entry.getFileName()).fromBytes(bytes);
        }
        else {
            final Entry copy;
            (copy = new Entry()).fromBytes(bytes);
            AppSettings.tracks.put(entry.getFileName().toLowerCase(), copy);
        }
    }
    
    /**
     * Hands every table entry to SettingsStore in Hashtable enumeration order, which does not
     * follow insertion order.
     */
    public static void persistTracks() {
        SettingsStore.getInstance().saveEntries(AppSettings.tracks.elements());
    }
    
    /**
     * Sets the type to 1 whatever argument is passed.
     */
    public static void resetEncryptionType(final int encryptionType) {
        AppSettings.encryptionType = 1;
    }
    
    public static int getEncryptionType() {
        return AppSettings.encryptionType;
    }
    
    public static void setNetworkIndex(final int networkIndex) {
        AppSettings.networkIndex = networkIndex;
    }
    
    public static int getNetworkIndex() {
        return AppSettings.networkIndex;
    }
    
    public static byte[] getEncryptedPassword() {
        return AppSettings.encryptedPassword;
    }
    
    /**
     * Network n counts as configured only when its login and password are both present and
     * non-empty strings; network 3 also needs a non-empty blog name. Any index outside 0 to 3
     * returns false.
     */
    public static boolean hasCredentials(final int network) {
        switch (network) {
            case 0: {
                if (AppSettings.store.get("LOGIN_FACEBOOK") == null || ((String)AppSettings.store.get("LOGIN_FACEBOOK")).equals("") || AppSettings.store.get("PASSWORD_FACEBOOK") == null || ((String)AppSettings.store.get("PASSWORD_FACEBOOK")).equals("")) {
                    return false;
                }
                return true;
            }
            case 1: {
                if (AppSettings.store.get("LOGIN_MYSPACE") == null || ((String)AppSettings.store.get("LOGIN_MYSPACE")).equals("") || AppSettings.store.get("PASSWORD_MYSPACE") == null || ((String)AppSettings.store.get("PASSWORD_MYSPACE")).equals("")) {
                    return false;
                }
                return true;
            }
            case 2: {
                if (AppSettings.store.get("LOGIN_TWITTER") == null || ((String)AppSettings.store.get("LOGIN_TWITTER")).equals("") || AppSettings.store.get("PASSWORD_TWITTER") == null || ((String)AppSettings.store.get("PASSWORD_TWITTER")).equals("")) {
                    return false;
                }
                return true;
            }
            case 3: {
                if (AppSettings.store.get("LOGIN_BLOGGER") == null || ((String)AppSettings.store.get("LOGIN_BLOGGER")).equals("") || AppSettings.store.get("PASSWORD_BLOGGER") == null || ((String)AppSettings.store.get("PASSWORD_BLOGGER")).equals("") || AppSettings.store.get("blogName") == null || ((String)AppSettings.store.get("blogName")).equals("")) {
                    return false;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Indices outside 0 to 3 are ignored. The change is kept only in memory; SettingsStore is not
     * written here.
     */
    public static void setNetworkEnabled(final int network, final boolean enabled) {
        switch (network) {
            case 0: {
                AppSettings.facebookEnabled = enabled;
                break;
            }
            case 1: {
                AppSettings.myspaceEnabled = enabled;
                break;
            }
            case 2: {
                AppSettings.twitterEnabled = enabled;
                break;
            }
            case 3: {
                AppSettings.bloggerEnabled = enabled;
                break;
            }
        }
    }
    
    public static boolean isNetworkEnabled(final int network) {
        switch (network) {
            case 0: {
                return AppSettings.facebookEnabled;
            }
            case 1: {
                return AppSettings.myspaceEnabled;
            }
            case 2: {
                return AppSettings.twitterEnabled;
            }
            case 3: {
                return AppSettings.bloggerEnabled;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Visits networks 0 to 3 in order and handles only enabled ones. For each, it passes the
     * stored login to setSocialLogin and checks its digest against the one saved by storeHash.
     * Every mismatch queues an account-check message with TrackSyncer and counts as a failure.
     */
    public final void login(final boolean syncing) {
        AppSettings.syncRequested = syncing;
        String login = "";
        String password = "";
        String blogName = "";
        // Resets the counter from its initial -1 so that zero after the loop means every enabled
        // network matched, or none was enabled.
        AppSettings.failedLogins = 0;
        for (int i = 0; i <= 3; ++i) {
            if (isNetworkEnabled(i)) {
                AppSettings.networkIndex = i;
                switch (i) {
                    case 0: {
                        login = (String)AppSettings.store.get("LOGIN_FACEBOOK");
                        password = (String)AppSettings.store.get("PASSWORD_FACEBOOK");
                        break;
                    }
                    case 1: {
                        login = (String)AppSettings.store.get("LOGIN_MYSPACE");
                        password = (String)AppSettings.store.get("PASSWORD_MYSPACE");
                        break;
                    }
                    case 2: {
                        login = (String)AppSettings.store.get("LOGIN_TWITTER");
                        password = (String)AppSettings.store.get("PASSWORD_TWITTER");
                        break;
                    }
                    case 3: {
                        login = (String)AppSettings.store.get("LOGIN_BLOGGER");
                        password = (String)AppSettings.store.get("PASSWORD_BLOGGER");
                        blogName = (String)AppSettings.store.get("blogName");
                        break;
                    }
                }
                // Called once per enabled network, so encryptedPassword and the stored social
                // login end up belonging to the highest enabled network.
                setSocialLogin(login, password);
                int matched;
                compare: {
                    switch (i) {
                        case 0: {
                            // The digest covers login and password concatenated (plus the blog
                            // name for network 3), matching how storeHash builds it; changing
                            // either side without the other makes every login count as failed.
                            if (new String(encode((login + password).getBytes())).equals(AppSettings.facebookHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 1: {
                            if (new String(encode((login + password).getBytes())).equals(AppSettings.myspaceHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 2: {
                            if (new String(encode((login + password).getBytes())).equals(AppSettings.twitterHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 3: {
                            if (new String(encode((login + password + blogName).getBytes())).equals(AppSettings.bloggerHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        default: {
                            matched = 0;
                            break compare;
                        }
                    }
                }
                if (matched == 0) {
                    TrackSyncer.getInstance().enqueue(TrackSyncer.getInstance().createCheckSocialAccountMessage());
                    ++AppSettings.failedLogins;
                }
            }
        }
        // Screen choice: any failure opens a failure screen, picked by whether this is a sync
        // login, and sets CommandScreen.suppressAlert. A non-sync success opens screen 110, and a
        // sync success opens 102 only when an upload or sync is queued, otherwise 110.
        if (AppSettings.failedLogins != 0) {
            ScreenManager.openScreen(syncing ? 91 : 122);
            CommandScreen.suppressAlert = true;
        }
        else if (!syncing) {
            ScreenManager.openScreen(110);
        }
        else if (AppSettings.uploadQueued || AppSettings.syncQueued) {
            ScreenManager.openScreen(102);
        }
        else {
            ScreenManager.openScreen(110);
        }
    }
    
    /**
     * Turning the feature off also drops any queued upload; turning it on leaves uploadQueued as
     * it was.
     */
    public static void setUploadEnabled(final boolean enabled) {
        if (!enabled) {
            AppSettings.uploadQueued = false;
        }
        AppSettings.uploadEnabled = enabled;
    }
    
    public static boolean getUploadEnabled() {
        return AppSettings.uploadEnabled;
    }
    
    /**
     * Same rule as setUploadEnabled, applied to the sync flag and syncQueued.
     */
    public static void setSyncEnabled(final boolean enabled) {
        if (!enabled) {
            AppSettings.syncQueued = false;
        }
        AppSettings.syncEnabled = enabled;
    }
    
    public static boolean getSyncEnabled() {
        return AppSettings.syncEnabled;
    }
    
    public static void setAutoStart(final boolean autoStart) {
        AppSettings.autoStart = autoStart;
    }
    
    public static boolean getAutoStart() {
        return AppSettings.autoStart;
    }
    
    /**
     * Stores empty strings rather than removing the keys, so hasCredentials returns false for
     * every network, buildUrl still appends an empty "un", and all networks are disabled. The
     * session id is cleared, while the saved digests from storeHash are kept.
     */
    public static void resetCredentials() {
        putValue("up", "");
        putValue("UL", "");
        putValue("LOGIN_FACEBOOK", "");
        putValue("PASSWORD_FACEBOOK", "");
        putValue("LOGIN_MYSPACE", "");
        putValue("PASSWORD_MYSPACE", "");
        putValue("LOGIN_TWITTER", "");
        putValue("PASSWORD_TWITTER", "");
        putValue("LOGIN_BLOGGER", "");
        putValue("PASSWORD_BLOGGER", "");
        putValue("blogName", "");
        AppSettings.bloggerEnabled = false;
        AppSettings.twitterEnabled = false;
        AppSettings.myspaceEnabled = false;
        AppSettings.facebookEnabled = false;
        TrackSyncer.clearSessionId();
    }
    
    /**
     * Maps network 0 to 3 onto screens 96 to 99 in the same order; any other index gives -1.
     * getNetworkIndex(int) is its inverse.
     */
    public static int getNetworkScreen(final int network) {
        int screen = -1;
        switch (network) {
            case 0: {
                screen = 96;
                break;
            }
            case 1: {
                screen = 97;
                break;
            }
            case 2: {
                screen = 98;
                break;
            }
            case 3: {
                screen = 99;
                break;
            }
        }
        return screen;
    }
    
    /**
     * Inverse of getNetworkScreen: screens 96 to 99 give networks 0 to 3, anything else gives -1.
     */
    public static int getNetworkIndex(final int screen) {
        int network = -1;
        switch (screen) {
            case 96: {
                network = 0;
                break;
            }
            case 97: {
                network = 1;
                break;
            }
            case 98: {
                network = 2;
                break;
            }
            case 99: {
                network = 3;
                break;
            }
        }
        return network;
    }
    
    /**
     * Joins the names of the selected networks with " / ". {true, false, true} yields
     * networkNames[0] + " / " + networkNames[2]. An empty or all-false array gives an empty
     * string, and selected may not be longer than networkNames.
     */
    public static String joinNetworkNames(final boolean[] selected) {
        final StringBuffer sb = new StringBuffer();
        boolean appended = false;
        for (int i = 0; i < selected.length; ++i) {
            if (selected[i]) {
                if (appended) {
                    sb.append(" / ");
                }
                sb.append(AppSettings.networkNames[i]);
                appended = true;
            }
        }
        return sb.toString();
    }
    
    // Remembers a digest of the stored credentials, compared later in login()
    public final void storeHash(final int network) {
        // Reads the current stored values, so it must run after the credentials are put into the
        // store; indices outside 0 to 3 leave every digest unchanged.
        switch (network) {
            case 0: {
                final String login = (String)AppSettings.store.get("LOGIN_FACEBOOK");
                final String password = (String)AppSettings.store.get("PASSWORD_FACEBOOK");
                AppSettings.facebookHash = new String(encode((login + password).getBytes()));
                break;
            }
            case 1: {
                final String login = (String)AppSettings.store.get("LOGIN_MYSPACE");
                final String password = (String)AppSettings.store.get("PASSWORD_MYSPACE");
                AppSettings.myspaceHash = new String(encode((login + password).getBytes()));
                break;
            }
            case 2: {
                final String login = (String)AppSettings.store.get("LOGIN_TWITTER");
                final String password = (String)AppSettings.store.get("PASSWORD_TWITTER");
                AppSettings.twitterHash = new String(encode((login + password).getBytes()));
                break;
            }
            case 3: {
                final String login = (String)AppSettings.store.get("LOGIN_BLOGGER");
                final String password = (String)AppSettings.store.get("PASSWORD_BLOGGER");
                final String blogName = (String)AppSettings.store.get("blogName");
                AppSettings.bloggerHash = new String(encode((login + password + blogName).getBytes()));
                break;
            }
        }
    }
    
    /**
     * Runs the input through Codec and returns the hex text of the digest as bytes. Any exception
     * yields null, which the callers then pass to new String.
     */
    private static byte[] encode(final byte[] input) {
        try {
            final Codec codec = new Codec(null);
            codec.update(input);
            return Codec.toHex(codec.digest()).getBytes();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * States 0 to 3 have their own labels; 4 and every other value share the undefined label.
     */
    public static String getTrackStateLabel(final int n) {
        switch (n) {
            case 0: {
                return Localizer.getInstance().localize("ON_MOBILE_TRACK_STATE");
            }
            case 1: {
                return Localizer.getInstance().localize("ON_SERVER_TRACK_STATE");
            }
            case 2: {
                return Localizer.getInstance().localize("PARTIALLY_ON_SERVER_TRACK_STATE");
            }
            case 3: {
                return Localizer.getInstance().localize("EMPTY_TRACK_STATE");
            }
            case 4: {
                return Localizer.getInstance().localize("UNDEFINED_TRACK_STATE");
            }
            default: {
                return Localizer.getInstance().localize("UNDEFINED_TRACK_STATE");
            }
        }
    }
    
    /**
     * States 0 to 3 map to their stored icons and 4 gives no icon. Any other value falls back to
     * the mobile icon, unlike getTrackStateLabel, which treats such values as undefined.
     */
    public static Image getTrackStateIcon(final int n) {
        switch (n) {
            case 0: {
                return (Image)AppSettings.store.get("track_on_mobile_icon");
            }
            case 1: {
                return (Image)AppSettings.store.get("track_on_server_icon");
            }
            case 2: {
                return (Image)AppSettings.store.get("track_part_on_server");
            }
            case 3: {
                return (Image)AppSettings.store.get("empty_track_icon");
            }
            case 4: {
                return null;
            }
            default: {
                return (Image)AppSettings.store.get("track_on_mobile_icon");
            }
        }
    }
    
    /**
     * Centres a string of glyph images in a box whose size depends on size (0, 1 or 2) and draws
     * each glyph bottom-left anchored. Only digits, '.' and, for sizes 0 and 1, ':' have images;
     * any other character gets a null image, and MIDP drawImage rejects null.
     */
    public static void drawDigits(final Graphics graphics, final int size, final String s, final int x, final int y) {
        int boxWidth = 0;
        int boxHeight = 0;
        switch (size) {
            case 0: {
                boxWidth = 80;
                boxHeight = 21;
                break;
            }
            case 1: {
                boxWidth = 114;
                boxHeight = 34;
                break;
            }
            case 2: {
                boxWidth = 148;
                boxHeight = 60;
                break;
            }
        }
        int textWidth = 0;
        final int offsetY = (boxHeight - getCharWidth('0', size)) / 2 - 3;
        for (int i = 0; i < s.length(); ++i) {
            textWidth += getCharWidth(s.charAt(i), size);
        }
        // Centres horizontally from the summed widths. For size 1 and "12.5" the widths are
        // 15+15+5+15 = 50, so offsetX is (114 - 50) / 2 = 32, and j advances by each glyph's
        // width.
        for (int offsetX = (boxWidth - textWidth) / 2, j = 0, k = 0; k < s.length(); ++k) {
            Image image = null;
            switch (size) {
                case 0: {
                    switch (s.charAt(k)) {
                        case '0': {
                            image = (Image)AppSettings.store.get("0_small");
                            break;
                        }
                        case '1': {
                            image = (Image)AppSettings.store.get("1_small");
                            break;
                        }
                        case '2': {
                            image = (Image)AppSettings.store.get("2_small");
                            break;
                        }
                        case '3': {
                            image = (Image)AppSettings.store.get("3_small");
                            break;
                        }
                        case '4': {
                            image = (Image)AppSettings.store.get("4_small");
                            break;
                        }
                        case '5': {
                            image = (Image)AppSettings.store.get("5_small");
                            break;
                        }
                        case '6': {
                            image = (Image)AppSettings.store.get("6_small");
                            break;
                        }
                        case '7': {
                            image = (Image)AppSettings.store.get("7_small");
                            break;
                        }
                        case '8': {
                            image = (Image)AppSettings.store.get("8_small");
                            break;
                        }
                        case '9': {
                            image = (Image)AppSettings.store.get("9_small");
                            break;
                        }
                        case ':': {
                            image = (Image)AppSettings.store.get("colon_small");
                            break;
                        }
                        case '.': {
                            image = (Image)AppSettings.store.get("dot_small");
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (s.charAt(k)) {
                        case '0': {
                            image = (Image)AppSettings.store.get("0_med");
                            break;
                        }
                        case '1': {
                            image = (Image)AppSettings.store.get("1_med");
                            break;
                        }
                        case '2': {
                            image = (Image)AppSettings.store.get("2_med");
                            break;
                        }
                        case '3': {
                            image = (Image)AppSettings.store.get("3_med");
                            break;
                        }
                        case '4': {
                            image = (Image)AppSettings.store.get("4_med");
                            break;
                        }
                        case '5': {
                            image = (Image)AppSettings.store.get("5_med");
                            break;
                        }
                        case '6': {
                            image = (Image)AppSettings.store.get("6_med");
                            break;
                        }
                        case '7': {
                            image = (Image)AppSettings.store.get("7_med");
                            break;
                        }
                        case '8': {
                            image = (Image)AppSettings.store.get("8_med");
                            break;
                        }
                        case '9': {
                            image = (Image)AppSettings.store.get("9_med");
                            break;
                        }
                        case ':': {
                            image = (Image)AppSettings.store.get("colon_med");
                            break;
                        }
                        case '.': {
                            image = (Image)AppSettings.store.get("dot_med");
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (s.charAt(k)) {
                        case '0': {
                            image = (Image)AppSettings.store.get("0_big");
                            break;
                        }
                        case '1': {
                            image = (Image)AppSettings.store.get("1_big");
                            break;
                        }
                        case '2': {
                            image = (Image)AppSettings.store.get("2_big");
                            break;
                        }
                        case '3': {
                            image = (Image)AppSettings.store.get("3_big");
                            break;
                        }
                        case '4': {
                            image = (Image)AppSettings.store.get("4_big");
                            break;
                        }
                        case '5': {
                            image = (Image)AppSettings.store.get("5_big");
                            break;
                        }
                        case '6': {
                            image = (Image)AppSettings.store.get("6_big");
                            break;
                        }
                        case '7': {
                            image = (Image)AppSettings.store.get("7_big");
                            break;
                        }
                        case '8': {
                            image = (Image)AppSettings.store.get("8_big");
                            break;
                        }
                        case '9': {
                            image = (Image)AppSettings.store.get("9_big");
                            break;
                        }
                        case '.': {
                            image = (Image)AppSettings.store.get("dot_big");
                            break;
                        }
                    }
                    break;
                }
            }
            graphics.drawImage(image, x + offsetX + j, y - offsetY, Graphics.BOTTOM | Graphics.LEFT);
            j += getCharWidth(s.charAt(k), size);
        }
    }
    
    /**
     * Widths must match the glyph images drawDigits draws. Size 2 has no colon image, so ':'
     * returns 0 there, like any unknown character or size.
     */
    private static int getCharWidth(final char c, final int size) {
        switch (size) {
            case 0: {
                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9': {
                        return 12;
                    }
                    case ':':
                    case '.': {
                        return 4;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case 1: {
                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9': {
                        return 15;
                    }
                    case ':':
                    case '.': {
                        return 5;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case 2: {
                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9': {
                        return 25;
                    }
                    case '.': {
                        return 7;
                    }
                    default: {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Places the ball on a circle of the given radius around (x, y), with y measured up from the
     * bottom of the canvas and angle in degrees clockwise from straight up. For radius 25 and
     * angle 90, dx is 25 and dy is 0, so the ball sits 25 pixels to the right at height y. The 0.0
     * terms contribute nothing.
     */
    public static void drawCompassBall(final Graphics graphics, final int x, final int y, final int radius, final int angle) {
        final double radians;
        final int dx = (int)(0.0 * Math.cos(radians = Math.PI * angle / 180.0) + radius * Math.sin(radians));
        final int dy = (int)(0.0 * Math.sin(radians) + radius * Math.cos(radians));
        graphics.drawImage((Image)AppSettings.store.get("compass_ball"), x + dx, GameView.getInstance().getCanvasHeight() - (y + dy), Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Pauses the calling thread about 100 ms; an interruption just ends the pause early without
     * being reported.
     */
    public static void sleepBriefly() {
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {}
    }
    
    public static void setTrackDetails(final String[] trackDetails) {
        AppSettings.trackDetails = trackDetails;
    }
    
    public static String[] getTrackDetails() {
        return AppSettings.trackDetails;
    }
    
    public static String[] getSortedNames() {
        return AppSettings.sortedNames;
    }
    
    /**
     * Starts a ContactImporter only while no contact list is held; once setContactList has stored
     * one, later calls do nothing.
     */
    public static void importContacts() {
        if (AppSettings.contactList != null) {
            return;
        }
        new ContactImporter().start();
    }
    
    public static void setPhoneNumbers(final String[] phoneNumbers) {
        AppSettings.phoneNumbers = phoneNumbers;
    }
    
    public static String[] getPhoneNumbers() {
        return AppSettings.phoneNumbers;
    }
    
    public static Hashtable getContactPhones() {
        return AppSettings.contactPhones;
    }
    
    public final void setSmsNumber(final String smsNumber) {
        this.smsNumber = smsNumber;
    }
    
    public final String getSmsNumber() {
        return this.smsNumber;
    }
    
    public static boolean isContactsLoaded() {
        return AppSettings.contactsLoaded;
    }
    
    /**
     * Returns the value just assigned, so callers can set and test in one expression.
     */
    static boolean setContactsLoaded(final boolean contactsLoaded) {
        return AppSettings.contactsLoaded = contactsLoaded;
    }
    
    static Object setContactList(final Object contactList) {
        return AppSettings.contactList = contactList;
    }
    
    static Object getContactList() {
        return AppSettings.contactList;
    }
    
    static Hashtable getContactPhoneTable() {
        return AppSettings.contactPhones;
    }
    
    /**
     * Sorts the contact keys alphabetically, ignoring case, then rebuilds two parallel results.
     * sortedNames holds each key's text before its last ':', and contactPhones is replaced by a
     * table from position strings to the same phone values. Keys "bob:1" and "Al:2" give names
     * {"Al", "bob"}, with "0" mapping to Al's phone data.
     */
    static void sortContacts() {
        final String[] keyArray = new String[AppSettings.contactPhones.size()];
        final Enumeration keys = AppSettings.contactPhones.keys();
        // Copies the keys into an array; the loop body is empty because each step stores the next
        // key as part of its update expression.
        for (int n = 0; keys.hasMoreElements(); keyArray[n++] = (String)keys.nextElement()) {}
        String key;
        final Vector sorted = new Vector(keyArray.length);
        // Seeds the sorted list with the first key, so the table must hold at least one contact,
        // or this index throws.
        sorted.addElement(keyArray[0]);
        boolean inserted = false;
        // Insertion sort of the keys, ignoring case
        for (int i = 1; i < keyArray.length; ++i) {
            inserted = false;
            key = keyArray[i];
            for (int j = 0; j < i; ++j) {
                // Inserts before the first sorted key that compares greater; a key equal to
                // existing ones therefore lands after them, keeping their earlier order.
                if (((String)sorted.elementAt(j)).toLowerCase().compareTo(key.toLowerCase()) > 0) {
                    sorted.insertElementAt(keyArray[i], j);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                // At this point the list holds exactly i keys, so index i appends the key at the
                // end.
                sorted.insertElementAt(keyArray[i], i);
            }
        }
        final String[] sortedKeys;
        sorted.copyInto(sortedKeys = new String[sorted.size()]);
        final Hashtable byIndex = new Hashtable();
        final String[] names = new String[AppSettings.contactPhones.size()];
        for (int k = 0; k < sortedKeys.length; ++k) {
            byIndex.put(String.valueOf(k), AppSettings.contactPhones.get(sortedKeys[k]));
            // Each key must contain ':', or lastIndexOf returns -1 and substring throws.
            names[k] = sortedKeys[k].substring(0, sortedKeys[k].lastIndexOf(':'));
        }
        AppSettings.sortedNames = names;
        // After this swap, code that looked phones up by contact key must use the position string
        // instead, which matches the index into sortedNames.
        AppSettings.contactPhones = byIndex;
    }
    
    static {
        // Runs after _instance is built. The layout constants below read GameView.wideScreen, and
        // the commands call Localizer, so both must be ready when this class is first loaded.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        headerArrowInset = (GameView.wideScreen ? 5 : 2);
        satelliteIconX = (GameView.wideScreen ? 5 : 3);
        satelliteIconY = (GameView.wideScreen ? 2 : 1);
        satelliteCountX = (GameView.wideScreen ? 24 : 18);
        satelliteCountY = (GameView.wideScreen ? 2 : 0);
        clockY = (GameView.wideScreen ? 2 : 0);
        statusIconX = (GameView.wideScreen ? 20 : 12);
        statusTextX = (GameView.wideScreen ? 43 : 28);
        topOffset = (GameView.wideScreen ? 0 : -15);
        speedLabelShift = (GameView.wideScreen ? 1 : 1);
        distanceLabelShift = (GameView.wideScreen ? 1 : 1);
        timeLabelShift = (GameView.wideScreen ? 1 : 1);
        speedIconX = (GameView.wideScreen ? 10 : 1);
        minorStep = (GameView.wideScreen ? 2 : 1);
        majorStep = (GameView.wideScreen ? 2 : 1);
        shadowOffset = (GameView.wideScreen ? 1 : 0);
        baseIndex = (GameView.wideScreen ? 0 : 0);
        innerPadding = (GameView.wideScreen ? 2 : 1);
        outerPadding = (GameView.wideScreen ? 1 : 2);
        thinStroke = (GameView.wideScreen ? 1 : 1);
        thickStroke = (GameView.wideScreen ? 2 : 1);
        compassRadius = (GameView.wideScreen ? 25 : 18);
        // Every run starts as a first launch until clearFirstLaunch is called.
        AppSettings.firstLaunch = true;
        store = new Hashtable();
        tracks = new Hashtable();
        selectionColors = new int[] { 81781 };
        AppSettings.statusKeys = new String[] { "state", "time", "lat", "long", "speed", "sat", "DevNm" };
        AppSettings.displayKeys = new String[] { "lat", "long", "ALTITUDE", "TRACK_INFO_CAPTION", "name", "duration", "dst", "ms", "as", "ma", "ava", "FP" };
        AppSettings.mapType = 0;
        AppSettings.startTime = 0L;
        AppSettings.uploadInterval = 0L;
        AppSettings.screenShownTime = 0L;
        // Each command gets a localized label, a type that tells the platform its role, and a
        // priority number for its ordering among other commands.
        settingsCommand = new Command(Localizer.getInstance().localize("sC"), Command.ITEM, 180);
        aboutCommand = new Command(Localizer.getInstance().localize("abI"), Command.ITEM, 190);
        helpCommand = new Command(Localizer.getInstance().localize("hI"), Command.ITEM, 200);
        closeCommand = new Command(Localizer.getInstance().localize("bkC"), Command.CANCEL, 20);
        backCommand = new Command(Localizer.getInstance().localize("bkC"), Command.BACK, 2);
        okCommand = new Command(Localizer.getInstance().localize("y"), Command.OK, 1);
        confirmCommand = new Command(Localizer.getInstance().localize("slC"), Command.OK, 1);
        cancelCommand = new Command(Localizer.getInstance().localize("cancel"), Command.CANCEL, 100);
        stopCommand = new Command(Localizer.getInstance().localize("bkC"), Command.STOP, 1);
        exitCommand = new Command(Localizer.getInstance().localize("exC"), Command.EXIT, 2);
        dismissCommand = new Command(Localizer.getInstance().localize("n"), Command.CANCEL, 2);
        AppSettings.speedUnit = 0;
        AppSettings.uploadIntervalMode = 0;
        AppSettings.recording = false;
        AppSettings.gpsMode = 0;
        AppSettings.subscribed = 0;
        networkNames = new String[] { "Facebook", "MySpace", "Twitter", "Blogger" };
        // These defaults apply before loadSettings: upload, sync and auto-start on, metric units,
        // and failedLogins at -1 until the first login.
        AppSettings.encryptionType = 1;
        AppSettings.syncEnabled = true;
        AppSettings.autoStart = true;
        AppSettings.uploadEnabled = true;
        AppSettings.failedLogins = -1;
        AppSettings.failedLoginScreens = new Stack();
        AppSettings.failedNetwork = 0;
        // Starts empty so getContactPhones and sortContacts have a table before any import fills
        // it; sortContacts still needs at least one entry.
        AppSettings.contactPhones = new Hashtable();
    }
}
