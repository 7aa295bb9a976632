/*
 * Holds a time of day as hours, minutes, seconds and a fraction of a second. It is built from an
 * NMEA "hhmmss.sss" field or copied from another instance, and printed as zero-padded "hh:mm:ss"
 * without the fraction.
 */
package unnamed;

public final class TimeOfDay {

    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private double fraction = 0;

    public TimeOfDay() {
    }

    /**
     * Copies all four fields, fraction included.
     */
    public TimeOfDay(TimeOfDay time) {
        this.set(time.hours, time.minutes, time.seconds, time.fraction);

    }

    public final void set(int Hours, int Minutes, int Seconds,
            double Fraction) {
        hours = Hours; //hour:minutes:seconds:fractionOfSecond
        minutes = Minutes;
        seconds = Seconds;
        fraction = Fraction;
    }

    public TimeOfDay(String string) {
        // 174553.999 ->  This means: 17:45:53.999
        // "hhmmss.sss"

        hours = (Integer.parseInt(string.substring(0, 2))) ;
        minutes = (Integer.parseInt(string.substring(2, 4))) ;
        seconds = (Integer.parseInt(string.substring(4, 6))) ;
        // Characters after index 6 are taken as the fraction, skipping the '.' at index 6, so
        // "174553.5" gives 0.5 and a bare "174553" keeps 0.
        if (string.length() > 6) {
            fraction =
            		Double.parseDouble("0." + string.substring(7, string.length()));
        }
    }

    public final String toString() {
        String hor = "";
        String min = "";
        String sec = "";
        // Each part under 10 gets a leading zero, so 7, 5 and 3 print as "07:05:03".
        if (hours <= 9) {
            hor = "0" + String.valueOf(hours);
        } else {
            hor = String.valueOf(hours);
        }

        if (minutes <= 9) {
            min = hor + ":" + "0" + String.valueOf(minutes);
        } else {
            min = hor + ":" + String.valueOf(minutes);

        }

        if (seconds <= 9) {
            sec = min + ":" + "0" + String.valueOf(seconds);
        } else {
            sec = min + ":" + String.valueOf(seconds);

        }
        return sec;
    }

    public final int getHours() {
        return hours;
    }

    public final int getMinutes() {
        return minutes;
    }

    public final int getSeconds() {
        return seconds;
    }
}
