package com.renvilia.jdk.log;

/**
 * Logs through java.util.logging under the name of the class that asked for the logger.
 */
public class Logger
{
    private final java.util.logging.Logger mLogger;

    private Logger(String name)
    {
        mLogger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger get()
    {
        // Element 0 is this method and element 1 its caller.
        return new Logger(new Throwable().getStackTrace()[1].getClassName());
    }

    public void debug(Object o)
    {
        mLogger.fine(String.valueOf(o));
    }
}
