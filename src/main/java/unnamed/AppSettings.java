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

public final class AppSettings
{
    private static final AppSettings _instance = new AppSettings();
    public static final Font smallFont;
    public static final int largeSpacing;
    public static final int wideSpacing;
    public static final int tinySpacing;
    public static final int rowHeight;
    public static final int edgeWidth;
    public static final int edgeInset;
    public static final int iconSize;
    public static final int largeIconSize;
    public static final int topOffset;
    public static final int columnCount;
    public static final int rowCount;
    public static final int lineCount;
    public static final int maxTicks;
    public static final int minorStep;
    public static final int majorStep;
    public static final int shadowOffset;
    public static final int baseIndex;
    public static final int innerPadding;
    public static final int outerPadding;
    public static final int thinStroke;
    public static final int thickStroke;
    public static final int labelWidth;
    private static boolean firstLaunch;
    private int mode;
    private byte trackState;
    private static final Hashtable store;
    private static final Hashtable tracks;
    public static final int[] keyData;
    private static String[] statusKeys;
    private static String[] displayKeys;
    private static byte mapType;
    private static long startTime;
    private static long savedTime;
    private static long elapsedTime;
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
    public static final Command itemCommandOne;
    public static final Command itemCommandTwo;
    public static final Command itemCommandThree;
    public static final Command closeCommand;
    public static final Command backCommand;
    public static final Command okCommand;
    public static final Command confirmCommand;
    public static final Command cancelCommand;
    public static final Command stopCommand;
    public static final Command exitCommand;
    public static final Command dismissCommand;
    private static int speedUnit;
    private static long sessionStart;
    private static byte zoom;
    private static boolean recording;
    private static byte gpsMode;
    private String dayUnit;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    private static int selectedIndex;
    private static Entry currentTrack;
    private String positionText;
    private static byte mapStyle;
    private TrackPoint location;
    private int pageNumber;
    private long lastTimestamp;
    public static final String[] networkNames;
    private static int networkIndex;
    private static int pageMode;
    private static byte[] sessionKey;
    private static boolean facebookEnabled;
    private static boolean myspaceEnabled;
    private static boolean twitterEnabled;
    private static boolean bloggerEnabled;
    private static String facebookHash;
    private static String myspaceHash;
    private static String twitterHash;
    private static String bloggerHash;
    private static boolean syncEnabled;
    private static boolean autoStart;
    private static boolean uploadEnabled;
    private static String[] cachedNames;
    private static String[] sortedNames;
    private static String[] pendingNames;
    private static Object contactList;
    private static Hashtable trackGroups;
    private String trackNote;
    private static boolean syncing;
    public static boolean uploadQueued;
    public static boolean syncQueued;
    public static int failedLogins;
    public static Stack history;
    public static int failedNetwork;
    public static boolean syncRequested;
    
    private AppSettings() {
        super();
        this.trackState = 0;
        this.positionText = null;
        this.pageNumber = 1;
        this.lastTimestamp = 0L;
        this.trackNote = "";
    }
    
    public static Object getValue(final String key) {
        return AppSettings.store.get(key);
    }
    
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
    
    public final void loadSettings() {
        try {
            for (int i = this.imageNames.length - 1; i >= 0; --i) {
                AppSettings.store.put(this.imageNames[i], Image.createImage("/" + this.imageNames[i] + ".png"));
            }
        }
        catch (IOException ex) {}
        putValue("err", new Vector());
        loadStats();
        AppSettings.speedUnit = SettingsStore.getInstance().getRetries();
        putValue("ltName", SettingsStore.getInstance().getHost());
        putValue("wDir", SettingsStore.getInstance().getServer());
        this.mode = SettingsStore.getInstance().getTimeout();
        this.pageNumber = SettingsStore.getInstance().getUpdateMode();
        this.setLocation(new TrackPoint());
        this.dayUnit = Localizer.getInstance().get("day");
        this.hourUnit = Localizer.getInstance().get("hr");
        this.minuteUnit = Localizer.getInstance().get("min");
        this.secondUnit = Localizer.getInstance().get("sec");
        final Vector loadEntries = SettingsStore.getInstance().loadEntries();
        if (loadEntries != null) {
            while (loadEntries.size() > 0) {
                final Entry track;
                AppSettings.tracks.put((track = (Entry)loadEntries.elementAt(0)).getFileName().toLowerCase(), track);
                loadEntries.removeElementAt(0);
            }
        }
        putValue("LOGIN_FACEBOOK", SettingsStore.getInstance().getLabel(0));
        putValue("PASSWORD_FACEBOOK", SettingsStore.getInstance().getAlias(0));
        SettingsStore.getInstance().isEnabled(0);
        putValue("LOGIN_MYSPACE", SettingsStore.getInstance().getLabel(1));
        putValue("PASSWORD_MYSPACE", SettingsStore.getInstance().getAlias(1));
        SettingsStore.getInstance().isEnabled(1);
        putValue("LOGIN_TWITTER", SettingsStore.getInstance().getLabel(2));
        putValue("PASSWORD_TWITTER", SettingsStore.getInstance().getAlias(2));
        SettingsStore.getInstance().isEnabled(2);
        putValue("LOGIN_BLOGGER", SettingsStore.getInstance().getLabel(3));
        putValue("PASSWORD_BLOGGER", SettingsStore.getInstance().getAlias(3));
        SettingsStore.getInstance().isEnabled(3);
        putValue("blogName", SettingsStore.getInstance().getTitle());
        AppSettings.facebookEnabled = SettingsStore.getInstance().isFlag(0);
        AppSettings.myspaceEnabled = SettingsStore.getInstance().isFlag(1);
        AppSettings.twitterEnabled = SettingsStore.getInstance().isFlag(2);
        AppSettings.bloggerEnabled = SettingsStore.getInstance().isFlag(3);
        setUploadEnabled(SettingsStore.getInstance().isActive(1));
        setSyncEnabled(SettingsStore.getInstance().isActive(2));
        AppSettings.autoStart = SettingsStore.getInstance().isActive(3);
    }
    
