package com.renvilia.jdk.lang;

import java.time.LocalDate;

/**
 * A calendar day without a time of day.
 */
public class Date
{
    private final LocalDate mDay;

    /**
     * Today.
     */
    public Date()
    {
        this(LocalDate.now());
    }

    Date(LocalDate day)
    {
        mDay = day;
    }

    LocalDate toLocalDate()
    {
        return mDay;
    }
}
