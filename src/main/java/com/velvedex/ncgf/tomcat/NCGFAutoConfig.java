/*
 * Runs Ant build files from the antstartup and antonce folders under
 * catalina.base/../etc/guifoundation as a background loop. The constructor reads the poll interval
 * from catalina.base/conf/ngf.properties and takes a first listing of both folders. run executes
 * each startup file once, then loops until keepAlive(false) is called. Each pass waits for
 * webappListSingleton to report all webapps started and for an HTTP probe of the local AxisServlet
 * to pass. It then rescans antonce and runs each .xml file found, renaming each successful one to
 * .xml.processed so later scans no longer match it.
 */
package com.velvedex.ncgf.tomcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.helper.ProjectHelperImpl;

public class NCGFAutoConfig implements Runnable {
    /** number of seconds between checks for new xml files */
    private int        sleeptime;

    /** <code> TreeSet </code> containing files to be
        processed */
    private TreeSet    xmlFiles;

    private String     antOnceDir;

    /**
     * Listed only once, in the constructor, and run only once, at the start of run, without
     * renaming, so files added to antstartup later are not seen by this instance.
     */
    private TreeSet    startupFiles;
    private String     startupDir;

    /**
     * Cleared through keepAlive(false) to end the loop; run checks it before each pass and after
     * each one-second slice of the wait.
     */
    private boolean keepAlive=true;
    private static Logger log = Logger.getLogger(NCGFAutoConfig.class);

    /**
     * Filled by getServerProperties; if ngf.properties cannot be read it stays empty, so property
     * lookups fall back to their defaults.
     */
    private Properties ServerProps=null;

    Thread thisThread;

    /**
     * Static, so it is shared by every instance in the class loader; once set true, later calls to
     * checkAxisLocationIsValid skip the HTTP probe and report ready.
     */
    private static boolean mUrlChecker = false;

    /**
     * NCGFAutoConfig
     *
     * @param sleepsecs int
     */
    public NCGFAutoConfig(int sleepsecs) {
        log.debug("init with sleeptime \""+sleepsecs+"\".");

        // Must come before the property lookup below, because it is what assigns ServerProps.
        getServerProperties();

        /** get sleep time from props */
        String tmpSleep = ServerProps.getProperty("ncgfautoconfig.interval", "3");

        /** convert it to int */
        int defSleepSecs = sleepsecs;

        // A missing key already yields "3" from the lookup; only an unparsable value falls back to
        // sleepsecs, e.g. interval=abc with sleepsecs 5 gives a 5-second interval.
        try {
            defSleepSecs = Integer.parseInt(tmpSleep);
        } catch (Exception ex) {
            defSleepSecs = sleepsecs;
            log.warn("invalid value for ncgfautoconfig.interval in server.properties. Must be converted to an int.");
        }

        log.debug( "setting the ncgfautoconfig.delay to "+defSleepSecs+" secondes.");

        this.sleeptime=defSleepSecs;
        antOnceDir = getAntonceDir();
        this.xmlFiles = getXMLFiles(antOnceDir);

        startupDir = getStartupDir();
        this.startupFiles = getXMLFiles(startupDir);
        // Records the thread that constructs the object, which is not the thread that later
        // executes run.
        thisThread = Thread.currentThread();
    }

    /**
     * Builds catalina.base/../etc/guifoundation/antstartup with the platform separator; with
     * catalina.base unset, the path starts with the text "null".
     */
    private String getStartupDir() {
        String fs = System.getProperty("file.separator");
        String antstartup = System.getProperty("catalina.base")+fs+".." +
                         fs+"etc"+fs+"guifoundation" +
                         fs+"antstartup";
        log.debug("monitoring directory "+antstartup);
        return antstartup;
    }

    public NCGFAutoConfig() {
        this(3);
    }

