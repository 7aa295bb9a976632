/*
 * Holds the running state of an MD5 computation: four 32-bit chaining words set to the MD5
 * starting values, a count, and a 64-byte block buffer.
 */
package unnamed;

final class Md5Context {
  int state[];
  long count;
  byte digestBuffer [] = new byte[64];

  public Md5Context() {
    count = 0;
    state = new int[4];


    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  // Creates new context as duplicate of old
  public Md5Context(Md5Context old) {
    // this() allocates fresh arrays first, so the copy shares no arrays with old and later updates
    // to either context leave the other unchanged.
    this();

    for (int i = 0; i < digestBuffer.length; ++i) {
      digestBuffer[i] = old.digestBuffer[i];
    }

    for (int i = 0; i < state.length; ++i) {
      state[i] = old.state[i];
    }

    count = old.count;
  }
}
