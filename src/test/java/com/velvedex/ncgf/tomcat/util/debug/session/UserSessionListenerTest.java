/*
 * Builds a Tomcat session holding a JSESSIONID cookie and a portal user with one role, one group
 * and one permanent storage entry. It then destroys the session through UserSessionListener and
 * checks the last event logged under that class's name. The expected text starts with the session
 * id and nests the cookie, user, roles, groups and storage under tab indents, with each group
 * written as name[display name].
 */
package com.velvedex.ncgf.tomcat.util.debug.session;

import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.session.StandardSession;
import org.junit.Test;

import com.velvedex.common.security.GroupIfc;
import com.velvedex.common.security.UserIfc;
import com.velvedex.ncgf.LogCapture;
import com.velvedex.ncgf.security.mapping.ncsm.NetcoolJetspeedUser;

public class UserSessionListenerTest {

    @Test
    public void logsTheSessionWithCookieAndPortalUserInDetail() {
        // Attached before the listener runs, so nothing it logs is missed.
        LogCapture log = new LogCapture(UserSessionListener.class.getName());
        StandardManager manager = new StandardManager();
        manager.setContainer(new StandardContext());
        StandardSession session = new StandardSession(manager);
        // StandardSession.setAttribute throws on an invalid session, so the session is marked
        // valid first.
        session.setValid(true);
        session.setId("S1");
        NetcoolJetspeedUser user = new NetcoolJetspeedUser("alice", "u7", new UserIfc() {
            public String[] getRoles() {
                return new String[] {"ncw_admin"};
            }

            public GroupIfc[] getGroups() {
                return new GroupIfc[] {new GroupIfc() {
                    public String getName() {
                        return "ops";
                    }

                    public String getDisplayName() {
                        return "Operators";
                    }
                }};
            }
        });
        // Storage is a Hashtable, whose toString gives {layout=wide}, the form the dump is
        // expected to contain.
        user.getPermStorage().put("layout", "wide");
        session.setAttribute("cookie", new Cookie("JSESSIONID", "S1"));
        session.setAttribute("user", user);

        new UserSessionListener().sessionDestroyed(new HttpSessionEvent(session));
        // Only the last event is read, so any earlier lines the listener logs do not affect the
        // asserts.
        String dump = (String) log.events.get(log.events.size() - 1).getMessage();
        assertTrue(dump, dump.startsWith("ID: S1\n"));
        assertTrue(dump, dump.contains("\t\tName: JSESSIONID\n\t\tValue: S1\n"));
        assertTrue(dump, dump.contains("\t\tUserName: alice\n\t\tUserID: u7\n\t\tRoles:\n\t\t\tncw_admin\n"));
        assertTrue(dump, dump.contains("\t\tGroups:\n\t\t\tops[Operators]\n"));
        assertTrue(dump, dump.contains("\t\tPerm Storage:\n\t\t\t{layout=wide}\n"));
    }
}
