package com.velvedex.ncgf.tomcat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public class NCGFServerStarter {

    private static Logger log=Logger.getLogger(NCGFServerStarter.class);	
	
    /**
     * Prints Y if the port from server.xml cannot be bound, N otherwise. args[0] is required; an
     * empty string means catalina.base/conf.
     */
    public static void main(String args[]) {
    	if (portInUseYesOrNo(getNGFServerPort(args[0])))
    		System.out.println("Y");
    	else
    		System.out.println("N");
    }      	

	/**
	 * This method is to get ngf server port.	 
	 */  
	private static int getNGFServerPort(String pConfDir) {
		String sPath;
		String fs = System.getProperty("file.separator");
		String targetString ;
		int port = 0;
		String portString = null;
		
		if (pConfDir.length() > 0) { 
			//config directory given as argument
			sPath = pConfDir + fs + "server.xml";		
		} else { //otherwise use the conf directory under catalina.base
			sPath = getServerXmlDir() + "server.xml";			
		}
		
		//read server.xml to get the port number 
		try {
			BufferedReader reader = new BufferedReader(new FileReader(sPath));
			while ((targetString = reader.readLine()) != null) {
		        // The marker must not start the line. After it, the next uncommented line
		        // containing "<Connector", also not at its start, supplies the port. The outer
		        // loop keeps reading, so a later marker replaces it.
		        if (targetString.indexOf("a non-SSL Coyote HTTP") > 0) {
		        	while((targetString = reader.readLine()) != null) {
			        	//Skip commented-out lines, otherwise a commented-out 
			        	//connector port would be returned. 
			            if (targetString.indexOf("<!--") == -1) {
			            	if (targetString.indexOf("<Connector")>0) {			           
					            // E.g. `    <Connector port="8080"` loses "=", "<Connector",
					            // "port" and the quotes, leaving "8080". This works only when port
					            // is the sole attribute on that line.
					            portString = targetString.replaceFirst("=","");					            
					            portString = portString.replaceFirst("<Connector", "");
					            portString = portString.replaceFirst("port","");
					            portString = portString.replaceAll("\"","");
					            portString = portString.trim();
					            port = Integer.parseInt(portString);
					            break;				            	
			            	}			            	
			            } 
			        } //end of InnerWhile().
		        }
			}//end of OuterWhile()
			reader.close();			
		} catch (IOException e) {			
			log.error(e.getMessage(), e);
		}
		// Stays 0 when no marker or connector line was found.
		return port;
	} 	

	/**
	 * This method is to get serverxml directory
	 */  
	private static String getServerXmlDir() {
	    String fs = System.getProperty("file.separator");
	    String serverxmldir=System.getProperty("catalina.base")
	                        +fs+"conf"+fs;
		          
		// An unset catalina.base concatenates as "null/conf/". Returning "" makes server.xml be
		// read from the working directory.
		if (serverxmldir.startsWith("null")) {
			return "";
		}else {
		    return serverxmldir;
		}
	}
	
	/**
	 * Check if port is in use or not 
	 * 
	 * @param port
	 * @return true if port is in use, false if it is not
	 */
	private static boolean portInUseYesOrNo(final int port) {
		ServerSocket serverSocket = null;
		try
		{
			// Any bind failure counts as in use; a successful bind is closed at once. Port 0 binds
			// any free port, so it reports N.
			serverSocket = new ServerSocket(port);
		}
		catch (IOException e)
		{
			return true;
		}
		finally
		{
			try {
				if (null != serverSocket) {									
					serverSocket.close();
					serverSocket = null;
				}
			} catch (IOException e) {				
				log.error(e.getMessage(), e);
			}		
		}
		return false; 
	}
}
