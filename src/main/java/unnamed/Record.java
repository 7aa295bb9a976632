/*
 * Timestamped record whose stamp is fixed at construction. The label is never null, because
 * setLabel stores an empty string for null, and the GpsFix target stays null until it is set.
 */
package unnamed;

public final class Record {

    private long stamp = 0;

    private String label = "";

    private GpsFix target;

    public Record(final long stamp) {
        this.stamp = stamp;
    }

	public final long getStamp() {
		return stamp;
	}

    public final String getLabel() {
		return label;
	}

    public final void setLabel(final String label) {
        this.label = (label != null) ? label : "";
	}

    public final GpsFix getTarget() {
		return target;
	}

    public final void setTarget(final GpsFix target) {
        this.target = target;
	}
}
