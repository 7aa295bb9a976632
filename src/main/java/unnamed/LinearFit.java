package unnamed;

/** Least squares line through the points (i, data[i]) */
public final class LinearFit {

    /** @return {intercept, slope} */
    public static double[] fit(double[] data, int n) {
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            sx += i;
            sy += data[i];
            sxx += (double) i * i;
            sxy += i * data[i];
        }
        double d = n * sxx - sx * sx;
        double slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
        return new double[] {n == 0 ? 0 : (sy - slope * sx) / n, slope};
    }
}
