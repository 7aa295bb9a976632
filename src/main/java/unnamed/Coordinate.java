/*
 * Stores an angle as degrees, minutes, seconds and a hemisphere letter, and builds one from
 * degree-and-minute text. Converts it to signed decimal degrees or radians and to text, with S and
 * W turning positive values negative. formatDecimals cuts extra digits rather than rounding.
 */
package unnamed;

public final class Coordinate {
   private int degrees;
   private int minutes;
   private double seconds;
   public char hemisphere;

   public Coordinate() {
      this.hemisphere = '?';
   }

   public Coordinate(Coordinate other) {
      this.degrees = other.degrees;
      this.minutes = other.minutes;
      this.seconds = other.seconds;
      this.hemisphere = other.hemisphere;
   }

   public Coordinate(int degrees, int minutes, double seconds, char hemisphere) {
      this.degrees = degrees;
      this.minutes = minutes;
      this.seconds = seconds;
      this.hemisphere = hemisphere;
   }

   // data holds degrees, two-digit minutes and a decimal fraction of a minute
   public Coordinate(String data, String hemisphere) {
      int dot = data.indexOf(".");
      // Needs a dot at index 2 or later. For "4807.038", head is "480", so degrees are "48",
      // minutes "07" and seconds 60 * 0.038 = 2.28; a five-character head, as in "001131.000",
      // skips the first digit and reads "011".
      String head = data.substring(0, dot - 1);
      this.minutes = Integer.parseInt(data.substring(dot - 2, dot));
      this.seconds = 60.0D * Double.parseDouble("0." + data.substring(dot + 1, data.length()));
      if(head.length() == 5) {
         this.degrees = Integer.parseInt(data.substring(1, dot - 2));
      } else {
         this.degrees = Integer.parseInt(data.substring(0, dot - 2));
      }

      this.hemisphere = hemisphere.charAt(0);
   }

   public final String toString() {
      return this.degrees + "\u00b0 " + this.minutes + "\' " + formatDecimals(this.seconds, 3) + "\'\' " + this.hemisphere;
   }

   public final String toRadiansString() {
      double radians = Math.toRadians((double)this.degrees + (double)this.minutes / 60.0D + this.seconds / 3600.0D);
      return this.hemisphere != 'S' && this.hemisphere != 'W' || radians <= 0.0D?formatDecimals(radians, 6):formatDecimals(-radians, 6);
   }

   public final double toDecimal() {
      double decimal = (double)this.degrees + (double)this.minutes / 60.0D + this.seconds / 3600.0D;
      // 48° 7' 2.28'' N gives 48 + 7/60 + 2.28/3600 = 48.1173, and S gives -48.1173; the result is
      // truncated to six decimals.
      return this.hemisphere != 'S' && this.hemisphere != 'W' || decimal <= 0.0D?Double.parseDouble(formatDecimals(decimal, 6)):Double.parseDouble(formatDecimals(-decimal, 6));
   }

   public final String toDecimalString() {
      return formatDecimals(toDecimal(), 6);
   }

   public final double toRadians() {
      double radians = Math.toRadians((double)this.degrees + (double)this.minutes / 60.0D + this.seconds / 3600.0D);
      return this.hemisphere != 'S' && this.hemisphere != 'W' || radians <= 0.0D?radians:-radians;
   }

   /**
    * 3.14159 with 2 places gives "3.14"; places 0 casts to int, so -2.7 gives "-2"; values with
    * fewer digits return unchanged.
    */
   public static String formatDecimals(double value, int places) {
      if(places == 0) {
         return String.valueOf((int)value);
      } else {
         String str = String.valueOf(value);
         int decimalIdx = str.indexOf(".");
         
         // a value in exponent form (e.g. 1.0E-4) is not cut
         if (decimalIdx != -1 && str.indexOf('E') == -1) {
            int digits = String.valueOf(value).length() - decimalIdx - 1;
            if (digits > places) {
               return String.valueOf(value).substring(0, decimalIdx + places + 1);
            }
         }
         
         return String.valueOf(value);
      }
   }
}
