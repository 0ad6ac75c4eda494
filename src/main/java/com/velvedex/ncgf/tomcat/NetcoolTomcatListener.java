/*
 * On a container "start" event, starts a NetcoolRegisterPSML run on a new thread with its default
 * ten-second delay, so the event handler returns at once; "stop" and "reload" events are only
 * logged.
 */
package com.velvedex.ncgf.tomcat;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.log4j.Logger;

public class NetcoolTomcatListener implements LifecycleListener {

    private static Logger log = Logger.getLogger(NetcoolTomcatListener.class);

    public NetcoolTomcatListener() {
    }

    public void lifecycleEvent(LifecycleEvent event) {
        if ( "start".equals(event.getType()) ) {
            log.info("Hey, tomcat started");
            NetcoolRegisterPSML psml=new NetcoolRegisterPSML();
            new Thread(psml).start();
        }

        if ( "stop".equals( event.getType() ) ) {
            log.info("Hey, time to stop");
        }

        if ( "reload".equals( event.getType() ) ) {
            log.info("Hey, time to reload");
        }

        return;
    }

    public static void main(String[] args)
    {
        // Only constructs a listener; no lifecycle event is delivered, so no scan or command runs.
        new NetcoolTomcatListener();
    }

} //end NetcoolTomcatListener
