/*
 * Dashboard scene that draws the live tracking view, reading its data from AppSettings and
 * LocationTracker. In layout 4 it draws a header with a pre-rendered background, optional arrows,
 * satellite count, clock and a status icon and text. For every layout it then draws the speed
 * digits, the course value with its compass, and the distance and tracking-time panels.
 * enterScreen must run before onShow and paint, since it sizes the box to the canvas, builds the
 * header image and sets the layout offsets. onShow registers the commands and starts a one-second
 * refresh that sends action -20 and repaints, onHide removes the commands, and keys, commands and
 * header-arrow taps all become controller actions.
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

public final class TrackingScreen extends Box implements GameScene {

    private BaseScreen controller;

    /**
     * The model's title; paint skips the header block while it is null.
     */
    private Object data;

    private Command[] commands;

    /**
     * -1 keeps onRefresh idle until onShow sets 1000 milliseconds.
     */
    private int refreshInterval = -1;

    /**
     * 0 means no refresh has run yet, so the first one fires at once.
     */
    private long lastRefresh = 0;

    /**
     * Two hit boxes placed by layoutHeaderArrows: a tap in index 0 sends action 223 and a tap in
     * index 1 sends 224.
     */
    private Box[] buttons = new Box[2];

    /**
     * These six offsets are set only for layout 4 in enterScreen, each with a wide-screen and a
     * small-screen value; for other layouts they stay 0.
     */
    private int speedOffset;

    private int compassLeft;

    private int distanceRow;

    private int timeBase;

    private int rowBase;

    private int timeX;

    public void paint(final Graphics g) {
        if (data != null) {
            // Only layout 4 draws a header; other layouts go straight to the panels below.
            switch (((ScreenModel) controller).getLayout()) {
            case 4:
                g.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "HEADER_MAIN_BG_PICTURE"
                        : "HEADER_SECOND_BG_PICTURE"), 0, 0, Graphics.TOP | Graphics.LEFT);
                // The arrows are drawn only while TrackMap.visible is set, 2 pixels above the
                // header's bottom edge.
                if (TrackMap.visible) {
                    g.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "arrow_left_big"
                            : "arrow_left_small"),
                            AppSettings.headerArrowInset, rowBase - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "arrow_right_big"
                            : "arrow_right_small"),
                            boxWidth - AppSettings.headerArrowInset, rowBase - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
                }
                g.drawImage((Image) AppSettings.getValue(GameView.wideScreen ? "satellites_big"
                        : "satellites_small"), AppSettings.satelliteIconX,
                        AppSettings.satelliteIconY, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x013F75);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString(String.valueOf(AppSettings.getInstance().getLocation().getSatellites()),
                        AppSettings.satelliteCountX, AppSettings.satelliteCountY, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x013F75);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // Minutes below 10 get a leading zero, so 3:07 PM prints as 15:07 at the header's
                // right edge.
                final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                // hours are shown on a 24-hour scale built from the 12-hour field
                g.drawString(
                        (calendar.get(Calendar.AM_PM) == Calendar.PM ? 12 : 0) + calendar.get(Calendar.HOUR) + ":"
                                + (calendar.get(Calendar.MINUTE) <= 9 ? "0" : "") + calendar.get(Calendar.MINUTE),
                        boxWidth - 4, AppSettings.clockY, Graphics.TOP | Graphics.RIGHT);

                // These defaults are kept when the effective action is neither 1 nor 10: the red
                // alert icon, the tracker's status text and the red colour set just below.
                Image image = (Image) AppSettings.getValue(GameView.wideScreen ? "alert_red_icon_big"
                        : "alert_red_icon_small");
                String statusText = LocationTracker.getInstance().buildStatusText();

                g.setColor(0xDD2300);
                // Action 1 turns the status green. State 4 shows the pause icon and PAUSED, an
                // active recording shows the tracking icon and TRACK_RECORD, and otherwise the
                // tracking icon keeps the status text.
                if (LocationTracker.getInstance().getEffectiveAction() == 1) {
                    if (LocationTracker.getState() == 4) {
                        image = (Image) AppSettings
                                .getValue(GameView.wideScreen ? "pause_gr_icon_big"
                                        : "pause_gr_icon_small");
                        statusText = Localizer.getInstance().localize("PAUSED");
                    } else if (!LocationTracker.isNotRecording()) {
                        image = (Image) AppSettings.getValue(GameView.wideScreen ? "tracking_gr_icon_big"
                                : "tracking_gr_icon_small");
                        statusText = Localizer.getInstance().localize("TRACK_RECORD");
                    } else {
                        image = (Image) AppSettings.getValue(GameView.wideScreen ? "tracking_gr_icon_big"
                                : "tracking_gr_icon_small");
                    }
                    g.setColor(0x189300);
                } else if (LocationTracker.getInstance().getEffectiveAction() == 10) {
                    if (LocationTracker.fixLost) {
                        g.setColor(0xDD2300);
                    } else {
                        if (LocationTracker.getState() == 4) {
                            image = (Image) AppSettings.getValue(GameView.wideScreen ? "pause_yel_icon_big"
                                    : "pause_yel_icon_small");
                        } else {
                            image = (Image) AppSettings
                                    .getValue(GameView.wideScreen ? "tracking_yel_icon_big"
                                            : "tracking_yel_icon_small");
                        }
                        g.setColor(0xCB7300);
                    }
                }

                // Icon and text sit on the header's bottom edge, since rowBase equals the header
                // height of 44 or 29.
                g.drawImage(image, AppSettings.statusIconX, rowBase - 2, Graphics.BOTTOM | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString(statusText, AppSettings.statusTextX, rowBase - 1, Graphics.BOTTOM
                        | Graphics.LEFT);
                break;
            }
        }

        // Everything from here is drawn for every layout, so the offsets below depend on what
        // enterScreen set.
        if (GameView.wideScreen) {
            g.drawImage((Image) AppSettings.getValue("speed_icon"), AppSettings.speedIconX,
                    rowBase + AppSettings.minorStep, Graphics.TOP | Graphics.LEFT);
        }

        // The speed panel background sits at rowBase + minorStep + 15 + majorStep, and its digits
        // are drawn speedOffset pixels lower: 60 on wide screens and 34 otherwise.
        g.drawImage(GameView.wideScreen ? (Image) AppSettings.getValue("bg_big")
                : (Image) AppSettings.getValue("bg_medium"), 4, rowBase + AppSettings.minorStep
                + 15 + AppSettings.majorStep, Graphics.TOP | Graphics.LEFT);
        AppSettings.drawDigits(g, GameView.wideScreen ? 2 : 1, AppSettings.getInstance().formatSpeed(), 4,
                rowBase + AppSettings.minorStep + 15 + AppSettings.majorStep + speedOffset);
        g.setColor(0x013F75);
        g.setFont(AppSettings.smallFont);
        g.drawString((String) AppSettings.getValue("SPEED_RESOURCE_STR"), AppSettings.speedIconX
                + (GameView.wideScreen ? 15 : 4) + AppSettings.speedLabelShift, rowBase + AppSettings.minorStep
                + 15 + AppSettings.shadowOffset, Graphics.BOTTOM | Graphics.LEFT);

        // Course is truncated to whole degrees, e.g. 123.9 shows as 123, and the same value turns
        // the compass ball.
        final int course = (int) AppSettings.getInstance().getLocation().getCourse();
        final String str = String.valueOf(course);

        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, GameView.wideScreen ? Font.SIZE_MEDIUM
                : Font.SIZE_SMALL);
        // x1 is the midpoint between compassLeft + 8 and boxWidth - 8; with boxWidth 240 and
        // compassLeft 114 it is 181. compassX falls back to compassLeft + 9 plus half of 52 (72 on
        // wide screens) when x1 minus that half would sit left of compassLeft + 4. Here 181 is
        // kept, since 155 is not below 118.
        final int x1 = compassLeft + 8 + ((boxWidth - 8) - compassLeft) / 2;
        final int compassX = (x1 - ((GameView.wideScreen ? 72 : 52) / 2) < 4 + compassLeft ? 4 + compassLeft + 5
                + ((GameView.wideScreen ? 72 : 52) / 2) : x1);

        if (GameView.wideScreen) {
            g.setFont(AppSettings.smallFont);
            // The course icon is right-aligned at compassX minus the width of "Cou", the first
            // half of the centred label, which puts it just left of the label.
            g.drawImage((Image) AppSettings.getValue("course_icon"), compassX
                    - AppSettings.smallFont.stringWidth("Course:".substring(0, "Course:".length() / 2)),
                    rowBase + AppSettings.topOffset, Graphics.TOP | Graphics.RIGHT);
        }

        g.setFont(AppSettings.smallFont);
        g.drawString("Course:", compassX, rowBase + AppSettings.topOffset + 15, Graphics.BOTTOM | Graphics.HCENTER);

        g.setFont(f);
        g.drawString(str, compassX, rowBase + AppSettings.topOffset + 15 + 1, Graphics.TOP | Graphics.HCENTER);

        g.setFont(AppSettings.smallFont);
        // A 3 by 3 circle just after the number serves as the degree mark.
        g
                .drawArc(compassX + f.stringWidth(str) / 2 + 1, rowBase + AppSettings.topOffset + 15 + 1
                        + AppSettings.thinStroke, 3, 3, 0, 360);

        // y1 sits below the number by its font height plus outerPadding plus half of 71 or 52; the
        // compass is centred 4 pixels above it.
        final int y1 = rowBase + AppSettings.topOffset + 15 + 1 + f.getHeight() + AppSettings.outerPadding
                + ((GameView.wideScreen ? 71 : 52) / 2);
        g.drawImage(GameView.wideScreen ? (Image) AppSettings.getValue("compass_big")
                : (Image) AppSettings.getValue("compass_small"), compassX, y1 - 4, Graphics.VCENTER
                | Graphics.HCENTER);
        // The ball receives boxHeight - (y1 - 4), the compass centre's distance from the bottom
        // edge, rather than the centre's y itself.
        AppSettings.drawCompassBall(g, compassX, boxHeight - (y1 - 4), AppSettings.compassRadius, course);

        // The distance panel is anchored at the bottom left, thickStroke above the bottom edge,
        // and its label sits distanceRow + 1 pixels above that.
        g.drawImage(GameView.wideScreen ? (Image) AppSettings.getValue("bg_medium")
                : (Image) AppSettings.getValue("bg_small"), 4,
                boxHeight - AppSettings.thickStroke, Graphics.BOTTOM | Graphics.LEFT);
        g.setFont(AppSettings.smallFont);
        AppSettings.drawDigits(g, GameView.wideScreen ? 1 : 0, AppSettings.formatDistance(), 4, boxHeight
                - AppSettings.thickStroke);
        if (GameView.wideScreen) {
            g.drawImage((Image) AppSettings.getValue("distance_icon"), 4 + AppSettings.innerPadding,
                    boxHeight - (AppSettings.thickStroke + distanceRow + 1), Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString((String) AppSettings.getValue("DISTANCE_RESOURCE_STR"), 4 + AppSettings.innerPadding
                + 15 + AppSettings.distanceLabelShift, boxHeight - (AppSettings.thickStroke + distanceRow + 1),
                Graphics.BOTTOM | Graphics.LEFT);

        // x2 simplifies to boxWidth - 4 - timeBase, which right-aligns the time panel; a 240-wide
        // small screen gives 156. When the box is narrower than 8 + 2 * timeBase, it moves to 4 +
        // timeBase + 4.
        int x2 = 4 + timeBase + ((boxWidth - 8) - 2 * timeBase);
        if (x2 < 4 + timeBase) {
            x2 = 4 + timeBase + 4;
        }
        g.drawImage(GameView.wideScreen ? (Image) AppSettings.getValue("bg_medium")
                : (Image) AppSettings.getValue("bg_small"), x2,
                boxHeight - AppSettings.thickStroke, Graphics.BOTTOM | Graphics.LEFT);
        AppSettings.drawDigits(g, GameView.wideScreen ? 1 : 0, AppSettings.formatDuration(), x2, boxHeight
                - AppSettings.thickStroke);
        if (GameView.wideScreen) {
            g.drawImage((Image) AppSettings.getValue("time_icon"), timeX, boxHeight
                    - (AppSettings.thickStroke + distanceRow + 1), Graphics.BOTTOM | Graphics.LEFT);
        }
        // The label starts at timeX, 15 pixels further right on wide screens to clear the time
        // icon.
        g.drawString("Tracking Time:",
                timeX + (GameView.wideScreen ? 15 : 0) + AppSettings.timeLabelShift, boxHeight
                        - (AppSettings.thickStroke + distanceRow + 1), Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Every key action is passed to the controller unchanged.
     */
    public void handleKey(int action) {
        controller.onAction(action);
    }

    public void enterScreen(BaseScreen controller) {
        this.controller = controller;
        final ScreenModel item = ((ScreenModel) this.controller);
        // Only a String title leads to the header image and layout offsets being prepared below.
        this.data = item.getTitle();
        left = 0;
        top = 0;
        boxWidth = GameView.getInstance().getCanvasWidth();
        boxHeight = GameView.getInstance().getCanvasHeight();

        if (this.data instanceof String) {
            ListScreen.SMALL_FONT.stringWidth((String) this.data);

            switch (item.getLayout()) {
            case 4:
                if (GameView.wideScreen) {
                    // The header image is rebuilt on each entry by stamping the status tile at
                    // every x from 0 to boxWidth - 1. It is 44 pixels high on wide screens and 29
                    // otherwise, matching rowBase.
                    AppSettings.putValue("HEADER_MAIN_BG_PICTURE", Image.createImage(boxWidth, 44));
                    final Graphics g = ((Image) AppSettings.getValue("HEADER_MAIN_BG_PICTURE"))
                            .getGraphics();
                    for (int i = 0; i < boxWidth; i++) {
                        g.drawImage((Image) AppSettings.getValue("status_main"), i, 0,
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(boxWidth, 29));
                    final Graphics g = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE"))
                            .getGraphics();
                    for (int i = 0; i < boxWidth; i++) {
                        g.drawImage((Image) AppSettings.getValue("status_second"), i, 0,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                speedOffset = GameView.wideScreen ? 60 : 34;
                compassLeft = GameView.wideScreen ? 148 : 114;
                distanceRow = GameView.wideScreen ? 34 : 21;
                timeBase = GameView.wideScreen ? 114 : 80;
                rowBase = GameView.wideScreen ? 44 : 29;
                int timeR;
                // timeR is the larger of label width plus icon space plus 4 and timeBase + 4.
                // timeX is boxWidth - timeR, but never left of timeBase + 8: a 70-pixel label on a
                // 176-wide small screen gives w 74, timeR 84 and timeX 92.
                int w = AppSettings.smallFont.stringWidth("Tracking Time:")
                        + (GameView.wideScreen ? 15 : 0) + 4;
                if (w < timeBase + 4) {
                    timeR = timeBase + 4;
                } else {
                    timeR = w;
                }
                timeX = boxWidth - timeR;
                if (boxWidth - timeR < timeBase + 4) {
                    timeX = 4 + timeBase + 4;
                }
                break;
            }
        }

        // the header arrows, drawn at the bottom corners of the header, take taps as the left and right keys
        layoutHeaderArrows(buttons, rowBase - 2);
        // The commands are kept so onShow and onHide add and remove the same objects.
        commands = item.getCommands();
    }

    public void onShow() {
        // Commands, listener and non-full-screen mode are set only when the model supplied a
        // command array; null entries are skipped.
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    GameView.getInstance().addCommand(commands[i]);
                }
            }
            GameView.getInstance().setCommandListener(this);
            GameView.getInstance().setFullScreenMode(false);
        }
        // Starts the one-second refresh that onRefresh checks.
        refreshInterval = 1000;
        GameView.getInstance().showScreen(this);
    }

    /**
     * Removes the same command objects onShow added and clears the listener.
     */
    public void onHide() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i] != null) {
                    GameView.getInstance().removeCommand(commands[i]);
                }
            }
            GameView.getInstance().setCommandListener(null);
        }
    }

    public byte getType() {
        return 7;
    }

    public void onPointerReleased(final int x, final int y) {
        if (buttons != null) {
            // Boxes are tested from last to first and the first hit wins, so overlapping boxes
            // resolve to the higher index.
            for (int i = buttons.length - 1; i >= 0; i--) {
                if (buttons[i].contains(x, y)) {
                    switch (i) {
                    case 0:
                        handleKey(223);
                        break;
                    case 1:
                        handleKey(224);
                        break;
                    }
                    return;
                }
            }
        }
    }

    public void redraw() {
        GameView.getInstance().renderFrame();
    }

    public void commandAction(final Command c, final Displayable d) {
        // Commands are matched by identity and map to negative actions by position: the first to
        // -1, the second to -2.
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] == c) {
                controller.onAction(-1 - i);
                break;
            }
        }
    }

    public void onRefresh() {
        if (refreshInterval != -1) {
            // Fires at most once per refreshInterval: after a refresh at 1000 ms, a call at 1999
            // does nothing and a call at 2000 fires.
            if (lastRefresh == 0 || System.currentTimeMillis() - lastRefresh >= refreshInterval) {
                lastRefresh = System.currentTimeMillis();
                controller.onAction(-20);
                GameView.getInstance().renderFrame();
            }
        }
    }
}
