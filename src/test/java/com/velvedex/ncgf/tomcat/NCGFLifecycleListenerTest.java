/*
 * Drives NCGFLifecycleListener through start and stop against a temporary install and a local HTTP
 * server that answers on the Axis servlet path. The conf files set ncgfautoconfig.interval to 1,
 * list two webapps and point the connector port at that server. The test expects the startup build
 * to run on start and Axis to be polled only after both webapps report started. The once build
 * must wait for a 200 reply, then run once, and its file must be renamed to .processed. The
 * listener's thread must end after stop.
 */
package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NCGFLifecycleListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Status the in-test Axis replies with: 500 until the test switches it to 200.
     */
    private final AtomicInteger axisStatus = new AtomicInteger(500);
    /**
     * Counts Axis requests so the test can tell when polling has begun and that it repeats.
     */
    private final AtomicInteger axisChecks = new AtomicInteger();

    @Test
    public void runsStartupFilesOnceThenAntonceFilesOnceWebappsAndAxisAreUp() throws Exception {
        // Port 0 picks a free loopback port, which is then written into server.xml as the
        // connector port.
        HttpServer axis = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        axis.createContext("/webservice/AxisServlet", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                axisChecks.incrementAndGet();
                // A length of -1 sends only the status, with no body.
                exchange.sendResponseHeaders(axisStatus.get(), -1);
                exchange.close();
            }
        });
        axis.start();
        File install = tmp.getRoot();
        File conf = new File(tomcat(install), "conf");
        write(new File(conf, "ngf.properties"), "ncgfautoconfig.interval=1\n");
        write(new File(conf, "webapps.properties"), "desktop=desktop\nwebservice=webservice\n");
        write(new File(conf, "server.xml"),
                "<Server><Service><Connector port=\"" + axis.getAddress().getPort() + "\"/></Service></Server>");
        File startupLog = new File(install, "startup.log");
        File startup = write(new File(install, "etc/guifoundation/antstartup/startup.xml"), build(startupLog));
        File onceLog = new File(install, "once.log");
        File once = write(new File(install, "etc/guifoundation/antonce/once.xml"), build(onceLog));

        NCGFLifecycleListener listener = new NCGFLifecycleListener();
        listener.lifecycleEvent(new LifecycleEvent(new StandardServer(), "start"));
        try {
            assertTrue(waitFor(startupLog, 10));
            // Gives the listener more than a second after startup, in which any early Axis request
            // would have been counted.
            Thread.sleep(1500);
            assertEquals("Axis is not asked before the webapps have started", 0, axisChecks.get());

            for (String path : new String[] {"", "/webservice"}) {
                StandardContext context = new StandardContext();
                context.setPath(path);
                // Fires after-start for a root context and /webservice, matching the two entries
                // in webapps.properties.
                new webappListener().lifecycleEvent(new LifecycleEvent(context, Lifecycle.AFTER_START_EVENT));
            }
            // Two 500 replies show that polling repeats while Axis is still down.
            while (axisChecks.get() < 2) {
                Thread.sleep(100);
            }
            assertTrue("antonce waits for Axis to answer 200", once.exists());
            axisStatus.set(200);

            // Allows up to 20 s for the once file to be moved to the same name with .processed
            // added.
            assertTrue(waitFor(new File(once.getPath() + ".processed"), 20));
            assertFalse(once.exists());
            assertEquals("ran ", read(onceLog));
            assertEquals("ran ", read(startupLog));
            // The startup file stays in place; only the antonce file is moved aside.
            assertTrue(startup.exists());
        } finally {
            listener.lifecycleEvent(new LifecycleEvent(new StandardServer(), "stop"));
            axis.stop(0);
        }
        // The join is capped at 5 s, so a thread that ignores stop fails the assert instead of
        // hanging the build.
        listener.psmlthread.join(5000);
        assertFalse(listener.psmlthread.isAlive());
    }
}
