/*
 * Adds a status string to TrackHolder; it starts empty rather than null.
 */
package unnamed;

public final class PositionReading extends TrackHolder {
   private String status = "";

   public final String getStatus() {
      return this.status;
   }

   public final void setStatus(String status) {
      this.status = status;
   }
}
