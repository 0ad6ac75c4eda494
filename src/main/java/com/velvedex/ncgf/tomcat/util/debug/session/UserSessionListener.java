/*
 * Logs a debug dump of each HTTP session when the container reports it created or destroyed. Both
 * callbacks hand the event to one routine that writes the session ID, the creation and last-access
 * times, then each attribute with its runtime class and a value. Cookies and NetcoolJetspeedUser
 * objects get their own field-by-field blocks. A SecurityModelException raised while reading user
 * roles or groups stops the dump for that session and is logged as an error in its place.
 */
package com.velvedex.ncgf.tomcat.util.debug.session;

import com.velvedex.common.security.GroupIfc;
import com.velvedex.common.security.SecurityModelException;
import com.velvedex.ncgf.security.mapping.ncsm.NetcoolJetspeedUser;

import java.util.Calendar;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class UserSessionListener implements HttpSessionListener {

   private static Logger log=Logger.getLogger(UserSessionListener.class); 	
	
	public UserSessionListener(){
		
	    log.debug("UserSessionListener init.");	
	}
	
   
   public void sessionCreated(HttpSessionEvent se){
      
      log.debug("sessionCreated()");
      try{	
         // If the dump fails partway, only the error is logged for this event, because the buffer
         // is written out only at the end.
         logEventInfo(se);
      }catch(SecurityModelException sme){
         log.error(sme.getMessage(),sme); 
      }
   }
   
   
   public void sessionDestroyed(HttpSessionEvent se){
      
      log.debug("sessionDestroyed()");
      try{	
         logEventInfo(se);
      }catch(SecurityModelException sme){
         log.error(sme.getMessage(),sme); 
      }
   }
   
   
   /**
    * Builds the whole report in one buffer and writes it as a single debug entry. A null session
    * yields a short notice instead.
    */
   private void logEventInfo(HttpSessionEvent se) throws SecurityModelException {
      StringBuffer buf = new StringBuffer();
      HttpSession session = se.getSession();	
      Enumeration e;
      String attributeName;
      String attributeType;
      
      if(session != null){
         
         buf.append("ID: ");
         buf.append(session.getId());
         buf.append("\n");
         buf.append("Created: ");
         buf.append(formatForHumans(session.getCreationTime()));
         buf.append("\n");
         buf.append("Last accessed: ");
         buf.append(formatForHumans(session.getLastAccessedTime()));
         buf.append("\n");
         
         e = session.getAttributeNames();
         buf.append("Attributes:\n");
         while(e.hasMoreElements()){
            attributeName = (String)e.nextElement();
            buf.append("\tAttributeName: ");
            buf.append(attributeName);
            buf.append("\n");
            buf.append("\tAttributeType: ");
            // The exact runtime class name picks the branch below, so a subclass of Cookie or
            // NetcoolJetspeedUser falls through to the plain value output.
            attributeType = session.getAttribute(attributeName).getClass().getName();
            buf.append(attributeType);
            buf.append("\n");
            
            if(attributeType.equalsIgnoreCase("javax.servlet.http.Cookie") && (session.getAttribute(attributeName) != null)){
               
               buf.append(formatCookieInfo((Cookie)session.getAttribute(attributeName)));
            }else{
               if(attributeType.equalsIgnoreCase("com.velvedex.ncgf.security.mapping.ncsm.NetcoolJetspeedUser") && (session.getAttribute(attributeName) != null)){
                  
                  buf.append(formatJetspeedUserInfo((NetcoolJetspeedUser)session.getAttribute(attributeName)));
               }else{
                  
                  buf.append("\tAttributeValue: ");
                  // Any other value is appended through its string form.
                  buf.append(session.getAttribute(attributeName));
               }
            }
            buf.append("\n");
            buf.append("\n");
         }
         // Trailing blank lines set each session report apart from the next one in the log.
         buf.append("\n");
         buf.append("\n");
         buf.append("\n");
         buf.append("\n");
         log.debug(buf.toString());
      }else{
         
         log.debug("NULL session object");
      }
   }
   
   
   private String formatCookieInfo(Cookie c){
      StringBuffer buf = new StringBuffer();
      
      // Indented one level deeper than the attribute lines, so the cookie block nests under its
      // attribute entry.
      buf.append("\tCookie:\n");
      buf.append("\t\tName: ");
      buf.append(c.getName());
      buf.append("\n");
      buf.append("\t\tValue: ");
      buf.append(c.getValue());
      buf.append("\n");
      buf.append("\t\tMax Age: ");
      buf.append(c.getMaxAge());
      buf.append("\n");
      buf.append("\t\tDomain: ");
      buf.append(c.getDomain());
      buf.append("\n");

      return buf.toString();
   }
   
   
   /**
    * Roles are listed one per line and groups as name[displayName], three tabs deep, and either
    * list prints only its heading when empty. The perm and temp storage sections appear only when
    * their collections hold at least one entry. Exceptions from the roles or groups lookup
    * propagate to the caller.
    */
   private String formatJetspeedUserInfo(NetcoolJetspeedUser u) throws SecurityModelException {
      StringBuffer buf = new StringBuffer();
      String [] r = new String[0];
      GroupIfc [] g = new GroupIfc[0];
      
      buf.append("\tJetspeedUser:\n");
      buf.append("\t\tUserName: ");
      buf.append(u.getUserName());
      buf.append("\n");
      buf.append("\t\tUserID: ");
      buf.append(u.getUserId());
      buf.append("\n");
      r = u.getUserIfc().getRoles();
      buf.append("\t\tRoles:\n");
      for(int i=0; i<r.length; i++){
         
         buf.append("\t\t\t");
         buf.append(r[i]);
         buf.append("\n");
      }
      g = u.getUserIfc().getGroups();
      buf.append("\t\tGroups:\n");
      for(int i=0; i<g.length; i++){
         
         buf.append("\t\t\t");
         buf.append(g[i].getName());
         buf.append("[");
         buf.append(g[i].getDisplayName());
         buf.append("]");
         buf.append("\n");
      }
      
      if(u.getPermStorage().size() > 0){
         
         buf.append("\t\tPerm Storage:\n");
         buf.append("\t\t\t");
         buf.append(u.getPermStorage().toString());
         buf.append("\n");
      }
      
      if(u.getTempStorage().size() > 0){
         
         buf.append("\t\tTemp Storage:\n");
         buf.append("\t\t\t");
         buf.append(u.getTempStorage().toString());
         buf.append("\n");
      }
      
      return buf.toString();
   }
   
   
   /**
    * Converts epoch milliseconds into Date.toString text in the JVM default time zone.
    */
   private String formatForHumans(long t){
      
      Calendar rightNow = Calendar.getInstance();
      rightNow.setTimeInMillis(t);
      
      return rightNow.getTime().toString();
   }
   
   
}
