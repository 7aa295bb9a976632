/*
 * Computes an MD5 digest step by step. update fills a 64-byte block buffer and transforms each
 * full block. digest pads a copy of the running state, reads the hash and then restores the
 * context, so hashing can go on.
 */
package unnamed;

/**
 * MD5 digest (RFC 1321) kept in an Md5Context.
 */
final class Codec {
    private static final int[] SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] SINE = new int[64];
    private Md5Context context;

    static {
        for (int i = 0; i < 64; i++) {
            // Each constant is the integer part of |sin(i+1)| times 2^32; going through long keeps
            // values above 2^31 as their low 32 bits instead of clamping them to
            // Integer.MAX_VALUE.
            SINE[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    public Codec(Md5Context old) {
        context = old == null ? new Md5Context() : new Md5Context(old);
    }

    public final void update(byte[] input) {
        for (int i = 0; i < input.length; i++) {
            // The byte count only grows; its low six bits give the slot in the current block, so
            // slot 63 completes one.
            int pos = (int) (context.count++ & 63);
            context.digestBuffer[pos] = input[i];
            if (pos == 63) {
                transform(context.state, context.digestBuffer);
            }
        }
    }

    public final byte[] digest() {
        // Padding advances count and state, so this copy is restored afterwards and more bytes may
        // still be added.
        Md5Context saved = new Md5Context(context);
        long bits = context.count << 3;
        // Leaves room for 0x80, zeros and the 8-byte length so that the total ends on a block
        // boundary: after 10 bytes, ((55-10)&63)+9 gives 54, making 64.
        byte[] pad = new byte[(int) (((55 - context.count) & 63) + 9)];
        pad[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++) {
            pad[pad.length - 8 + i] = (byte) (bits >>> (8 * i));
        }
        update(pad);
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (context.state[i >> 2] >>> (8 * (i & 3)));
        }
        context = saved;
        return out;
    }

    private static void transform(int[] state, byte[] block) {
        int[] x = new int[16];
        for (int i = 0; i < 64; i++) {
            x[i >> 2] |= (block[i] & 0xff) << (8 * (i & 3));
        }
        int a = state[0], b = state[1], c = state[2], d = state[3];
        for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            // Round i>>4 picks the row and i&3 the column: i=18 gives index 6, shift 14.
            int s = SHIFT[((i >> 4) << 2) | (i & 3)];
            int t = a + f + SINE[i] + x[g];
            a = d;
            d = c;
            c = b;
            b += (t << s) | (t >>> (32 - s));
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append("0123456789abcdef".charAt((data[i] >> 4) & 15)).append("0123456789abcdef".charAt(data[i] & 15));
        }
        return sb.toString();
    }
}
