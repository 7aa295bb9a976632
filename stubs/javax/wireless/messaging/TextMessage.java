package javax.wireless.messaging;

/** Stand-in for JSR-120 TextMessage. */
public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
