package unnamed;

import javax.microedition.lcdui.Canvas;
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
    private Font titleFont = Font.getFont(0, 1, 8);
    private Font bodyFont = Font.getFont(0, 0, 8);
    private String title;
    private int step = 1;
    private int position = 0;
    private int lineGap;
    private int barWidth;
    private int barOffset;
    private boolean fullScreen;
    private boolean flag = false;

    static {
        int[] palette = {26276, 23442, 21639};
        int[] gradientSteps = {1, 4, 6, 8};
    }

    public final void enterScreen(BaseScreen screen) {
        owner = screen;
        Item2 item = (Item2) screen;
        commands = item.getCommands();
        title = (String) item.getData();
        ((Canvas) GameView.getInstance()).setFullScreenMode(false);
        textCache = new TextLayout();
        text = (String) item.getValue();
        if (item.isEnabled()) {
            text = Localizer.getInstance().localize(text);
        }

        textCache.reset();
        textCache.setAlignment((byte) 2);
        int heightPercent = item.getHeightHint();
        GameView.getInstance();
        boxWidth = GameView.getCanvasWidth() * heightPercent / 100;
        GameView.getInstance();
        boxHeight = GameView.getCanvasHeight() * item.getPadding() / 100;

        if (boxWidth >= 118) {
            barWidth = 112;
            barOffset = 53;
        } else {
            barWidth = boxWidth - 6;
            barOffset = barWidth / 2;
        }

        align(item.getWidthHint(), false);
        if (title != null) {
            textCache.setBottom(top + boxHeight);
            textCache.setLeft(left + (boxWidth - barWidth) / 2);
            textCache.setRight(left + boxWidth - (boxWidth - barWidth) / 2);
            textCache.setTop(top + 3 + titleFont.getHeight() + 2 + lineGap);
            textCache.setLineMetrics(bodyFont.getHeight(), 4);
            textCache.recalculateLayout();
            text = textCache.wrapText(bodyFont, text, true);
            lineGap = (boxHeight + top - 4 - 3 - titleFont.getHeight()
                    - 16 - TextLayout.lastChar(text) * textCache.getLineHeight()) / 3;
            textCache.setTop(top + 3 + titleFont.getHeight() + 4 + lineGap);
            AppSettings.putValue("HEADER_SECOND_BG_PICTURE", Image.createImage(boxWidth, 29));
            Graphics g = ((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE")).getGraphics();

            for (int i = 0; i < boxWidth; i++) {
                g.drawImage((Image) AppSettings.getValue("status_second"), i, 0, 20);
            }
        }
    }

    public final void onShow() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                ((Displayable) GameView.getInstance()).addCommand(commands[i]);
            }

            ((Displayable) GameView.getInstance()).setCommandListener(this);
            ((Canvas) GameView.getInstance()).setFullScreenMode(false);
        }

        fullScreen = false;
        ((Canvas) GameView.getInstance()).setFullScreenMode(false);
        GameView.getInstance().pushScreen(this);
    }

    public final void onRefresh() {
        // move the progress marker back and forth between positions 0 and 7
        position += step;
        if (position > 7 || position < 0) {
            step = -step;
            position += step;
        }

        owner.onAction(-20);
        title = (String) ((Item2) owner).getData();
        GameView.getInstance().renderFrame();
    }

    public final void handleKey(int keyCode) {
        if (keyCode == -205 && commands != null) {
            for (int i = 0; i < commands.length; i++) {
                if (commands[i].getCommandType() == 2
                        || commands[i].getCommandType() == 3) {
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
            g.drawImage((Image) AppSettings.getValue("HEADER_SECOND_BG_PICTURE"), left, top, 20);
            g.setColor(81781);
            g.drawString(title, left + (boxWidth - titleFont.stringWidth(title)) / 2,
                    top + 1 + 3, 20);
            y += 5;
        }

        g.setFont(bodyFont);
        y += TextLayout.lastChar(text) * textCache.getLineHeight() + (lineGap << 1);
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

        int fill = position * ((barWidth - 2 - barOffset) / 7);
        g.drawImage((Image) AppSettings.getValue("progress"), barX + 2 + fill, y + 2, 20);
    }

    public final void onHide() {
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                ((Displayable) GameView.getInstance()).removeCommand(commands[i]);
            }
        }

        ((Displayable) GameView.getInstance()).setCommandListener(null);
    }

    public final byte getType() {
        return 6;
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void onTimer() {
        GameView.getInstance().renderFrame();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == GameView.okCommand) {
            owner.onKey(1);
            return;
        }

        if (command == GameView.errorCommand) {
            owner.onKey(2);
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
        return flag;
    }

    public final void setBusy(boolean busy) {
        flag = busy;
    }
}
