/*
 * Splash scene that paints a light background, the GPS logo images, a brand image and a text line,
 * and in state 1 adds a status bar carrying the tracker's status text. enterScreen must run first:
 * it keeps the controller, reads the state from the controller's content and loads the images.
 * onShow shows the scene and, in state 0, loads the profile and settings. While the state is at
 * most 1, onRefresh repaints on each call and every 20th frame sends action -20 to the controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.gps.BaseScreen;
import main.gps.GameScene;
import main.gps.GameView;

public final class SplashScreen implements GameScene {

    private Image logoImage = null;

    private Image brandImage = null;

    private Image gpsLogo = null;

    private Image earthImage;

    private BaseScreen controller;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private byte state = 0;

    private int frameCount = 0;

    public void paint(final Graphics g) {
        g.setColor(0xDEEFFF);
        g.fillRect(0, 0, GameView.getInstance().getCanvasWidth(), GameView.getInstance().getCanvasHeight());
        int top;
        // top centres a bar at least 18 pixels high: on a 320-pixel canvas with a font height of
        // 15, h is 18 and top is 151.
        int h = (font.getHeight() > 18 ? font.getHeight() : 18);
        top = (GameView.getInstance().getCanvasHeight() - h) / 2;

        // draw logo
        if (GameView.wideScreen) {
            // On wide screens the earth image sits at x = (width - 213) / 2 and the logo 56 pixels
            // to its right, both bottom-aligned; a 240-wide canvas gives 13 and 69.
            g.drawImage(earthImage, (GameView.getInstance().getCanvasWidth() - 56 - 157) / 2,
                    (GameView.getInstance().getCanvasHeight() - top + 23) / 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(gpsLogo, (GameView.getInstance().getCanvasWidth() - 56 - 157) / 2 + 56,
                    (GameView.getInstance().getCanvasHeight() - top + 23) / 2, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.drawImage(gpsLogo, GameView.getInstance().getCanvasWidth() / 2,
                    (GameView.getInstance().getCanvasHeight() - top) / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        g.setClip(0, 0, GameView.getInstance().getCanvasWidth(), GameView.getInstance().getCanvasHeight());

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x328AB9);
        g.drawString("www.vendor.example", GameView.getInstance().getCanvasWidth() / 2,
                GameView.getInstance().getCanvasHeight() - 4, Graphics.BOTTOM | Graphics.HCENTER);

        g.drawImage(brandImage, GameView.getInstance().getCanvasWidth() / 2, (GameView.getInstance()
                .getCanvasHeight() + top)
                / 2, Graphics.VCENTER | Graphics.HCENTER);

        // draw status
        if (state == 1) {
            g.setColor(0xFFFFFF);
            // Unlike h, the bar adds 2 pixels when the font is taller than 18. The white fill
            // starts 2 pixels above top, and the two black rules frame it.
            final int barHeight = (font.getHeight() > 18 ? (font.getHeight() + 2) : 18);
            g.fillRect(0, top - 2, GameView.getInstance().getCanvasWidth(), barHeight + 2);
            g.setColor(0x000000);
            g.drawLine(0, top - 3, GameView.getInstance().getCanvasWidth(), top - 3);
            g.drawLine(0, top + barHeight, GameView.getInstance().getCanvasWidth(), top + barHeight);

            g.setFont(font);
            final String s = LocationTracker.getInstance().buildStatusText();
            // Status text containing the localized FIX_LOST string is not drawn, which leaves the
            // bar empty.
            if (s.indexOf(Localizer.getInstance().localize("FIX_LOST")) == -1) {
                g.drawString(s, (GameView.getInstance().getCanvasWidth() - font.stringWidth(s)) / 2, top,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void handleKey(int action) {
        // Any key moves on, with action -1, only when the tracker's effective action is 1.
        if (LocationTracker.getInstance().getEffectiveAction() == 1) {
            controller.onAction(-1);
        }
    }

    public void enterScreen(BaseScreen controller) {
        this.controller = controller;
        try {
            // The content must be a String holding a byte value such as "1". An IOException from
            // any image load stops the loading, leaving the images after it null.
            state = Byte.parseByte((String) ((ScreenModel) controller).getContent());
            brandImage = Image.createImage(GameView.wideScreen ? "/slogo_big.png" : "/slogo_small.png");
            gpsLogo = Image.createImage("/gpsed_logo.png");
            earthImage = Image.createImage("/gpsed_earth.png");
        } catch (IOException e) {
        }

    }

    public void onShow() {
        GameView.getInstance().setFullScreenMode(false);
        GameView.getInstance().showScreen(this);

        // Profile and settings are loaded only on the state-0 pass.
        if (state == 0) {
            SettingsStore.getInstance().loadProfile();
            AppSettings.getInstance().loadSettings();
        }
    }

    public void onHide() {

    }

    public void onRefresh() {
        if (state > 1) {
            return;
        }
        // frameCount starts at 0, so the first -20 action fires on the call where it is 20, then
        // at 40 and so on, before the increment.
        if (frameCount != 0 && frameCount % 20 == 0) {
            controller.onAction(-20);
        }
        frameCount++;
        GameView.getInstance().renderFrame();
    }

    public byte getType() {
        return 0;
    }

    public void onPointerReleased(final int x, final int y) {

    }

    public void redraw() {
        GameView.getInstance().renderFrame();
    }

    public void commandAction(final Command command, final Displayable displayable) {

    }

    /**
     * Moves to state 1, so paint adds the status bar and onRefresh keeps running.
     */
    public void markReady(byte state) {
        this.state = 1;
    }
}
