/*
 * Log4j appender that sets the named logger to DEBUG and attaches itself when constructed, so each
 * event that logger accepts is added to the public events list in arrival order. It needs no
 * layout, close does nothing, and nothing here detaches it from the logger.
 */
package com.velvedex.ncgf;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Test helper: collects the log4j events of one logger. */
public class LogCapture extends AppenderSkeleton {
    public final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

    public LogCapture(String logger) {
        Logger.getLogger(logger).setLevel(Level.DEBUG);
        Logger.getLogger(logger).addAppender(this);
    }

    protected void append(LoggingEvent event) {
        events.add(event);
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
