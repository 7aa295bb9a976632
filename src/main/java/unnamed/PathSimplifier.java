package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Simplifies a path step by step, splitting segments at their farthest point while it lies beyond
 * the tolerance. State is static. Call reset before a new path, then pass each returned list to
 * the next call until isRunning is false; getResult then holds the kept indexes. reset keeps the
 * tolerance and the last result.
 */
public final class PathSimplifier {
	
	private static int tolerance=0;
	private static Stack splitStack = new Stack();
	private static Stack keptStack = new Stack();
	private static boolean done = false;
	private static Pair proj;
	private static boolean changed;
	private static IndexList result = new IndexList();
	
	
	/**
	 * The first call, with an empty list, returns [0, size-1]. Each later call either inserts the
	 * farthest point or pops one split index. Once done, it returns an empty list.
	 */
	public static IndexList simplify(Vector list, IndexList indexes) {
		if (done) {
			return new IndexList();
		}
		if (indexes.isEmpty()) {
			//first cycle
			int length = list.size();
			IndexList id = new IndexList();
			Integer first = new Integer(0);
			Integer last = new Integer(length - 1);
			id.addElement(first);
			id.addElement(last);
			keptStack.push(first);
			splitStack.push(last);
			changed = true;
			return id;
		}
		double[] maxdist;
		double max;
		maxdist = farthestPoint(list, indexes);
		// Index 0 means no point lies between any two consecutive indexes, since the first index
		// is never interior.
		if (maxdist[0] != 0) {
			int candidateIndex = (int) maxdist[0];
			max = maxdist[1];
			// A distance equal to the tolerance counts as within it.
			if (max > tolerance) {
				splitStack.push(new Integer(candidateIndex));
				changed = false;
			} else {
				changed = true;
				if (splitStack.empty()) {
					return indexes;
				} else {
					Integer head = (Integer) splitStack.pop();
					keptStack.push(head);
					sortKeptIndices(list);
					if (splitStack.empty()) {
						done = true;
						return result;
					}
					// a point within tolerance is not added
					return indexes;
				}
			}
			return insertIndex(list, indexes, candidateIndex);
		}
		// no point left between consecutive indexes: all are kept
		done = true;
		result = indexes;
		return indexes;
	}
			
		public static IndexList getResult() {
			return result;
		}
		
		public static boolean isChanged() {
			return changed;
		}
		
