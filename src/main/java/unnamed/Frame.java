package unnamed;

/**
 * One frame of a track file as the upload reads it: type, decoded payload
 * (1/2 String, 4 Vector of GpsFix, 5 Record) and payload length in bytes.
 */
public final class Frame {

    private final int type;
    private final Object payload;
    private final int length;

    Frame(int type, Object payload, int length) {
        this.type = type;
        this.payload = payload;
        this.length = length;
    }

    public final int getType() {
        return type;
    }

    public final Object getPayload() {
        return payload;
    }

    public final int getLength() {
        return length;
    }
}
