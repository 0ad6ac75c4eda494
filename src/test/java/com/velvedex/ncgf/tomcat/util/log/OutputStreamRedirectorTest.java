/*
 * Starts OutputStreamRedirector and expects System.out and System.err to be replaced so that each
 * completed line goes to the standardout logger, out at DEBUG and err at ERROR. The finally block
 * puts the original streams back so later tests print normally.
 */
package com.velvedex.ncgf.tomcat.util.log;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.apache.log4j.Level;
import org.junit.Test;

import com.velvedex.ncgf.LogCapture;

public class OutputStreamRedirectorTest {

    @Test
    public void sendsEachLineOfOutToDebugAndOfErrToError() {
        LogCapture log = new LogCapture("standardout");
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            new OutputStreamRedirector().lifecycleEvent(new LifecycleEvent(new StandardServer(), "start"));
            System.out.print("one\ntwo\n");
            System.out.println();
            System.err.println("broken");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Three events: "one" and "two" from a single print split at newlines, none from the empty
        // println, and "broken".
        assertEquals(3, log.events.size());
        assertEquals("one", log.events.get(0).getMessage());
        assertEquals("two", log.events.get(1).getMessage());
        assertEquals(Level.DEBUG, log.events.get(1).getLevel());
        assertEquals("broken", log.events.get(2).getMessage());
        assertEquals(Level.ERROR, log.events.get(2).getLevel());
    }
}