		/**
		 * Returns {index, distance} of the point farthest from the line through its enclosing pair
		 * of indexes. Ties go to the later point because of <=. The distance is to the whole line,
		 * not clamped to the segment. Example: start (0,0), end (10,0), point (5,3): m = 10, dist
		 * = |3*10 - 0*5| / 10 = 3.
		 */
		private static double[] farthestPoint (Vector list, IndexList indexes) {
			int listIdx=0;
			int indexIdx=0;
			int indexOld;
			double[] best = {0.0,0.0};
			double[] globalMax = {0.0,0.0};
			double dist;
		
			double m;
			double dx;
			double dy;
			double numerator;
		
			Pair node;
			Pair endPoint;
			Pair startPoint;
		
			for (indexIdx = 0; indexIdx < indexes.size()-1; indexIdx++){
				//iterate on consecutive indexes
				indexOld = indexIdx;
		
				listIdx = indexes.getIndex(indexOld);
				int endIdx = indexes.getIndex(indexIdx + 1);
		
		
				for (listIdx = listIdx + 1; listIdx < endIdx; listIdx++){
					// get start, end and node points (pairs)
					//this loop check all path from a startPoint to an endPoint
					startPoint = (Pair)list.elementAt(indexes.getIndex(indexOld));
					endPoint = (Pair)list.elementAt(endIdx);
					node = (Pair)list.elementAt(listIdx);
					double x1 = startPoint.first;
					double y1 = startPoint.second;
					double x2 = endPoint.first;
					double y2 = endPoint.second;
					double px = node.first;
					double py = node.second;
					m = Math.sqrt( (x2-x1)*(x2-x1) + (y2-y1)*(y2-y1) );//length
					dx = x2-x1;
					dy = y2-y1;
					numerator = ((px-x1)*(x2-x1) + (py-y1)*(y2-y1))/m;
					int x3 = (int)( numerator*(x2-x1)/m + x1 );
					int y3 = (int)( numerator*(y2-y1)/m + y1 );
				
					// projection of the node on the segment line
					// a segment whose ends coincide: the start point itself
					proj = m == 0 ? new Pair((int) x1, (int) y1) : new Pair(x3,y3);
					dist = m == 0 ? Math.sqrt( (px-x1)*(px-x1) + (py-y1)*(py-y1) ) : Math.abs( ((py-y1)*dx - dy*(px-x1)) / m );// distance from node to the segment line
					// find candidate index
					if (best[1] <= dist){
						best[0] = listIdx;//best node
						best[1] = dist;//best distance
					}
				}//end inner for
		
				if (globalMax[1] <= best[1]){
					//check path maxdist
					globalMax[0] = best[0];
					globalMax[1] = best[1];
				}
			}//end outer for
			return globalMax;//max[index,dist]
		}
		
		
		private static void sortKeptIndices(Vector list) {
			// rebuilds result from the kept indexes in ascending order,
			// followed by the last index of the list
			boolean empty=false;
			boolean inserted;
			Vector temp = new Vector();
			IndexList result = new IndexList(); //list of indexes
			int length;
			if ((length = keptStack.size())>0){
				int cont =0;
				int remaining = length;
				while (remaining>0){
					temp.addElement(keptStack.elementAt(cont));
					cont++;
					remaining--;
				}
			}//end if
			// Insertion sort. Kept [0, 7, 3] gives [0, 3, 7], and equal values keep both entries.
			while (!empty) {
				int cont;
				inserted = false;
				Integer kept;
				if (temp.size() == 0) {
					empty = true;
				} else {
					kept = (Integer) temp.elementAt(temp.size()-1);
					temp.removeElementAt(temp.size()-1);
					cont = 0;
					while (cont < result.size()) {
						Integer idx = new Integer(result.getIndex(cont));
						if (idx.intValue() > kept.intValue()) {
							result.insertElementAt(kept,cont);
							cont = result.size();
							inserted = true;
						}
						cont++;
					}//end while
					if (inserted == false) {
						result.addElement(kept);
					}
				}
			}//end while
			int cont = result.size();
			Integer lastIndex = new Integer(list.size()-1);
			// the last index is kept already after the final pop
			if (cont == 0 || result.getIndex(cont - 1) != lastIndex.intValue()) {
				result.insertElementAt(lastIndex,cont);
			}
			PathSimplifier.result = result;
		}
		
		/**
		 * Inserts valueNum before the first larger index, keeping the list ascending. Example: [0,
		 * 9] with 4 gives [0, 4, 9].
		 */
		private static IndexList insertIndex(Vector list, IndexList indexes, int valueNum){
			int cont =0;
			IndexList temp = new IndexList();
			Integer value = new Integer(valueNum);
			while ((cont < indexes.size()) && (indexes.getIndex(cont) < value.intValue())){
				//iterate on index list finding the insertion position
				temp.addElement(indexes.elementAt(cont));
				cont += 1;
			}
			temp.addElement(value);
			while (cont < indexes.size()){
				temp.addElement(indexes.elementAt(cont));
				cont++;
			}
			if (temp.size() == list.size()){
				//all nodes are split
				done = true;
				result = temp;
				changed = true;
			}
			return temp;
		}
			
		public static boolean isRunning() {
			if (done) {
				return false;
			} else {
				return true;
			}
		}
		
		public static void setTolerance(int t) {
			tolerance = t;
		}
		
		public static void reset() {
			splitStack = new Stack();
			keptStack = new Stack();
			PathSimplifier.done = false;
			changed = true;
		}
	}
