/*
 * Starting RegisterPSML must run bin/ngf_api once within five seconds, with -configfile and the
 * antonce page's path written relative to the tomcat folder. The half-second pause before the
 * comparison lets any second run show up.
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

public class RegisterPSMLTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersEveryXmlBelowAntonceInsideTheStartEvent() throws Exception {
        File install = tmp.getRoot();
        File tomcat = tomcat(install);
        File log = ngfApi(install);
        write(new File(install, "etc/guifoundation/antonce/page.xml"), "<psml/>");

        new RegisterPSML().lifecycleEvent(new LifecycleEvent(new StandardServer(), "start"));
        assertTrue(waitFor(log, 5));
        Thread.sleep(500);
        assertEquals("-configfile " + tomcat + "/../etc/guifoundation/antonce/page.xml\n", read(log));
    }
}
