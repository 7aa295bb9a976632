/*
 * Loads the compass track list on its own thread, then marks the owning screen covered and due for
 * rebuild and opens screen 62.
 */
package unnamed;

import main.gps.ScreenManager;

final class ScanThread extends Thread {

    private final CommandScreen owner;

    ScanThread(CommandScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        Compass.getInstance().loadTrackList();
        CommandScreen.markCovered(owner, true);
        CommandScreen.markRebuildPending(owner, true);
        ScreenManager.openScreen(62);
    }
}
