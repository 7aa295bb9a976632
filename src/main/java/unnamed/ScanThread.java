package unnamed;

import main.gps.ScreenManager;

final class ScanThread extends Thread {

    private final CommandScreen owner;

    ScanThread(CommandScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        Compass.getInstance().loadTrackList();
        CommandScreen.markDone(owner, true);
        CommandScreen.markRetry(owner, true);
        ScreenManager.openScreen(62);
    }
}
