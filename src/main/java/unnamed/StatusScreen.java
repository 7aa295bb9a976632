/*
 * A full-canvas GameScene draws a tracking status view for a ScreenModel controller. enterScreen
 * must run before the scene is shown or painted. It takes the controller's title and commands,
 * sizes the box to the canvas, builds the layout-4 header background into AppSettings, sets
 * headerHeight and lays out the arrow tap areas. onShow installs the commands and starts a 1000 ms
 * refresh cycle, and onRefresh then sends action -20 to the controller and repaints. Keys, arrow
 * taps (codes 223 and 224) and commands (code -1 minus the command's index) all end up in
 * controller.onAction.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.gps.BaseScreen;
import main.gps.GameScene;
import main.gps.GameView;
import main.gps.TrackMap;

public final class StatusScreen extends Box implements GameScene {
    private BaseScreen controller;
    private Object content;
    private Command[] commands;
    /**
     * A value of -1 stops onRefresh from acting until onShow sets the delay to 1000 ms.
     */
    private int repeatDelay;
    /**
     * A value of 0 makes the first refresh fire at once, with no waiting.
     */
    private long lastRepeat;
    /**
     * Tap areas for the header arrows: index 0 sends key 223 and index 1 sends key 224.
     */
    private Box[] subWidgets;
    public static final int SEPARATOR;
    public static final int MARGIN;
    /**
     * Set only for layout 4 with a String title: 44 on wide screens, 29 otherwise. The header
     * background image, the arrows and the status line are all placed against this value.
     */
    private int headerHeight;

    public StatusScreen() {
        this.repeatDelay = -1;
        this.lastRepeat = 0L;
        this.subWidgets = new Box[2];
    }

    public final void paint(final Graphics graphics) {
        if (this.content != null) {
            if (this.content instanceof String) {
                graphics.setFont(ListScreen.SMALL_FONT);
                // Only layout 4 draws a header. Any other layout with a String title draws nothing
                // in this block.
                switch (((ScreenModel) this.controller).getLayout()) {
                    case 4: {
                        // Draws the background image that enterScreen built and stored under the
                        // same key, so enterScreen must have run on this screen size.
                        graphics.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "HEADER_MAIN_BG_PICTURE" : "HEADER_SECOND_BG_PICTURE"), 0, 0, Graphics.TOP | Graphics.LEFT);
                        if (TrackMap.visible) {
                            // The arrows sit headerArrowInset pixels in from each side, with their
                            // bottoms 2 px above the header's lower edge, which is the same line
                            // used by the tap areas from enterScreen.
                            graphics.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "arrow_left_big" : "arrow_left_small"), AppSettings.headerArrowInset, this.headerHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                            graphics.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "arrow_right_big" : "arrow_right_small"), this.boxWidth - AppSettings.headerArrowInset, this.headerHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                        graphics.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "satellites_big" : "satellites_small"), AppSettings.satelliteIconX, AppSettings.satelliteIconY, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(81781);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString(String.valueOf(AppSettings.getInstance().getLocation().getSatellites()), AppSettings.satelliteCountX, AppSettings.satelliteCountY, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(81781);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        // The 24-hour hour is built as 12 for PM plus Calendar.HOUR (0 to 11), so
                        // 3:07 PM gives "15:07". Minutes of 9 or less get a leading zero, and the
                        // text is right-aligned 4 px from the edge.
                        graphics.drawString((calendar.get(Calendar.AM_PM) == Calendar.PM ? 12 : 0) + calendar.get(Calendar.HOUR) + ":" + ((calendar.get(Calendar.MINUTE) <= 9) ? "0" : "") + calendar.get(Calendar.MINUTE), this.boxWidth - 4, AppSettings.clockY, Graphics.TOP | Graphics.RIGHT);
                        // These defaults are the red alert icon, the tracker's own status text and
                        // the matching colour. The branches below replace them only for effective
                        // actions 1 and 10.
                        Image image = (Image) AppSettings.getValue(GameView.wideScreen ? "alert_red_icon_big" : "alert_red_icon_small");
                        String statusText = LocationTracker.getInstance().buildStatusText();
                        graphics.setColor(14492416);
                        // For action 1, state 4 shows the green pause icon with "PAUSED". Active
                        // recording shows the green tracking icon with "TRACK_RECORD". Otherwise
                        // the green icon is shown but the tracker's text is kept.
                        if (LocationTracker.getInstance().getEffectiveAction() == 1) {
                            if (LocationTracker.getState() == 4) {
                                image = (Image) AppSettings.getValue(GameView.wideScreen ? "pause_gr_icon_big" : "pause_gr_icon_small");
                                statusText = Localizer.getInstance().localize("PAUSED");
                            } else if (!LocationTracker.isNotRecording()) {
                                image = (Image) AppSettings.getValue(GameView.wideScreen ? "tracking_gr_icon_big" : "tracking_gr_icon_small");
                                statusText = Localizer.getInstance().localize("TRACK_RECORD");
                            } else {
                                image = (Image) AppSettings.getValue(GameView.wideScreen ? "tracking_gr_icon_big" : "tracking_gr_icon_small");
                            }
                            graphics.setColor(1610496);
                        } else if (LocationTracker.getInstance().getEffectiveAction() == 10) {
                            // For action 10 with a lost fix, the red icon and colour stay.
                            // Otherwise a yellow icon is chosen, pause for state 4 and tracking
                            // for any other state, and the tracker's text is kept.
                            if (LocationTracker.fixLost) {
                                graphics.setColor(14492416);
                            } else {
                                if (LocationTracker.getState() == 4) {
                                    image = (Image) AppSettings.getValue(GameView.wideScreen ? "pause_yel_icon_big" : "pause_yel_icon_small");
                                } else {
                                    image = (Image) AppSettings.getValue(GameView.wideScreen ? "tracking_yel_icon_big" : "tracking_yel_icon_small");
                                }
                                graphics.setColor(13333248);
                            }
                        }
                        // The icon and the text are bottom-aligned to the header, so they stay
                        // inside it for both header heights.
                        graphics.drawImage(image, AppSettings.statusIconX, this.headerHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.drawString(statusText, AppSettings.statusTextX, this.headerHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                }
            } else if (this.content instanceof Image) {
                // An Image title is centred horizontally, 10 px below the top of the box.
                graphics.drawImage((Image) this.content, this.left + this.boxWidth / 2, this.top + 10, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // The track picture is drawn whatever the title is, just below the header and offset by
        // SEPARATOR. Without a layout-4 header, headerHeight is still 0 on first entry.
        graphics.drawImage((Image) AppSettings.getValue("trPic"), StatusScreen.MARGIN, this.headerHeight + StatusScreen.SEPARATOR, Graphics.TOP | Graphics.LEFT);
        // Wide screens add two bottom panels: speed on the left and distance on the right.
        if (GameView.wideScreen) {
            graphics.drawImage((Image) AppSettings.getValue("bg_medium"), StatusScreen.MARGIN, this.boxHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            AppSettings.drawDigits(graphics, 1, AppSettings.getInstance().formatSpeed(), StatusScreen.MARGIN, this.boxHeight - 2);
            // The icon and its label sit 37 px above the bottom edge, and the label starts 15 px
            // to the right of the icon plus a per-setting shift.
            graphics.drawImage((Image) AppSettings.getValue("speed_icon"), StatusScreen.MARGIN + AppSettings.topOffset, this.boxHeight - 34 - 2 - 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(81781);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString((String) AppSettings.getValue("SPEED_RESOURCE_STR"), StatusScreen.MARGIN + AppSettings.topOffset + 15 + AppSettings.speedLabelShift, this.boxHeight - 34 - 2 - 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage((Image) AppSettings.getValue("bg_medium"), this.boxWidth - StatusScreen.MARGIN, this.boxHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            // The right panel's contents start 114 px in from its right margin and then follow the
            // same vertical layout as the speed panel.
            AppSettings.drawDigits(graphics, 1, AppSettings.formatDistance(), this.boxWidth - StatusScreen.MARGIN - 114, this.boxHeight - 2);
            graphics.drawImage((Image) AppSettings.getValue("distance_icon"), this.boxWidth - StatusScreen.MARGIN - 114 + AppSettings.topOffset, this.boxHeight - 34 - 2 - 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(81781);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString((String) AppSettings.getValue("DISTANCE_RESOURCE_STR"), this.boxWidth - StatusScreen.MARGIN - 114 + AppSettings.topOffset + 15 + AppSettings.distanceLabelShift, this.boxHeight - 34 - 2 - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void handleKey(final int n) {
        // Raw key codes go straight to the controller with no mapping.
        this.controller.onAction(n);
    }

    public final void enterScreen(final BaseScreen controller) {
        this.controller = controller;
        final ScreenModel item2 = (ScreenModel) controller;
        // The title decides what paint draws: a String selects the layout-driven header, and an
        // Image is drawn centred.
        this.content = item2.getTitle();
        super.left = 0;
        super.top = 0;
        super.boxWidth = GameView.getInstance().getCanvasWidth();
        super.boxHeight = GameView.getInstance().getCanvasHeight();
        if (this.content instanceof String) {
            ListScreen.SMALL_FONT.stringWidth((String) this.content);
            switch (((ScreenModel) this.controller).getLayout()) {
                case 4: {
                    if (GameView.wideScreen) {
                        // The header image is 44 px high on wide screens. The loop draws the strip
                        // at every x from 0 to width minus 1, so the strip tiles across the whole
                        // width.
                        AppSettings.putValue("HEADER_MAIN_BG_PICTURE", Image.createImage(super.boxWidth, 44));
                        final Graphics graphics = ((Image) AppSettings.getValue("HEADER_MAIN_BG_PICTURE")).getGraphics();
                        for (int i = 0; i < super.boxWidth; ++i) {
                            graphics.drawImage((Image) AppSettings.getValue("status_main"), i, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Same as above, but 29 px high for the smaller header.
                        AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(super.boxWidth, 29));
                        final Graphics graphics = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE")).getGraphics();
                        for (int j = 0; j < super.boxWidth; ++j) {
                            graphics.drawImage((Image) AppSettings.getValue("status_second"), j, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // headerHeight must equal the height of the image that was just built, because
                    // paint places all header items from it.
                    if (GameView.wideScreen) {
                        this.headerHeight = 44;
                        break;
                    }
                    this.headerHeight = 29;
                    break;
                }
            }
        }
        // the header arrows, drawn at the bottom corners of the header, take taps as the left and right keys
        this.layoutHeaderArrows(this.subWidgets, this.headerHeight - 2);
        // When this is null, onShow installs no commands and leaves full-screen mode unchanged.
        this.commands = item2.getCommands();
    }

    public final void onShow() {
        if (this.commands != null) {
            for (int i = 0; i < this.commands.length; ++i) {
                if (this.commands[i] != null) {
                    // Null slots are skipped. A slot's index still sets the action code that
                    // commandAction sends.
                    GameView.getInstance().addCommand(this.commands[i]);
                }
            }
            GameView.getInstance().setCommandListener(this);
            GameView.getInstance().setFullScreenMode(false);
        }
        // The refresh cycle starts here even when there are no commands.
        this.repeatDelay = 1000;
        GameView.getInstance().showScreen(this);
    }

    public final void onHide() {
        if (this.commands != null) {
            for (int i = 0; i < this.commands.length; ++i) {
                if (this.commands[i] != null) {
                    GameView.getInstance().removeCommand(this.commands[i]);
                }
            }
            // The listener is cleared only when commands were installed. onHide does not reset
            // repeatDelay.
            GameView.getInstance().setCommandListener(null);
        }
    }

    public final byte getType() {
        return 7;
    }

    public final void onPointerReleased(final int x, final int y) {
        if (this.subWidgets != null) {
            // The scan runs from the last box to the first, so the later box wins where two
            // overlap. The first box that contains the tap takes it, and any other index is
            // ignored.
            for (int i = this.subWidgets.length - 1; i >= 0; --i) {
                // Every entry must already be filled in by layoutHeaderArrows from enterScreen, or
                // this lookup fails.
                if (this.subWidgets[i].contains(x, y)) {
                    switch (i) {
                        case 0: {
                            this.handleKey(223);
                            return;
                        }
                        case 1: {
                            this.handleKey(224);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    public final void redraw() {
        GameView.getInstance().renderFrame();
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // This listener is installed only when commands is non-null. The command at index i
        // becomes action -1 minus i, so the third command sends -3.
        for (int i = 0; i < this.commands.length; ++i) {
            if (this.commands[i] == command) {
                this.controller.onAction(-1 - i);
                return;
            }
        }
    }

    public final void onRefresh() {
        // The first call fires at once. After that, at least repeatDelay ms must pass: with a last
        // fire at 5000 ms, a call at 5900 does nothing and a call at 6000 fires.
        if (this.repeatDelay != -1 && (this.lastRepeat == 0L || System.currentTimeMillis() - this.lastRepeat >= this.repeatDelay)) {
            this.lastRepeat = System.currentTimeMillis();
            this.controller.onAction(-20);
            GameView.getInstance().renderFrame();
        }
    }

    static {
        ListScreen.SMALL_FONT.getHeight();
        // Wide screens use 2 px for both the separator and the margin; others use 1 px.
        SEPARATOR = (GameView.wideScreen ? 2 : 1);
        MARGIN = (GameView.wideScreen ? 2 : 1);
    }
}
