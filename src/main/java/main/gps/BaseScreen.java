package main.gps;

/**
 * A screen model: builds its view into nextScreen and takes its events and actions.
 */
public abstract class BaseScreen {

    protected GameScene nextScreen;

    /** true while the screen is covered */
    protected boolean active;

    public abstract void onKey(int event);

    public abstract void onAction(int action);

    public abstract void close();

    public abstract void release();
}