    public static void setStartTime(final long lng) {
        AppSettings.startTime = lng;
    }
    
    public static void loadStats() {
        AppSettings.savedTime = SettingsStore.getInstance().getTimestamp();
        AppSettings.zoom = (byte)SettingsStore.getInstance().getIntervalMode();
    }
    
    public static void resetSavedTime() {
        SettingsStore.getInstance().setTimestamp(SettingsStore.getInstance().getIntervalMillis());
        loadStats();
    }
    
    static void restoreTrack() {
        Entry track = getTrack((String)getValue("ltName"));
        if (track == null) {
            SettingsStore.getInstance().loadObject(track = new Entry());
        }
        setCurrentTrack(track);
    }
    
    public static long getStartTime() {
        return AppSettings.startTime;
    }
    
    public static long getSavedTime() {
        return AppSettings.savedTime;
    }
    
    public static byte getZoom() {
        return AppSettings.zoom;
    }
    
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
    
    public static StringBuffer buildUrl(final boolean b) {
        final StringBuffer sb = new StringBuffer("http://map.example/w.php?lat=");
        sb.append(getInstance().location.getLatitude().toDecimalString());
        sb.append("&lon=");
        sb.append(getInstance().location.getLongitude().toDecimalString());
        final Object value;
        if ((value = AppSettings.store.get("UL")) != null) {
            sb.append("&un=").append(value);
        }
        if (b) {
            sb.append("&sw=").append(GameView.getInstance().getCanvasWidth());
            sb.append("&sh=").append(GameView.getInstance().getCanvasHeight());
        }
        return sb;
    }
    
    public final TrackPoint getLocation() {
        return this.location;
    }
    
    public final void setLocation(final TrackPoint location) {
        this.location = location;
        this.positionText = Localizer.getInstance().get(AppSettings.statusKeys[2]) + " : " + '~' + this.location.getLatitude() + '~';
        this.positionText = this.positionText + Localizer.getInstance().get(AppSettings.statusKeys[3]) + " : " + '~' + this.location.getLongitude();
    }
    
    public final String formatSpeed() {
        float n = this.location.getSpeed();
        if (AppSettings.speedUnit == 2) {
            n = (float)(n * 1.9455);
            putValue("SPEED_RESOURCE_STR", "Speed (knots):");
        }
        else if (AppSettings.speedUnit == 1) {
            n = (float)(n * 2.25);
            putValue("SPEED_RESOURCE_STR", "Speed (mph):");
        }
        else if (AppSettings.speedUnit == 0) {
            n = (float)(n * 3.6);
            putValue("SPEED_RESOURCE_STR", "Speed (km/h):");
        }
        if (Float.isNaN(n)) {
            return "?";
        }
        return Coordinate.formatDecimals(n, 2);
    }
    