    /**
     * run
     */
    public void run() {
        log.info("Autconfiguration daemon started");
        log.info( "startupFiles:"+ startupFiles);

        // startup files are run once and not renamed
        runAntOnFiles(startupFiles, false);

        while (keepAlive) {

           // When the readiness check fails, the pass only sleeps one second and retries, so no
           // antonce script runs before both webapps and the Axis probe are ready.
           try {
               log.debug("checking " + antOnceDir + " for xml files");

               // if all the webapps and services are not started, we can go no further
               if (webappListSingleton.getInstance().isAllWebappsStarted() &&
                   checkAxisLocationIsValid() ) {
                            
                    log.debug("All NGF components started - provisioning scripts runnable");

                    // sleep for a while on this end - more incrementally so as not
                    // to tie up the stoper thread
                    for (int go = 0; go < sleeptime; go++) {
                        // Sleeping one second at a time, rather than sleeptime seconds in a single
                        // call, lets keepAlive(false) end the wait early.
                        Thread.currentThread().sleep(1000);
                        if (!keepAlive) {
                            break;
                        }
                    }
                    // on wake, after another break check to see if we should still be awake.
                    if (keepAlive) {
                        // The folder is rescanned after the wait, so files dropped in during the
                        // sleep are included in this pass.
                        this.xmlFiles = getXMLFiles(antOnceDir);

                        // A further fixed three-second pause comes before running, so with the
                        // default interval of 3 a full pass takes about 6 seconds.
                        Thread.currentThread().sleep(3000);

                        runAntOnFiles(xmlFiles, true);
                    }
               } else {
                   log.debug("All NGF components NOT have started - provisioning scripts ARE NOT runnable");
                   // not jacking up the CPU just yet
                   Thread.currentThread().sleep(1000);
               }
           } catch (InterruptedException ex) {
               // An interruption is only logged; the loop carries on for as long as keepAlive is
               // still true.
               log.error(ex.getLocalizedMessage(), ex);
           }
       }
       log.info("Autconfiguration daemon exiting");
    }
    
    public void keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    private String getAntonceDir() {
        String fs = System.getProperty("file.separator");
        String antonce = System.getProperty("catalina.base")+fs+".." +
                         fs+"etc"+fs+"guifoundation" +
                         fs+"antonce";
        log.debug("monitoring directory "+antonce);
        return antonce;
    }

    /**
     * Returns an empty set when dir is missing or not a directory. The suffix test is
     * case-sensitive, so a renamed "a.xml.processed" or an upper-case "A.XML" is not listed.
     */
    private TreeSet getXMLFiles(String dir) {
        log.debug("checking " + antOnceDir + " for xml files");
        TreeSet files = new TreeSet();
        File antfiledir = new File(dir);

        if (antfiledir.isDirectory()) {
            String[] children = antfiledir.list();

            for (int i = 0; i < children.length; i++) {

                if (children[i].endsWith(".xml")) {
                   log.info("found " + children[i]);
                   String filepath = dir + File.separatorChar
                                              + children[i];
                   files.add(filepath);
                }
            }

        }
        return files;
    }

    /**
     * Each file's errors are caught inside runAnt, so one failing build does not stop the
     * remaining files in the set.
     */
    private void runAntOnFiles(final TreeSet files,boolean rename) {

        log.debug("files:"+files+" "+rename);
        log.debug("processing xml files");
        Iterator i = files.iterator();

        while (i.hasNext()) {
            String filepath = (String)i.next();
            runAnt(filepath,rename);
        }
    }

    /**

    @param  filepath absolute path to an xml file
    @param  rename whether the file is renamed to .processed afterwards
    *****************************************************************************/
    private void runAnt(String filepath,boolean rename) {
        log.info("processing " + filepath);

        // A fresh Project is initialised and parsed for each file, and its default target is
        // executed. Any exception jumps past the rename, so a failing antonce file keeps its .xml
        // name and is retried on every later pass.
        try {
            File buildFile = new File(filepath);
            Project currentProject = new Project();
            ProjectHelper helper = new ProjectHelperImpl();

            currentProject.init();
            helper.parse(currentProject,buildFile);

            currentProject.executeTarget( currentProject.getDefaultTarget() );

            File renameFile = new File(filepath + ".processed");
            // Starts true, so when rename is false the retry block below is skipped and startup
            // files keep their names.
            boolean success = true;
            
            if(rename) {
                success = buildFile.renameTo(renameFile);
            }
            
            // renameTo can fail when the target already exists, so an older .processed file is
            // deleted before one more try; if that also fails, the file stays .xml and runs again
            // next pass.
            if (!success) {
                // remove a stale .processed file and try again
                renameFile.delete();
                success = buildFile.renameTo(renameFile);
                
                if (!success) {
                    log.error("couldn't rename " + filepath);
                }
            }
        } catch ( BuildException bex ) {
            log.error(
                "BuildException while processing " + filepath + ": " + bex.getLocalizedMessage(),
                bex);
        }
        catch (Exception ex) {
            log.error(
                "generic Exception while processing " + filepath + ": " + ex.getLocalizedMessage(),
                ex);
        }
    }

