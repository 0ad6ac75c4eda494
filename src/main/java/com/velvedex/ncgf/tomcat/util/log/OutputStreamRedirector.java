/*
 * Installs Log4J-backed replacements for System.out and System.err as a Tomcat lifecycle listener.
 * Tomcat calls lifecycleEvent with each event, and only the "start" and "reload" types lead to
 * redirect(), which swaps both standard streams.
 */
package com.velvedex.ncgf.tomcat.util.log;

import java.io.PrintStream;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class OutputStreamRedirector implements LifecycleListener {

	private static final String START = "start";
	private static final String STOP = "stop";
	private static final String RELOAD = "reload";
	private static final String AFTER_START = "after_start";
	private static final String BEFORE_START = "before_start";
	private static final String AFTER_STOP = "after_stop";

	private static Logger log = Logger.getLogger(OutputStreamRedirector.class);


	
	public OutputStreamRedirector() {
	}

    /**
     * This is the method in which the redirection takes
     * place. System.out and System.err are redirected
     * to Log4J at levels DEBUG and ERROR respectively.
     */
	private void redirect() {
		log.debug("Redirecting System.out to Log4J...");
		// The true argument turns on autoflush. Both streams wrap the same "standardout" logger
		// and differ only in level.
		System.setOut(new PrintStream(new LoggingOutputStream(LogManager.getLogger("standardout"), Level.DEBUG), true));
		log.debug("Redirecting System.err to Log4J...");
		System.setErr(new PrintStream(new LoggingOutputStream(LogManager.getLogger("standardout"), Level.ERROR), true));

	}

	public void lifecycleEvent(LifecycleEvent lifecycleEvent) {

		// Event types are matched ignoring case against the six constants.
		if (lifecycleEvent.getType().equalsIgnoreCase(BEFORE_START)) {
			// do nothing
		} else if (lifecycleEvent.getType().equalsIgnoreCase(START)) {
			redirect();
		} else if (lifecycleEvent.getType().equalsIgnoreCase(AFTER_START)) {
			// do nothing
		} else if (lifecycleEvent.getType().equalsIgnoreCase(STOP)) {
			
			// do nothing - we're being shutdown
		} else if (lifecycleEvent.getType().equalsIgnoreCase(AFTER_STOP)) {
			// do nothing
		} else if (lifecycleEvent.getType().equalsIgnoreCase(RELOAD)) {
			// Each reload builds new wrapper streams and installs them in place of whatever
			// System.out and System.err held before.
			redirect();
		} else {
			// A type matching none of the six constants leaves the streams untouched and is only
			// logged.
			log.error("Unknown Tomcat LifeCycle event: " + lifecycleEvent.getType());			
		}
	}

}
