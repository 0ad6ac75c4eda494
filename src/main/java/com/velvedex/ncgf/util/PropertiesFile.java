/*
 * Loads a Properties table from a file under Tomcat's conf directory and adds typed numeric
 * getters. The constructor builds the path "<catalina.base>/conf/<filename>" with the platform
 * separator and loads it at once. A missing file makes construction throw.
 */
package com.velvedex.ncgf.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesFile extends Properties {

	private static final long serialVersionUID = 1394978408144082275L;

	private static Logger log = Logger.getLogger(PropertiesFile.class);
	
	private String filename = null;
	
	public PropertiesFile(String filename) throws FileNotFoundException, IOException {
		this.filename = filename;
		super.load( new FileInputStream(this.getFullPathToFile(this.filename)) );
	}
	
	/**
	 * If catalina.base is unset, System.getProperty returns null and string concatenation yields a
	 * path starting with "null".
	 */
	private String getFullPathToFile(String fileName) {
		String separator = System.getProperty("file.separator");
		String fullPath = System.getProperty("catalina.base") 
						+ separator 
						+ "conf" 
						+ separator 
						+ fileName;
		log.debug("File Path: " + fullPath);
		return fullPath;
	}
	
	public String getProperty(String propertyName) {
		return super.getProperty(propertyName);
	}

	public String getProperty(String property, String defaultValue) {
		return super.getProperty(property,defaultValue);
	}
	
	public String getFullPathToFile() {
		return this.getFullPathToFile(filename);
	}
	
	/**
	 * An absent key gives 0. A present value is parsed as a decimal int, so "42" gives 42 and
	 * "abc" throws NumberFormatException.
	 */
	public int getIntProperty(String propertyName) {
		if ( super.containsKey(propertyName) )
			return( Integer.parseInt( super.getProperty(propertyName)) );
		else
			return 0;
	}

	public long getLongProperty(String propertyName) {
		if ( super.containsKey(propertyName) )
			return( Long.parseLong( super.getProperty(propertyName)) );
		else
			return 0;
	}

	/**
	 * The default applies only when the key is absent, not when its value fails to parse.
	 */
	public int getIntProperty(String property, int defaultValue) {
		if ( super.containsKey(property) )
			return( Integer.parseInt( super.getProperty(property)) );
		else
			return defaultValue;
	}

	/**
	 * This works like the int overload, but parses with Long.parseLong, so values beyond the int
	 * range such as "5000000000" are accepted.
	 */
	public long getLongProperty(String property, long defaultValue) {
		if ( super.containsKey(property) )
			return( Long.parseLong( super.getProperty(property)) );
		else
			return defaultValue;
	}
}
