package com.renvilia.jdk.lang;

/**
 * A calendar day with a time of day.
 */
public class DateTime
{
    private final Date mDate;
    private final Time mTime;

    public DateTime(Date date, Time time)
    {
        mDate = date;
        mTime = time;
    }

    public Date getDate()
    {
        return mDate;
    }

    public Time getTime()
    {
        return mTime;
    }
}
