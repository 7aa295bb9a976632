package unnamed;

public class TrackHolder {
    private TimeOfDay stats = new TimeOfDay();

    private Coordinate trackData = new Coordinate();

    private Coordinate trackMeta = new Coordinate();

    /**
     * Gets stats.
     *
     * @return the stats
     */
    public final TimeOfDay getStats() {
        return stats;
    }

    /**
     * Sets stats.
     *
     * @param stats the stats
     */
    public final void setStats(TimeOfDay stats) {
        this.stats = stats;
    }

    /**
     * Gets track data.
     *
     * @return the track data
     */
    public final Coordinate getTrackData() {
        return trackData;
    }

    /**
     * Sets track data.
     *
     * @param trackData the track data
     */
    public final void setTrackData(Coordinate trackData) {
        this.trackData = trackData;
    }

    /**
     * Gets track meta.
     *
     * @return the track meta
     */
    public final Coordinate getTrackMeta() {
        return trackMeta;
    }

    /**
     * Sets track meta.
     *
     * @param trackMeta the track meta
     */
    public final void setTrackMeta(Coordinate trackMeta) {
        this.trackMeta = trackMeta;
    }


}
