/*
 * Drives a family of list-style screens, each picked by a numeric screen id, and serves as the
 * model the list view reads through the ScreenModel getters. initScreen fills the items, title
 * key, command set and display flags for the current id, then hands the model to a fresh view from
 * ScreenFactory and restores the scroll position. onEvent reacts to lifecycle events by
 * rebuilding, re-entering or popping the screen, and ends by rendering a frame. onAction first
 * records the current row, turns raw key codes into negative command codes and then runs the
 * command for the current screen id, mostly by writing shared values into AppSettings and opening
 * another screen. The static wizardStep is shared by every instance and keeps track of a
 * multi-step track upload across rebuilds of screen 62.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import main.gps.BaseScreen;
import main.gps.GPSedMIDlet;
import main.gps.GameView;
import main.gps.ScreenFactory;
import main.gps.ScreenManager;
import main.gps.TrackMap;

/**
 * One instance serves one screen id for its whole life. Nothing outside initScreen changes the
 * configuration fields, apart from the info lines that onAction refreshes for screen 16.
 */
public final class ListMenuScreen extends BaseScreen implements ScreenModel {
    /**
     * Icon returned by getImage. Only screen 117 sets it, from the current track's status.
     */
    private Image image;
    /**
     * Never cleared here, so getTitle always passes titleKey through the localizer.
     */
    private boolean localizeTitle = true;
    /**
     * Selects the branch taken in initScreen, onEvent, restoreSelection and onAction. Unknown ids
     * leave every field at its default and fall through to the default event handling.
     */
    private int screenId;
    /**
     * Must hold a String whenever getTitle runs, because getTitle casts it before localizing.
     */
    private Object titleKey;
    /**
     * The constructor always sets this to 1 before initScreen passes it to ScreenFactory.
     */
    private int viewType;
    private int widthPercent = 100;
    private int heightPercent = 100;
    /**
     * Stays 0 except on screen 120 when the phone list holds only the "no telephones" message,
     * where it becomes 2.
     */
    private int anchor = 0;
    /**
     * Every reader casts this to String[]. Whether the entries are localization keys or finished
     * text depends on localizeItems.
     */
    private Object items = null;
    /**
     * Returned by isContentKey. It is false for every list built from literal text, such as device
     * names, track file names and messages that are already localized.
     */
    private boolean localizeItems = true;
    /**
     * Returned by isVisible. Only screens 16 and 117 clear it.
     */
    private boolean softKeysVisible = true;
    /**
     * Returned by isFocusable. It is false for the read-only info screens 16 and 117.
     */
    private boolean selectable = true;
    private boolean showDividers = true;
    /**
     * Returned by getLayout. Screen 16 uses 4; every other id that sets it uses 1.
     */
    private byte headerStyle = 1;
    private boolean sectionHeaders = false;
    /**
     * When false, restoreSelection does nothing and the content is a single block of text rather
     * than rows, as with the no-device and no-track messages.
     */
    private boolean listMode = true;
    /**
     * Returned by getAlignment. Only the empty track list sets it, to 2.
     */
    private byte textAlignment = -1;
    /**
     * onAction stores the row it read here. restoreSelection consumes it and then resets it to 0,
     * so a saved row is restored only once.
     */
    private int selectedIndex = 0;
    private boolean autoRefresh = false;
    /**
     * Row order matters: onAction for screen 46 maps rows 0, 1 and 2 to screens 52, 53 and 54.
     */
    private static final String[] helpKeys = {"miH", "fH", "sH"};
    /**
     * The seven rows line up with selections 0 to 6 in onAction for screen 6.
     */
    private static final String[] settingsKeys = {"Mth", "DIn", "AtCND", "accData", "ChGPS", "WIPE_USER_INFO", "ALERTS"};
    private static final String[] toggleKeys = {"on", "off"};
    private static final String[] unitKeys = {"SI", "BS", "NS"};
    /**
     * The full rate list. Row n equals interval mode n, so row 0 selects mode 0.
     */
    private static final String[] rateKeys = {"r0", "r1", "r2", "r3", "r4"};
    /**
     * The rate list without its first entry, so row n stands for interval mode n+1. onAction and
     * restoreSelection add or subtract that offset.
     */
    private static final String[] shortRateKeys = {"r1", "r2", "r3", "r4"};
    /**
     * Arrays are sized per screen and may keep null slots where a command does not apply, for
     * example slot 2 on screen 3 unless the model flag is set.
     */
    private Command[] commands;
    /**
     * Static, so the upload progress on screen 62 survives initScreen rebuilds and new instances.
     * Values 0, 1 and 2 are the steps handled by event 1.
     */
    private static byte wizardStep = 0;
    /**
     * Items for screen 73. The chosen row index is stored directly as the backlight level.
     */
    private static final String[] levelLabels = {"Off", "Low", "Hgh"};
    /**
     * Set only on screen 16. GPS_INFO alone uses this type, chosen from the platform string.
     */
    private int mainCommandType;
    private int menuCommandType;

    /**
     * Builds the whole screen at once, so the view exists and is populated as soon as the
     * constructor returns.
     */
    public ListMenuScreen(int screenId, int unused) {
        this.screenId = screenId;
        this.viewType = 1;
        initScreen();
    }

