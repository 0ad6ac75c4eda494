/*
 * Locates a Tomcat server.xml, parses it with SAX while the object is being constructed, and keeps
 * the port and scheme of the first Connector element for the getters. Both constructors run the
 * parse immediately, so the values are ready once the object exists. Any parse or I/O failure is
 * logged and sets the port to 8080 instead.
 */
package com.velvedex.ncgf.tomcat;

import java.io.File;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ServerXMLParser extends DefaultHandler {
   private String mServerXML;
   private String mPortNumber = "";
   private boolean mConnectorFound = false;
   private String mScheme = "http";
   private static Logger log=Logger.getLogger(ServerXMLParser.class);
   
   public static void main(String[] args) {
      // Expects the file path as the first argument and logs the port found in it.
      ServerXMLParser xmlParser = new ServerXMLParser(args[0]);
      log.debug(xmlParser.getPortNumber());
   }
   public ServerXMLParser() {
      String fs = System.getProperty("file.separator");
      String catalinaHome = System.getProperty("catalina.base");
      // String.valueOf keeps an unset catalina.base from throwing here, and the path then begins
      // with the text null.
      StringBuffer sb = new StringBuffer(String.valueOf(catalinaHome));
      sb.append(fs).append("conf").append(fs).append("server.xml");
      mServerXML = sb.toString();
      doParsing();
   }
   public ServerXMLParser(String xmlFile) {
      mServerXML = xmlFile;
      doParsing();
   }
   private void doParsing() {
      XMLReader xr = null;
      try {
         xr = XMLReaderFactory.createXMLReader();
         xr.setContentHandler(this);
         File serverFile = new File(mServerXML);
         xr.parse(serverFile.toURI().toString());
      } catch (Exception e) {
         log.error(e.getMessage(), e);
         // fall back to the default Tomcat port
         mPortNumber = "8080";
      }
   }
   public String getPortNumber() {
      return mPortNumber;
   }
   public String getScheme(){
      return mScheme;
   }
   public void startElement(String uri, String localName, String qname, Attributes amap)
      throws SAXException {
      // only the first Connector element is used
      if (!mConnectorFound) {
         if (localName.compareTo("Connector") == 0) {
            try {
               // A missing or empty scheme attribute leaves the default http in place.
               String scheme = amap.getValue("scheme");
               if(scheme != null && scheme.length() > 0)
                  mScheme = scheme;
            }
            catch(Exception e) {
               log.warn(e.getMessage());
            }
            mConnectorFound = true;
            // The port stays empty if no Connector is seen, and becomes null when the first
            // Connector has no port attribute.
            mPortNumber = amap.getValue("port");
         }
      }
   }
}
