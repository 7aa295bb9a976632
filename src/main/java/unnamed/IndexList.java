/*
 * Vector of Integer elements, read back as int indexes.
 */
package unnamed;

import java.util.Vector;

public final class IndexList extends Vector {

    public final int getIndex(int i) {
	return ((Integer) elementAt(i)).intValue();
    }
}
