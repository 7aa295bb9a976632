/*
 * Keeps a single shared track of longitude/latitude points and draws it into an off-screen image
 * stored under "trPic". init seeds the list with the configured location, sizes the drawing area
 * from the view, picks the most zoomed-in scale and paints once. Later paints redraw the grid,
 * scale bar and compass image only when needsRedraw is set, then draw the track. drawTrack zooms
 * out a step whenever a point falls outside the bounds and repaints from scratch. startTimer runs
 * a TrackTask every second; reset cancels it and drops the instance.
 */
package main.gps;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.StatusScreen;
import unnamed.AppSettings;

public final class TrackMap {

    /**
     * Visible extent in degrees, set by updateBounds from the current scale index; toScreenX and
     * toScreenY divide by these.
     */
    private double lonSpan;
    private double latSpan;
    /**
     * Indexed by scaleIndex in step with scaleTable; only ratios to entry 0 are used, so index 0
     * gives a 360 by 180 degree view.
     */
    private static double[] scaleDistances = new double[]{
            12192.327825776067, 14865.433557768556, 11131.40984714159, 6656.3844650296605, 3608.347559441107, 1873.6680528267545, 954.0244486220735, 481.27907489256387, 241.69479892791702, 121.11241715528253, 60.62238886113816, 30.32784069255808, 15.168053072358145, 7.585059567578373, 3.7927862957803566, 1.8964581373104221, 0.948245209438896, 0.47412664026942697, 0.23706433096952578
    };
    /**
     * The conditional binds looser than +, so wide screens get 44 and others 29 plus the
     * separator.
     */
    private static final int topMargin = GameView.wideScreen ? 44 : 29 + StatusScreen.SEPARATOR;
    private static final int bottomMargin = GameView.wideScreen ? 55 : 2;
    private int width;
    private int height;
    private Graphics graphics;
    private double centerLon;
    private double centerLat;
    /**
     * Index of the point whose end dot was drawn last; 0 means there is no dot to erase.
     */
    private int markedIndex;
    private int dotRadius = 2;
    /**
     * Starts at the last, most zoomed-in entry and only ever decreases.
     */
    private int scaleIndex = scaleDistances.length - 1;
    private double minLon;
    private double maxLon;
    private double minLat;
    private double maxLat;
    private Timer refreshTimer;
    private boolean needsRedraw;
    private static TrackMap instance;
    /**
     * Each element is a double[] of {longitude, latitude}; element 0 is the start point.
     */
    private Vector points = new Vector();
    private int lastIndex = -1;
    public static boolean visible;
    private int directionsX;
    private int directionsY;
    private int gridStep = 15;
    private int scaleWidth;
    // bar length in pixels, label value, unit (1 = km, 0 = m)
    private static int[][] scaleTable = new int[][]{
            {33, 400, 1}, {37, 550, 1}, {36, 400, 1}, {33, 220, 1}, {33, 120, 1}, {32, 60, 1}, {32, 30, 1}, {31, 15, 1}, {33, 8, 1}, {33, 4, 1}, {33, 2, 1}, {33, 1, 1}, {33, 500, 0}, {33, 250, 0}, {33, 125, 0}, {32, 60, 0}, {32, 30, 0}, {32, 15, 0}, {34, 8, 0}
    };

    private TrackMap() {
        init();
    }

    public static TrackMap getInstance() {
        if (instance == null)
            instance = new TrackMap();
        return instance;
    }

    private void init() {
        centerLon = AppSettings.getInstance().getLocation().getLongitude().toDecimal();
        centerLat = AppSettings.getInstance().getLocation().getLatitude().toDecimal();
        points.addElement(new double[]{centerLon, centerLat});
        width = GameView.getInstance().getWidth() - 2 * StatusScreen.MARGIN;
        height = GameView.getInstance().getHeight() - (topMargin + bottomMargin);
        directionsX = width - 34 - 3;
        directionsY = height - 34 - 3;
        // width, height and the bounds must be set before this first paint, since the coordinate
        // conversions read them.
        AppSettings.putValue("trPic", Image.createImage(width, height));
        updateBounds(scaleIndex);
        needsRedraw = true;
        paint(((Image) AppSettings.getValue("trPic")).getGraphics());
    }

    private void updateBounds(int scaleIdx) {
        // At the last index, 0.2370643 / 12192.33 is about 1.94e-5, giving about 0.0070 degrees of
        // longitude and 0.0035 of latitude around the fixed center.
        lonSpan = (360.0 * scaleDistances[scaleIdx]) / scaleDistances[0];
        minLon = centerLon - lonSpan / 2.0;
        maxLon = centerLon + lonSpan / 2.0;
        latSpan = (180.0 * scaleDistances[scaleIdx]) / scaleDistances[0];
        minLat = centerLat - latSpan / 2.0;
        maxLat = centerLat + latSpan / 2.0;
    }

