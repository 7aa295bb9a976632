/*
 * Holds what is known about one Bluetooth device: its address, kind, display name, a state number
 * and its service records. hasSpp and hasGoep search the records for a matching connection URL and
 * cache the first match, which the URL getters then return.
 */
package unnamed;

import javax.bluetooth.ServiceRecord;

public final class ServiceInfo {
   private final String address;
   private final byte deviceKind;
   private int state = -1;
   private ServiceRecord[] records;
   private String displayName;
   private String sppUrl;
   private String goepUrl;

   public ServiceInfo(String address, byte deviceKind) {
      this.address = address;
      this.deviceKind = deviceKind;
   }

   public final ServiceRecord[] getRecords() {
      return this.records;
   }

   public final void setRecords(ServiceRecord[] records) {
      // Clearing the cached URLs makes hasSpp and hasGoep search the new records, not return a
      // match from old ones.
      this.sppUrl = null;
      this.goepUrl = null;
      this.records = records;
   }

   public final String getDisplayName() {
      // Falls back to the address until a name is set.
      return this.displayName == null?this.address:this.displayName;
   }

   public final void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public final String getSppUrl() {
      return this.sppUrl;
   }

   public final String getAddress() {
      return this.address;
   }

   public final byte getDeviceKind() {
      return this.deviceKind;
   }

   public final boolean hasSpp() {
      if(this.records != null) {
         if(this.sppUrl != null && this.sppUrl.indexOf("btspp") != -1) {
            return true;
         }

         for(int i = 0; i < this.records.length; ++i) {
            // URL with no authentication or encryption and no master role; a match needs a btspp
            // scheme, compared case-insensitively.
            String url = this.records[i].getConnectionURL(0, false);
            int colon;
            // compare the URL scheme (text before ':') with "btspp"
            if((colon = url.indexOf(':')) == -1?false:"btspp".toLowerCase().equals(url.substring(0, colon).toLowerCase())) {
               this.sppUrl = url;
               return true;
            }
         }
      }

      return false;
   }

   public final boolean hasGoep() {
      if(this.records != null) {
         if(this.goepUrl != null && this.goepUrl.indexOf("btgoep") != -1) {
            return true;
         }

         for(int i = 0; i < this.records.length; ++i) {
            String url;
            // Matches btgoep anywhere in the URL, case-sensitively.
            if((url = this.records[i].getConnectionURL(0, false)).indexOf("btgoep") != -1) {
               this.goepUrl = url;
               return true;
            }
         }
      }

      return false;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final int getState() {
      return this.state;
   }

   public final String getGoepUrl() {
      return this.goepUrl;
   }
}
