package main.gps;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A view drawn on the GameView canvas; its model is a BaseScreen.
 */
public interface GameScene extends CommandListener {

    void enterScreen(BaseScreen owner);

    void onShow();

    void onHide();

    void onRefresh();

    void redraw();

    void paint(Graphics g);

    void handleKey(int code);

    void onPointerReleased(int x, int y);

    /**
     * A nonzero type makes GameView clear the canvas to white before paint; with 0 the view paints
     * over the previous frame.
     */
    byte getType();
}