    /**
     * Does not reset fields to their defaults, so a screen rebuilt on event 0 keeps earlier flags
     * unless its branch sets them again. The branches for screens 3, 69 and 62 therefore set
     * listMode in both outcomes.
     */
    private void initScreen() {
        // A new view is made on every call. The onEvent paths that rebuild call onHide on the old
        // view first.
        this.view = ScreenFactory.createScreen(this.viewType);
        switch (this.screenId) {
            case 3:
            case 69:
                this.headerStyle = 1;
                // Auto refresh is on only during the first launch. It lets the action -20 handler
                // pick a GPS device automatically.
                this.autoRefresh = AppSettings.isFirstLaunch();
                LocationTracker.getInstance();
                Enumeration enumEntries = LocationTracker.enumerateEntries();
                Vector gpses = new Vector();
                while (enumEntries.hasMoreElements()) {
                    ServiceInfo info = (ServiceInfo) enumEntries.nextElement();
                    // Screen 3 keeps services of device kind 0, and screen 69 keeps kinds 2 and 3.
                    // All other kinds are dropped.
                    if ((this.screenId == 3 && info.getDeviceKind() == 0) || (this.screenId == 69 && (info.getDeviceKind() == 3 || info.getDeviceKind() == 2))) {
                        gpses.addElement(info);
                    }
                }
                int count = gpses.size();
                // Four slots: 0 is the RS command, 1 is exit or back, 2 is stop on flagged models
                // for screen 3 only, and 3 is the confirm or send command when devices were found.
                this.commands = new Command[4];
                if (count > 0) {
                    String[] gpsList = new String[count];
                    Enumeration enumGpses = gpses.elements();
                    int i = 0;
                    while (enumGpses.hasMoreElements()) {
                        gpsList[i] = ((ServiceInfo) enumGpses.nextElement()).getDisplayName();
                        i++;
                    }
                    gpses.removeAllElements();
                    this.items = gpsList;
                    // Device display names are shown exactly as they are, not looked up as keys.
                    this.localizeItems = false;
                    this.listMode = true;
                    this.selectable = true;
                    if (this.screenId == 3) {
                        this.commands[3] = AppSettings.confirmCommand;
                        this.titleKey = "SD";
                    } else {
                        this.titleKey = "SR";
                        // Screen 69 takes stop or back according to the model flag. The same slot
                        // is assigned again below with the same choice.
                        this.commands[1] = GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand;
                        // Priority 2 uses the MIDP rule that lower numbers mean more important
                        // commands.
                        this.commands[3] = new Command(Localizer.getInstance().localize("sBT"), Command.SCREEN, 2);
                    }
                } else {
                    this.titleKey = "DD";
                    // With no matching device, the list becomes one text block built from
                    // localized fragments joined by single spaces. Screens 3 and 69 share the Nf,
                    // Nf3 and Nf6 fragments and differ in the middle ones.
                    StringBuffer msg = new StringBuffer(Localizer.getInstance().localize("Nf"));
                    if (this.screenId == 3) {
                        msg.append(' ').append(Localizer.getInstance().localize("Nf1")).append(' ');
                        msg.append(Localizer.getInstance().localize("Nf3")).append(' ');
                        msg.append(Localizer.getInstance().localize("Nf4")).append(' ').append(Localizer.getInstance().localize("Nf5"));
                        msg.append(' ').append(Localizer.getInstance().localize("Nf6"));
                    } else {
                        msg.append(' ').append(Localizer.getInstance().localize("Nf2")).append(' ');
                        msg.append(Localizer.getInstance().localize("Nf3")).append(' ');
                        msg.append(Localizer.getInstance().localize("Nf7"));
                        msg.append(' ').append(Localizer.getInstance().localize("Nf6"));
                    }
                    this.items = new String[]{msg.toString()};
                    this.localizeItems = false;
                    // Text mode, so restoreSelection skips scrolling for this message.
                    this.listMode = false;
                    this.selectable = true;
                }
                if (this.screenId == 3) {
                    this.commands[1] = AppSettings.exitCommand;
                    if (GPSedMIDlet.sonyEricssonModel) {
                        this.commands[2] = AppSettings.stopCommand;
                    }
                } else {
                    this.commands[1] = GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand;
                }
                // Shown in both outcomes. Its command type is OK on flagged models and SCREEN
                // otherwise.
                this.commands[0] = new Command(Localizer.getInstance().localize("RS"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 2);
                break;
            case 6:
                // Settings menu; confirm opens the sub-screen for the highlighted row in onAction.
                this.items = settingsKeys;
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                this.titleKey = "seI";
                this.headerStyle = 1;
                break;
            case 16:
                this.listMode = false;
                this.softKeysVisible = false;
                this.sectionHeaders = true;
                this.titleKey = "TRACK_INFO";
                this.headerStyle = 4;
                // Sixteen slots filled by condition. While the tracker state is 4, only slot 9 is
                // added from the state-dependent group. Otherwise slots 0, 11, 14 and 15, plus 7
                // when Compass keeps files, are added. Slots 1 to 6 and 12 are always present, 10
                // only when files are kept, and 13 only when the map is visible.
                this.commands = new Command[16];
                // Only GPS_INFO uses this type. It is SCREEN when the device profile reports the
                // "SE" platform and BACK otherwise.
                this.mainCommandType = "SE".equals(DeviceProfile.getInstance().getPlatform()) ? Command.SCREEN : Command.BACK;
                this.menuCommandType = GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN;
                if (LocationTracker.getState() == 4) {
                    this.commands[9] = new Command(Localizer.getInstance().localize("ctC"), this.menuCommandType, 25);
                } else {
                    this.commands[0] = new Command(Localizer.getInstance().localize("psC"), this.menuCommandType, 25);
                    if (Compass.keepsFiles()) {
                        this.commands[7] = new Command(Localizer.getInstance().localize("UPLOAD_TRACK"), this.menuCommandType, 40);
                    }
                    this.commands[15] = new Command(Localizer.getInstance().localize("SHARE"), this.menuCommandType, 42);
                    this.commands[14] = new Command(Localizer.getInstance().localize("Et"), this.menuCommandType, 45);
                    this.commands[11] = new Command(Localizer.getInstance().localize("ADD_WAYPOINT"), this.menuCommandType, 23);
                }
                this.commands[1] = new Command(Localizer.getInstance().localize("FnTr"), this.menuCommandType, 30);
                this.commands[2] = new Command(Localizer.getInstance().localize("GPS_INFO"), this.mainCommandType, 10);
                this.commands[3] = new Command(Localizer.getInstance().localize("sC"), this.menuCommandType, 60);
                this.commands[4] = new Command(Localizer.getInstance().localize("exC"), this.menuCommandType, 100);
                this.commands[5] = new Command(Localizer.getInstance().localize("hI"), this.menuCommandType, 70);
                this.commands[6] = new Command(Localizer.getInstance().localize("abI"), this.menuCommandType, 80);
                if (Compass.keepsFiles()) {
                    this.commands[10] = new Command(Localizer.getInstance().localize("TL"), this.menuCommandType, 50);
                }
                this.commands[12] = new Command(Localizer.getInstance().localize("SHOW_MY_POSITION"), this.menuCommandType, 20);
                if (TrackMap.visible) {
                    this.commands[13] = new Command(Localizer.getInstance().localize("pA"), this.menuCommandType, 15);
                }
                this.localizeItems = false;
                // These lines are already formatted text. onAction replaces them on each action
                // -20 unless a warning screen is opened instead.
                this.items = AppSettings.getInstance().getInfoLines();
                this.selectable = false;
                this.autoRefresh = true;
                break;
            case 19:
                this.items = unitKeys;
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                this.titleKey = "Mth";
                this.headerStyle = 1;
                break;
            case 20:
            case 89:
            case 113:
                // Screens 89 and 113 always use the short list. Screen 20 shows the full list only
                // when Compass keeps files, which makes row 0 map to mode 0.
                if (this.screenId == 89 || this.screenId == 113) {
                    this.items = shortRateKeys;
                } else if (Compass.keepsFiles()) {
                    this.items = rateKeys;
                } else {
                    this.items = shortRateKeys;
                }
                // Only screen 89 gets a third, cancel command.
                if (this.screenId == 89) {
                    this.commands = new Command[]{AppSettings.confirmCommand, GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand, AppSettings.cancelCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                }
                this.titleKey = "UIn";
                this.headerStyle = 1;
                break;
            case 21:
                this.items = toggleKeys;
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                this.titleKey = "acO";
                this.headerStyle = 1;
                break;
            case 46:
                this.items = helpKeys;
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                this.titleKey = "hI";
                this.headerStyle = 1;
                break;
            case 53:
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                // These rows open screens 38, 39 and 40 through selection + 38 in onAction.
                this.items = new String[]{"faq1", "faq2", "faq3"};
                this.headerStyle = 1;
                this.titleKey = "fH";
                break;
            case 62:
                this.listMode = false;
                this.titleKey = "TL";
                this.headerStyle = 1;
                // A missing "Tlist" value is treated the same as an empty track list.
                Vector tracks = (Vector) AppSettings.getValue("Tlist");
                int trackCount = 0;
                if (tracks != null) {
                    trackCount = tracks.size();
                }
                // Seven slots. When tracks exist, all are filled; when none exist, only slot 1 is
                // filled.
                this.commands = new Command[7];
                if (trackCount > 0) {
                    String[] trackList = new String[trackCount];
                    for (int i = 0; i < trackCount; i++) {
                        trackList[i] = (String) tracks.elementAt(i);
                    }
                    this.items = trackList;
                    this.localizeItems = false;
                    this.listMode = true;
                    this.commands[0] = new Command(Localizer.getInstance().localize("TRACK_INFO"), Command.OK, 10);
                    this.commands[5] = new Command(Localizer.getInstance().localize("Et"), Command.OK, 15);
                    this.commands[2] = new Command(Localizer.getInstance().localize("dC"), Command.OK, 20);
                    this.commands[3] = new Command(Localizer.getInstance().localize("UPLOAD_TRACK"), Command.OK, 30);
                    this.commands[4] = new Command(Localizer.getInstance().localize("sBT"), Command.OK, 40);
                    this.commands[6] = new Command(Localizer.getInstance().localize("SHARE"), Command.OK, 50);
                    if (!GPSedMIDlet.sonyEricssonModel) {
                        this.commands[1] = AppSettings.backCommand;
                    } else {
                        this.commands[1] = AppSettings.stopCommand;
                    }
                } else {
                    // A single localized key is shown as text with alignment 2 and no selectable
                    // rows.
                    this.items = new String[]{"Nt"};
                    this.localizeItems = true;
                    this.listMode = false;
                    this.textAlignment = 2;
                    if (!GPSedMIDlet.sonyEricssonModel) {
                        this.commands[1] = AppSettings.backCommand;
                    } else {
                        this.commands[1] = AppSettings.stopCommand;
                    }
                }
                break;
            case 73:
                this.items = levelLabels;
                if (GPSedMIDlet.sonyEricssonModel) {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.stopCommand};
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, AppSettings.backCommand};
                }
                this.titleKey = "DIn";
                this.headerStyle = 1;
                break;
            case 117:
                this.listMode = false;
                this.softKeysVisible = false;
                this.sectionHeaders = true;
                // When there is no current track, status 4 is used to choose the icon.
                this.image = AppSettings.getTrackStateIcon(AppSettings.getCurrentTrack() != null ? AppSettings.getCurrentTrack().getStatus() : 4);
                this.localizeItems = false;
                this.titleKey = "TRACK_INFO";
                this.headerStyle = 1;
                this.commands = new Command[]{GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                // Lines prepared by buildTrackDetails and stored through setTrackDetails before
                // screen 117 is opened from screen 62.
                this.items = AppSettings.getTrackDetails();
                this.selectable = false;
                break;
            case 119:
                this.titleKey = "ADDRESS_BOOK";
                this.localizeItems = false;
                this.items = AppSettings.getSortedNames();
                // A null or empty contact list is replaced by one message and a single back or
                // stop command. onAction checks commands.length == 1 to turn confirm into back.
                if (this.items == null || ((String[]) this.items).length == 0) {
                    this.items = new String[]{Localizer.getInstance().localize("NO_ADDR_RECORDS")};
                    this.commands = new Command[]{GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                    break;
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                    break;
                }
            case 120:
                this.titleKey = "TELEPHONES";
                this.localizeItems = false;
                this.items = AppSettings.getPhoneNumbers();
                // Recognizes the empty case by comparing the first entry with the same localized
                // text that onAction for screen 119 stores when a contact has no phones.
                if (((String[]) this.items)[0].equals(Localizer.getInstance().localize("NO_TELEPHONES"))) {
                    this.anchor = 2;
                    this.commands = new Command[]{GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                    break;
                } else {
                    this.commands = new Command[]{AppSettings.confirmCommand, GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.backCommand};
                    break;
                }
        }
        // The model must be fully configured before enterScreen, because the view reads it through
        // the getters at that point.
        this.view.enterScreen(this);
        restoreSelection();
        // The timestamp lets screen 16 wait more than 4000 ms after showing before it reacts to
        // tracker action 11. hide sets it back to 0.
        AppSettings.setScreenShownTime(System.currentTimeMillis());
    }

    @Override
    public final void hide() {
        this.covered = true;
        AppSettings.setScreenShownTime(0L);
        this.view.onHide();
    }

    @Override
    public final void onEvent(int event) {
        switch (this.screenId) {
            case 3:
                switch (event) {
                    case 0:
                        // The old view is hidden before initScreen replaces it, and covered is
                        // cleared only after onShow.
                        if (this.view != null) {
                            this.view.onHide();
                        }
                        initScreen();
                        this.view.onShow();
                        this.covered = false;
                        break;
                    case 1:
                        ScreenManager.popScreen(0);
                        break;
                    case 30:
                        // Re-entering keeps the existing view and content and only reapplies the
                        // model and the scroll position.
                        this.view.enterScreen(this);
                        restoreSelection();
                        this.view.redraw();
                        break;
                }
                break;
            case 6:
                switch (event) {
                    case 0:
                        if (this.view != null) {
                            this.view.onHide();
                        }
                        initScreen();
                        this.view.onShow();
                        this.covered = false;
                        break;
                    case 1:
                        ScreenManager.popScreen(0);
                        break;
                    case 2:
                        ScreenManager.popScreen(0);
                        break;
                    case 3:
                        // Interval mode 0 is written to the store and applied before the screen is
                        // popped.
                        SettingsStore.getInstance().setIntervalMode(0);
                        AppSettings.applyUploadInterval();
                        ScreenManager.popScreen(0);
                        break;
                    case 4:
                        ScreenManager.popScreen(0);
                        break;
                    case 5:
                        // Events 5 and 8 uncover the screen and act as a confirm on the
                        // highlighted row.
                        this.covered = false;
                        onAction(-1);
                        break;
                    case 8:
                        this.covered = false;
                        onAction(-1);
                        break;
                    case 30:
                        // Redrawn both before and after the scroll is restored.
                        this.view.enterScreen(this);
                        this.view.redraw();
                        restoreSelection();
                        this.view.redraw();
                        break;
                }
                break;
            case 16:
                switch (event) {
                    case 0:
                        // Screen 16 keeps its view across shows and rebuilds it only after release
                        // has cleared it.
                        if (this.view == null) {
                            initScreen();
                        }
                        this.view.onShow();
                        this.covered = false;
                        break;
                    case 1:
                        // With track state 8, that state is pushed to the tracker, the stored
                        // state drops to 0 and the current track is cleared before dispatching.
                        // The method then returns without rendering a frame.
                        if (AppSettings.getInstance().getTrackState() == 8) {
                            LocationTracker.setState(AppSettings.getInstance().getTrackState());
                            AppSettings.getInstance().setTrackState((byte) 0);
                            AppSettings.setCurrentTrack(null);
                            // Passes 5 as the screen argument, not this screen's id.
                            CommandScreen.dispatchEvent(event, 5);
                            return;
                        }
                        CommandScreen.dispatchEvent(event, 5);
                        break;
                    case 2:
                        ScreenManager.openScreen(9);
                        break;
                    case 3:
                    case 4:
                    case 31:
                        CommandScreen.dispatchEvent(event, this.screenId);
                        break;
                    case 5:
                        CommandScreen.checkTrackState(false, this.screenId);
                        break;
                }
                break;
            case 62:
                switch (event) {
                    case 0:
                    // Events 0 and 3 both rebuild, which re-reads "Tlist" so the list reflects
                    // deletions or new files. A finished upload wizard is reset to step 0 at that
                    // point.
                    case 3:
                        if (this.view != null) {
                            this.view.onHide();
                        }
                        initScreen();
                        this.view.onShow();
                        this.covered = false;
                        if (wizardStep == 2) {
                            wizardStep = 0;
                        }
                        break;
                    case 1:
                        // Upload steps: 0 queues the current track, 1 starts the sync, 2 reports success once it is done
                        if (wizardStep == 2 && TrackSyncer.isRunning()) {
                            ScreenManager.openScreen(10);
                            break;
                        }
                        if (wizardStep == 2) {
                            AppSettings.putValue("mes", Localizer.getInstance().localize("TSS"));
                            AppSettings.putValue("msH", Localizer.getInstance().localize("SUCCESS"));
                            // Success message and heading are stored before screen 90 opens, then
                            // the current track is cleared and Compass finishes the sync.
                            ScreenManager.openScreen(90);
                            AppSettings.setCurrentTrack(null);
                            Compass.finishSync();
                            break;
                        }
                        if (wizardStep == 0) {
                            ScreenManager.openScreen(10);
                            if (AppSettings.getCurrentTrack().getName() == null) {
                                // A nameless track is named after its file name, with one trailing
                                // '0' or '1' dropped. For example, "hike1" gives cut 1 and the
                                // name "hike", while "hike2" keeps all five characters.
                                int cut = (AppSettings.getCurrentTrack().getFileName().charAt(AppSettings.getCurrentTrack().getFileName().length() - 1) == '0' || AppSettings.getCurrentTrack().getFileName().charAt(AppSettings.getCurrentTrack().getFileName().length() - 1) == '1') ? 1 : 0;
                                AppSettings.getCurrentTrack().setName(AppSettings.getCurrentTrack().getFileName().substring(0, AppSettings.getCurrentTrack().getFileName().length() - cut));
                            }
                            TrackSyncer syncer = TrackSyncer.getInstance();
                            TrackSyncer.getInstance();
                            // Queues the message for the current track without sending it. Step 1
                            // makes the next event 1 call startSync.
                            syncer.enqueue(TrackSyncer.createTrackMessage());
                            wizardStep = 1;
                            break;
                        }
                        if (wizardStep == 1) {
                            ScreenManager.openScreen(10);
                            TrackSyncer.getInstance().startSync();
                            wizardStep = 2;
                        }
                        break;
                    case 2:
                        // Cancels the wizard: the step returns to 0 and the current track is
                        // cleared before screen 9 opens.
                        wizardStep = 0;
                        AppSettings.setCurrentTrack(null);
                        ScreenManager.openScreen(9);
                        break;
                    case 4:
                        TrackSyncer.getInstance();
                        // A logged-in user skips ahead to step 1 and screen 111. Otherwise the
                        // wizard restarts at step 0 on screen 26.
                        if (TrackSyncer.isLoggedIn()) {
                            wizardStep = 1;
                            ScreenManager.openScreen(111);
                            break;
                        }
                        wizardStep = 0;
                        ScreenManager.openScreen(26);
                        break;
                    case 5:
                        // When Compass keeps files the track is saved again; otherwise this screen
                        // is simply opened again.
                        if (Compass.keepsFiles()) {
                            AccountForm.saveTrackAgain();
                            break;
                        }
                        ScreenManager.openScreen(this.screenId);
                        break;
                    case 8:
                        this.covered = false;
                        // Event 8 uncovers the screen and runs action -4, the upload command, on
                        // the current row.
                        onAction(-4);
                        break;
                    case 30:
                        this.view.enterScreen(this);
                        restoreSelection();
                        this.view.redraw();
                        break;
                    case 31:
                        ScreenManager.openScreen(15);
                        break;
                }
                break;
            case 69:
                switch (event) {
                    case 0:
                        if (this.view != null) {
                            this.view.onHide();
                        }
                        initScreen();
                        this.view.onShow();
                        this.covered = false;
                        break;
                    case 1:
                        // Unlike the other screens, this pop passes 31 rather than 0.
                        ScreenManager.popScreen(31);
                        break;
                    case 2:
                        ScreenManager.openScreen(9);
                        break;
                    case 30:
                        this.view.enterScreen(this);
                        restoreSelection();
                        this.view.redraw();
                        break;
                }
                break;
            case 89:
            case 113:
                switch (event) {
                    case 0:
                        if (this.view == null) {
                            initScreen();
                        }
                        this.view.onShow();
                        this.covered = false;
                        break;
                    default:
                        // Any event other than 0 is passed as the argument to popScreen.
                        ScreenManager.popScreen(event);
                        break;
                }
                break;
            default:
                // Every other screen id handles only events 30 and 0, using the same re-enter and
                // show logic as above.
                if (event == 30) {
                    this.view.enterScreen(this);
                    restoreSelection();
                    this.view.redraw();
                    break;
                } else if (event == 0) {
                    if (this.view == null) {
                        initScreen();
                    }
                    this.view.onShow();
                    this.covered = false;
                    break;
                }
                break;
        }
        GameView.getInstance().renderFrame();
    }

    @Override
    public final void release() {
        hide();
        this.view = null;
    }

    private void restoreSelection() {
        // Picks the row to show: a remembered row for menus and lists, or the stored setting value
        // for option screens.
        int selection;
        // Text-mode screens have no rows to scroll.
        if (!this.listMode) {
            return;
        }
        int lastSelection = this.selectedIndex;
        switch (this.screenId) {
            case 2:
            case 6:
            case 46:
            case 53:
                // -1 is treated as no saved row.
                if (this.selectedIndex == -1) {
                    selection = 0;
                    break;
                } else {
                    selection = lastSelection;
                    break;
                }
            case 3:
            case 62:
            case 69:
                // The saved row is also reset if the list got shorter. For example, after a
                // deletion leaves 3 tracks, a saved row 3 goes back to 0.
                if (this.selectedIndex == -1 || lastSelection >= ((String[]) this.items).length) {
                    selection = 0;
                    break;
                } else {
                    selection = lastSelection;
                    break;
                }
            case 19:
                // Option screens highlight the value currently stored, not the row last visited.
                selection = SettingsStore.getInstance().getSpeedUnit();
                break;
            case 20:
                // Undoes the short-list offset. Without kept files, mode 3 is shown as row 2; with
                // kept files, mode 3 is row 3.
                selection = AppSettings.getUploadIntervalMode() - (Compass.keepsFiles() ? 0 : 1);
                break;
            case 21:
                selection = AppSettings.getInstance().getAutoConnect();
                break;
            case 73:
                selection = AppSettings.getInstance().getBacklightLevel();
                break;
            default:
                selection = lastSelection;
                break;
        }
        // An ArrayIndexOutOfBoundsException from scrollTo falls back to the first row.
        try {
            ((ListScreen) this.view).scrollTo(selection);
        } catch (ArrayIndexOutOfBoundsException e) {
            ((ListScreen) this.view).scrollTo(0);
        }
        // Cleared so the next restore without a new action falls back to row 0 on the menu
        // screens.
        this.selectedIndex = 0;
    }

    @Override
    public final void onAction(int action) {
        if (this.covered) {
            return;
        }
        try {
            int selection = ((ListScreen) this.view).getScrollIndex();
            this.selectedIndex = selection;
            // Codes 0 and above, and codes -150 and below, are raw key codes. A few are turned
            // into command codes by recursive calls, and the rest are dropped. For example, 225 on
            // screen 3 becomes -4 and selects the highlighted device.
            if (action >= 0 || action <= -150) {
                switch (action) {
                    // -204 deletes only on the track list, as action -3.
                    case -204:
                        if (this.screenId == 62) {
                            onAction(-3);
                        }
                        return;
                    case 204:
                    // On screen 16, 204 and 223 open screen 5 through action -3, and 206 and 224
                    // open screen 74 through action -14.
                    case 223:
                        if (this.screenId == 16) {
                            onAction(-3);
                            return;
                        }
                        return;
                    case 206:
                    case 224:
                        if (this.screenId == 16) {
                            onAction(-14);
                            return;
                        }
                        return;
                    case 225:
                        // 225 is a confirm: -4 on the device lists 3 and 69, and -1 everywhere
                        // else.
                        if (this.screenId == 3 || this.screenId == 69) {
                            onAction(-4);
                            return;
                        } else {
                            onAction(-1);
                            return;
                        }
                    default:
                        return;
                }
            }
            switch (this.screenId) {
                case 3:
                    switch (action) {
                        case -20:
                            // Automatic choice during the first launch, only when real devices are
                            // listed. A single device is taken directly. Otherwise the list is
                            // scanned from the last row back for a name containing "gps" in any
                            // case, so for ["Phone", "My GPS", "GPS 2"] row 2 wins.
                            if (AppSettings.isFirstLaunch() && this.listMode) {
                                if (((String[]) this.items).length == 1) {
                                    selectGps(0);
                                    // Covered so further actions are ignored until screen 57
                                    // returns and an event uncovers this screen.
                                    this.covered = true;
                                    ScreenManager.openScreen(57);
                                    break;
                                }
                                int i = ((String[]) this.items).length - 1;
                                while (true) {
                                    if (i < 0) {
                                        // No device name matched, so only the first-launch flag is
                                        // cleared.
                                        AppSettings.clearFirstLaunch(false);
                                        return;
                                    }
                                    if (((String[]) this.items)[i].toLowerCase().indexOf("gps") != -1) {
                                        selectGps(i);
                                        this.covered = true;
                                        ScreenManager.openScreen(57);
                                        AppSettings.clearFirstLaunch(false);
                                        AppSettings.clearFirstLaunch(false);
                                        return;
                                    }
                                    i--;
                                }
                            }
                            return;
                        case -4:
                            selectGps(selection);
                            ScreenManager.openScreen(57);
                            break;
                        case -3:
                            ScreenManager.popScreen(0);
                            return;
                        case -2:
                            ScreenManager.openScreen(11);
                            return;
                        case -1:
                            LocationTracker.clearAction();
                            ScreenManager.openScreen(14);
                            return;
                        default:
                            return;
                    }
                    // Reached only through the breaks above, after a device was chosen and screen
                    // 57 was opened.
                    AppSettings.clearFirstLaunch(false);
                    return;
                case 6:
                    switch (action) {
                        case -2:
                            // Back leads to screen 5 while the tracker state is 8, and pops
                            // otherwise.
                            if (LocationTracker.getState() == 8) {
                                ScreenManager.openScreen(5);
                                return;
                            } else {
                                ScreenManager.popScreen(0);
                                return;
                            }
                        case -1:
                            // Rows follow settingsKeys order. Rows 3 and 4 only proceed while the
                            // tracker state is 8, or when location support exists for row 4.
                            // Otherwise they show a message key on screen 47.
                            switch (selection) {
                                case 0:
                                    ScreenManager.openScreen(19);
                                    return;
                                case 1:
                                    ScreenManager.openScreen(73);
                                    return;
                                case 2:
                                    ScreenManager.openScreen(21);
                                    return;
                                case 3:
                                    if (LocationTracker.getState() == 8) {
                                        ScreenManager.openScreen(12);
                                        return;
                                    }
                                    AppSettings.putValue("mes", Localizer.getInstance().localize("FTF3"));
                                    ScreenManager.openScreen(47);
                                    return;
                                case 4:
                                    if (LocationTracker.isLocationSupported()) {
                                        // With location support, row 4 shows a confirmation text
                                        // on screen 15 with a blank heading.
                                        AppSettings.putValue("mes", Localizer.getInstance().localize("DELETE_PAIRED_GPSES"));
                                        AppSettings.putValue("msH", " ");
                                        ScreenManager.openScreen(15);
                                        return;
                                    } else if (LocationTracker.getState() == 8) {
                                        ScreenManager.openScreen(41);
                                        return;
                                    } else {
                                        AppSettings.putValue("mes", Localizer.getInstance().localize("FTF2"));
                                        ScreenManager.openScreen(47);
                                        return;
                                    }
                                case 5:
                                    ScreenManager.openScreen(100);
                                    return;
                                case 6:
                                    ScreenManager.openScreen(106);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 16:
                    switch (action) {
                        case -20:
                            // Periodic check on the info screen, tested in order. Tracker action 6
                            // adds the BT_OFF error if none is pending, vibrates and opens screen
                            // 9. Action 11, more than 4000 ms after showing, opens screen 23.
                            // Action 1 with connection state 0 and over 60000 ms since the last
                            // fix opens 23 and vibrates. Compass status 1 reports USF. Otherwise
                            // the info lines are refreshed.
                            if (LocationTracker.getInstance().getEffectiveAction() == 6) {
                                if (AppSettings.getErrors().size() == 0) {
                                    // A null entry is added before the error key, the same pattern
                                    // used below for USF.
                                    AppSettings.addError(null);
                                    AppSettings.addError("BT_OFF");
                                }
                                GPSedMIDlet.vibrate(1000);
                                ScreenManager.openScreen(9);
                                return;
                            }
                            if (LocationTracker.getInstance().getEffectiveAction() == 11 && System.currentTimeMillis() - AppSettings.getScreenShownTime() > 4000) {
                                ScreenManager.openScreen(23);
                                return;
                            }
                            if (LocationTracker.getInstance().getEffectiveAction() == 1 && ConnectionWorker.getInstance().getConnectionState() == 0 && LocationTracker.getInstance().millisSinceFix() > 60000) {
                                ScreenManager.openScreen(23);
                                GPSedMIDlet.vibrate(600);
                                return;
                            } else if (Compass.getStatus() == 1) {
                                AppSettings.addError(null);
                                AppSettings.addError("USF");
                                ScreenManager.openScreen(9);
                                return;
                            } else {
                                this.items = AppSettings.getInstance().getInfoLines();
                                return;
                            }
                        case -16:
                            CommandScreen.checkSharing();
                            return;
                        case -15:
                            ScreenManager.openScreen(67);
                            return;
                        case -14:
                            ScreenManager.openScreen(74);
                            return;
                        case -13:
                            ScreenManager.openScreen(71);
                            return;
                        case -12:
                            // Without tracker positions, the waypoint takes a copy of the current
                            // track's last point, if it has one. Otherwise it takes the newest
                            // tracker position. Screen 65 opens once "wpos" holds a value; if not,
                            // a message is shown on screen 15.
                            if (LocationTracker.getCount() == 0) {
                                GpsFix saveFix = new GpsFix();
                                if (AppSettings.getCurrentTrack().getLastPoint() != null) {
                                    saveFix.copyFrom(AppSettings.getCurrentTrack().getLastPoint());
                                    AppSettings.putValue("wpos", saveFix);
                                }
                            } else {
                                AppSettings.putValue("wpos", LocationTracker.getPosition(LocationTracker.getCount() - 1));
                            }
                            if (AppSettings.getValue("wpos") != null) {
                                ScreenManager.openScreen(65);
                                return;
                            }
                            AppSettings.putValue("msH", Localizer.getInstance().localize("ADD_WAYPOINT"));
                            AppSettings.putValue("mes", Localizer.getInstance().localize("sWPM"));
                            ScreenManager.openScreen(15);
                            return;
                        case -11:
                            Compass.getInstance().loadTrackList();
                            // Covered before screen 62 opens, after Compass loads the track list.
                            this.covered = true;
                            ScreenManager.openScreen(62);
                            return;
                        case -10:
                            // Pausing stops the map timer, sets tracker state 2 and records the
                            // duration as now minus the start time, then rebuilds the info screen.
                            TrackMap.getInstance().stopTimer();
                            LocationTracker.setState((byte) 2);
                            AppSettings.getCurrentTrack().setDuration(System.currentTimeMillis() - AppSettings.getCurrentTrack().getStartTime());
                            ScreenManager.openScreen(16);
                            return;
                        case -9:
                            ScreenManager.openScreen(5);
                            return;
                        case -8:
                            // A pending upload or sync leads to the rate picker 113; otherwise
                            // screen 112 opens.
                            if (AppSettings.uploadQueued || AppSettings.syncQueued) {
                                ScreenManager.openScreen(113);
                                return;
                            } else {
                                ScreenManager.openScreen(112);
                                return;
                            }
                        case -7:
                            ScreenManager.openScreen(8);
                            return;
                        case -6:
                            ScreenManager.openScreen(46);
                            return;
                        case -5:
                            ScreenManager.openScreen(11);
                            return;
                        case -4:
                            ScreenManager.openScreen(6);
                            return;
                        case -3:
                            ScreenManager.openScreen(5);
                            return;
                        case -2:
                            // Both actions update the track state and let CommandScreen act on it:
                            // -2 resets the map and sets state 8, and -1 stops the timer and sets
                            // state 4.
                            TrackMap.getInstance().reset();
                            AppSettings.getInstance().setTrackState((byte) 8);
                            CommandScreen.checkTrackState(false, this.screenId);
                            return;
                        case -1:
                            TrackMap.getInstance().stopTimer();
                            AppSettings.getInstance().setTrackState((byte) 4);
                            CommandScreen.checkTrackState(false, this.screenId);
                            return;
                        default:
                            return;
                    }
                case 19:
                    switch (action) {
                        // -2 only pops, -1 saves the unit in the store and in AppSettings before
                        // popping, and any other action leaves the screen open.
                        case -2:
                            break;
                        case -1:
                            SettingsStore.getInstance().setSpeedUnit(selection);
                            AppSettings.setSpeedUnit(selection);
                            break;
                        default:
                            return;
                    }
                    ScreenManager.popScreen(0);
                    return;
                case 20:
                case 89:
                case 113:
                    switch (action) {
                        case -3:
                            ScreenManager.openScreen(5);
                            return;
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            long old = AppSettings.getUploadInterval();
                            if (this.screenId == 20) {
                                // Converts the row to an interval mode. Screen 20 adds 1 only when
                                // it shows the short list, and screens 89 and 113 always add 1.
                                // For example, row 0 on screen 113 becomes mode 1.
                                selection += Compass.keepsFiles() ? 0 : 1;
                            } else {
                                selection++;
                            }
                            SettingsStore.getInstance().setIntervalMode(selection);
                            // Mode 0 is possible only on screen 20 with kept files, and it stops
                            // the syncer before the interval is applied.
                            if (this.screenId == 20 && Compass.keepsFiles() && selection == 0) {
                                TrackSyncer.stop();
                            }
                            AppSettings.applyUploadInterval();
                            // Screen 89 continues to 101 and screen 113 to 112. Screen 20 pops
                            // unless a non-zero mode changed the interval, in which case a user
                            // who is not logged in is sent to screen 26 while the tracker state is
                            // not 8.
                            if (this.screenId != 20) {
                                if (this.screenId != 113) {
                                    ScreenManager.openScreen(101);
                                    return;
                                } else {
                                    ScreenManager.openScreen(112);
                                    return;
                                }
                            } else if (selection <= 0 || old == AppSettings.getUploadInterval()) {
                                ScreenManager.popScreen(0);
                                return;
                            } else {
                                TrackSyncer.getInstance();
                                if (!TrackSyncer.isLoggedIn() && LocationTracker.getState() != 8) {
                                    ScreenManager.openScreen(26);
                                    return;
                                } else {
                                    ScreenManager.popScreen(0);
                                    return;
                                }
                            }
                        default:
                            return;
                    }
                case 21:
                    switch (action) {
                        case -2:
                            break;
                        case -1:
                            // The row index is stored as the auto-connect value.
                            SettingsStore.getInstance().setAutoConnect(selection);
                            break;
                        default:
                            return;
                    }
                    ScreenManager.popScreen(0);
                    return;
                case 46:
                    switch (action) {
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            switch (selection) {
                                case 0:
                                    ScreenManager.openScreen(52);
                                    return;
                                case 1:
                                    ScreenManager.openScreen(53);
                                    return;
                                case 2:
                                    ScreenManager.openScreen(54);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 53:
                    switch (action) {
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            // FAQ rows 0 to 2 open screens 38 to 40.
                            ScreenManager.openScreen(selection + 38);
                            return;
                        default:
                            return;
                    }
                case 62:
                    switch (action) {
                        case -17:
                            // The same success path as wizard step 2 in onEvent.
                            AppSettings.putValue("mes", Localizer.getInstance().localize("TSS"));
                            AppSettings.putValue("msH", Localizer.getInstance().localize("SUCCESS"));
                            ScreenManager.openScreen(90);
                            AppSettings.setCurrentTrack(null);
                            Compass.finishSync();
                            return;
                        case -7:
                            // Sharing, editing and uploading are refused while recording, or while
                            // the track state is 4. Each refusal shows its own message key on
                            // screen 47.
                            if (!LocationTracker.isNotRecording() || AppSettings.getInstance().getTrackState() == 4) {
                                AppSettings.putValue("mes", Localizer.getInstance().localize("FTF6"));
                                ScreenManager.openScreen(47);
                                return;
                            }
                            String shareFileName = ((String[]) this.items)[selection];
                            Entry shareTrack = AppSettings.getTrack(shareFileName);
                            // Reuses a known track entry or loads it from the file before screen
                            // 76 opens.
                            openTrack(shareTrack, shareFileName);
                            ScreenManager.openScreen(76);
                            return;
                        case -6:
                            if (!LocationTracker.isNotRecording() || AppSettings.getInstance().getTrackState() == 4) {
                                AppSettings.putValue("mes", Localizer.getInstance().localize("FTF5"));
                                ScreenManager.openScreen(47);
                                return;
                            }
                            String editFileName = ((String[]) this.items)[selection];
                            Entry editTrack = AppSettings.getTrack(editFileName);
                            openTrack(editTrack, editFileName);
                            ScreenManager.openScreen(67);
                            return;
                        case -5:
                            // The device list opens first and the chosen file name is then stored
                            // under "fTSnd". Screen 70 follows when no services are known.
                            ScreenManager.openScreen(69);
                            AppSettings.putValue("fTSnd", ((String[]) this.items)[selection]);
                            LocationTracker.getInstance();
                            Enumeration services = LocationTracker.enumerateEntries();
                            if (!services.hasMoreElements()) {
                                ScreenManager.openScreen(70);
                                return;
                            }
                            return;
                        case -4:
                            if (!LocationTracker.isNotRecording() || AppSettings.getInstance().getTrackState() == 4) {
                                AppSettings.putValue("mes", Localizer.getInstance().localize("FTF4"));
                                ScreenManager.openScreen(47);
                                return;
                            }
                            String[] tracks = (String[]) this.items;
                            // The upload starts from a fresh entry that carries only the file
                            // name.
                            AppSettings.setCurrentTrack(new Entry());
                            AppSettings.getCurrentTrack().setFileName(tracks[selection]);
                            ScreenManager.openScreen(64);
                            return;
                        case -3:
                            if (this.listMode) {
                                String deleteFileName = ((String[]) this.items)[selection];
                                // Deletion is allowed unless a recording is in progress on this
                                // same file. The name is stored under "trTDN" for the confirmation
                                // screen 63.
                                if (LocationTracker.isNotRecording() || AppSettings.getCurrentTrack() == null || AppSettings.getCurrentTrack().getFileName() == null || !AppSettings.getCurrentTrack().getFileName().equals(deleteFileName)) {
                                    AppSettings.putValue("trTDN", ((String[]) this.items)[selection]);
                                    ScreenManager.openScreen(63);
                                    return;
                                } else {
                                    AppSettings.putValue("msH", Localizer.getInstance().localize("ATTENTION"));
                                    AppSettings.putValue("mes", Localizer.getInstance().localize("FINISH_TRACK_FIRST"));
                                    ScreenManager.openScreen(15);
                                    return;
                                }
                            }
                            return;
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            if (this.listMode) {
                                // Details are shown only when not recording. buildTrackDetails
                                // returns true after it has already opened the error screen, so
                                // nothing more happens in that case.
                                if (LocationTracker.isNotRecording()) {
                                    String infoFileName = ((String[]) this.items)[selection];
                                    AppSettings.getTrack(infoFileName);
                                    String[] cachedNames = new String[7];
                                    if (!buildTrackDetails(cachedNames, infoFileName)) {
                                        AppSettings.setTrackDetails(cachedNames);
                                        ScreenManager.openScreen(117);
                                        return;
                                    }
                                    return;
                                }
                                AppSettings.putValue("msH", Localizer.getInstance().localize("ATTENTION"));
                                AppSettings.putValue("mes", Localizer.getInstance().localize("FINISH_TRACK_FIRST_FOR_VIEW"));
                                ScreenManager.openScreen(90);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case 69:
                    switch (action) {
                        case -4:
                            LocationTracker.getInstance();
                            // The display name is resolved back to the service address and device
                            // kind before FileSender is reset and pointed at that device.
                            String gpsName = LocationTracker.getServiceAddress(((String[]) this.items)[selection]);
                            LocationTracker.getInstance();
                            byte gpsType = LocationTracker.getDeviceKind(((String[]) this.items)[selection]);
                            FileSender.getInstance().reset();
                            FileSender.getInstance().select(new ServiceInfo(gpsName, gpsType));
                            ScreenManager.openScreen(25);
                            return;
                        case -3:
                            ScreenManager.popScreen(0);
                            return;
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            // Starts a new search and shows screen 70.
                            FileSender.getInstance().discover();
                            ScreenManager.openScreen(70);
                            return;
                        default:
                            return;
                    }
                case 73:
                    switch (action) {
                        case -2:
                            break;
                        case -1:
                            // The row index is stored as the backlight level.
                            AppSettings.getInstance().setBacklightLevel(selection);
                            break;
                        default:
                            return;
                    }
                    ScreenManager.popScreen(0);
                    return;
                case 117:
                    // The details screen closes on any action.
                    ScreenManager.popScreen(0);
                    return;
                case 119:
                    // With only one command, the list holds a message, not a contact, so confirm
                    // acts as back.
                    if (action == -1 && this.commands.length == 1) {
                        action = -2;
                    }
                    switch (action) {
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            try {
                                // Phones are looked up under the row index as a decimal string.
                                // One number goes straight to screen 72, several go to the picker
                                // 120, and none store the "no telephones" message. Any exception,
                                // such as a missing entry, ends the action silently.
                                Vector phones = (Vector) AppSettings.getContactPhones().get(String.valueOf(selection));
                                if (phones.size() != 0) {
                                    if (phones.size() != 1) {
                                        String[] pNames = new String[phones.size()];
                                        for (int i = 0; i < phones.size(); i++) {
                                            pNames[i] = (String) phones.elementAt(i);
                                        }
                                        AppSettings.setPhoneNumbers(pNames);
                                        ScreenManager.openScreen(120);
                                        return;
                                    }
                                    AppSettings.getInstance().setSmsNumber((String) phones.firstElement());
                                    ScreenManager.openScreen(72);
                                    return;
                                }
                                AppSettings.setPhoneNumbers(new String[]{Localizer.getInstance().localize("NO_TELEPHONES")});
                                ScreenManager.openScreen(120);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        default:
                            return;
                    }
                case 120:
                    if (action == -1 && this.commands.length == 1) {
                        // The same message-only rule as on screen 119.
                        action = -2;
                    }
                    switch (action) {
                        case -2:
                            ScreenManager.popScreen(0);
                            return;
                        case -1:
                            String tel = ((String[]) this.items)[selection];
                            AppSettings.getInstance().setSmsNumber(tel);
                            ScreenManager.openScreen(72);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } catch (OutOfMemoryError e2) {
            // On OutOfMemoryError, the "oom" error key is recorded and screen 9 opens.
            AppSettings.addError("oom");
            ScreenManager.openScreen(9);
        }
    }

    /**
     * Fills lines[0..6] and returns false when the caller may show them. It returns true only
     * after a failed load, when the error screen is already open. The track is loaded
     * synchronously, and its details are saved and persisted.
     */
    private static boolean buildTrackDetails(String[] lines, String trackRef) {
        String trackName = "";
        String description = "";
        String status = "";
        String pathToFile = "";
        String timestamp = "";
        String pointCount = "";
        String waypointCount = "";
        try {
            if (LocationTracker.isNotRecording()) {
                Entry track = new Entry();
                track.setFileName(trackRef);
                AppSettings.setCurrentTrack(track);
                Compass.getInstance().loadTrack(true);
                // Polls every 200 ms while Compass reports status 64, blocking the calling thread
                // until loading ends.
                while (Compass.getStatus() == 64) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                    }
                }
                // Success needs status 5 and a non-zero duration. Otherwise the error list is
                // replaced by the single key URD.
                if (Compass.getStatus() != 5 || track.getDuration() == 0) {
                    ((Vector) AppSettings.getValue("err")).removeAllElements();
                    ((Vector) AppSettings.getValue("err")).addElement("URD");
                    ScreenManager.openScreen(9);
                    return true;
                }
                trackName = AppSettings.getCurrentTrack().getName();
                description = AppSettings.getCurrentTrack().getDescription();
                pathToFile = Compass.getFilePath();
                timestamp = AppSettings.formatDateTime(false);
                pointCount = String.valueOf(AppSettings.getCurrentTrack().getPointCount());
                waypointCount = String.valueOf(AppSettings.getCurrentTrack().getWaypointCount());
                status = AppSettings.getTrackStateLabel(AppSettings.getCurrentTrack().getStatus());
                AppSettings.saveTrack(AppSettings.getCurrentTrack());
                AppSettings.persistTracks();
            }
        } catch (Exception e2) {
            try {
                // Name from the file name: cut at '_' (or drop the last four characters), then a trailing '0' or '1'
                int underscore = trackRef.indexOf('_');
                // For "ride_03.gpx", the base is "ride" and nothing is cut. For "track1.gpx", the
                // last four characters are dropped to give "track1", and the trailing '1' is then
                // cut, giving "track".
                String baseName = underscore == -1 ? trackRef.substring(0, trackRef.length() - 4) : trackRef.substring(0, underscore);
                int cut = 0;
                // Bases shorter than two characters keep every character.
                if (baseName.length() - 1 > 0) {
                    int endsWithOne = baseName.charAt(baseName.length() - 1) == '1' ? 1 : 0;
                    cut = baseName.charAt(baseName.length() - 1) != '0' && endsWithOne == 0 ? 0 : 1;
                }
                // If the reference is too short to trim, the inner catch leaves the name as an
                // empty string.
                trackName = baseName.substring(0, baseName.length() - cut);
            } catch (Exception e3) {
            }
        }
        lines[0] = new StringBuffer().append('^').append(trackName).toString();
        lines[1] = new StringBuffer().append(Localizer.getInstance().localize("PATH_TO_FILE")).append(": ").append(pathToFile).toString();
        lines[2] = new StringBuffer().append(Localizer.getInstance().localize("state")).append(": ").append(status).toString();
        lines[3] = new StringBuffer().append(Localizer.getInstance().localize("DATE_TIME_STR")).append(": ").append(timestamp).toString();
        lines[4] = new StringBuffer().append(Localizer.getInstance().localize("Dsc")).append(": ").append(description).toString();
        lines[5] = new StringBuffer().append(Localizer.getInstance().localize("TRACK_POINTS")).append(": ").append(pointCount).toString();
        lines[6] = new StringBuffer().append(Localizer.getInstance().localize("WAYPOINTS")).append(": ").append(waypointCount).toString();
        return false;
    }

    /**
     * Resolves the display name to an address, stores it under "gps" and gives it to the
     * connection worker as a kind 0 service. It then sets tracker mode 2 and clears the pending
     * action.
     */
    private void selectGps(int which) {
        LocationTracker.getInstance();
        String gpsName = LocationTracker.getServiceAddress(((String[]) this.items)[which]);
        AppSettings.putValue("gps", gpsName);
        ConnectionWorker.getInstance().setService(new ServiceInfo(gpsName, (byte) 0));
        LocationTracker.getInstance().setMode((byte) 2);
        LocationTracker.clearAction();
    }

    @Override
    public final Object getTitle() {
        if (this.localizeTitle) {
            // Casts titleKey to String, so a non-string title would fail here.
            return Localizer.getInstance().localize((String) this.titleKey);
        }
        return this.titleKey;
    }

    @Override
    public final int getAnchor() {
        return this.anchor;
    }

    @Override
    public final int getWidthPercent() {
        return this.widthPercent;
    }

    @Override
    public final int getHeightPercent() {
        return this.heightPercent;
    }

    @Override
    public final Command[] getCommands() {
        return this.commands;
    }

    @Override
    public final Object getContent() {
        return this.items;
    }

    @Override
    public final boolean isContentKey() {
        // Reports localizeItems under the interface's name.
        return this.localizeItems;
    }

    @Override
    public final boolean isVisible() {
        // Reports softKeysVisible.
        return this.softKeysVisible;
    }

    @Override
    public final boolean isFocusable() {
        return this.selectable;
    }

    @Override
    public final boolean hasDividers() {
        return this.showDividers;
    }

    @Override
    public final byte getLayout() {
        // Reports headerStyle, 1 or 4 as set in initScreen.
        return this.headerStyle;
    }

    @Override
    public final boolean hasSectionHeaders() {
        return this.sectionHeaders;
    }

    @Override
    public final Image getImage() {
        return this.image;
    }

    @Override
    public final boolean isListMode() {
        return this.listMode;
    }

    @Override
    public final boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    @Override
    public final byte getAlignment() {
        return this.textAlignment;
    }

    /**
     * Makes the track current. A known entry is used directly. Otherwise the file is loaded,
     * polling every 200 ms while the status is 64, and on success it is saved and persisted. A
     * failed load replaces the error list with URD and opens screen 9.
     */
    private static void openTrack(Entry track, String fileName) {
        if (track != null) {
            AppSettings.setCurrentTrack(track);
            return;
        }
        Entry entry = new Entry();
        entry.setFileName(fileName);
        AppSettings.setCurrentTrack(entry);
        Compass.getInstance().loadTrack(false);
        while (Compass.getStatus() == 64) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        // The same success test as buildTrackDetails: status 5 and a non-zero duration.
        if (Compass.getStatus() == 5 && entry.getDuration() != 0) {
            AppSettings.saveTrack(AppSettings.getCurrentTrack());
            AppSettings.persistTracks();
            return;
        }
        ((Vector) AppSettings.getValue("err")).removeAllElements();
        ((Vector) AppSettings.getValue("err")).addElement("URD");
        ScreenManager.openScreen(9);
    }
}
