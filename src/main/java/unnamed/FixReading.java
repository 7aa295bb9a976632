/*
 * Adds four fix values to what TrackHolder holds: fix quality, satellite count, hdop and altitude.
 * Each is a plain field with a getter and setter. They are 0 until set, and the setters store any
 * value as given, so a negative count or a NaN hdop passes through unchecked.
 */
package unnamed;

public final class FixReading extends TrackHolder {
   private int fixQuality;
   private int satellites;
   private float hdop;
   private float altitude;

   public final int getFixQuality() {
      return this.fixQuality;
   }

   public final void setFixQuality(int fixQuality) {
      this.fixQuality = fixQuality;
   }

   public final int getSatellites() {
      return this.satellites;
   }

   public final void setSatellites(int satellites) {
      this.satellites = satellites;
   }

   public final float getHdop() {
      return this.hdop;
   }

   public final void setHdop(float hdop) {
      this.hdop = hdop;
   }

   public final float getAltitude() {
      return this.altitude;
   }

   public final void setAltitude(float altitude) {
      this.altitude = altitude;
   }
}