    public static String formatDistance() {
        if (AppSettings.currentTrack == null) {
            putValue("DISTANCE_RESOURCE_STR", "Distance (m):");
            return "0.0";
        }
        final float n = AppSettings.currentTrack.getDistance();
        if (AppSettings.speedUnit == 2) {
            putValue("DISTANCE_RESOURCE_STR", "Distance (nm):");
            return Coordinate.formatDecimals(n / 1852.0f, 2);
        }
        if (AppSettings.speedUnit == 1) {
            if (n > 1609.0f) {
                putValue("DISTANCE_RESOURCE_STR", "Distance (mi):");
                return Coordinate.formatDecimals(n / 1609.0f, 2);
            }
            putValue("DISTANCE_RESOURCE_STR", "Distance (ft):");
            return Coordinate.formatDecimals(n * 3.28, 1);
        }
        else {
            if (n > 1000.0f) {
                putValue("DISTANCE_RESOURCE_STR", "Distance (km):");
                return Coordinate.formatDecimals(n / 1000.0f, 2);
            }
            putValue("DISTANCE_RESOURCE_STR", "Distance (m):");
            return Coordinate.formatDecimals(n / 10.0f * 10.0f, 1);
        }
    }
    
    public final String[] getInfoLines() {
        AppSettings.currentTrack.updateDuration();
        final String[] array = new String[AppSettings.displayKeys.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Localizer.getInstance().get(AppSettings.displayKeys[i]);
            if (i != 3) {
                array[i] += ": ";
                switch (i) {
                    case 0: {
                        array[i] += this.location.getLatitude();
                        break;
                    }
                    case 1: {
                        array[i] += this.location.getLongitude();
                        break;
                    }
                    case 2: {
                        array[i] += formatLength(this.location.getAltitude());
                        break;
                    }
                    case 4: {
                        array[i] += AppSettings.currentTrack.getName();
                        break;
                    }
                    case 5: {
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
                        array[i] += sb.toString();
                        break;
                    }
                    case 6: {
                        final float distance = AppSettings.currentTrack.getDistance();
                        if (AppSettings.speedUnit == 2) {
                            array[i] += Coordinate.formatDecimals(distance / 1852.0f, 2) + "nm";
                        }
                        else if (AppSettings.speedUnit == 1) {
                            if (distance > 1609.0f) {
                                array[i] += Coordinate.formatDecimals(distance / 1609.0f, 2) + "mi";
                            }
                            else {
                                array[i] += Coordinate.formatDecimals(distance * 3.28, 1) + "ft";
                            }
                        }
                        else if (distance > 1000.0f) {
                            array[i] += Coordinate.formatDecimals(distance / 1000.0f, 2) + "km";
                        }
                        else {
                            array[i] += Coordinate.formatDecimals(distance / 10.0f * 10.0f, 1) + "m";
                        }
                        break;
                    }
                    case 7: {
                        array[i] += formatSpeed(AppSettings.currentTrack.getMaxSpeed());
                        break;
                    }
                    case 8: {
                        array[i] += formatSpeed(AppSettings.currentTrack.getAverageSpeed());
                        break;
                    }
                    case 9: {
                        array[i] += formatLength(AppSettings.currentTrack.getMaxAltitude());
                        break;
                    }
                    case 10: {
                        array[i] += formatLength(AppSettings.currentTrack.getAverageAltitude());
                        break;
                    }
                    case 11: {
                        array[i] += Compass.getFilePath();
                        break;
                    }
                }
            }
        }
        return array;
    }
    
    private static String formatSpeed(float n) {
        String tail = "km/h";
        if (AppSettings.speedUnit == 2) {
            n = (float)(n * 1.9455);
            tail = "kn";
        }
        else if (AppSettings.speedUnit == 1) {
            n = (float)(n * 2.25);
            tail = "mph";
        }
        else if (AppSettings.speedUnit == 0) {
            n = (float)(n * 3.6);
        }
        return Coordinate.formatDecimals(n, 2) + tail;
    }
    
    private static String formatLength(final float n) {
        String s = "";
        if (AppSettings.speedUnit == 2) {
            if (n < 1800.0f) {
                s = Coordinate.formatDecimals(n * 3.28, 1) + "ft";
            }
            else {
                s = Coordinate.formatDecimals(n / 1852.0f, 2) + "nm";
            }
        }
        else if (AppSettings.speedUnit == 1) {
            s = Coordinate.formatDecimals(n * 3.28, 1) + "ft";
        }
        else if (n < 1000.0f) {
            s = Coordinate.formatDecimals(n / 10.0f * 10.0f, 1) + "m";
        }
        else {
            s = Coordinate.formatDecimals(n / 1000.0f, 2) + "km";
        }
        return s;
    }
    
