/*
 * A mutable GPS reading that adds a status string, speed, course and calendar date to what
 * TrackHolder holds. Status starts empty and the date starts as a new CalendarDate, so a getter
 * returns null only after a setter has stored null.
 */
package unnamed;

public final class GpsReading extends TrackHolder {

    private String status = "";

    private float speed;

    private float course;

    private CalendarDate date = new CalendarDate();

    public GpsReading() {

    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final float getSpeed() {
        return speed;
    }

    public final void setSpeed(final float speed) {
        this.speed = speed;
    }

    public final float getCourse() {
        return course;
    }

    public final void setCourse(final float course) {
        this.course = course;
    }

    public final CalendarDate getDate() {
        return date;
    }

    public final void setDate(final CalendarDate date) {
        this.date = date;
    }
}
