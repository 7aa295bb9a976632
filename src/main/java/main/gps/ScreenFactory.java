/*
 * Maps a screen type number to a new view object; each call builds a fresh instance.
 */
package main.gps;

import unnamed.ListScreen;
import unnamed.ProgressForm;
import unnamed.SplashScreen;
import unnamed.StatusScreen;
import unnamed.TrackingScreen;

public final class ScreenFactory {

    /**
     * Builds the view of a screen: 0 splash, 2 progress, 3 tracking, 4 status, else list.
     */
    public static GameScene createScreen(int type) {
        switch (type) {
            case 0:
                return new SplashScreen();
            case 2:
                return new ProgressForm();
            case 3:
                return new TrackingScreen();
            case 4:
                return new StatusScreen();
            // Every number not matched above, such as 1, 5 or a negative one, falls through to the
            // list screen.
            default:
                return new ListScreen();
        }
    }
}
