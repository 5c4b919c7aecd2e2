package com.renvilia.jdk.lang;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Formats and parses with a java.text.SimpleDateFormat pattern. Instances are shared between
 * threads, so every use of the underlying format is synchronized.
 */
public class DateFormat
{
    private final SimpleDateFormat mFormat;

    public DateFormat(String pattern)
    {
        mFormat = new SimpleDateFormat(pattern);
        mFormat.setLenient(false);
        // The fields are read and written as they are, with no zone or daylight saving shift.
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String format(Date date)
    {
        return format(new DateTime(date, new Time(LocalTime.MIDNIGHT)));
    }

    public String format(DateTime dateTime)
    {
        final LocalDateTime local = LocalDateTime.of(dateTime.getDate().toLocalDate(), dateTime.getTime().toLocalTime());
        final java.util.Date date = java.util.Date.from(local.toInstant(ZoneOffset.UTC));
        synchronized (mFormat)
        {
            return mFormat.format(date);
        }
    }

    /**
     * The whole text must match the pattern. Fields that the pattern lacks are those of
     * 01/01/1970 00:00.
     */
    public DateTime parse(String text) throws ParseException
    {
        final ParsePosition position = new ParsePosition(0);
        final java.util.Date date;
        synchronized (mFormat)
        {
            date = mFormat.parse(text, position);
        }
        if (date == null || position.getIndex() != text.length())
        {
            throw new ParseException("Unparseable date: " + text);
        }
        final LocalDateTime local = LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
        return new DateTime(new Date(local.toLocalDate()), new Time(local.toLocalTime()));
    }

    public static class ParseException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public ParseException(String message)
        {
            super(message);
        }
    }
}
