package com.velvedex.ncgf.tomcat;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Tracks which webapps listed in conf/webapps.properties have not yet started. allWebappsStarted
 * turns true once none remain.
 */
public class webappListSingleton 
{
	private static webappListSingleton _instance;
	Properties webappProps = null;
	Properties webappStarted = new Properties();
	boolean allWebappsStarted = false;
	private static Logger log=Logger.getLogger(webappListSingleton.class);
	
	public webappListSingleton(){
		getWebappProperties();
		
	}		
	
	public boolean isAllWebappsStarted() {
		return allWebappsStarted;
	}

	public void setAllWebappsStarted(boolean allWebappsStarted) {
		this.allWebappsStarted = allWebappsStarted;
	}

	/**
	 * Synchronized so that concurrent lifecycle events share a single instance.
	 */
	public static synchronized webappListSingleton getInstance(){
		
      if (_instance == null){
         _instance = new webappListSingleton();
      }
      
      return _instance;
   }
	
	
	private String getWebappPropsDir()
	{
		String directorySeparator = System.getProperty("file.separator");
		String tomcatHome =  System.getProperty("catalina.base");
		StringBuffer dirPath = new StringBuffer(String.valueOf(tomcatHome));
		dirPath.append(directorySeparator);
		dirPath.append("conf");
		dirPath.append(directorySeparator);
		dirPath.append("webapps.properties");
		return dirPath.toString();
	}
	
	private void getWebappProperties()
	{
		webappProps = new Properties();
		try {
			webappProps.load(new FileInputStream(getWebappPropsDir()));
			// Aliases the loaded set, so register also removes entries from webappProps. If
			// loading fails, the set stays empty and the first register marks everything started.
			webappStarted = webappProps;
			allWebappsStarted = false;
		
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		
		}
	}	
	
	public void register(String s) 
	{
		//delete the appropriate entry
		log.info("Registering webapp " + s);
		String contextMarker = "StandardContext[";
		log.info("Keys left (first): " + webappStarted.keySet().size());
		
		
		// Example: "...StandardContext[/console]]..." gives key_val "StandardContext[/console",
		// then key "/console", and "console" is removed. Throws if either marker is absent.
		int start = s.indexOf(contextMarker);
		int stop = s.indexOf("]]");
		String key_val = s.substring(start,stop);
		start = key_val.indexOf("[");
		stop = key_val.length();		
		String key = key_val.substring(start,stop).replace('[',' ').trim();
		log.info("KEY " + key );
		if(key.length() == 0){
			// the root context is registered as "desktop"
			if(webappStarted.containsKey("desktop")){
				webappStarted.remove("desktop");
			}			
		} else {
			log.info("KEY = " + key.substring(1,key.length()));
			if(webappStarted.containsKey(key.substring(1,key.length()))){
				webappStarted.remove(key.substring(1,key.length()));
			}			
		}

		log.info("awaiting " + webappStarted.keySet().size() + " webapps to start");
		
		// Once the set is empty, every later register leaves the flag true.
		if(webappStarted.isEmpty()){
			allWebappsStarted = true;
			log.info("All webapps have started");
		} else {
			//work out which ones have still to start
			waitingOn();
		}
	}
	
	private void waitingOn()
	{
		// Logs the property values, not the keys that register removes.
		Enumeration en = webappStarted.propertyNames();
		while (en.hasMoreElements()) {
			String k = (String) en.nextElement();
			String v = (String) webappStarted.get(k);
			log.info("waiting on webapp " + v + " to start");
		}
		
	
	}

}
