/*
 * Performs the same antonce walk and ngf_api launches as NetcoolRegisterPSML, but directly inside
 * the container's lifecycle callback rather than on a thread of its own. On "start" it sleeps
 * sleeptime seconds on the thread delivering the event, then launches one ngf_api process for each
 * .xml path found.
 */
package com.velvedex.ncgf.tomcat;

import java.io.File;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.log4j.Logger;

public class RegisterPSML implements LifecycleListener {

    //seconds to sleep before scanning directory
    int sleeptime=10;

    private static Logger log = Logger.getLogger(RegisterPSML.class);

    public RegisterPSML() {

    }

    public static void main(String[] args) {

        if (args.length >= 0) {
           RegisterPSML psml=new RegisterPSML();
           // Scans at once, without the delay that the start event applies.
           psml.recurseInDirFrom(psml.getAntonceDir());
        }
    }

    private String getAntonceDir(){
        String fs=System.getProperty("file.separator");
        String antonce=System.getProperty("catalina.base")+fs+".." +
                       fs+"etc"+fs+"guifoundation" +
                       fs+"antonce";
        log.debug("antonce="+antonce);
        return antonce;
    }

    /**
     * Builds cmd.exe /c ngf_api.bat on Windows-like os.name values, otherwise ngf_api -configfile;
     * one extra empty slot is added at the end for the file path.
     */
    private String[] getCmd() {

        String fs=System.getProperty("file.separator");
        String[] cmd;

        if ( System.getProperty("os.name").matches(".*[Ww][Ii][Nn].*") ) {
            cmd = new String[] {
                    "cmd.exe",
                    "/c",
                    System.getProperty("catalina.base")+
                        fs+".."+fs+"bin"+fs+"ngf_api.bat"
                  };
        } else {
            cmd = new String[] {
                System.getProperty("catalina.base")+
                    fs+".."+fs+"bin"+fs+"ngf_api",
                    "-configfile"
                    };
        }

        // last slot is left free for the xml file path
        String[] execcmd=new String[cmd.length+1];

        for (int i=0;i<cmd.length;i++) {
            execcmd[i]=cmd[i];
            log.debug("execcmd" + i + ":" + execcmd[i]);
        }

        return execcmd;
    }

    /**
     * Recurses into every directory entry first; any path ending in .xml then gets its own
     * process, launched with the path placed in the last slot of a freshly built command array.
     */
    private void recurseInDirFrom(String filepath){

        String execcmd[]=getCmd();
        File dir = new File(filepath);
        if (dir.isDirectory() ) {
            String children[] = dir.list();
            for (int i=0;i<children.length;i++) {
                this.recurseInDirFrom(filepath +
                     File.separatorChar + children[i]);
            }
        }

        if (filepath.endsWith(".xml")) {
            try {
                // Overwrites the free last slot with this path; the array belongs to this call
                // only.
                execcmd[execcmd.length-1]=filepath;
                for (int i=0;i<execcmd.length;i++) {
                    log.debug(execcmd[i]);
                }
                // Launched without waiting for the process; errors from exec are caught here, so
                // they do not reach the lifecycleEvent catch.
                Runtime.getRuntime().exec(execcmd);
            } catch (Exception ex ) {
                    log.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * The ten-second sleep blocks whichever thread delivers the start event; because the sleep and
     * the scan share one try block, an interrupted sleep skips the scan altogether.
     */
    public void lifecycleEvent(LifecycleEvent event) {
        if ( "start".equals(event.getType()) ) {
            try {
                Thread.currentThread().sleep(sleeptime * 1000);
                recurseInDirFrom(getAntonceDir());
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
        }

        if ( "stop".equals( event.getType() ) ) {
            log.info("Hey, time to stop");
        }

        if ( "reload".equals( event.getType() ) ) {
            log.info("Hey, time to reload");
        }
    }

} //end RegisterPSML
