/*
 * Checks that NCGFServerStarter.main prints Y or N for whether the connector port in server.xml is
 * in use. It reads the file from the given conf folder, or from catalina.base's conf for an empty
 * argument, and must ignore a Connector line inside an XML comment.
 */
package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NCGFServerStarterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captures System.out around main and restores it even if main throws; the trimmed output is
     * the answer.
     */
    private String check(String confDir) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            NCGFServerStarter.main(new String[] {confDir});
        } finally {
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    /**
     * The commented-out line also names a port, so reading it would flip the answer: with
     * commented busy and live free, the expected output is N.
     */
    private static String serverXml(int commentedOut, int port) {
        return "<Server>\n  <!-- Define a non-SSL Coyote HTTP/1.1 Connector -->\n"
                + "    <!-- <Connector port=\"" + commentedOut + "\" -->\n"
                + "    <Connector port=\"" + port + "\"\n      protocol=\"HTTP/1.1\" />\n</Server>\n";
    }

    @Test
    public void printsWhetherTheConnectorPortIsInUseSkippingCommentedOutLines() throws Exception {
        // busy stays bound for the whole test, while free is bound and then closed, so its port is
        // very likely unused.
        ServerSocket busy = new ServerSocket(0);
        ServerSocket free = new ServerSocket(0);
        free.close();
        try {
            File conf = new File(tomcat(tmp.getRoot()), "conf");
            write(new File(conf, "server.xml"), serverXml(busy.getLocalPort(), free.getLocalPort()));
            assertEquals("N", check(conf.getPath()));

            // "" reads ${catalina.base}/conf/server.xml
            write(new File(conf, "server.xml"), serverXml(free.getLocalPort(), busy.getLocalPort()));
            assertEquals("Y", check(""));
        } finally {
            busy.close();
        }
    }
}
