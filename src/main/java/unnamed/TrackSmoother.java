package unnamed;

import java.util.Vector;

/** Moving-window smoothing of a track coordinate */
public final class TrackSmoother {

    /**
     * Replaces each of the n values by the mean of its neighbours at most
     * min(window, radius) points away.
     * @return Vector of Double
     */
    public static Vector smooth(int n, int[] times, double[] values, int radius, int window) {
        int w = Math.min(window, radius);
        Vector result = new Vector(n);
        for (int i = 0; i < n; i++) {
            int from = Math.max(0, i - w);
            int to = Math.min(n - 1, i + w);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += values[j];
            }
            result.addElement(new Double(sum / (to - from + 1)));
        }
        return result;
    }

    /** @return Vector of double[]{a, b} taken pairwise from two Vectors of Double */
    public static Vector merge(Vector a, Vector b) {
        int n = Math.min(a.size(), b.size());
        Vector result = new Vector(n);
        for (int i = 0; i < n; i++) {
            result.addElement(new double[] {((Double) a.elementAt(i)).doubleValue(), ((Double) b.elementAt(i)).doubleValue()});
        }
        return result;
    }
}
