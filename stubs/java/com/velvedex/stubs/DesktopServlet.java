/* Stand-in for the portal's desktop page: keeps the portal user and the session cookie in the
   session, answers with the user's name and whether it has the role ncw_user; ?logout ends the session. */
package com.velvedex.stubs;

import com.velvedex.common.security.UserIfc;
import com.velvedex.ncgf.security.mapping.ncsm.NetcoolJetspeedUser;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DesktopServlet extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        response.setContentType("text/plain");
        if (request.getParameter("logout") != null) {
            session.invalidate();
            response.getWriter().println("logged out");
            return;
        }
        Principal user = request.getUserPrincipal();
        session.setAttribute("user", new NetcoolJetspeedUser(user.getName(), "id-" + user.getName(), (UserIfc) user));
        session.setAttribute("cookie", new Cookie("JSESSIONID", session.getId()));
        System.out.println("desktop page shown to " + user.getName());
        response.getWriter().println(user.getName() + " ncw_user=" + request.isUserInRole("ncw_user"));
    }
}
