package com.velvedex.ncgf.tomcat.util.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An OutputStream that collects what is written to it and logs
 * each completed line to a Log4J logger at the given level.
 */
public class LoggingOutputStream extends OutputStream {

	private Logger logger;
	private Level level;
	private ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	/**
	 * synchronized so that concurrent writers don't interleave bytes in the shared line buffer.
	 * Text after the last '\n' stays buffered until the next '\n'.
	 */
	public synchronized void write(int b) {
		if (b != '\n') {
			line.write(b);
			return;
		}
		String text = line.toString();
		line.reset();
		// Drops the '\r' of a "\r\n" line end, so "one\r\n" logs as "one".
		if (text.endsWith("\r")) {
			text = text.substring(0, text.length() - 1);
		}
		// a bare line separator makes no log event
		if (text.length() > 0) {
			logger.log(level, text);
		}
	}
}
