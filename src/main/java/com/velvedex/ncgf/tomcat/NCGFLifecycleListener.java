/*
 * Ties the NCGFAutoConfig loop to container lifecycle events: "start" builds a new instance with a
 * 3-second fallback interval and runs it on its own thread, while "stop" and "reload" ask that
 * instance to end its loop.
 */
package com.velvedex.ncgf.tomcat;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.log4j.Logger;

public class NCGFLifecycleListener implements LifecycleListener {

    Thread psmlthread;

    NCGFAutoConfig autoconfig;

    private static Logger log = 
            Logger.getLogger(NCGFLifecycleListener.class);

    public NCGFLifecycleListener() {
    }

    public void lifecycleEvent(LifecycleEvent event) {
        if ("start".equals(event.getType())) {
            log.info("NCGFLifecycleListener: event type = start");
            autoconfig = new NCGFAutoConfig(3);
            psmlthread = new Thread(autoconfig);
            psmlthread.start();
        }
        // Relies on a "start" event having come first, since autoconfig is assigned only there;
        // after several starts, only the most recent instance is told to stop.
        if ("stop".equals(event.getType())) {
            autoconfig.keepAlive(false);
            log.info("NCGFLifecycleListener: event type = stop");
        }
        if ("reload".equals(event.getType())) {
            autoconfig.keepAlive(false);
            log.info("NCGFLifecycleListener: event type = reload");
        }
    }
}
