package unnamed;

import javax.bluetooth.ServiceRecord;

public final class ServiceInfo {
   private final String name;
   private final byte protocol;
   private int state = -1;
   private ServiceRecord[] records;
   private String serviceUrl;
   private String sppUrl;
   private String goepUrl;

   public ServiceInfo(String name, byte protocol) {
      this.name = name;
      this.protocol = protocol;
   }

   public final ServiceRecord[] getRecords() {
      return this.records;
   }

   public final void setRecords(ServiceRecord[] records) {
      this.sppUrl = null;
      this.goepUrl = null;
      this.records = records;
   }

   public final String getDisplayName() {
      return this.serviceUrl == null?this.name:this.serviceUrl;
   }

   public final void setDisplayName(String displayName) {
      this.serviceUrl = displayName;
   }

   public final String getSppUrl() {
      return this.sppUrl;
   }

   public final String getName() {
      return this.name;
   }

   public final byte getProtocol() {
      return this.protocol;
   }

   public final boolean hasSpp() {
      if(this.records != null) {
         if(this.sppUrl != null && this.sppUrl.indexOf("btspp") != -1) {
            return true;
         }

         for(int i = 0; i < this.records.length; ++i) {
            String url = this.records[i].getConnectionURL(0, false);
            String candidate = url;
            int colon;
            // compare the URL scheme (text before ':') with "btspp"
            if((colon = url.indexOf(58)) == -1?false:"btspp".toLowerCase().equals(url.substring(0, colon).toLowerCase())) {
               this.sppUrl = candidate;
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
