package com.renvilia.jdk.lang;

import java.time.LocalTime;

/**
 * A time of day without a calendar day.
 */
public class Time
{
    private final LocalTime mTime;

    Time(LocalTime time)
    {
        mTime = time;
    }

    LocalTime toLocalTime()
    {
        return mTime;
    }
}
