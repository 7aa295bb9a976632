package unnamed;

/** Two integer coordinates of a path point */
public final class Pair {
    public int first;
    public int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