    public static String formatDuration() {
        if (AppSettings.currentTrack == null) {
            return "0:00:00";
        }
        AppSettings.currentTrack.updateDuration();
        final long n = AppSettings.currentTrack.getDuration() / 1000L;
        final StringBuffer sb = new StringBuffer();
        final long n2 = n / 3600L % 24L;
        final long n3 = n % 3600L / 60L;
        final long n4 = n % 60L;
        if (n2 < 10L) {
            sb.append("0").append(n2);
        }
        else {
            sb.append(n2);
        }
        sb.append(':');
        if (n3 < 10L) {
            sb.append("0").append(n3);
        }
        else {
            sb.append(n3);
        }
        sb.append(':');
        if (n4 < 10L) {
            sb.append("0").append(n4);
        }
        else {
            sb.append(n4);
        }
        return sb.toString();
    }
    
    public static Vector getErrors() {
        return (Vector)AppSettings.store.get("err");
    }
    
    public static void addError(final String s) {
        if (s == null) {
            ((Vector)AppSettings.store.get("err")).removeAllElements();
        }
        else {
            ((Vector)AppSettings.store.get("err")).addElement(s);
        }
    }
    
    public static long getElapsedTime() {
        return AppSettings.elapsedTime;
    }
    
    public static void setElapsedTime(final long elapsedTime) {
        AppSettings.elapsedTime = elapsedTime;
    }
    
    public static void setSpeedUnit(final int speedUnit) {
        AppSettings.speedUnit = speedUnit;
    }
    
    public final int getMode() {
        return this.mode;
    }
    
    protected final void setMode(final int mode) {
        this.mode = mode;
    }
    
    public final int getPageNumber() {
        return this.pageNumber - 1;
    }
    
    public final void setPageNumber(final int n) {
        this.pageNumber = n + 1;
        SettingsStore.getInstance().setUpdateMode(this.pageNumber);
    }
    
    public static void setRecording(final boolean recording) {
        AppSettings.recording = recording;
    }
    
    public static boolean isRecording() {
        return AppSettings.recording;
    }
    
