package unnamed;

/**
 * This class purely exists to represent a date.
 */
public final class CalendarDate
{

    /** Day of the month */
    public int day;

    /** Month of the year, 1 for January through 12 for December */
    public int month;

    /** Year; two digits are printed as 2000-2080 or 1981-1999, three with a leading 2 */
    public int year;

    /**
     * Defaults to 1 January 1970.
     */
    public CalendarDate()
    {
        year = 1970;
        month = 1;
        day = 1;
    }

    /**
     * Construct a new <code>CalendarDate</code> and copy the values
     * of <code>rvalue</code>'s fields
     * @param rvalue CalendarDate
     */
    public CalendarDate(CalendarDate rvalue)
    {
        this.day = rvalue.day;
        this.month = rvalue.month;
        this.year = rvalue.year;
    }

    /**
     * Create a <code>CalendarDate</code> from a "ddmmyy" string
     * @param unparsedDate String
     */
    public CalendarDate(String unparsedDate)
    {

        // unparsedDate needs at least six chars; a shorter string throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException. For example,
        // "050394" gives day 5, month 3, year 94, which prints as 05.03.1994.
        this.day = Integer.parseInt(unparsedDate.substring(0,2));
        this.month = Integer.parseInt(unparsedDate.substring(2,4));
        // Only two year digits are read, so toString applies the 2000-2080 / 1981-1999 rule to
        // them.
        this.year = Integer.parseInt(unparsedDate.substring(4,6));
    }

    /**
     * Return this date as "dd.mm.yyyy"
     * @return String
     */
    public final String toString()
    {

        // A year above 9999 matches no branch, so only "dd.mm" is returned.
        String date;

        // Add 0 prefix to the day [1-9]
        if(this.day <= 9)
        {
            date = new StringBuffer().append("0").append(String.valueOf(this.day)).toString();
        }
        else
        {
            date = String.valueOf(this.day);
        }

        // Add 0 prefix to the month [1-9]
        if(this.month <= 9)
        {
            date = new StringBuffer().append(date).append('.').append('0').append(String.valueOf(this.month)).toString();
        }
        else
        {
            date = new StringBuffer().append(date).append('.').append(String.valueOf(this.month)).toString();
        }

        // Complete the year to four digits
        if(this.year <= 9)
        {
            // 6 -> 2006
            date = new StringBuffer().append(date).append('.').append('2').append('0').append('0').append(String.valueOf(this.year)).toString();
        }
        else if ((this.year <= 99) && (this.year >= 10))
        {
            // 69 -> 2069, 94 -> 1994 (as TrackPoint reads it)
            date = new StringBuffer().append(date).append('.').append(this.year <= 80 ? "20" : "19").append(String.valueOf(this.year)).toString();
        }
        else if ((this.year <= 999) && (this.year >= 100))
        {
            // 690 -> 2690
            date = new StringBuffer().append(date).append('.').append('2').append(String.valueOf(this.year)).toString();
        }
        else if ((this.year <= 9999) && (this.year >= 1000))
        {
            // Four digit years are used as they are
            date = new StringBuffer().append(date).append('.').append(String.valueOf(this.year)).toString();
        }

        return (date);

    }

}
