/*
 * Checks start with start() and chain isNotNull and isNotNegative, each returning the same
 * instance and recording a message only on failure. They end with check(), which throws one
 * IllegalArgumentException joining every message with "; ".
 */
package com.renvilia.jdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the arguments that fail their checks, and check() reports all of them at once.
 */
public class ArgValidator
{
    private final List<String> mFailures = new ArrayList<String>();

    private ArgValidator()
    {
    }

    public static ArgValidator start()
    {
        return new ArgValidator();
    }

    public ArgValidator isNotNull(Object value, String name)
    {
        if (value == null)
        {
            mFailures.add(name + " must not be null");
        }
        return this;
    }

    public ArgValidator isNotNegative(int value, String name)
    {
        if (value < 0)
        {
            mFailures.add(name + " must not be negative but was " + value);
        }
        return this;
    }

    public void check()
    {
        if (!mFailures.isEmpty())
        {
            // A null x and a count of -2 give "x must not be null; count must not be negative but
            // was -2".
            throw new IllegalArgumentException(StringUtil.join(mFailures, "; "));
        }
    }
}
