/*
 * Starts NetcoolTomcatListener on a temporary install and expects bin/ngf_api to run exactly once,
 * no sooner than 10 seconds later. Its arguments are -configfile and the path of the only .xml
 * below antonce, found in a subfolder and written relative to tomcat with "/../"; notes.txt must
 * be skipped.
 */
package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.*;

import java.io.File;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetcoolTomcatListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersEveryXmlBelowAntonceAfterTenSeconds() throws Exception {
        File install = tmp.getRoot();
        File tomcat = tomcat(install);
        File log = ngfApi(install);
        File antonce = new File(install, "etc/guifoundation/antonce");
        write(new File(antonce, "sub/page.xml"), "<psml/>");
        write(new File(antonce, "notes.txt"), "");

        long start = System.currentTimeMillis();
        new NetcoolTomcatListener().lifecycleEvent(new LifecycleEvent(new StandardServer(), "start"));
        assertTrue(waitFor(log, 20));
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // The extra wait lets any further script run reach the log before it is compared.
        Thread.sleep(500);
        assertEquals("-configfile " + tomcat + "/../etc/guifoundation/antonce/sub/page.xml\n", read(log));
    }
}
