package main.gps;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AppSettings;
import unnamed.LocationTracker;
import unnamed.TrackPoint;

/**
 * Adds the current position to the map every second and redraws the map image "trPic".
 */
final class TrackTask extends TimerTask {

    private final TrackMap map;

    TrackTask(TrackMap map) {
        this.map = map;
    }

    public void run() {
        // the position the tracker was last handed: a Bluetooth receiver's point has its flags reset right after,
        // so ask the tracker whether a fix came in (within the 10 s after which it calls the GPS lost)
        TrackPoint p = AppSettings.getInstance().getLocation();
        if (p == null || LocationTracker.getInstance().millisSinceFix() > 10000L) {
            return;
        }
        double lon = p.getLongitude().toDecimal();
        double lat = p.getLatitude().toDecimal();
        Vector points = TrackMap.getPoints(map);
        double[] last = points.isEmpty() ? null : (double[]) points.lastElement();
        if (last == null || points.size() == 1 && last[0] == 0.0 && last[1] == 0.0) {
            // no fix when the map was made: start again around this one
            points.removeAllElements();
            TrackMap.reinit(map);
        } else if (last[0] != lon || last[1] != lat) {
            points.addElement(new double[]{lon, lat});
        }
        map.paint(((Image) AppSettings.getValue("trPic")).getGraphics());
    }
}
