package main.gps;

/**
 * A screen model: builds its view and takes its events and actions.
 */
public abstract class BaseScreen {

    protected GameScene view;

    /** true while the screen is covered */
    protected boolean covered;

    /**
     * Receives the event given to ScreenManager.show: 0 when the screen is opened, the popScreen
     * event when it is uncovered again.
     */
    public abstract void onEvent(int event);

    public abstract void onAction(int action);

    public abstract void hide();

    public abstract void release();
}
