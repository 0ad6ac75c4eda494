/*
 * Runs NCGFAutoConfig.main against a temporary install with one startup build file. The test
 * expects the call to block for at least 20 seconds and the build's default target to run exactly
 * once. Two seconds later, no live thread may still be running any frame of NCGFAutoConfig.
 */
package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NCGFAutoConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainRunsTheDaemonForTwentySecondsThenEndsIt() throws Exception {
        File install = tmp.getRoot();
        tomcat(install);
        File startupLog = new File(install, "startup.log");
        write(new File(install, "etc/guifoundation/antstartup/startup.xml"), build(startupLog));

        long start = System.currentTimeMillis();
        NCGFAutoConfig.main(new String[0]);
        assertTrue(System.currentTimeMillis() - start >= 20000);
        assertEquals("ran ", read(startupLog));

        // The pause gives the ended thread time to unwind before the stacks are inspected.
        Thread.sleep(2000);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertNotEquals(NCGFAutoConfig.class.getName(), frame.getClassName());
            }
        }
    }
}
