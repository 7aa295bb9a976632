package javax.wireless.messaging;

/** Stand-in for JSR-120 Message: the members GPSed and the SMS stand-in use. */
public interface Message {
    String getAddress();

    void setAddress(String address);
}
