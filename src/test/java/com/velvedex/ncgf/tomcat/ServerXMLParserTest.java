/*
 * Checks that ServerXMLParser takes the scheme and port from the first Connector in document
 * order, here https and 8443 rather than the second's 9090. A file that does not exist must give
 * the defaults http and 8080 instead of an exception.
 */
package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerXMLParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsSchemeAndPortOfTheFirstConnector() throws Exception {
        File xml = write(tmp.newFile("server.xml"), "<Server><Service>"
                + "<Connector port=\"8443\" scheme=\"https\"/><Connector port=\"9090\"/></Service></Server>");
        ServerXMLParser parser = new ServerXMLParser(xml.getPath());
        assertEquals("https", parser.getScheme());
        assertEquals("8443", parser.getPortNumber());
    }

    @Test
    public void unreadableFileFallsBackToHttpOn8080() {
        ServerXMLParser parser = new ServerXMLParser(new File(tmp.getRoot(), "missing.xml").getPath());
        assertEquals("http", parser.getScheme());
        assertEquals("8080", parser.getPortNumber());
    }
}
