/*
 * Static helpers that lay out a temporary product install for tests. They make a tomcat folder
 * with conf and set it as the JVM-wide catalina.base property, write and read UTF-8 files, build
 * an Ant file and a shell script that leave traces in log files, and poll for a file to appear.
 */
package com.velvedex.ncgf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helper: lays out a product install. */
public class TestInstall {
    /** install/tomcat below dir becomes catalina.base */
    public static File tomcat(File install) {
        File tomcat = new File(install, "tomcat");
        new File(tomcat, "conf").mkdirs();
        System.setProperty("catalina.base", tomcat.getPath());
        return tomcat;
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static String read(File file) throws IOException {
        // A missing file reads as empty, so asserts can compare against what a run should have
        // written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** an Ant build file whose default target appends "ran " to log */
    public static String build(File log) {
        return "<project default=\"go\"><target name=\"go\"><echo file=\"" + log.getPath()
                + "\" append=\"true\" message=\"ran \"/></target></project>";
    }

    /** install/bin/ngf_api: appends its -configfile argument to install/log */
    public static File ngfApi(File install) throws IOException {
        File api = write(new File(install, "bin/ngf_api"),
                "#!/bin/sh\necho \"$1 $2\" >> \"$(dirname \"$0\")/../log\"\n");
        api.setExecutable(true);
        return new File(install, "log");
    }

    public static boolean waitFor(File file, int seconds) throws InterruptedException {
        // The loop polls every 100 ms, so seconds*10 rounds; for example, 5 gives at most 50
        // sleeps, about 5 s, before the final existence check.
        for (int i = 0; i < seconds * 10 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        return file.exists();
    }
}