    private void drawTrack() {
        // Erase the previous end dot by repainting it in the background fill color, then switch
        // back to the track color.
        if (markedIndex >= 1) {
            graphics.setColor(14610431);
            drawPoint(((double[]) points.elementAt(markedIndex))[0],
                    ((double[]) points.elementAt(markedIndex))[1], dotRadius);
            graphics.setColor(81781);
        }

        double prevLon = 0.0;
        double prevLat = 0.0;
        boolean skipped = false;
        int lastX = 0;
        int lastY = 0;

        // Segments are redrawn from the start on each call; after a removal, index-- lets the next
        // point shift into the same slot.
        for (int index = 1; index < points.size(); index++) {
            // After a removal prev is kept, since the element at index - 1 is still the same
            // point.
            if (!skipped) {
                prevLon = ((double[]) points.elementAt(index - 1))[0];
                prevLat = ((double[]) points.elementAt(index - 1))[1];
            }

            double lon = ((double[]) points.elementAt(index))[0];
            double lat = ((double[]) points.elementAt(index))[1];

            // drop points that land on the same pixel as the previous one
            if (lastX == toScreenX(lon) && lastY == toScreenY(lat)) {
                points.removeElementAt(index);
                skipped = true;
                index--;
            } else {
                lastX = toScreenX(lon);
                lastY = toScreenY(lat);
                skipped = false;
                // at the widest scale a point outside the view is drawn all the same
                if (scaleIndex == 0 || lon >= minLon && lon <= maxLon && lat >= minLat && lat <= maxLat) {
                    lastIndex++;
                    graphics.drawLine(toScreenX(prevLon), toScreenY(prevLat),
                            toScreenX(lon), toScreenY(lat));
                } else {
                    // point is outside the view: zoom out and redraw everything (which wipes the last position's dot)
                    updateBounds(--scaleIndex);
                    markedIndex = 0;
                    needsRedraw = true;
                    // paint re-enters drawTrack, which may zoom out again until every point fits
                    // or index 0 is reached; this pass must return because its segments used the
                    // old scale.
                    paint(graphics);
                    lastIndex = -1;
                    return;
                }
            }
        }

        // Start dot at the first point, then an end dot at the last when there are two or more;
        // markedIndex records it for erasing next time.
        graphics.setColor(1610496);
        drawPoint(((double[]) points.elementAt(0))[0],
                ((double[]) points.elementAt(0))[1], dotRadius);
        markedIndex = points.size() - 1;
        if (markedIndex >= 1) {
            graphics.setColor(16743936);
            drawPoint(((double[]) points.elementAt(markedIndex))[0],
                    ((double[]) points.elementAt(markedIndex))[1], dotRadius);
        }
    }

    protected final void paint(Graphics g) {
        // drawTrack and drawPoint draw on this stored Graphics, so it must be set first.
        graphics = g;
        int step;

        if (needsRedraw) {
            g.setColor(14610431);
            g.fillRect(0, 0, width, height);
            g.setColor(12443647);

            // A height of 200 gives 200 / 15 + 1 = 14 horizontal lines, at y 0 to 195.
            for (step = 0; step < height / gridStep + 1; step++) {
                g.drawLine(0, step * gridStep, width, step * gridStep);
            }

            for (step = 0; step < width / gridStep + 1; step++) {
                g.drawLine(step * gridStep, 0, step * gridStep, height);
            }

            g.setColor(81781);
            int y = height - 3;
            // The scaleTable row for this scale gives the bar length in pixels from x 8, three
            // pixels above the bottom, with the label centered above it.
            scaleWidth = scaleTable[scaleIndex][0];
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(String.valueOf(scaleTable[scaleIndex][1]) +
                            (scaleTable[scaleIndex][2] == 1 ? " km" : " m"),
                    8 + scaleWidth / 2, y - 3, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawLine(8, y, 8 + scaleWidth, y);
            g.drawLine(8, y, 8, y - 3);
            g.drawLine(8 + scaleWidth, y, 8 + scaleWidth, y - 3);
            g.drawImage((Image) AppSettings.getValue("world_directions"), directionsX, directionsY, Graphics.TOP | Graphics.LEFT);
            needsRedraw = false;
        }

        g.setColor(81781);
        drawTrack();
    }

    private void drawPoint(double lon, double lat, int size) {
        graphics.fillArc(toScreenX(lon) - size, toScreenY(lat) - size, size * 2, size * 2, 0, 360);
    }

    /**
     * With width 200 and lonSpan 0.007, a point 0.0035 east of center maps to 100 + (200 / 0.007)
     * * 0.0035 = 200.
     */
    private int toScreenX(double lon) {
        double dx = lon - centerLon;
        double scale = width / lonSpan;
        return (int) (width / 2 + scale * dx);
    }

    private int toScreenY(double lat) {
        // The offset is subtracted so points north of center get a smaller y.
        double dy = lat - centerLat;
        double scale = height / latSpan;
        return (int) (height / 2 - scale * dy);
    }

    public final void stopTimer() {
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer = null;
            } catch (Exception ignored) {
            }
        }
    }

    public final void reset() {
        stopTimer();
        points.removeAllElements();
        lastIndex = -1;
        // The next getInstance then runs init again, which reseeds the list with the configured
        // location.
        instance = null;
    }

    public final void startTimer() {
        if (!visible) {
            visible = true;
        }
        try {
            refreshTimer = new Timer();
            // The TrackTask first runs after one second, then every second until stopTimer cancels
            // the Timer.
            refreshTimer.schedule(new TrackTask(this), 1000L, 1000L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Static accessors giving other classes in main.gps the point list and a way to rerun init on
     * a given map.
     */
    static Vector getPoints(TrackMap map) {
        return map.points;
    }

    static void reinit(TrackMap map) {
        map.init();
    }
}
