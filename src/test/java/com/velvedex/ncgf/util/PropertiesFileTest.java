/*
 * Checks that PropertiesFile finds a named file in catalina.base/conf and reads string, int and
 * long values. The value 9000000000 exceeds the int range and so needs the long getter. A missing
 * key gives the supplied default, or 0 from the int and long getters when no default is passed.
 */
package com.velvedex.ncgf.util;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheFileFromConfWithDefaultsForMissingKeys() throws Exception {
        File file = write(new File(tomcat(tmp.getRoot()), "conf/test.properties"), "s=text\ni=42\nl=9000000000\n");
        PropertiesFile props = new PropertiesFile("test.properties");
        assertEquals(file.getPath(), props.getFullPathToFile());
        assertEquals("text", props.getProperty("s"));
        assertEquals(42, props.getIntProperty("i"));
        assertEquals(9000000000L, props.getLongProperty("l"));
        assertEquals("none", props.getProperty("x", "none"));
        assertEquals(0, props.getIntProperty("x"));
        assertEquals(7, props.getIntProperty("x", 7));
        assertEquals(0L, props.getLongProperty("x"));
        assertEquals(8L, props.getLongProperty("x", 8L));
    }
}
