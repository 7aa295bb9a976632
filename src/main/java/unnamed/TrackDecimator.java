/*
 * Reduces a track to the indexes of the points worth keeping. Rows are cut into consecutive
 * blocks, and each block is tested for being nearly straight and compact. A passing block keeps
 * only its first and last row, and runs of passing blocks merge into one span. The test works on
 * coordinates in degrees and converts the metre tolerance to degrees with distanceKm.
 */
package unnamed;

import java.util.Vector;

/**
 * Thins out track points that lie on nearly straight segments.
 */

public final class TrackDecimator {

    /**
     * Holds only the verdict for the block being tested; it is overwritten for each block and
     * copied into straightBlocks.
     */
    private static boolean toleranceMet = false;

    /**
     * @param nRow      number of data rows vector length (i.e. #points)
     * @param blockSize length of block to decimate
     * @param tolerance deviation tolerance in meters
     * @return indexes of the rows that are kept
     */
    public static Vector decimate(
            int nRow,
            int blockSize,
            int[] times,
            double[] xData,
            double[] yData,
            double tolerance) {
        Vector resultIndexes = new Vector();
        // Example: 10 rows in blocks of 4 give 2 full blocks and a 2-row tail, so 3 blocks. 9 rows
        // give a 1-row tail that joins the last block, so 2 blocks with the last 5 rows long. 1
        // row with blockSize 4 leaves no block, and an empty vector is returned. A blockSize of 0
        // throws ArithmeticException.
        int fullBlockCount = nRow / blockSize;
        int tailBlockLen = nRow - fullBlockCount * blockSize;
        int nBlock = fullBlockCount;
        int currentBlockLen = blockSize;
        if (fullBlockCount * blockSize != nRow) {
            nBlock++;
        }
        switch (tailBlockLen) {
            case 0:
                //blocks divide the rows evenly
                break;
            case 1:
                //lone leftover data row is added to the last block
                nBlock--;
                break;
            default:
                //last block is shorter than blockSize
        }

        boolean[] straightBlocks = new boolean[nBlock];
        // Sized blockSize + 1 so that a last block which absorbed the single leftover row still
        // fits.
        double[] xx = new double[blockSize + 1];
        double[] yy = new double[blockSize + 1];
        int[] tt = new int[blockSize + 1];
        int[] rowIndexes = new int[blockSize + 1];
        double[] result;

        int row = 0;
        int i;

        for (i = 0; i < nBlock; i++) {
            straightBlocks[i] = false;
        }
        for (i = 0; i < nBlock; i++) {
            currentBlockLen = blockSize;
            switch (tailBlockLen) {
                case 0:
                    break;
                case 1:
                    if (i == nBlock - 1) {
                        currentBlockLen = blockSize + 1;
                    }
                    break;
                default:
                    if (i == nBlock - 1) {
                        currentBlockLen = tailBlockLen;
                    }
            }
            for (int ii = 0; ii < currentBlockLen; ii++) {
                tt[ii] = times[row];
                xx[ii] = xData[row];
                yy[ii] = yData[row];
                rowIndexes[ii] = row;
                row++;
            }
            // Element 1 of LinearFit.fit's result for each coordinate series becomes k1 and k2,
            // which are checked against the per-axis tolerances below.
            result = LinearFit.fit(xx, currentBlockLen);
            double k1 = result[1];
            result = LinearFit.fit(yy, currentBlockLen);
            double k2 = result[1];
            double x0 = 0;
            double y0 = 0;
            for (int ii = 0; ii < currentBlockLen; ii++) {
                x0 += xx[ii];
                y0 += yy[ii];
            }
            x0 = x0 / currentBlockLen;
            y0 = y0 / currentBlockLen;
            double xm = 0;
            double ym = 0;
            double xmax = 0;
            double ymax = 0;
            double xmin = 0;
            double ymin = 0;
            // xm and ym become the largest distance of any point from the block mean on each axis.
            for (int ii = 0; ii < currentBlockLen; ii++) {
                double dxx = x0 - xx[ii];
                if (Math.abs(dxx) > xm) {
                    xm = Math.abs(dxx);
                }
                double dyy = y0 - yy[ii];
                if (Math.abs(dyy) > ym) {
                    ym = Math.abs(dyy);
                }
            }
//filter by deviation
            xmax = x0 + xm;
            xmin = x0 - xm;
            ymax = y0 + ym;
            ymin = y0 - ym;
            // rMax is the diagonal, in metres, of the box centred on the mean with half-widths xm
            // and ym.
            double rMax = distanceKm(xmin, xmax, ymin, ymax) * 1000;
            // Tolerance in degrees per axis: the metres spanned by 2e-5 degrees around the mean,
            // inverted and multiplied by 1e-5. Example: 2e-5 degrees of x is about 2.226 m, so a
            // 10 m tolerance gives about 4.49e-5; the y figure grows as the cosine of x shrinks.
            double xTolerance = tolerance / (distanceKm(x0 - 1e-5, x0 + 1e-5, y0, y0) * 1000);
            xTolerance *= 1e-5;

            double yTolerance = tolerance / (distanceKm(x0, x0, y0 - 1e-5, y0 + 1e-5) * 1000);
            yTolerance *= 1e-5;

            if (Math.abs(k1) <= xTolerance
                    && Math.abs(k2) <= yTolerance) {
                // A block passes only if both values are within tolerance and rMax is under twice
                // the tolerance.
                if (rMax < tolerance * 2) {
                    toleranceMet = true;
                } else {
                    toleranceMet = false;
                }
            } else {
                toleranceMet = false;
            }
            if (toleranceMet) {

//merge with the previous straight block: only its start and this block's end are kept

                if (i > 0 && straightBlocks[i - 1]) {
                    resultIndexes.removeElementAt(resultIndexes.size() - 1);
                    resultIndexes.addElement(new Integer(rowIndexes[currentBlockLen - 1]));
                } else {
                    resultIndexes.addElement(new Integer(rowIndexes[0]));
                    resultIndexes.addElement(new Integer(rowIndexes[currentBlockLen - 1]));
                }

            } else {
                for (int j = 0; j < currentBlockLen; j++) {
                    resultIndexes.addElement(new Integer(rowIndexes[j]));
                }
            }
            straightBlocks[i] = toleranceMet;
        }
        return resultIndexes;
    }

    /**
     * Flat approximation: the y difference is scaled by the cosine of the mean x and combined with
     * the x difference by Pythagoras, in degrees, then converted to km. Example: x equal at 0 and
     * y differing by 1 gives 1 degree, about 111.32 km.
     */
    private static double distanceKm(double x1, double x2, double y1, double y2) {
        double degToRad = Math.PI / 180;
        double kmPerDegree = 111.31989221900153; //kilometres per degree
        double distanceDegrees = 0;

        // x is the latitude, whose degrees have the same length everywhere; y the longitude
        double cosLat = Math.cos(Math.abs(0.5 * (x1 + x2)) * degToRad);
        distanceDegrees = Math.sqrt(
                Math.abs(cosLat * (y1 - y2))
                * Math.abs(cosLat * (y1 - y2))
                + Math.abs(x1 - x2)
                * Math.abs(x1 - x2));

        return distanceDegrees * kmPerDegree; //kilometres
    }
}
