/*
 * Registers the text form of each after-start lifecycle event with the shared webappListSingleton,
 * and ignores every other event type.
 */
package com.velvedex.ncgf.tomcat;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

public class webappListener implements LifecycleListener{


   public void lifecycleEvent(LifecycleEvent event)
   {
		if(event.getType().equals(Lifecycle.AFTER_START_EVENT)){
			webappListSingleton.getInstance().register(event.toString());
		}	
	}
    
    
}
