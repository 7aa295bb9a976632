/*
 * Draws a box with an optional title bar, wrapped message text and a bouncing progress marker for
 * an owner screen that must also be a ScreenModel. enterScreen reads the title, commands, text and
 * size percentages from the owner and lays them out. onShow installs the commands and shows the
 * box, each onRefresh moves the marker, polls the owner and repaints, and onHide removes the
 * commands. Keys and commands go back to the owner as negative action codes or, for the view's OK
 * and error commands, as events.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.gps.BaseScreen;
import main.gps.GameScene;
import main.gps.GameView;

public final class ProgressForm extends Box implements GameScene {

    private BaseScreen owner;
    private Command[] commands;
    private String text;
    private TextLayout textCache;
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String title;
    /**
     * Marker position runs 0 to 7; step is +1 or -1 and flips at the ends.
     */
    private int step = 1;
    private int position = 0;
    /**
     * Space added above and below the message, computed in enterScreen only when a title is set.
     */
    private int lineGap;
    private int barWidth;
    private int barOffset;
    private boolean fullScreen;
    private boolean busy = false;

    public final void enterScreen(BaseScreen screen) {
        owner = screen;
        ScreenModel item = (ScreenModel) screen;
        commands = item.getCommands();
        title = (String) item.getTitle();
        GameView.getInstance().setFullScreenMode(false);
        textCache = new TextLayout();
        text = (String) item.getContent();
        if (item.isContentKey()) {
            text = Localizer.getInstance().localize(text);
        }

        textCache.reset();
        textCache.setAlignment((byte) 2);
        int widthPercent = item.getWidthPercent();
        boxWidth = GameView.getCanvasWidth() * widthPercent / 100;
        boxHeight = GameView.getCanvasHeight() * item.getHeightPercent() / 100;

        // Wide boxes get a 112-pixel bar and narrow ones a bar 6 pixels narrower than the box;
        // paint subtracts barOffset from the marker's travel.
        if (boxWidth >= 118) {
            barWidth = 112;
            barOffset = 53;
        } else {
            barWidth = boxWidth - 6;
            barOffset = barWidth / 2;
        }

        align(item.getAnchor(), false);
        if (title != null) {
            textCache.setBottom(top + boxHeight);
            textCache.setLeft(left + (boxWidth - barWidth) / 2);
            textCache.setRight(left + boxWidth - (boxWidth - barWidth) / 2);
            // This top is provisional and used only for wrapping; it is reset once lineGap is
            // known.
            textCache.setTop(top + 3 + titleFont.getHeight() + 2 + lineGap);
            textCache.setLineMetrics(bodyFont.getHeight(), 4);
            textCache.recalculateLayout();
            text = textCache.wrapText(bodyFont, text, true);
            // With top 0, box height 120, a 14-pixel title font and three 14-pixel lines: (120 - 4
            // - 3 - 14 - 16 - 42) / 3 = 13.
            lineGap = (boxHeight + top - 4 - 3 - titleFont.getHeight()
                    - 16 - TextLayout.lineCount(text) * textCache.getLineHeight()) / 3;
            textCache.setTop(top + 3 + titleFont.getHeight() + 4 + lineGap);
            // The title background is built once by tiling status_second across the box width,
            // then reused by paint.
            AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(boxWidth, 29));
            Graphics g = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE")).getGraphics();

            for (int i = 0; i < boxWidth; i++) {
                g.drawImage((Image) AppSettings.getValue("status_second"), i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void onShow() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                GameView.getInstance().addCommand(commands[i]);
            }

            GameView.getInstance().setCommandListener(this);
            GameView.getInstance().setFullScreenMode(false);
        }

        fullScreen = false;
        GameView.getInstance().setFullScreenMode(false);
        GameView.getInstance().showScreen(this);
    }

    public final void onRefresh() {
        // move the progress marker back and forth between positions 0 and 7
        position += step;
        // Overshooting flips the direction and steps back, so each end shows twice: 6, 7, 7, 6,
        // ..., 0, 0, 1.
        if (position > 7 || position < 0) {
            step = -step;
            position += step;
        }

        // The title is read again so a title the owner changed appears on this frame.
        owner.onAction(-20);
        title = (String) ((ScreenModel) owner).getTitle();
        GameView.getInstance().renderFrame();
    }

    public final void handleKey(int keyCode) {
        // Key -205 triggers the first BACK or CANCEL command, reported as -1 minus its index, as
        // commandAction does.
        if (keyCode == -205 && commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i].getCommandType() == Command.BACK
                        || commands[i].getCommandType() == Command.CANCEL) {
                    owner.onAction(-1 - i);
                    return;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        int y = top + titleFont.getHeight() + 4;
        g.setFont(titleFont);

        if (title != null) {
            g.fillRect(left, top + 3, boxWidth, y - top + 2);
            g.drawImage((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE"), left, top, Graphics.TOP | Graphics.LEFT);
            g.setColor(81781);
            g.drawString(title, left + (boxWidth - titleFont.stringWidth(title)) / 2,
                    top + 1 + 3, Graphics.TOP | Graphics.LEFT);
            y += 5;
        }

        g.setFont(bodyFont);
        // Moves y below the title, the wrapped text and two line gaps, where the bar is drawn.
        y += TextLayout.lineCount(text) * textCache.getLineHeight() + (lineGap << 1);
        g.setColor(81781);
        textCache.reset();
        textCache.drawText(g, bodyFont, 81781, text, true);

        int barX = left + (boxWidth - barWidth) / 2;
        g.setColor(16777215);
        g.fillRect(barX - 1, y - 1, barWidth + 3, 20);
        g.setColor(15595263);
        g.fillRect(barX, y + 1, barWidth, 16);
        g.setColor(20088);
        g.drawRect(barX, y, barWidth, 17);

        // With barWidth 112 and barOffset 53, (112 - 2 - 53) / 7 = 8 pixels per step, so position
        // 7 is 56 pixels past barX + 2.
        int fill = position * ((barWidth - 2 - barOffset) / 7);
        g.drawImage((Image) AppSettings.getValue("progress"), barX + 2 + fill, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void onHide() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                GameView.getInstance().removeCommand(commands[i]);
            }
        }

        GameView.getInstance().setCommandListener(null);
    }

    public final byte getType() {
        return 6;
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void redraw() {
        GameView.getInstance().renderFrame();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The view's shared OK and error commands become owner events 1 and 2; others become -1
        // minus their index.
        if (command == GameView.okCommand) {
            owner.onEvent(1);
            return;
        }

        if (command == GameView.errorCommand) {
            owner.onEvent(2);
            return;
        }

        for (int i = 0; i < commands.length; i++) {
            if (commands[i] == command) {
                owner.onAction(-1 - i);
                return;
            }
        }
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }
}