    public static String formatDateTime(final boolean b) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(b ? AppSettings.currentTrack.getCreatedTime() : AppSettings.currentTrack.getRecordedTime()));
        final StringBuffer sb = new StringBuffer();
        sb.append(instance.get(1)).append('.');
        final int n = instance.get(2) + 1;
        sb.append((n < 10) ? "0" : "").append(n).append('.');
        final int value;
        sb.append(((value = instance.get(5)) < 10) ? "0" : "").append(value).append(b ? "-" : " / ");
        final int value2;
        sb.append(((value2 = instance.get(11)) < 10) ? "0" : "").append(value2).append(b ? "-" : ":");
        final int value3;
        sb.append(((value3 = instance.get(12)) < 10) ? "0" : "").append(value3);
        if (b) {
            final int value4;
            sb.append('-').append(((value4 = instance.get(13)) < 10) ? "0" : "").append(value4);
        }
        AppSettings.currentTrack.setDateTime(instance.getTime().getTime());
        return sb.toString();
    }
    
    // Parses the "yyyy.MM.dd-HH-mm-ss" form produced by formatDateTime(true)
    public static long parseDateTime(final String s) {
        Calendar instance = null;
        try {
            int n = 0;
            instance = Calendar.getInstance();
            final int index;
            int n2 = s.indexOf(".");
            instance.set(1, Integer.parseInt(s.substring(0, n2)));
            index = (n2 = n2 + 1);
            instance.set(2, ((n = Integer.parseInt(s.substring(index, n2 = s.indexOf(".", n2))) - 1) < 0) ? 0 : n);
            final int index2;
            int n3 = (index2 = n2 + 1);
            instance.set(5, Integer.parseInt(s.substring(index2, n3 = s.indexOf("-", n3))));
            final int index3;
            int n4 = (index3 = n3 + 1);
            instance.set(11, Integer.parseInt(s.substring(index3, n4 = s.indexOf("-", n4))));
            final int index4;
            int n5 = (index4 = n4 + 1);
            instance.set(12, Integer.parseInt(s.substring(index4, n5 = s.indexOf("-", n5))));
            instance.set(13, Integer.parseInt(s.substring(n5 + 1, s.length())));
        }
        catch (NumberFormatException ex) {}
        catch (IllegalArgumentException ex2) {}
        return instance.getTime().getTime();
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
    
    public static void clearFirstLaunch(final boolean b) {
        AppSettings.firstLaunch = false;
    }
    
    public final long getLastTimestamp() {
        return this.lastTimestamp;
    }
    
    public final void setLastTimestamp(final long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
    
    public static int getSelectedIndex() {
        return AppSettings.selectedIndex;
    }
    
    public static void setSelectedIndex(final int selectedIndex) {
        AppSettings.selectedIndex = selectedIndex;
    }
    
    public static long getSessionStart() {
        return AppSettings.sessionStart;
    }
    
    public static void setSessionStart(final long sessionStart) {
        AppSettings.sessionStart = sessionStart;
    }
    
    public final byte getTrackState() {
        return this.trackState;
    }
    
    public final void setTrackState(final byte trackState) {
        this.trackState = trackState;
    }
    
    public static void setSocialLogin(final String s, final String s2) {
        final String text = TrackSyncer.getSessionId();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            bytes = text.getBytes();
        }
        AppSettings.sessionKey = new Cipher(bytes).encrypt(s2);
        putValue("SOCIAL_NETWORK_LOGIN", s);
    }
    
    public static Entry getCurrentTrack() {
        return AppSettings.currentTrack;
    }
    
    public static void setCurrentTrack(final Entry currentTrack) {
        AppSettings.currentTrack = currentTrack;
    }
    
    public static int getMapStyle() {
        return AppSettings.mapStyle;
    }
    
    public static void setMapStyle(final byte mapStyle) {
        AppSettings.mapStyle = mapStyle;
    }
    
    public static Entry getTrack(final String s) {
        if (s == null) {
            return null;
        }
        return (Entry)AppSettings.tracks.get(s.toLowerCase());
    }
    
    public static void removeTrack(final String s) {
        if (AppSettings.tracks.get(s.toLowerCase()) != null) {
            AppSettings.tracks.remove(s.toLowerCase());
            persistTracks();
        }
    }
    
    public static void saveTrack(final Entry entry) {
        final byte[] array = entry.toBytes();
        if (AppSettings.tracks.get(entry.getFileName().toLowerCase()) != null) {
            getTrack(entry.getFileName()).fromBytes(array);
        }
        else {
            final Entry entry2;
            (entry2 = new Entry()).fromBytes(array);
            AppSettings.tracks.put(entry.getFileName().toLowerCase(), entry2);
        }
    }
    
    public static void persistTracks() {
        SettingsStore.getInstance().saveEntries(AppSettings.tracks.elements());
    }
    
    public static void resetPageMode(final int pageMode) {
        AppSettings.pageMode = 1;
    }
    
    public static int getPageMode() {
        return AppSettings.pageMode;
    }
    
    public static void setNetworkIndex(final int networkIndex) {
        AppSettings.networkIndex = networkIndex;
    }
    
    public static int getNetworkIndex() {
        return AppSettings.networkIndex;
    }
    
    public static byte[] getSessionKey() {
        return AppSettings.sessionKey;
    }
    
    public static boolean hasCredentials(final int n) {
        switch (n) {
            case 0: {
                if ((String)AppSettings.store.get("LOGIN_FACEBOOK") == null || ((String)AppSettings.store.get("LOGIN_FACEBOOK")).equals("") || (String)AppSettings.store.get("PASSWORD_FACEBOOK") == null || ((String)AppSettings.store.get("PASSWORD_FACEBOOK")).equals("")) {
                    return false;
                }
                return true;
            }
            case 1: {
                if ((String)AppSettings.store.get("LOGIN_MYSPACE") == null || ((String)AppSettings.store.get("LOGIN_MYSPACE")).equals("") || (String)AppSettings.store.get("PASSWORD_MYSPACE") == null || ((String)AppSettings.store.get("PASSWORD_MYSPACE")).equals("")) {
                    return false;
                }
                return true;
            }
            case 2: {
                if ((String)AppSettings.store.get("LOGIN_TWITTER") == null || ((String)AppSettings.store.get("LOGIN_TWITTER")).equals("") || (String)AppSettings.store.get("PASSWORD_TWITTER") == null || ((String)AppSettings.store.get("PASSWORD_TWITTER")).equals("")) {
                    return false;
                }
                return true;
            }
            case 3: {
                if ((String)AppSettings.store.get("LOGIN_BLOGGER") == null || ((String)AppSettings.store.get("LOGIN_BLOGGER")).equals("") || (String)AppSettings.store.get("PASSWORD_BLOGGER") == null || ((String)AppSettings.store.get("PASSWORD_BLOGGER")).equals("") || (String)AppSettings.store.get("blogName") == null || ((String)AppSettings.store.get("blogName")).equals("")) {
                    return false;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public static void setNetworkEnabled(final int n, final boolean facebookEnabled) {
        switch (n) {
            case 0: {
                AppSettings.facebookEnabled = facebookEnabled;
                break;
            }
            case 1: {
                AppSettings.myspaceEnabled = facebookEnabled;
                break;
            }
            case 2: {
                AppSettings.twitterEnabled = facebookEnabled;
                break;
            }
            case 3: {
                AppSettings.bloggerEnabled = facebookEnabled;
                break;
            }
        }
    }
    
    public static boolean isNetworkEnabled(final int n) {
        switch (n) {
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
    
    public final void login(final boolean syncing) {
        AppSettings.syncRequested = syncing;
        String s = "";
        String password = "";
        String s2 = "";
        AppSettings.failedLogins = 0;
        for (int i = 0; i <= 3; ++i) {
            if (isNetworkEnabled(i)) {
                AppSettings.networkIndex = i;
                switch (i) {
                    case 0: {
                        s = (String)AppSettings.store.get("LOGIN_FACEBOOK");
                        password = (String)AppSettings.store.get("PASSWORD_FACEBOOK");
                        break;
                    }
                    case 1: {
                        s = (String)AppSettings.store.get("LOGIN_MYSPACE");
                        password = (String)AppSettings.store.get("PASSWORD_MYSPACE");
                        break;
                    }
                    case 2: {
                        s = (String)AppSettings.store.get("LOGIN_TWITTER");
                        password = (String)AppSettings.store.get("PASSWORD_TWITTER");
                        break;
                    }
                    case 3: {
                        s = (String)AppSettings.store.get("LOGIN_BLOGGER");
                        password = (String)AppSettings.store.get("PASSWORD_BLOGGER");
                        s2 = (String)AppSettings.store.get("blogName");
                        break;
                    }
                }
                setSocialLogin(s, password);
                final String s4 = s2;
                final String s5 = password;
                final String s6 = s;
                final int n = i;
                int matched;
                compare: {
                    switch (n) {
                        case 0: {
                            if (new String(encode((s6 + s5).getBytes())).equals(AppSettings.facebookHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 1: {
                            if (new String(encode((s6 + s5).getBytes())).equals(AppSettings.myspaceHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 2: {
                            if (new String(encode((s6 + s5).getBytes())).equals(AppSettings.twitterHash)) {
                                matched = 1;
                                break compare;
                            }
                            matched = 0;
                            break compare;
                        }
                        case 3: {
                            if (new String(encode((s6 + s5 + s4).getBytes())).equals(AppSettings.bloggerHash)) {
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
    
    public static void setUploadEnabled(final boolean b) {
        if (!b) {
            AppSettings.uploadQueued = false;
        }
        AppSettings.uploadEnabled = b;
    }
    
    public static boolean getUploadEnabled() {
        return AppSettings.uploadEnabled;
    }
    
    public static void setSyncEnabled(final boolean b) {
        if (!b) {
            AppSettings.syncQueued = false;
        }
        AppSettings.syncEnabled = b;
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
    
    public static int encodeTrackState(final int n) {
        int n2 = -1;
        switch (n) {
            case 0: {
                n2 = 96;
                break;
            }
            case 1: {
                n2 = 97;
                break;
            }
            case 2: {
                n2 = 98;
                break;
            }
            case 3: {
                n2 = 99;
                break;
            }
        }
        return n2;
    }
    
    public static int decodeTrackState(final int n) {
        int n2 = -1;
        switch (n) {
            case 96: {
                n2 = 0;
                break;
            }
            case 97: {
                n2 = 1;
                break;
            }
            case 98: {
                n2 = 2;
                break;
            }
            case 99: {
                n2 = 3;
                break;
            }
        }
        return n2;
    }
    
    public static String joinNetworkNames(final boolean[] array) {
        final StringBuffer sb = new StringBuffer();
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                if (b) {
                    sb.append(" / ");
                }
                sb.append(AppSettings.networkNames[i]);
                b = true;
            }
        }
        return sb.toString();
    }
    
    // Remembers a digest of the stored credentials, compared later in login()
    public final void storeHash(final int n) {
        Object array = null;
        Object value = null;
        Object value2 = null;
        switch (n) {
            case 0: {
                final String s = (String)AppSettings.store.get("LOGIN_FACEBOOK");
                final String s1 = (String)AppSettings.store.get("PASSWORD_FACEBOOK");
                AppSettings.facebookHash = new String(encode((s + s1).getBytes()));
                break;
            }
            case 1: {
                final String s = (String)AppSettings.store.get("LOGIN_MYSPACE");
                final String s1 = (String)AppSettings.store.get("PASSWORD_MYSPACE");
                AppSettings.myspaceHash = new String(encode((s + s1).getBytes()));
                break;
            }
            case 2: {
                final String s = (String)AppSettings.store.get("LOGIN_TWITTER");
                final String s1 = (String)AppSettings.store.get("PASSWORD_TWITTER");
                AppSettings.twitterHash = new String(encode((s + s1).getBytes()));
                break;
            }
            case 3: {
                final String s = (String)AppSettings.store.get("LOGIN_BLOGGER");
                final String s1 = (String)AppSettings.store.get("PASSWORD_BLOGGER");
                final String s2 = (String)AppSettings.store.get("blogName");
                AppSettings.bloggerHash = new String(encode((s + s1 + s2).getBytes()));
                break;
            }
        }
    }
    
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
    
    public static String getTrackStateLabel(final int n) {
        switch (n) {
            case 0: {
                return Localizer.getInstance().get("ON_MOBILE_TRACK_STATE");
            }
            case 1: {
                return Localizer.getInstance().get("ON_SERVER_TRACK_STATE");
            }
            case 2: {
                return Localizer.getInstance().get("PARTIALLY_ON_SERVER_TRACK_STATE");
            }
            case 3: {
                return Localizer.getInstance().get("EMPTY_TRACK_STATE");
            }
            case 4: {
                return Localizer.getInstance().get("UNDEFINED_TRACK_STATE");
            }
            default: {
                return Localizer.getInstance().get("UNDEFINED_TRACK_STATE");
            }
        }
    }
    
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
    
    public static void drawDigits(final Graphics graphics, final int n, final String s, final int n2, final int n3) {
        int n4 = 0;
        int n5 = 0;
        switch (n) {
            case 0: {
                n4 = 80;
                n5 = 21;
                break;
            }
            case 1: {
                n4 = 114;
                n5 = 34;
                break;
            }
            case 2: {
                n4 = 148;
                n5 = 60;
                break;
            }
        }
        int n6 = 0;
        final int n7 = (n5 - getCharWidth('0', n)) / 2 - 3;
        for (int i = 0; i < s.length(); ++i) {
            n6 += getCharWidth(s.charAt(i), n);
        }
        for (int n8 = (n4 - n6) / 2, j = 0, k = 0; k < s.length(); ++k) {
            Image image = null;
            switch (n) {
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
            graphics.drawImage(image, n2 + n8 + j, n3 - n7, 36);
            j += getCharWidth(s.charAt(k), n);
        }
    }
    
    private static int getCharWidth(final char c, final int n) {
        switch (n) {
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
    
    public static void drawCompassBall(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final double n5;
        final int n6 = (int)(0.0 * Math.cos(n5 = 3.141592653589793 * n4 / 180.0) + n3 * Math.sin(n5));
        final int n7 = (int)(0.0 * Math.sin(n5) + n3 * Math.cos(n5));
        final Image image = (Image)AppSettings.store.get("compass_ball");
        graphics.drawImage(image, n + n6, GameView.getInstance().getCanvasHeight() - (n2 + n7), 3);
    }
    
    public static void sleepBriefly() {
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {}
    }
    
    public static void setCachedNames(final String[] cachedNames) {
        AppSettings.cachedNames = cachedNames;
    }
    
    public static String[] getCachedNames() {
        return AppSettings.cachedNames;
    }
    
    public static String[] getSortedNames() {
        return AppSettings.sortedNames;
    }
    
    public static void startWorker() {
        if (AppSettings.contactList != null) {
            return;
        }
        new ContactImporter().start();
    }
    
    public static void setPendingNames(final String[] pendingNames) {
        AppSettings.pendingNames = pendingNames;
    }
    
    public static String[] getPendingNames() {
        return AppSettings.pendingNames;
    }
    
    public static Hashtable getTrackGroups() {
        return AppSettings.trackGroups;
    }
    
    public final void setTrackNote(final String trackNote) {
        this.trackNote = trackNote;
    }
    
    public final String getTrackNote() {
        return this.trackNote;
    }
    
    public static boolean isSyncing() {
        return AppSettings.syncing;
    }
    
    static boolean setSyncing(final boolean syncing) {
        return AppSettings.syncing = syncing;
    }
    
    static Object setContactList(final Object contactList) {
        return AppSettings.contactList = contactList;
    }
    
    static Object getContactList() {
        return AppSettings.contactList;
    }
    
    static Hashtable getTrackGroupTable() {
        return AppSettings.trackGroups;
    }
    
    static void sortGroups() {
        final String[] array = new String[AppSettings.trackGroups.size()];
        final Enumeration keys = AppSettings.trackGroups.keys();
        for (int hasMoreElements = 0; keys.hasMoreElements(); array[hasMoreElements++] = (String)keys.nextElement()) {}
        String s;
        final Vector vector = new Vector(array.length);
        vector.addElement(array[0]);
        boolean b = false;
        // Insertion sort of the keys, ignoring case
        for (int i = 1; i < array.length; ++i) {
            b = false;
            s = array[i];
            for (int j = 0; j < i; ++j) {
                if (((String)vector.elementAt(j)).toLowerCase().compareTo(s.toLowerCase()) > 0) {
                    vector.insertElementAt(array[i], j);
                    b = true;
                    break;
                }
            }
            if (!b) {
                vector.insertElementAt(array[i], i);
            }
        }
        final String[] array2;
        vector.copyInto(array2 = new String[vector.size()]);
        final Hashtable elements = new Hashtable();
        final String[] array3 = new String[AppSettings.trackGroups.size()];
        for (int k = 0; k < array2.length; ++k) {
            elements.put(String.valueOf(k), AppSettings.trackGroups.get(array2[k]));
            array3[k] = array2[k].substring(0, array2[k].lastIndexOf(58));
        }
        AppSettings.sortedNames = array3;
        AppSettings.trackGroups = elements;
    }
    
    static {
        smallFont = Font.getFont(0, 0, 8);
        largeSpacing = (GameView.wideScreen ? 5 : 2);
        wideSpacing = (GameView.wideScreen ? 5 : 3);
        tinySpacing = (GameView.wideScreen ? 2 : 1);
        rowHeight = (GameView.wideScreen ? 24 : 18);
        edgeWidth = (GameView.wideScreen ? 2 : 0);
        edgeInset = (GameView.wideScreen ? 2 : 0);
        iconSize = (GameView.wideScreen ? 20 : 12);
        largeIconSize = (GameView.wideScreen ? 43 : 28);
        GameView.getInstance();
        smallFont.stringWidth("Distance (km):");
        smallFont.stringWidth("Tracking Time:");
        topOffset = (GameView.wideScreen ? 0 : -15);
        columnCount = (GameView.wideScreen ? 1 : 1);
        rowCount = (GameView.wideScreen ? 1 : 1);
        lineCount = (GameView.wideScreen ? 1 : 1);
        maxTicks = (GameView.wideScreen ? 10 : 1);
        minorStep = (GameView.wideScreen ? 2 : 1);
        majorStep = (GameView.wideScreen ? 2 : 1);
        shadowOffset = (GameView.wideScreen ? 1 : 0);
        baseIndex = (GameView.wideScreen ? 0 : 0);
        innerPadding = (GameView.wideScreen ? 2 : 1);
        outerPadding = (GameView.wideScreen ? 1 : 2);
        thinStroke = (GameView.wideScreen ? 1 : 1);
        thickStroke = (GameView.wideScreen ? 2 : 1);
        labelWidth = (GameView.wideScreen ? 25 : 18);
        AppSettings.firstLaunch = true;
        store = new Hashtable();
        tracks = new Hashtable();
        keyData = new int[] { 81781 };
        AppSettings.statusKeys = new String[] { "state", "time", "lat", "long", "speed", "sat", "DevNm" };
        AppSettings.displayKeys = new String[] { "lat", "long", "ALTITUDE", "TRACK_INFO_CAPTION", "name", "duration", "dst", "ms", "as", "ma", "ava", "FP" };
        AppSettings.mapType = 0;
        AppSettings.startTime = 0L;
        AppSettings.savedTime = 0L;
        AppSettings.elapsedTime = 0L;
        itemCommandOne = new Command(Localizer.getInstance().get("sC"), 8, 180);
        itemCommandTwo = new Command(Localizer.getInstance().get("abI"), 8, 190);
        itemCommandThree = new Command(Localizer.getInstance().get("hI"), 8, 200);
        closeCommand = new Command(Localizer.getInstance().get("bkC"), 3, 20);
        backCommand = new Command(Localizer.getInstance().get("bkC"), 2, 2);
        okCommand = new Command(Localizer.getInstance().get("y"), 4, 1);
        confirmCommand = new Command(Localizer.getInstance().get("slC"), 4, 1);
        cancelCommand = new Command(Localizer.getInstance().get("cancel"), 3, 100);
        stopCommand = new Command(Localizer.getInstance().get("bkC"), 6, 1);
        exitCommand = new Command(Localizer.getInstance().get("exC"), 7, 2);
        dismissCommand = new Command(Localizer.getInstance().get("n"), 3, 2);
        AppSettings.speedUnit = 0;
        AppSettings.zoom = 0;
        AppSettings.recording = false;
        AppSettings.gpsMode = 0;
        AppSettings.mapStyle = 0;
        networkNames = new String[] { "Facebook", "MySpace", "Twitter", "Blogger" };
        AppSettings.pageMode = 1;
        AppSettings.syncEnabled = true;
        AppSettings.autoStart = true;
        AppSettings.uploadEnabled = true;
        AppSettings.failedLogins = -1;
        AppSettings.history = new Stack();
        AppSettings.failedNetwork = 0;
        AppSettings.trackGroups = new Hashtable();
    }
}