    /**
     * getServerPropsDir
     *
     * @return String
     */
    private String getServerPropsDir( )
    {
      log.debug("entering getServerPropsDir()");

      String fs=System.getProperty("file.separator");
      // Returns the full path of the ngf.properties file, not a directory, e.g.
      // <catalina.base>/conf/ngf.properties.
      String retVal=System.getProperty("catalina.base")+fs+"conf"+fs+"ngf.properties";

      log.debug("getServerPropsDir() will return "+retVal);

      return retVal;
    }

    /**
     * getServerProperties
     */
    private void getServerProperties( ){
      log.debug("getServerProperties()");

      ServerProps=new Properties();
      try{
        ServerProps.load( new FileInputStream(getServerPropsDir()) );
      }catch( IOException anEx1 ){
        log.error(anEx1.getLocalizedMessage(), anEx1);
      }

      log.debug("returning from getServerProperties()");
    }
    /**
     * Runs the loop on its own thread for 20 seconds, then asks it to stop; the loop ends after
     * its current one-second slice or pass.
     */
    public static void main(String args[]) {
        NCGFAutoConfig runner = new NCGFAutoConfig(3);
        Thread daemon = new Thread(runner);
        daemon.start();
        try {
            Thread.currentThread().sleep(20000);
        } catch (InterruptedException ex) {
            log.error(ex.getLocalizedMessage(), ex);
        }
        runner.keepAlive(false);
    }

    /**
     * checkAxisLocationIsValid
     *
     * @return boolean
     */
    private boolean checkAxisLocationIsValid( )
    {
        boolean retVal=false;

        log.debug("entering checkAxisLocationIsValid()");

        // A true flag left by an earlier success, or by a malformed URL, short-circuits straight
        // to ready.
        if( mUrlChecker==false ){
            try{
                // A malformed URL is logged, sets the static flag and returns true, so the
                // readiness gate stops waiting on Axis from then on.
                URL anURL=new URL(getAxisServiceURL());

                try{
                    HttpURLConnection anHttpConnection;
                    anHttpConnection=(HttpURLConnection)anURL.openConnection();
                    // Only HTTP 200 counts as ready; any other status or connection error returns
                    // false and leaves the flag unset, so the next pass probes again.
                    if( anHttpConnection.getResponseCode()== HttpURLConnection.HTTP_OK){
                        retVal=true;
                        log.debug("checkAxisLocationIsValid():"+anURL+" is ready!");
                        mUrlChecker=true;
                    }
                }catch( Exception anIOExForHttpLookup ){
                    log.error(anURL + " is not ready: " + anIOExForHttpLookup.getLocalizedMessage(),
                            anIOExForHttpLookup);
                }
            }catch( MalformedURLException anMalformedURLException ){
                log.error(getAxisServiceURL() + " is badly formed:" + anMalformedURLException.getLocalizedMessage(),
                        anMalformedURLException);

                mUrlChecker=true;
                
                retVal=true;
            }
        }else{
            retVal=true;
            log.debug("Axis service was ready before, and still is!");
        }

        return retVal;
    }

    /**
     * getAxisServiceURL
     */
    private String getAxisServiceURL( )
    {
      String retVal=null;

        log.debug("entering getAxisServiceURL();");

        ServerXMLParser parser=new ServerXMLParser();
        retVal=parser.getScheme()+"://localhost:"+parser.getPortNumber()+"/webservice/AxisServlet" ;

        log.debug("getAxisServiceURL() returns "+retVal);

      return retVal;
    }
}
