/*
 * Applies RC4 under a fixed key and wraps serialized entries in a length-prefixed frame. crypt
 * rebuilds its state from the key on every call, so one Cipher can be reused and no call depends
 * on an earlier one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * RC4 for passwords sent to the server (encryptionType 1, key = session id) and the framing of stored entries.
 */
public final class Cipher {
    private final byte[] key;

    public Cipher(byte[] key) {
        this.key = key;
    }

    public final byte[] encrypt(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = text.getBytes();
        }
        return crypt(data);
    }

    /** RC4: encrypting and decrypting are the same. */
    public final byte[] crypt(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // The key must hold at least one byte, since each step takes i modulo its length; shorter
        // keys repeat, so a 4-byte key feeds bytes 0, 1, 2, 3, 0, 1 and so on.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 255)) & 255;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        // Because the state is rebuilt per call, the keystream always restarts at its first byte,
        // so crypt(crypt(x)) returns x.
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 255]);
        }
        return out;
    }

    public static byte[] encode(int magic, Entry entry) throws IOException {
        byte[] data = entry.toBytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout is magic int, payload length int, then the payload: a 10-byte entry gives an
        // 18-byte array.
        out.writeInt(magic);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }
}
